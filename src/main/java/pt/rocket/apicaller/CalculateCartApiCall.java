package pt.rocket.apicaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ShoppingCartData;

public class CalculateCartApiCall extends BaseApiCaller {
	 
	public final static String API_URL = "cart/calculate";

	private static CalculateCartApiCall singleton = null;
	
	/**
	 * Only the first element of "data" is used. A JSON failure returns null, so processMessage
	 * does not treat it as a success.
	 */
	@Override
	protected Object getObject(JSONObject jsonObject) {
		ShoppingCartData rc = new ShoppingCartData();
		try {
			JSONArray dataArray = jsonObject.getJSONArray("data");
			rc.initialize(dataArray.getJSONObject(0));
			Log.i("CALCULATE CART PRODUCTS SIZE ", " = "+rc.getProducts().size());
			
			// Logs half-and-half details of the first product only.
			if(rc.getProducts().size()> 0){
				Log.i("SHOPPING CART PRODUCT", " FIRST HALF CHOICES "+rc.getProducts().get(0).getFirstHalfChoices().size()
						+" FIRST HALF TOPPINGS "+rc.getProducts().get(0).getFirstHalfToppings().size());
				Log.i("SHOPPING CART PRODUCT", " SECOND HALF CHOICES "+rc.getProducts().get(0).getSecondHalfChoices().size()
						+" SECOND HALF TOPPINGS "+rc.getProducts().get(0).getSecondHalfToppings().size());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rc; 
	} 

	/**
	 * The URL is fixed, so the constructor takes no argument.
	 */
	protected CalculateCartApiCall() {
    	super(API_URL);
	}
	
	public static CalculateCartApiCall getSingleton() {
		if(singleton == null)
			singleton  = new CalculateCartApiCall();
		return singleton;
	}

}
