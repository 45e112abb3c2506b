/*
 * Parses one vendor and its orders from a single JSON object. The vendor reads the top-level
 * fields, and each element of "orders" becomes an OrderBase that points to that same Vendor
 * instance. The order list is then replaced by the result of Utils.sortOrders, and toJSON returns
 * null.
 */
package pt.rocket.framework.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;

public class CustomerOrder implements IJSONSerializable {
	private Vendor vendor;
	private ArrayList<OrderBase> orders;

	
	public Vendor getVendor() {
		return vendor;
	}

	public ArrayList<OrderBase> getOrders() {
		return orders;
	}
	private static String TAG = "CustomerOrder";
	public CustomerOrder() {
		super();
		vendor = new Vendor();
		orders = new ArrayList<OrderBase>();
	}

	@Override
	public boolean initialize(JSONObject jsonObject) {
		// Always returns true. When a JSONException is caught midway, the orders parsed so far
		// stay in the list and the sort is skipped.
		boolean initializationOk = true;
		Log.i("orders", "intializing the customer order  object "+ jsonObject.toString());
		try {
			vendor.initialize(jsonObject);
			
			Log.i("orders", "vendor initialized");
			
			// Cleared before the null check, so a missing or null "orders" key leaves an empty
			// list.
			orders.clear();
			if( !jsonObject.isNull("orders")){
				
			JSONArray jsonOrdersArray = jsonObject.getJSONArray("orders");
			Log.i("orders", "there are orders");
			
			// These coordinates are only logged.
			double au32Latitude = jsonObject.optDouble("lat", 0);
			double au32Longitude = jsonObject.optDouble("lon", 0);
			
			Log.d("checkout","the parsed latitude = "+ au32Latitude + " ,longitude = "+ au32Longitude);
			for (int i = 0, size = jsonOrdersArray.length(); i < size; i++) {
				OrderBase order = new OrderBase();

				order.initialize(jsonOrdersArray.getJSONObject(i));
				order.setVendor(vendor);
				orders.add(order);
			}
			Log.i(TAG, "SORTING ORDERS");
			orders = Utils.sortOrders(orders);
			Log.i("orders", "number of orders in  this jsonobject = "+orders.size());
			}
			
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			Log.e("orders", jsonEx.getMessage());
		}

		return initializationOk;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
}
