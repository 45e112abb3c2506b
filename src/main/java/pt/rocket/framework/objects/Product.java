/*
 * Builds a menu product from a JSON object, turning its nested product_variations array into
 * ProductVariation objects and tracking the lowest price and lowest discount price across them.
 * initialize also cleans the title, derives the half flag from half_type and prefixes the image
 * file path with a folder. The product moves between Android components as a Parcel wrapping a
 * Bundle: writeToParcel writes it, and CREATOR reads it back through the private Parcel
 * constructor. toJSON produces a smaller object with only id, title, file path, description and
 * variations.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;

public class Product implements IJSONSerializable, Parcelable {

    private int id ;
    private String title;
    /**
     * Null until initialize or the Parcel constructor runs; getPrice and toJSON both read it, so
     * one of those must come first.
     */
    private ArrayList<ProductVariation> productVariations;

    private String description;
    /**
     * Empty when the product has no half option; hasHalf is kept equal to whether this string is
     * non-empty.
     */
    private String halfType;
    private boolean hasHalf = false ;
    /**
     * Smallest variation price seen by initialize; 0 until the first variation is read.
     */
    private double minPrice;
    private double minDiscountPrice ;
    /**
     * Folder-prefixed image path built in initialize, such as "2/a.jpg".
     */
    private String mFilePath;

    public Product(){

    }

    /**
     * Shared by the JSON and Bundle code, but the file path uses the literal "filepath" in JSON
     * and FILE_PATH only in the Bundle.
     */
    private static class ProductTags{
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String PRODUCT_VARIATIONS = "product_variations";
        public static final String MIN_PRICE = "min_price";
        public static final String MIN_DISCOUNT_PRICE = "min_discount_price";
        public static final String HALF_TYPE = "half_type";
        public static final String HAS_HALF = "has_half";
        public static final String FILE_PATH = "file_path";
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<ProductVariation> getProductVariations(){
        return productVariations;
    }

    /**
     * Price of the first variation in list order, not the minimum; an empty list gives 0.
     */
    public double getPrice(){
        return productVariations.size()>0 ? productVariations.get(0).getProductVariationPrice():0;
    }

    public double getMinimumPrice(){
        return minPrice;
    }

    public double getMinimumDiscountPrice(){
        return minDiscountPrice;
    }

    public boolean halfActive(){
        return hasHalf;
    }

    public String getHalfType(){
        return halfType;
    }
    
    public String getFilePath(){
        return mFilePath;
    }

    @Override
    public boolean initialize(JSONObject jsonObject) {

        try {
            // A fresh list on each call, so variations from an earlier initialize do not pile up.
            productVariations = new ArrayList<ProductVariation>();
            id = jsonObject.getInt(ProductTags.ID);
            // The title is HTML-decoded first, then every word is capitalized with the rest
            // lowercased, then it is trimmed.
            title = Utils.parseHtml(jsonObject.getString(ProductTags.TITLE));
            title = WordUtils.capitalizeFully(title);
            title = title.trim();
            // optString gives "" when the key is absent, and the check below maps a literal "null"
            // to "" as well.
            halfType = jsonObject.optString(ProductTags.HALF_TYPE,"");
            if (halfType.equals("null")){
            	halfType = "";
            }
            hasHalf = halfType.length()>0 ? true : false;
            mFilePath = jsonObject.optString("filepath","");
            String folderPath = jsonObject.optString("filefolder", "");
            // Without an explicit folder, images are grouped by thousands of product ids
            if(folderPath.length() == 0){
                // Integer division: id 2345 gives folder "2", so a filepath of "a.jpg" becomes
                // "2/a.jpg", and a missing filepath gives "2/".
                int folder = id/1000;
                folderPath = String.valueOf(folder);
            }
            mFilePath = folderPath + "/" + mFilePath;
            description = Utils.parseHtml(jsonObject.optString(ProductTags.DESCRIPTION,""));

            // The variations key is optional; when it is missing or not an array, the product
            // keeps an empty list.
            if(jsonObject.optJSONArray(ProductTags.PRODUCT_VARIATIONS)!=null){
                JSONArray productVariationsJSONArray = jsonObject.getJSONArray(ProductTags.PRODUCT_VARIATIONS);
                int productVariationsJSONArrayLenght = productVariationsJSONArray.length();
                for(int i=0; i<productVariationsJSONArrayLenght; i++){
                	
                    ProductVariation variation = new ProductVariation();
                    // Each variation parses itself before its prices are compared; with prices
                    // 8.5, 6.0 and 7.0, minPrice goes 8.5, 6.0, 6.0.
                    variation.initialize(productVariationsJSONArray.getJSONObject(i));
                    // A value of 0 means no minimum has been recorded yet
                    if(minPrice > variation.getProductVariationPrice() || minPrice == 0)
                    	minPrice = variation.getProductVariationPrice();
                    // Same running minimum for discount prices: with 9.0, 7.5 and 8.0 it goes 9.0,
                    // 7.5, 7.5.
                    if(minDiscountPrice > variation.getProductVariationDiscountPrice() || minDiscountPrice == 0){
                    	minDiscountPrice = variation.getProductVariationDiscountPrice();
                    }
                    Log.i("DISCOUNT PRICE", "= "+minDiscountPrice);

                    productVariations.add(variation);

                }

            }

        } catch (JSONException e) {
            // A missing id or title ends parsing here, keeping whatever fields were set before the
            // failure.
            e.printStackTrace();

        }


        // Returns false on every path, whether or not parsing succeeded.
        return false;
    }

    /**
     * Writes id, title, the folder-prefixed filepath, description and each variation's own toJSON;
     * prices and half fields are not written.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ProductTags.ID, this.id);
            jsonObject.put(ProductTags.TITLE, this.title);
            jsonObject.put("filepath", this.mFilePath);
            jsonObject.put(ProductTags.DESCRIPTION, this.description);

            JSONArray productVariationsArray = new JSONArray();
            for(ProductVariation productVariation: this.productVariations){
                productVariationsArray.put(productVariation.toJSON());
            }
            jsonObject.put(ProductTags.PRODUCT_VARIATIONS,productVariationsArray);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        Bundle bundle = new Bundle();
        // The class loader lets the Bundle recreate the ProductVariation list when it is unpacked.
        bundle.setClassLoader(this.getClass().getClassLoader());

        bundle.putInt(ProductTags.ID, this.id);
        bundle.putString(ProductTags.TITLE, this.title);
        bundle.putDouble(ProductTags.MIN_PRICE, this.minPrice);
        bundle.putDouble(ProductTags.MIN_DISCOUNT_PRICE, this.minDiscountPrice);
        bundle.putString(ProductTags.DESCRIPTION, this.description);
        bundle.putString(ProductTags.FILE_PATH, this.mFilePath);
        bundle.putParcelableArrayList(ProductTags.PRODUCT_VARIATIONS,this.productVariations);
        bundle.putBoolean(ProductTags.HAS_HALF, this.hasHalf);
        bundle.putString(ProductTags.HALF_TYPE, this.halfType);
        parcel.writeBundle(bundle);
    }

    /**
     * Values are matched to fields by key, not by order, so writeToParcel and this constructor
     * must use the same ProductTags names.
     */
    private Product(Parcel parcel){
        Bundle bundle = parcel.readBundle();
        bundle.setClassLoader(this.getClass().getClassLoader());
        this.id = bundle.getInt(ProductTags.ID);
        this.title = bundle.getString(ProductTags.TITLE);
        this.minPrice = bundle.getDouble(ProductTags.MIN_PRICE);
        this.minDiscountPrice = bundle.getDouble(ProductTags.MIN_DISCOUNT_PRICE);
        this.description= bundle.getString(ProductTags.DESCRIPTION);
        this.mFilePath = bundle.getString(ProductTags.FILE_PATH);
        this.productVariations = bundle.getParcelableArrayList(ProductTags.PRODUCT_VARIATIONS);
        this.hasHalf = bundle.getBoolean(ProductTags.HAS_HALF);
        this.halfType = bundle.getString(ProductTags.HALF_TYPE);

    }


    /**
     * Android calls this to rebuild single Product objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Product> CREATOR
            = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

}
