/*
 * Parses one priced variation of a product from JSON and links each of its optionals to a matching
 * menu-wide optional, sorting the matches into choices and toppings. initialize reads id, title
 * and prices, then turns the "optionals" array into SimpleOptional objects tagged with their array
 * index. It then searches the list from GetMenusWithoutProductsApiCall.getMenuOptional() for an
 * entry with the same id and type. Each match becomes a MenuOptional that goes into
 * productOptionals and into either choicesList or toppingsList. The object travels as a Bundle
 * inside a Parcel and is rebuilt by the private Parcel constructor through CREATOR, while toJSON
 * writes only id, title and price.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.apicaller.GetMenusWithoutProductsApiCall;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;

public class ProductVariation implements IJSONSerializable, Parcelable {

    private int id;
    private String productVariationTitle;
    private double productVariationPrice;
    private double productVariationDiscountPrice;

    /**
     * Set to true by initialize only when at least one optional is classed as a choice;
     * hasToppings works the same way for toppings.
     */
    private boolean hasChoices=false;
    private boolean hasToppings=false;
    /**
     * The three lists are created only for a non-empty optionals array; otherwise they stay null,
     * so the getters return null rather than an empty list.
     */
    private ArrayList<MenuOptional> choicesList;
    private ArrayList<MenuOptional> toppingsList;

    /**
     * Every matched optional, whether choice or topping, in JSON array order.
     */
    private ArrayList<MenuOptional> productOptionals;

    private boolean hasDiscountPrice;


    public ProductVariation(){

    }

    /**
     * These are Bundle keys only; apart from id, initialize and toJSON use other literals:
     * "title", "price", "discount_price", "has_discount" and "optionals".
     */
    private static class ProductVariationTags{
        public static final String ID = "id";
        public static final String PRODUCT_VARIATION_TITLE = "product_variation_title";
        public static final String PRODUCT_VARIATION_PRICE = "product_variation_price";
        public static final String PRODUCT_VARIATION_DISCOUNT_PRICE = "product_variation_discount_price";
        public static final String HAS_DISCOUNT_PRICE = "has_discount_price";
        public static final String OPTIONALS_LIST = "product_optionals";
        public static final String CHOICES_LIST = "choices_list";
        public static final String TOPPINGS_LIST = "toppings_list";
        public static final String HAS_TOPPINGS = "has_toppings";
        public static final String HAS_CHOICES = "has_choices";



    }


    public int getId() {
        return id;
    }

    public String getProductVariationTitle() {
        return productVariationTitle;
    }

    public void setProductVariationTitle(String productVariationTitle) {
        this.productVariationTitle = productVariationTitle;
    }

    public double getProductVariationPrice() {
        return productVariationPrice;
    }


    public double getProductVariationDiscountPrice() {
        return productVariationDiscountPrice;
    }

    public boolean hasChoices(){
        return hasChoices;
    }

    public boolean hasToppings(){
        return hasToppings;
    }

    public ArrayList<MenuOptional> getChoices(){
        return choicesList;
    }

    public ArrayList<MenuOptional> getToppings(){
        return toppingsList;
    }

    public ArrayList<MenuOptional> getOptionals(){
    	return productOptionals;
    }

    @Override
    public boolean initialize(JSONObject jsonObject) {

        try {
            id = jsonObject.getInt(ProductVariationTags.ID);
            // The title is HTML-decoded, then every word is capitalized with the rest lowercased;
            // unlike Product's title, it is not trimmed.
            productVariationTitle = WordUtils.capitalizeFully(Utils.parseHtml(jsonObject.getString("title")));
            productVariationPrice = jsonObject.getDouble("price");
            // Without a discount_price, the discount price equals the normal price, so Product's
            // minimum discount price always has a real value to compare.
            productVariationDiscountPrice = jsonObject.optDouble("discount_price",productVariationPrice);
            hasDiscountPrice = jsonObject.optBoolean("has_discount", false);
            JSONArray optionals = jsonObject.optJSONArray("optionals");
            ArrayList<SimpleOptional> optionalsArray = new ArrayList<SimpleOptional>();
            
            
            if(optionals != null){
            	
            	// This runs before the size check, so an empty optionals array throws
            	// JSONException here; the outer catch absorbs it and the three lists stay null.
            	JSONObject optionalsObj = optionals.getJSONObject(0);
            	
            	
            	int optionalsSize = optionals.length();
            	Log.i("optionalsSize CSV", "SIZE  "+optionalsSize+" "+optionalsObj.length());
            	if(optionalsSize > 0){
            		choicesList = new ArrayList<MenuOptional>();
            		toppingsList = new ArrayList<MenuOptional>();
            		productOptionals = new ArrayList<MenuOptional>();
	            	for(int i= 0; i<optionalsSize; i++){
	            		SimpleOptional spOptional = new SimpleOptional();
	            		spOptional.initialize(optionals.getJSONObject(i));
	            		// The index in the JSON array becomes the optional's position and is
	            		// passed on to its MenuOptional.
	            		spOptional.setPosition(i);
	            		optionalsArray.add(spOptional);
	            	}
	            	
            	
            	
	            	int optionalsArraySize = optionalsArray.size();
	            	// size() is called on the returned list at once, so it must be non-null; its
	            	// entries are the templates matched below.
	            	ArrayList<MenuOptional> menuOptionalArray = GetMenusWithoutProductsApiCall.getMenuOptional();
	            	int menuOptionalArraysize = menuOptionalArray.size();
	            	Log.i("optionalsSize CSV", "SIZE  "+optionalsSize+" menu optionals array "+menuOptionalArray.size());
	            	// Match each product optional to its menu template by id and type
	            	for(int k=0; k<optionalsArraySize; k++){
	            		for(int j=0; j<menuOptionalArraysize; j++){
	            			// The id must be equal and the type is compared ignoring case, so id 4
	            			// with type "Choice" matches a menu optional with id 4 and type
	            			// "choice".
	            			if(optionalsArray.get(k).getId() == menuOptionalArray.get(j).getId() && optionalsArray.get(k).getType().equalsIgnoreCase(menuOptionalArray.get(j).getType()))
	            			{
		            			Log.i("OPTIONALS ARRAY TYPE", " TYPE "+optionalsArray.get(k).getType());
	            				// Each match yields one MenuOptional, built from the matched menu
	            				// optional and this optional's position.
	            				MenuOptional template = new MenuOptional(menuOptionalArray.get(j),optionalsArray.get(k).getPosition());
		            			productOptionals.add(template);
		            			// Unlike the match above, this check is case-sensitive: only the
		            			// exact type "choice" goes to choicesList, and every other type,
		            			// "Choice" included, goes to toppingsList.
		            			if(optionalsArray.get(k).getType().equals("choice")){

				            		choicesList.add(template);
			            			hasChoices = true;
			            			Log.i("Choice", "Template for product id -> "+this.id+" = "+template.getTitle()+", position = "+optionalsArray.get(k).getPosition()+" (c)");
		            			}else{

				            		toppingsList.add(template);
			            			hasToppings = true;
			            			Log.i("Choice", "Template for product id -> "+this.id+" = "+template.getTitle()+", position = "+optionalsArray.get(k).getPosition()+" (t)");
		            			}
	            				// Ends the inner loop at the first match, so each product optional
	            				// yields at most one MenuOptional; an optional with no matching
	            				// menu entry is dropped.
	            				j=menuOptionalArraysize;
	            			}
	            		}
	            	}	

            	// Debug output only: logs each choice and topping with its position.
            	Log.d("Choice "+id,"##############");
            	
            	for (Iterator iterator = choicesList.iterator(); iterator.hasNext();) {
					MenuOptional menuOptional = (MenuOptional) iterator.next();
					Log.d("Choice "+id,"name = "+menuOptional.getTitle()+" position ="+menuOptional.getPosition());
				}
            	
                for (Iterator iterator = toppingsList.iterator(); iterator.hasNext();) {
                    MenuOptional menuOptional = (MenuOptional) iterator.next();
                    Log.d("Choice "+id,"name = "+menuOptional.getTitle()+" position ="+menuOptional.getPosition());
                }
                Log.d("Choice "+id,"##############");

               	Log.i("Choice "+id, "CHOICES "+choicesList.size()+" TOPPIGNS "+toppingsList.size());
            
            }
            
            }
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Returns true even after a caught JSONException, keeping the fields read before the
        // failure.
        return true;
    }

    /**
     * Uses the same JSON names that initialize reads, but writes no discount price, flags or
     * optionals.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ProductVariationTags.ID, this.id);
            jsonObject.put("title", this.productVariationTitle);
            jsonObject.put("price",this.productVariationPrice);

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
        // The class loader lets the Bundle recreate the MenuOptional lists on read.
        bundle.setClassLoader(this.getClass().getClassLoader());

        bundle.putInt(ProductVariationTags.ID,this.id);
        bundle.putString(ProductVariationTags.PRODUCT_VARIATION_TITLE,this.productVariationTitle);
        bundle.putDouble(ProductVariationTags.PRODUCT_VARIATION_PRICE,this.productVariationPrice);
        bundle.putDouble(ProductVariationTags.PRODUCT_VARIATION_DISCOUNT_PRICE, this.productVariationDiscountPrice);
        bundle.putParcelableArrayList(ProductVariationTags.CHOICES_LIST, this.choicesList);
        bundle.putParcelableArrayList(ProductVariationTags.TOPPINGS_LIST,this.toppingsList);
        bundle.putParcelableArrayList(ProductVariationTags.OPTIONALS_LIST, this.productOptionals);
        bundle.putBoolean(ProductVariationTags.HAS_DISCOUNT_PRICE, this.hasDiscountPrice);
        bundle.putBoolean(ProductVariationTags.HAS_TOPPINGS, this.hasToppings);
        bundle.putBoolean(ProductVariationTags.HAS_CHOICES, this.hasChoices);
        parcel.writeBundle(bundle);

    }

    /**
     * Mirrors writeToParcel key by key, so renaming a ProductVariationTags key changes both sides
     * together.
     */
    private ProductVariation(Parcel parcel){
        Bundle bundle = parcel.readBundle();
        bundle.setClassLoader(this.getClass().getClassLoader());
        this.id = bundle.getInt(ProductVariationTags.ID);
        this.productVariationTitle = bundle.getString(ProductVariationTags.PRODUCT_VARIATION_TITLE);
        this.productVariationPrice = bundle.getDouble(ProductVariationTags.PRODUCT_VARIATION_PRICE);
        this.productVariationDiscountPrice = bundle.getDouble(ProductVariationTags.PRODUCT_VARIATION_DISCOUNT_PRICE);
        this.choicesList = bundle.getParcelableArrayList(ProductVariationTags.CHOICES_LIST);
        this.toppingsList = bundle.getParcelableArrayList(ProductVariationTags.TOPPINGS_LIST);
        this.productOptionals = bundle.getParcelableArrayList(ProductVariationTags.OPTIONALS_LIST);
        this.hasDiscountPrice = bundle.getBoolean(ProductVariationTags.HAS_DISCOUNT_PRICE);
        this.hasToppings = bundle.getBoolean(ProductVariationTags.HAS_TOPPINGS);
        this.hasChoices = bundle.getBoolean(ProductVariationTags.HAS_CHOICES);

    }


    /**
     * Android calls this to rebuild single ProductVariation objects and arrays from a Parcel.
     */
    public static final Creator<ProductVariation> CREATOR
            = new Creator<ProductVariation>() {
        public ProductVariation createFromParcel(Parcel in) {
            return new ProductVariation(in);
        }

        public ProductVariation[] newArray(int size) {
            return new ProductVariation[size];
        }
    };

}
