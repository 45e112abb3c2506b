/*
 * Short order summary read from JSON: code, total value, a timestamp in seconds and a date string
 * formatted from it. The private parseDate instead parses a date string with a locale chosen from
 * Config.COUNTRY_ID and stores a timestamp in milliseconds.
 */
package pt.rocket.framework.objects;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Config;
import pt.rocket.framework.Log;

/**
 * Summary of an order: code, total value, date and vendor.
 */
public class OrderBase implements IJSONSerializable {

	private long timestamp;
	private double totalValue;
	private Vendor vendor;
	private String code;
	
	private String formatedDate; 
    private String menuState = "";

    public String getCode() {
        return this.code;
    }

    public double getTotalValue() {
        return totalValue;
    }
	
    public Vendor getVendor() {
		return vendor;
	}
    public void setVendor(Vendor value) {
		this.vendor = value;
	}

	public String getFormatedDate() {
		return formatedDate;
	}
	public long getTimestamp() {
		return timestamp;
	} 

    public void setMenuState(String state) {
        this.menuState = state;
    }

    public String getMenuState() {
        return this.menuState;
    }

	@Override
	public boolean initialize(JSONObject jsonObject) {
		boolean returnValue = true;
		try {
			// Falls back to order_code when code is missing or empty; if both are missing, the
			// code is an empty string.
			code = jsonObject.optString("code", "");
			if (code.equals("")){
				code = jsonObject.optString("order_code");
			}
			totalValue = jsonObject.getDouble("total_value");
			timestamp = jsonObject.getLong("timestamp");
			
			// timestamp is in seconds
			Date createdAtDate = new Date(timestamp * 1000);		
			// The value is scaled above, so 86400 seconds becomes 86400000 milliseconds;
			// formatting uses the device's default locale and time zone.
			DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
			formatedDate = formatter.format(createdAtDate);
			
			Log.d("orders", "the date is " + formatedDate);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Always true, even when total_value or timestamp is missing; in that case timestamp and
		// formatedDate keep their earlier values.
		return returnValue;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
	
	private boolean parseDate(String dateOrigin, String pattern) {

        boolean success = true;

        Locale locale;
        // BR gives Portuguese for Brazil, RU gives Russian with no country, and any other id gives
        // English.
        if(Config.COUNTRY_ID.equals("BR")){
            locale= new Locale("pt", Config.COUNTRY_ID);
        }else if (Config.COUNTRY_ID.equals("RU")){
            locale= new Locale("ru");
            Log.i("ORDER", "Language "+ Config.COUNTRY_ID.toLowerCase()+ " Country "+ Config.COUNTRY_ID );
        }else{
            locale = new Locale("en");
            Log.i("ORDER", "Language "+ Config.COUNTRY_ID.toLowerCase()+ " Country "+ Config.COUNTRY_ID );
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);

        Date creationDate = null;
        try {
            creationDate = sdf.parse(dateOrigin);
            // Formatting again with the same pattern normalises the input. The timestamp stored
            // here is in milliseconds, unlike the seconds that initialize stores.
            this.formatedDate = sdf.format(creationDate).toString();
            Log.i(" ORDER DATE -> ", this.formatedDate);
            this.timestamp = creationDate.getTime();
        } catch (ParseException e) {
            // On a parse failure the timestamp becomes 0 and formatedDate keeps its old value.
            this.timestamp = 0;
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
