/*
 * Describes a group of optional add-ons for a product, such as its toppings or choices, with
 * minimum and maximum counts and a list of sub-products. initialize builds the sub-products from
 * the JSON products array and sorts them by title through orderArray. Parceling goes through a
 * Bundle keyed by MenuOptionalTags, while JSON parsing uses its own key strings for the quantities
 * and products. The copy constructor takes another instance's fields with a new position.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  The MenuOptional holds the set of information to define the optionals
 *  of a product.
 *
 */
public class MenuOptional implements IJSONSerializable,Parcelable{

    // Tags of the MenuOptional
    private static class MenuOptionalTags{
        /**
         * Keys for the parceling Bundle. initialize reads id, title and type by these keys, but
         * reads quantity_minimum, quantity_maximum and products as literal strings, so
         * QUANTITY_MIN, QUANTITY_MAX and PRODUCT_LIST name Bundle keys only.
         */
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String QUANTITY_MIN = "quantity_min";
        public static final String QUANTITY_MAX = "quantity_max";
        public static final String PRODUCT_LIST = "product_list";
        public static final String POSITION = "position";
    }

    // variables of the MenuOptional
    private int id;
    private String title;
    private String type;
    private int quantityMin;
    private int quantityMax;
    private ArrayList<SimpleProduct> productList;
    /**
     * Not read from JSON; it stays 0 unless the copy constructor sets it or a parcel restores it.
     */
    private int position;

    /**
     * Constructor to instantiate the MenuOptional.
     */
    public MenuOptional(){}

    /**
     * The product list object is shared with the source, not copied, so a change to one list shows
     * in both; the other fields are copied, and the given position replaces the source's.
     */
    public MenuOptional(MenuOptional topping, int position) {
        this.id = topping.id;
        this.title = topping.title;
        this.type = topping.type;
        this.quantityMin = topping.quantityMin;
        this.quantityMax = topping.quantityMax;
        this.productList = topping.productList;
        this.position = position;
    }

    /**
     * Method to obtain the ID of the topping
     * @return The Topping id
     */
    public int getId(){
        return id;
    }

    /**
     * Method to obtain the title of the topping
     * @return The topping title
     */
    public String getTitle(){
        return this.title;
    }

    /**
     * Method to obtain the minimum quantity of products from the
     * the toppings
     * @return The minimum quantity of the products
     */
    public int getQuantityMinimum(){
        return quantityMin;
    }

    /**
     * Method to obtain the maximum quantity of products from the
     * toppings
     * @return The maximum quantity of the products
     */
    public int getQuantityMaximum(){
        return quantityMax;
    }

    public String getType(){
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Requires productList to have been set by initialize, the copy constructor or a parcel; the
     * no-argument constructor leaves it null.
     */
    public ArrayList<SimpleProduct> getOptionalsList(){
        // Create a clone of the array
        ArrayList<SimpleProduct> productListClone = new ArrayList<SimpleProduct>();
        // The new list holds the same SimpleProduct objects, so callers can reorder or trim it
        // without changing this instance's list.
        productListClone.addAll(this.productList);
        return productListClone;
    }

    /**
     * Sorts the given array by title.
     * @param toppings The array of SimpleProduct
     * @return A sorted array of SimpleProduct
     */
    public static ArrayList<SimpleProduct> orderArray(ArrayList<SimpleProduct> toppings) {
        // Sorts in place and returns the same list. Titles compare with case-sensitive
        // String.compareTo, so "Zucchini" sorts before "bacon" because uppercase letters have
        // lower codes; a pair with a null entry counts as equal.
        Collections.sort(toppings, new Comparator<SimpleProduct>() {

            public int compare(SimpleProduct o1, SimpleProduct o2) {
                if (o1 != null && o2 != null) {

                    return  o1.getTitle().compareTo(o2.getTitle());
                } else
                    return 0;
            };
        });
        return toppings;
    }










    // PARCELABLE OPERATIONS
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.setClassLoader(this.getClass().getClassLoader());
        bundle.putInt(MenuOptionalTags.ID, this.id);
        bundle.putString(MenuOptionalTags.TITLE, this.title);
        bundle.putString(MenuOptionalTags.TYPE, this.type);
        bundle.putInt(MenuOptionalTags.QUANTITY_MIN, this.quantityMin);
        bundle.putInt(MenuOptionalTags.QUANTITY_MAX, this.quantityMax);
        bundle.putParcelableArrayList(MenuOptionalTags.PRODUCT_LIST, this.productList);
        bundle.putInt(MenuOptionalTags.POSITION, this.position);

        out.writeBundle(bundle);
    }

    private MenuOptional(Parcel in) {
        Bundle bundle = in.readBundle();
        // Setting the class loader before the first get lets the Bundle rebuild the SimpleProduct
        // list.
        bundle.setClassLoader(this.getClass().getClassLoader());
        this.id = bundle.getInt(MenuOptionalTags.ID);
        this.title = bundle.getString(MenuOptionalTags.TITLE);
        this.type = bundle.getString(MenuOptionalTags.TYPE);
        this.quantityMin = bundle.getInt(MenuOptionalTags.QUANTITY_MIN);
        this.quantityMax = bundle.getInt(MenuOptionalTags.QUANTITY_MAX);
        this.productList = bundle.getParcelableArrayList(MenuOptionalTags.PRODUCT_LIST);
        this.position = bundle.getInt(MenuOptionalTags.POSITION);
    }

    public static final Parcelable.Creator<MenuOptional> CREATOR = new Parcelable.Creator<MenuOptional>() {
        public MenuOptional createFromParcel(Parcel in) {
            return new MenuOptional(in);
        }
        public MenuOptional[] newArray(int size) {
            return new MenuOptional[size];
        }
    };

    @Override
    public boolean initialize(JSONObject jsonProperties) {
        // Every field except position is replaced here, including a type set earlier by setType; a
        // missing id or quantity becomes 0, and a missing title or type becomes an empty string.
        this.id = jsonProperties.optInt(MenuOptionalTags.ID, 0);
        this.title = jsonProperties.optString(MenuOptionalTags.TITLE, "");
        this.type = jsonProperties.optString(MenuOptionalTags.TYPE, "");
        this.quantityMin = jsonProperties.optInt("quantity_minimum", 0);
        this.quantityMax = jsonProperties.optInt("quantity_maximum", 0);
        // Created before the try, so a missing or malformed products array still leaves an empty
        // list rather than null.
        this.productList = new ArrayList<SimpleProduct>();

        try {
            JSONArray productListJSON = jsonProperties.getJSONArray("products");
            int productListSize = productListJSON.length();
            for (int i=0; i<productListSize; i++) {
                SimpleProduct subProduct = new SimpleProduct();
                subProduct.initialize(productListJSON.getJSONObject(i));
                productList.add(subProduct);
            }

            // Runs only when every entry parsed; if an entry throws, the entries already added
            // stay in JSON order. initialize returns true either way.
            this.productList = MenuOptional.orderArray(this.productList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public JSONObject toJSON() {
        // Always null; these groups are not exported to JSON.
        return null;
    }
}
