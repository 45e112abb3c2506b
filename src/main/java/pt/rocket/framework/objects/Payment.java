/*
 * Payment type value parsed from the vendor data by initialize, written back by toJSON and passed
 * between screens as a Parcelable. The code field tells the payment kind. getChangeFor reports the
 * show_change_for flag.
 */
package pt.rocket.framework.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;

/**
 * One payment type a vendor accepts (vendor "payment_types", vendor/getpaymenttypes). The code
 * "cod" marks cash on delivery; getChangeFor tells whether the customer may give the amount he
 * pays with, so the rider brings change.
 */
public class Payment implements IJSONSerializable, Parcelable {

	private int mId;
	private String mCode;
	private String mTitle;
	private boolean mChangeFor;

	public Payment() {
		// -1 marks a payment that no id has been read into.
		mId = -1;
		mCode = "";
		mTitle = "";
		mChangeFor = false;
	}

	public int getId() {
		return mId;
	}

	public String getCode() {
		return mCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean getChangeFor() {
		return mChangeFor;
	}

	/**
	 * id and code are required; title and show_change_for are optional.
	 */
	@Override
	public boolean initialize(JSONObject jsonObject) {
		try {
			mId = jsonObject.getInt(Constants.JSON_ID_TAG);
			mCode = jsonObject.getString(Constants.JSON_CODE_TAG);
			mTitle = jsonObject.optString(Constants.JSON_TITLE_TAG, "");
			// optBoolean also accepts the text "true" or "false" in any case; anything else gives
			// false.
			mChangeFor = jsonObject.optBoolean(Constants.JSON_SHOW_CHANGE_FOR_TAG, false);
			return true;
		} catch (JSONException e) {
			Log.e("payment", e.getMessage());
		}
		return false;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(Constants.JSON_ID_TAG, mId);
			jsonObject.put(Constants.JSON_CODE_TAG, mCode);
			// All four keys are written, so the title is "" rather than absent when the server
			// sent none.
			jsonObject.put(Constants.JSON_TITLE_TAG, mTitle);
			jsonObject.put(Constants.JSON_SHOW_CHANGE_FOR_TAG, mChangeFor);
		} catch (JSONException e) {
			Log.e("payment", e.getMessage());
		}
		return jsonObject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mCode);
		dest.writeString(mTitle);
		// The flag goes into the parcel as 1 or 0, and Payment(Parcel) reads 1 back as true.
		dest.writeInt(mChangeFor ? 1 : 0);
	}

	private Payment(Parcel in) {
		// Must read in the order writeToParcel writes: id, code, title, flag.
		mId = in.readInt();
		mCode = in.readString();
		mTitle = in.readString();
		mChangeFor = in.readInt() == 1;
	}

	public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
		public Payment createFromParcel(Parcel in) {
			return new Payment(in);
		}

		public Payment[] newArray(int size) {
			return new Payment[size];
		}
	};
}
