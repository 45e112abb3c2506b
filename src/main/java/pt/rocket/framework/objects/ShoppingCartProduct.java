/*
 * Models one cart line: a product variation, its quantity and its options, held either as one set
 * of toppings and choices or as first-half and second-half lists when halfActive is set. The two
 * public constructors copy the options they are given and work out the line price through
 * calculateProductPrice. initialize fills the fields from a server JSON object and takes its
 * prices as sent. writeToParcel packs the state into a Bundle, and the private Parcel constructor,
 * reached through CREATOR, reads it back. setQuantity recomputes the line price only for objects
 * that carry a positive original variation price.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;

public class ShoppingCartProduct implements IJSONSerializable, Parcelable{
	
	
	/**
	 * Key names for the Bundle written by writeToParcel and read by the Parcel constructor; both
	 * sides must use the same key for each field.
	 */
	private static class ShoppingCartProductTags {
	    public static final String PRODUCT_NAME = "product_name"; 
	    public static final String PRODUCT_VARIATION_PRICE = "product_variation_price";
	    public static final String PRODUCT_VARIATION_ID = "product_variation_id";
	    public static final String PRODUCT_VARIATION_NAME = "product_variation_name";
	    public static final String QUANTITY = "quantity";
	    public static final String HALF_ACTIVE = "half_active";
	    public static final String TOPPINGS = "toppings";
	    public static final String FIRST_HALF_TOPPINGS = "first_half_toppings";
	    public static final String SECOND_HALF_TOPPINGS = "second_half_toppings";
	    public static final String CHOICES = "choices";
	    public static final String FIRST_HALF_CHOICES = "first_half_choices";
	    public static final String SECOND_HALF_CHOICES = "second_half_choices";
	}
	
	private String productName;
	private String productVariationName;
	private int productVariationId;
	/**
	 * Per-unit price after discount as passed to the constructors; initialize leaves it at 0.
	 */
	private double mProductOriginalVariationPrice;
	/**
	 * Line total: the result of calculateProductPrice for constructed objects, or the server's
	 * price_after_discount after initialize.
	 */
	private double mProductVariationPrice;
	/**
	 * Server "price" value after initialize; the constructors set it to 0.
	 */
	private double mPriceBeforeDiscount;
	private String menuCategory;
	
	private int quantity;
	
	/**
	 * Raw "optionals" array kept from the last initialize call; it may be null when the key is
	 * absent.
	 */
	private JSONArray optionsList;
	
	private boolean halfActive;
	
	private ArrayList<SimpleProduct> toppings;
	private ArrayList<SimpleProduct> choices;
	private ArrayList<SimpleProduct> firstHalfChoices;
	private ArrayList<SimpleProduct> secondHalfChoices;
	private ArrayList<SimpleProduct> firstHalfToppings;
	private ArrayList<SimpleProduct> secondHalfToppings;
	
	/**
	 * No code here assigns it, so getType returns the empty string.
	 */
	private String type = "";
	/**
	 * Per-unit price before discount; 0 means no discount ratio is applied in
	 * calculateProductPrice.
	 */
	private double mProductOriginalPriceBeforeDiscount;
	
	public ShoppingCartProduct(){
		
		productName = "";
		productVariationName = "";
		productVariationId = -1;
		mProductOriginalVariationPrice = 0;
		quantity = 0;
		// quantity is 0 at this point, so this always yields 0.
		mProductVariationPrice = calculateProductPrice();
		mPriceBeforeDiscount = 0;
		
		toppings = new ArrayList<SimpleProduct>();
		choices = new ArrayList<SimpleProduct>();
	}

	
	/**
	 * Restores only the fields written by writeToParcel; the original prices, mPriceBeforeDiscount
	 * and menuCategory keep their defaults. The class loader is set so the SimpleProduct lists can
	 * be rebuilt.
	 */
	private ShoppingCartProduct(Parcel in) {
	    Bundle data = in.readBundle();
	    data.setClassLoader(getClass().getClassLoader());
	    productName = data.getString(ShoppingCartProductTags.PRODUCT_NAME);
	    productVariationId = data.getInt(ShoppingCartProductTags.PRODUCT_VARIATION_ID);
	    productVariationName = data.getString(ShoppingCartProductTags.PRODUCT_VARIATION_NAME);
	    mProductVariationPrice = data.getDouble(ShoppingCartProductTags.PRODUCT_VARIATION_PRICE);
	    quantity = data.getInt(ShoppingCartProductTags.QUANTITY);
	    halfActive = data.getBoolean(ShoppingCartProductTags.HALF_ACTIVE);
	    
	    // A list that was null when written comes back as null.
	    toppings = data.getParcelableArrayList(ShoppingCartProductTags.TOPPINGS);
	    choices = data.getParcelableArrayList(ShoppingCartProductTags.CHOICES);
	    firstHalfChoices = data.getParcelableArrayList(ShoppingCartProductTags.FIRST_HALF_CHOICES);
	    secondHalfChoices = data.getParcelableArrayList(ShoppingCartProductTags.SECOND_HALF_CHOICES);
	    firstHalfToppings = data.getParcelableArrayList(ShoppingCartProductTags.FIRST_HALF_TOPPINGS);
	    secondHalfToppings = data.getParcelableArrayList(ShoppingCartProductTags.SECOND_HALF_TOPPINGS);
	}
	
	
	/**
	 * Whole-product form: halfActive is false, and the four half lists stay null.
	 */
	public ShoppingCartProduct(String productName, String variationName, double priceAfterDiscount,double price, int variationId, int quantity, ArrayList<SimpleProduct> toppings, ArrayList<SimpleProduct> choices){
		this.productName= productName;
		this.productVariationName = variationName;
		this.productVariationId = variationId;
		this.mProductOriginalVariationPrice = priceAfterDiscount;
		this.mProductOriginalPriceBeforeDiscount = price;
		this.quantity = quantity;
		this.halfActive = false;
		
		this.toppings = new ArrayList<SimpleProduct>();
		this.choices= new ArrayList<SimpleProduct>();
		
		// Copies keep only id, title and price, so type, position and configuration are not
		// carried over.
		for(SimpleProduct mTopping : toppings)
			this.toppings.add(new SimpleProduct(mTopping.getId(), mTopping.getTitle() ,mTopping.getPrice()));
		// Choices are copied without a price, so they add 0 in calculateProductPrice.
		for(SimpleProduct mChoice : choices)
			this.choices.add(new SimpleProduct(mChoice.getId(), mChoice.getTitle()));
		
		this.mProductVariationPrice = calculateProductPrice();
		this.mPriceBeforeDiscount = 0;
	}
	
	
	/**
	 * Half-and-half form: toppings and choices stay null, so calculateProductPrice counts only the
	 * base price and ignores all four half lists.
	 */
	public ShoppingCartProduct(String productName, String variationName, double priceAfterDiscount, double price, int variationId, int quantity, ArrayList<SimpleProduct> firstHalfChoices, ArrayList<SimpleProduct> firstHalfToppings, ArrayList<SimpleProduct> secondHalfChoices, ArrayList<SimpleProduct> secondHalfToppings){
		this.productName= productName;
		this.productVariationName = variationName;
		this.productVariationId = variationId;
		this.mProductOriginalVariationPrice = priceAfterDiscount;
		this.mProductOriginalPriceBeforeDiscount = price;
		this.quantity = quantity;
		this.halfActive = true;
		
		this.firstHalfChoices = new ArrayList<SimpleProduct>();
		this.secondHalfChoices= new ArrayList<SimpleProduct>();
		this.firstHalfToppings = new ArrayList<SimpleProduct>();
		this.secondHalfToppings= new ArrayList<SimpleProduct>();
		for(SimpleProduct mChoice : firstHalfChoices)
			this.firstHalfChoices.add(new SimpleProduct(mChoice.getId(),mChoice.getTitle()));
		for(SimpleProduct mChoice : secondHalfChoices)
			this.secondHalfChoices.add(new SimpleProduct(mChoice.getId(),mChoice.getTitle()));
		for(SimpleProduct mChoice : firstHalfToppings)
			this.firstHalfToppings.add(new SimpleProduct(mChoice.getId(),mChoice.getTitle(),mChoice.getPrice()));
		for(SimpleProduct mChoice : secondHalfToppings)
			this.secondHalfToppings.add(new SimpleProduct(mChoice.getId(),mChoice.getTitle(),mChoice.getPrice()));
		
		this.mProductVariationPrice = calculateProductPrice();
		this.mPriceBeforeDiscount = 0;
	}
	
	
	/**
	 * Adds the topping and choice prices to the undiscounted base, scales the sum by the discount
	 * ratio, then multiplies by the quantity. Example: after-discount 8.0, before-discount 10.0,
	 * quantity 2, toppings 1.0 and 0.5: discount 0.8, costs 11.5, result 2 × 11.5 × 0.8 = 18.4.
	 */
	private double calculateProductPrice(){
		int total= this.getQuantity();
		double discount=1;
		double costs=this.mProductOriginalVariationPrice;
		
		// With no before-discount price the ratio stays 1 and costs start from the after-discount
		// price; for example 8.0 with quantity 2 and no options gives 16.0.
		if(mProductOriginalPriceBeforeDiscount != 0){
			discount = this.mProductOriginalVariationPrice/mProductOriginalPriceBeforeDiscount;
			costs = this.mProductOriginalPriceBeforeDiscount;
		}
		
		// The null checks cover the half-and-half constructor, which never creates these lists.
		if(this.getToppings() != null)
			for(SimpleProduct pr: this.getToppings())
				costs+=pr.getPrice();
		if(this.getChoices()!= null)
			for(SimpleProduct pr: this.getChoices())
				costs+=pr.getPrice();
		
		return total*costs*discount;
	}
	
	
	public String getProductName() {
		return productName;
	}

	public boolean getHalfActive() {
		return this.halfActive;
	}
	
	

	public String getProductVariationName() {
		return productVariationName;
	}

	public double getProductVariationPrice() {
		return mProductVariationPrice;
	}
	
	public double getPriceBeforeDiscount(){
		return this.mPriceBeforeDiscount;
	}
	
	
	public double getOriginalVariationPrice(){
		return this.mProductOriginalVariationPrice;
	}
	
	public int getProductVariationId() {
		return productVariationId;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	/**
	 * Objects filled by initialize have an original price of 0, so their server-supplied price is
	 * left untouched here.
	 */
	public void setQuantity(int quantity){
		this.quantity = quantity;
		if(this.mProductOriginalVariationPrice >0)
			this.mProductVariationPrice = calculateProductPrice();
	}
	
	public ArrayList<SimpleProduct> getToppings(){
		return this.toppings;
	}
	public ArrayList<SimpleProduct> getFirstHalfToppings(){
		return this.firstHalfToppings;
	}
	
	public ArrayList<SimpleProduct> getSecondHalfToppings(){
		return this.secondHalfToppings;
	}
	
	public ArrayList<SimpleProduct> getChoices(){
		return this.choices;
	}
	
	public ArrayList<SimpleProduct> getFirstHalfChoices(){
		return this.firstHalfChoices;
	}

	public ArrayList<SimpleProduct> getSecondHalfChoices(){
		return this.secondHalfChoices;
	}
	
	/**
	 * Adds the argument to the current quantity instead of replacing it, and unlike setQuantity it
	 * does not recompute the price.
	 */
	public void updateQuantity(int newQuantity){
		this.quantity+=newQuantity;
	}
	
	
	public String getType(){
		return type;
	}
	
	
	public  String getMenuCategoryTitle(){
		return this.menuCategory;
	}
	

	@Override
	public boolean initialize(JSONObject data) {
		try{
			this.menuCategory = data.optString("menu_category_title","");
			// getString, getInt and getDouble throw JSONException for a missing key, whereas
			// optString only falls back to its default.
			this.productName = Utils.parseHtml(data.getString("product_title"));
			this.productVariationId = data.getInt("product_variation_id");
			this.productVariationName = Utils.parseHtml(data.getString("product_variation_title"));
			this.mProductVariationPrice = data.getDouble("price_after_discount");
			this.mPriceBeforeDiscount = data.getDouble("price");
			this.quantity = data.getInt("quantity");
			this.menuCategory = data.optString("menu_category_title","");
			this.optionsList=data.optJSONArray("optionals");
			this.firstHalfChoices 	= new ArrayList<SimpleProduct>();
			this.secondHalfChoices 	= new ArrayList<SimpleProduct>();
			this.firstHalfToppings 	= new ArrayList<SimpleProduct>();
			this.secondHalfToppings = new ArrayList<SimpleProduct>();
			
			if(optionsList!=null){
				int optionsLength=optionsList.length();
				for(int i=0; i<optionsLength;i++){
					SimpleProduct temp= new SimpleProduct();
					temp.initialize(optionsList.getJSONObject(i));
					
					Log.i("OPTION INITIALIZED"," HALF TYPE "+temp.halfType());
					
					// Whole-product options are sorted by type, and an option whose type is
					// neither "topping" nor "choice" is dropped.
					if(!temp.halfType()){
						if( temp.getType().equals("topping") )
							toppings.add(temp);
						else if(temp.getType().equals("choice"))
							choices.add(temp);
					}else{
						// A single half-configured option is enough to mark the whole line as
						// half-and-half.
						this.halfActive=true;
						if( temp.getType().equals("topping")){
							Log.i("OPTION TOPPING "," POSITION "+temp.getPosition()+" NAME "+temp.getTitle());
							// Only "left" goes to the first half, and any other position,
							// including "", goes to the second; for example
							// {"configuration":"half","type":"topping","position":"right"} ends up
							// in secondHalfToppings.
							if(temp.getPosition().equals("left"))
								firstHalfToppings.add(temp);
							else
								secondHalfToppings.add(temp);
						}else if(temp.getType().equals("choice")){
							Log.i("OPTION CHOICE"," POSITION "+temp.getPosition()+" NAME "+temp.getTitle());
							if(temp.getPosition().equals("left"))
								firstHalfChoices.add(temp);
							else
								secondHalfChoices.add(temp);
						}
					}
				}
			}
			
			return true;
		}catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}	
	
	@Override
    public int describeContents() {
        return 0;
    }


	@Override
	public void writeToParcel(Parcel out, int flags) {
		// All of the state goes into one Bundle, so the reading side depends on key names rather
		// than write order.
		Bundle mBundle = new Bundle();
		mBundle.setClassLoader(getClass().getClassLoader());
	    mBundle.putString(ShoppingCartProductTags.PRODUCT_NAME, productName);
	    mBundle.putInt(ShoppingCartProductTags.PRODUCT_VARIATION_ID, productVariationId);
	    mBundle.putString(ShoppingCartProductTags.PRODUCT_VARIATION_NAME, productVariationName);
	    mBundle.putDouble(ShoppingCartProductTags.PRODUCT_VARIATION_PRICE, mProductVariationPrice);
	    mBundle.putInt(ShoppingCartProductTags.QUANTITY, quantity);
	    mBundle.putBoolean(ShoppingCartProductTags.HALF_ACTIVE, halfActive);
	    
	    mBundle.putParcelableArrayList(ShoppingCartProductTags.TOPPINGS, toppings);
	    mBundle.putParcelableArrayList(ShoppingCartProductTags.CHOICES, choices);
	    mBundle.putParcelableArrayList(ShoppingCartProductTags.FIRST_HALF_CHOICES, firstHalfChoices);
	    mBundle.putParcelableArrayList(ShoppingCartProductTags.SECOND_HALF_CHOICES, secondHalfChoices);
	    mBundle.putParcelableArrayList(ShoppingCartProductTags.FIRST_HALF_TOPPINGS, firstHalfToppings);
	    mBundle.putParcelableArrayList(ShoppingCartProductTags.SECOND_HALF_TOPPINGS, secondHalfToppings);
	    out.writeBundle(mBundle);
	}
	
	
	
	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<ShoppingCartProduct> CREATOR 
    = new Parcelable.Creator<ShoppingCartProduct>() {
	public ShoppingCartProduct createFromParcel(Parcel in) {
	    return new ShoppingCartProduct(in);
	}
	
	public ShoppingCartProduct[] newArray(int size) {
	    return new ShoppingCartProduct[size];
	}
	};


	
}
