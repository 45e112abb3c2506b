/*
 * Represents one option, such as a topping or a choice, with its id, title, description, price,
 * type, position and configuration. It is filled from JSON by initialize or built directly with
 * the id/title(/price) constructors. writeToParcel packs all seven fields into a Bundle and the
 * Parcel constructor reads them back. ShoppingCartProduct reads halfType, getType and getPosition
 * to sort options into whole or half lists.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import pt.rocket.framework.Utils;

public class SimpleProduct implements IJSONSerializable, Parcelable{
	
    private int id;
    private String configuration;
    private String title;
    private String description;
    private double price;
    private String type;
	private String position;
   
    private static class SimpleProductTags {
    	public static final String ID = "id";
        public static final String PRICE = "price";
        public static final String DESCRIPTION = "description";
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String POSITION = "position";
        public static final String CONFIGURATION = "configuration";
        
    }
    
    
    
    public int getId() {
		return id;
	}
    
    public double getPrice(){
    	return this.price;
    }

    public String getTitle() {
		return title;
	}
    
    /**
     * price stays 0.0, and configuration, type, position and description stay null.
     */
    public SimpleProduct(int id, String title) {
		super();
		this.id = id;
		this.title = title;
	}
    
    public SimpleProduct(int id, String title, double price) {
		super();
		this.id = id;
		this.title = title;
		this.price = price;
	}
    
    /**
     * True only when configuration is exactly "half". configuration must be non-null here:
     * initialize always sets it, but the public constructors leave it null.
     */
    public boolean halfType(){
    	if(this.configuration.equals("half"))
    		return true;
    	else
    		return false;
    }
    
    public String getDescription(){
        return this.description;
    }
    
    public String getType(){
        return this.type;
    }
   
    public String getPosition(){
        return this.position;
    }

    
    public SimpleProduct(){
        
    }
    
   
	@Override
	public boolean initialize(JSONObject data) {
		
		// Missing keys fall back to defaults: id 0, price 0, type and position "". A missing
		// configuration gets a value other than "half", so halfType returns false for it.
		this.id=data.optInt(SimpleProductTags.ID,0);
		this.title=Utils.parseHtml(data.optString(SimpleProductTags.TITLE, ""));
		// optString with no default gives "" for a missing key.
		this.description=Utils.parseHtml(data.optString(SimpleProductTags.DESCRIPTION));
		this.price=data.optDouble(SimpleProductTags.PRICE,0);
		this.configuration=data.optString(SimpleProductTags.CONFIGURATION,"[default]");
		this.type=data.optString(SimpleProductTags.TYPE,"");
		this.position=data.optString(SimpleProductTags.POSITION,"");
		
		return true;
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
		Bundle mBundle = new Bundle();
		mBundle.setClassLoader(getClass().getClassLoader());
		mBundle.putString(SimpleProductTags.TITLE, title);
		mBundle.putInt(SimpleProductTags.ID, id);
		mBundle.putDouble(SimpleProductTags.PRICE, price);
		mBundle.putString(SimpleProductTags.DESCRIPTION, description);
		mBundle.putString(SimpleProductTags.TYPE, type);
		mBundle.putString(SimpleProductTags.POSITION, position);
		mBundle.putString(SimpleProductTags.CONFIGURATION, configuration);
		out.writeBundle(mBundle);	
	}
	
	
	
	
	
	/**
	 * Reads the same keys that writeToParcel wrote; a null string field comes back as null.
	 */
	private SimpleProduct(Parcel in) {

		Bundle mBundle = in.readBundle();
		mBundle.setClassLoader(getClass().getClassLoader());
	    title = mBundle.getString(SimpleProductTags.TITLE);
	    id = mBundle.getInt((SimpleProductTags.ID));
	    price=mBundle.getDouble(SimpleProductTags.PRICE);
	    description=mBundle.getString(SimpleProductTags.DESCRIPTION);
	    this.type=mBundle.getString(SimpleProductTags.TYPE);
	    this.position=mBundle.getString(SimpleProductTags.POSITION);
	    this.configuration=mBundle.getString(SimpleProductTags.CONFIGURATION);  
	}

	/**
	 * Android uses this static CREATOR to rebuild instances, including the elements of parcelable
	 * lists in ShoppingCartProduct.
	 */
	public static final Parcelable.Creator<SimpleProduct> CREATOR 
    	= new Parcelable.Creator<SimpleProduct>(){
    			public SimpleProduct createFromParcel(Parcel in) {
    					return new SimpleProduct(in);
    			}
    	
    			public SimpleProduct[] newArray(int size) {
    					return new SimpleProduct[size];
    			}
    			};
    	
    	
}
