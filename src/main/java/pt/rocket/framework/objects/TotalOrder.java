/*
 * Holds an order summary read from server JSON: order code, total value as text, id and gross
 * profit. initialize gives each missing key a default ("" for the strings, 0 for the profit) and
 * always returns true.
 */
package pt.rocket.framework.objects;

import org.json.JSONObject;

import pt.rocket.framework.Log;

public class TotalOrder implements IJSONSerializable {

	private static final int MIN_NUMBER = 1;
    private static final int MAX_NUMBER = 9;
    
    private String orderCode;
    private String orderTotal="";
    private String orderId= "";
    private double grossProfit=0;
    
    
    
    public String getId(){
    	return this.orderId;
    }
    
    public double getGrossProfit(){
        return this.grossProfit;
    }

    public String getOrderTotal(){
    	return this.orderTotal;
    }

	/**
	 * Returns the order code, not the "id" field that getId returns; it is null until initialize
	 * runs.
	 */
	public String getOrderId() {
    	String returned=this.orderCode;
    	Log.i(" --->>> ORDER ID", returned);
    	return returned;
	}
	
	
	@Override
	public boolean initialize(JSONObject data) {
		this.orderCode = data.optString("order_code", "");
		Log.i("RECEIVED ORDER CODE"," ======> "+this.orderCode);
		this.grossProfit = data.optDouble("gross_profit",0);
		this.orderTotal = data.optString("total_value",""); 
		Log.i("RECEIVED ORDER INFO"," ======> "+this.orderTotal);
		this.orderId = data.optString("id", "");
		return true;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

    
   
}
