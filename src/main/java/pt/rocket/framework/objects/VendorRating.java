/*
 * Parses one customer rating (score, name, comment and timestamp) from a JSON object.
 */
package pt.rocket.framework.objects;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorRating implements IJSONSerializable {
	
	public static final String RATING_NAME_POLICY_ANONYMOUS = "anonymous";
	public static final String RATING_NAME_POLICY_FIRST_NAME = "first name";
	public static final String RATING_NAME_POLICY_FIELD = "field";
	
	private float averageRating = 0.0f;
	private String customerName;
	private Date date;
	private String ratingComment = "";
	
	public VendorRating() {
		date = new Date();
	}
	
	public float getAverageRating() {
		return averageRating;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getRatingComment() {
		return ratingComment;
	}

	public String getCustomerName() {
		return customerName;
	}

	/* (non-Javadoc)
	 * @see pt.rocket.framework.objects.IJSONSerializable#initialize(org.json.JSONObject)
	 */
	@Override
	public boolean initialize(JSONObject json) {
		// Fields are read in order, and the first missing required key (rating, customer_name,
		// date) stops parsing and leaves later fields at their defaults; initialize returns true
		// either way.
		try {
			averageRating = (float) json.getDouble("rating");
			customerName = json.getString("customer_name");
			ratingComment = json.optString("comment");
			String date_data = json.getString("date");
			// The timestamp is parsed in the device's default time zone; on a ParseException the
			// date keeps the time the object was constructed.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = df.parse(date_data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see pt.rocket.framework.objects.IJSONSerializable#toJSON()
	 */
	@Override
	public JSONObject toJSON() {
		return null;
	}

}
