/*
 * Models a customer account: profile and mobile details, audit strings, a session token, the last
 * login time and a list of AddressCustomer entries. initialize fills it from a JSON object, and
 * toJSON writes a JSON object under the same key names, including "session_token" and a
 * "yyyy-MM-dd HH:mm:ss" last login. The no-argument constructor gives every field except password
 * a non-null default. Reusing one object for a second initialize keeps the earlier mobile number
 * and last login when the new JSON lacks them.
 */
package pt.rocket.framework.objects;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer implements IJSONSerializable {
	private String code;
	private int languageId;
	private String email;
	private String firstName;
	private String lastName;
	private String mobileNumber;
	private String mobileCountryCode;
	private boolean mobileVerified;
	/**
	 * Kept as a Date; initialize and toJSON convert it from and to "yyyy-MM-dd HH:mm:ss" text.
	 */
	private Date lastLogin;
	private String referenceCode;
	private String internalComment;
	private boolean deleted;
	/**
	 * Neither constructor sets it, so it is null until initialize reads "password", which defaults
	 * to "".
	 */
	private String password;
	private String createdAt;
	private String updatedAt;
	private String updatedBy;
	private String sessionToken;

	private ArrayList<AddressCustomer> addresses;

	
	
	
	public String getCode() {
		return code;
	}

	public int getLanguageId() {
		return languageId;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getMobileCountryCode() {
		return mobileCountryCode;
	}

	public boolean getMobileVerification() {
		return mobileVerified;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public String getReferenceCode() {
		return referenceCode;
	}

	public String getInternalComment() {
		return internalComment;
	}

	public boolean getDeleted() {
		return deleted;
	}

	public String getPassword() {
		return password;
	}

	public String getCreationDate() {
		return createdAt;
	}

	public String getUpdatedDate() {
		return updatedAt;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public ArrayList<AddressCustomer> getAddresses() {
		return addresses;
	}

	public void getCode(String code) {
		this.code = code;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setMobileCountryCode(String mobileCountryCode) {
		this.mobileCountryCode = mobileCountryCode;
	}

	public void setMobileVerification(boolean mobileVerified) {
		this.mobileVerified = mobileVerified;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}

	public void setReferenceCode(String referenceCode) {
		this.referenceCode = referenceCode;
	}

	public void setInternalComment(String internalComment) {
		this.internalComment = internalComment;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}


	public void setCreationDate(String creationDate) {
		this.createdAt = creationDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedAt = updatedDate;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}


	
	/**
	 * Gives code "-1", languageId -1 and lastLogin the construction time; password stays null.
	 */
	public Customer() {
		super();
		
		this.code = "-1";
		this.languageId = -1;
		this.email = "";
		this.firstName = "";
		this.lastName = "";
		this.mobileNumber = "";
		this.mobileCountryCode = "";
		this.mobileVerified = false;
		this.lastLogin = new Date();
		this.referenceCode = "";
		this.internalComment = "";
		this.deleted = false;
		this.createdAt = "";
		this.updatedAt = "";
		this.updatedBy = "";
		this.sessionToken = "";
		this.addresses = new ArrayList<AddressCustomer>();
	}

	/**
	 * Stores the given addresses list itself, not a copy, so a later initialize clears and refills
	 * the caller's list.
	 */
	public Customer(String code, int languageId, String email,
			String firstName, String lastName, String mobileNumber,
			String mobileCountryCode, int mobileConfirmationCode,
			boolean mobileVerified, Date lastLogin,
			String referenceCode, String internalComment, boolean deleted, String oldSystemId,
			String creationDate, String updatedDate, String updatedBy,
			String sessionToken, ArrayList<AddressCustomer> addresses) {
		super();
		this.code = code;
		this.languageId = languageId;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.mobileNumber = mobileNumber;
		this.mobileCountryCode = mobileCountryCode;
		this.mobileVerified = mobileVerified;
		this.lastLogin = lastLogin;
		this.referenceCode = referenceCode;
		this.internalComment = internalComment;
		this.deleted = deleted;
		this.createdAt = creationDate;
		this.updatedAt = updatedDate;
		this.updatedBy = updatedBy;
		this.sessionToken = sessionToken;
		this.addresses = addresses;
	}

	/**
	 * Returns true only after every step finishes. A missing code, email, firstname, lastname or
	 * mobile_country_code, or an unparsable lastlogin, returns false, and the fields read before
	 * the failure stay changed.
	 */
	@Override
	public boolean initialize(JSONObject jsonObject) {

		boolean initializationOk = false;
		try {

			this.code = jsonObject.getString("code");
			// A missing language_id gives 0 here, unlike the -1 from the no-argument constructor.
			this.languageId = jsonObject.optInt("language_id",0);
			this.email = jsonObject.getString("email");
			this.firstName = jsonObject.getString("firstname");
			this.password = jsonObject.optString("password", "");
			this.lastName = jsonObject.getString("lastname");
			
			// When "mobile" is absent or null, the previous number is kept; on a new object that
			// is "".
			if (!jsonObject.isNull("mobile")) {
				this.mobileNumber = jsonObject.optString("mobile", "");	
			}
			
			this.mobileCountryCode = jsonObject.getString("mobile_country_code");
			this.mobileVerified = jsonObject.optBoolean("mobile_verified", false);
			this.referenceCode = jsonObject.optString("reference_code", "");
			this.internalComment = jsonObject.optString("internal_comment", "");
			// True only when the value reads as "1", such as "1" or the number 1; "0", "true" or
			// an absent key give false.
			this.deleted = jsonObject.optString("deleted", "0").equals("1") ? true : false;
			this.createdAt = jsonObject.optString("created_at", "");
			this.updatedAt = jsonObject.optString("updated_at", "");
			this.updatedBy = jsonObject.optString("updated_by", "");
			// toJSON writes this value under "session_token", which is read when "customer_token"
			// is absent.
			this.sessionToken = jsonObject.optString("customer_token", jsonObject.optString("session_token", ""));
			
			// Logs only that a token arrived, not its value.
			Log.d("Customer", "customer token received");

			// Parse the date to the correct format if needed.
			DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// An absent, null or empty value keeps the previous lastLogin, which on a new object
			// is the construction time. The text is parsed in the default time zone, and a
			// ParseException skips the address refresh below.
			if (!jsonObject.isNull("lastlogin")) {
				String lastLoginDateStr = jsonObject.optString("lastlogin","");
				if (lastLoginDateStr.equals("") == false) {
					this.lastLogin = formater.parse(lastLoginDateStr);
				}
			}
			
		
			//populate the addresses
			addresses.clear();
			// The list has just been cleared, so a missing "addresses" array leaves it empty; each
			// element is added whatever its own initialize returns.
			JSONArray jsArrayAddresses = jsonObject.optJSONArray("addresses");
			if (jsArrayAddresses != null) {

				for (int i = 0, size = jsArrayAddresses.length(); i < size; i++) {
					AddressCustomer addressCustomer = new AddressCustomer();
					addressCustomer.initialize(jsArrayAddresses
							.getJSONObject(i));
					addresses.add(addressCustomer);
				}
			}
		
			initializationOk = true;
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return initializationOk;
	}
	
	/**
	 * org.json drops a key whose value is null, so a null password or lastLogin leaves "password"
	 * or "lastlogin" out of the result.
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			
			jsonObject.put("code", this.code);
			jsonObject.put("language_id", this.languageId);
			jsonObject.put("email",this.email);
			jsonObject.put("password",this.password);
			jsonObject.put("firstname", this.firstName);
			jsonObject.put("lastname", this.lastName);
			jsonObject.put("mobile", this.mobileNumber);
			jsonObject.put("mobile_country_code", this.mobileCountryCode);
			jsonObject.put("mobile_verified", this.mobileVerified);
			// Written in the "yyyy-MM-dd HH:mm:ss" form that initialize parses.
			jsonObject.put("lastlogin", this.lastLogin == null ? null
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(this.lastLogin));
			jsonObject.put("reference_code", this.referenceCode);
			jsonObject.put("internal_comment", this.internalComment);
			jsonObject.put("deleted", this.deleted);
			jsonObject.put("created_at", this.createdAt);
			jsonObject.put("updated_at",this.updatedAt);
			jsonObject.put("updated_by", this.updatedBy);
			jsonObject.put("session_token", this.sessionToken);
			
			
			// Each address is serialized through its own toJSON; an empty list yields an empty
			// array rather than no key.
			JSONArray arrayAddresses= new JSONArray();
			for(AddressCustomer address : addresses)
			{
				arrayAddresses.put(address.toJSON());
			}
			jsonObject.put("addresses", arrayAddresses);

		} catch (JSONException e) {
			// A failed put returns the object with only the keys written before it.
			e.printStackTrace();
		}
		return jsonObject;
	}
}
