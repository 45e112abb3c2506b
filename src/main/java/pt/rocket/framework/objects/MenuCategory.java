/*
 * Menu category value parsed from JSON by initialize, written back by toJSON and passed between
 * screens as a Parcelable. A category keeps INVALID_CATEGORY_ID until initialize reads an id.
 * setMenuTitle lets its title be set without JSON.
 */
package pt.rocket.framework.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;

/**
 * One category of a vendor menu (menu/getcategories). A new MenuCategory carries
 * INVALID_CATEGORY_ID, which the restaurant screens use for the "Deals" pseudo-category.
 */
public class MenuCategory implements IJSONSerializable, Parcelable {

	public static final int INVALID_CATEGORY_ID = -1;

	private int mId;
	private String mTitle;

	public MenuCategory() {
		mId = INVALID_CATEGORY_ID;
		mTitle = "";
	}

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setMenuTitle(String title) {
		mTitle = title;
	}

	@Override
	public boolean initialize(JSONObject jsonObject) {
		try {
			// A missing id or title makes initialize return false; an id read before a missing
			// title stays set.
			mId = jsonObject.getInt(Constants.JSON_ID_TAG);
			mTitle = jsonObject.getString(Constants.JSON_TITLE_TAG);
			return true;
		} catch (JSONException e) {
			Log.e("menucategory", e.getMessage());
		}
		return false;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Writes the id even while it is still INVALID_CATEGORY_ID.
			jsonObject.put(Constants.JSON_ID_TAG, mId);
			jsonObject.put(Constants.JSON_TITLE_TAG, mTitle);
		} catch (JSONException e) {
			Log.e("menucategory", e.getMessage());
		}
		return jsonObject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// MenuCategory(Parcel) reads the id and then the title, so both sides must keep this
		// order.
		dest.writeInt(mId);
		dest.writeString(mTitle);
	}

	private MenuCategory(Parcel in) {
		mId = in.readInt();
		mTitle = in.readString();
	}

	public static final Parcelable.Creator<MenuCategory> CREATOR = new Parcelable.Creator<MenuCategory>() {
		public MenuCategory createFromParcel(Parcel in) {
			return new MenuCategory(in);
		}

		public MenuCategory[] newArray(int size) {
			return new MenuCategory[size];
		}
	};
}
