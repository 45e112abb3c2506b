/*
 * Models one ordered product line with its prices, quantity, and topping and choice groups.
 * initialize reads the scalar fields and rebuilds the toppings and choices lists as MenuOptional
 * objects, each parsed from its JSON entry; toJSON returns null.
 */
package pt.rocket.framework.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;

public class OrderProduct implements IJSONSerializable {

	private int productvariationId, quantity;
	private String title, variationTitle, description;
	private double price, toppingsPrice, toppingsPricePartials, totalPrice, totalPriceAfterDiscount, discount;
	private String categoryName;
    private String type;
	
	/**
	 * Both lists are created once and cleared by initialize before refilling, so the getters
	 * return the same list objects across calls.
	 */
	private ArrayList<MenuOptional> choices = new ArrayList<MenuOptional>();
	private ArrayList<MenuOptional> toppings = new ArrayList<MenuOptional>();
	private ArrayList<MenuOptional> firstHalfToppings;
	private ArrayList<MenuOptional> secondHalfToppings;
	private ArrayList<MenuOptional> firstHalfChoices;
	private ArrayList<MenuOptional> secondHalfChoices;
	
	public int getProductvariationId() {
		return productvariationId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getVariationTitle() {
		return variationTitle;
	}
	
	public String getDescription() {
		return description;
	}
	
	public double getPrice() {
		return price;
	}
	
	public double getToppingsPrice() {
		return toppingsPrice;
	}

    public double getToppingsPricePartials() {
        return toppingsPricePartials;
    }
	
	public double getTotalPrice() {
		return totalPrice;
	}
	
	public double getDiscount() {
		return discount;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	
	public double getTotalPriceAfterDiscount() {
		return totalPriceAfterDiscount;
	}
	
	public ArrayList<MenuOptional> getChoices() {
		return choices;
	}
	
	public ArrayList<MenuOptional> getToppings() {
		return toppings;
	}

    public String getType(){
        return this.type;
    }
	
	@Override
	public boolean initialize(JSONObject jsonObject) {
		// Never set to false, so initialize returns true even when a required key
		// (product_variation_id, product_title, product_variation_title, price or quantity) is
		// missing; fields after that key keep their earlier values.
		boolean returnValue = true;
		try {
			productvariationId = jsonObject.getInt("product_variation_id");
			title = jsonObject.getString("product_title");
			variationTitle = jsonObject.getString("product_variation_title");
			description = jsonObject.optString("description");
			price = jsonObject.getDouble("price");
			
			// An absent numeric key gives NaN through optDouble, and an absent string gives an
			// empty string through optString.
			toppingsPrice = jsonObject.optDouble("toppings_price");
			totalPrice = jsonObject.optDouble("total_price");
			discount = jsonObject.optDouble("discount");
			
			quantity = jsonObject.getInt("quantity");
			categoryName = jsonObject.optString("category_name");
            type = jsonObject.optString("type");
			
			// If a topping entry throws, the choices list keeps its contents from any earlier
			// call, because it is cleared only after this loop ends.
			toppings.clear();
			JSONArray toppingsJSON = jsonObject.optJSONArray("toppings");
			if (toppingsJSON != null){
                Log.i("TOPPING TEMPLATE ARRAY SIZE", " "+toppingsJSON.length());
				for (int i=0; (toppingsJSON !=null && i<toppingsJSON.length()); i++) {
					MenuOptional topping = new MenuOptional();
                    topping.setType(type);
					// MenuOptional.initialize replaces the type just set with the entry's own type
					// key, or with an empty string when that key is absent.
					topping.initialize(toppingsJSON.getJSONObject(i));
					toppings.add(topping);
				}
			}
			
			choices.clear();
			// A missing or non-array choices value gives null here and leaves the list empty.
			JSONArray ChoicesJSON = jsonObject.optJSONArray("choices");
			if (ChoicesJSON != null){
                Log.i("CHOICES TEMPLATE ARRAY SIZE", " "+ChoicesJSON.length());
				for (int i=0; (ChoicesJSON !=null && i<ChoicesJSON.length()); i++) {
					MenuOptional choice = new MenuOptional();
                    choice.setType(type);
					choice.initialize(ChoicesJSON.getJSONObject(i));
					choices.add(choice);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return returnValue;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

}
