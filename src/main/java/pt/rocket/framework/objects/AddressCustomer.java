/*
 * Models a customer address as three integer ids plus a Bundle of string fields, filled from API
 * JSON by initialize, written back by toJSON, and carried between Android components as a Parcel.
 * writeToParcel and initialize(Parcel) must agree on field order: id, city id, area id, then the
 * Bundle. getAddressText turns the Bundle into one display string, either ordered and labelled by
 * a DynamicAddress list or, without one, in the Bundle's own key order.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an address of the customer
 * 
 */
public class AddressCustomer implements IJSONSerializable, Parcelable {

    private int mId;
    private int mCityId;
    private int mAreaId;
    /**
     * Null until initialize or setAddressFields runs; toJSON and getAddressText check for that and
     * then yield no fields or an empty string.
     */
    private Bundle mAddressFields;

    public AddressCustomer() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCityId() {
        return mCityId;
    }

    public void setCityId(int mCityId) {
        this.mCityId = mCityId;
    }

    public int getAreaId() {
        return mAreaId;
    }

    public void setAreaId(int mAreaId) {
        this.mAreaId = mAreaId;
    }

    public Bundle getAddressFields() {
        return mAddressFields;
    }

    public void setAddressFields(Bundle mAddressFields) {
        this.mAddressFields = mAddressFields;
    }

    /**
     * Complete the data for the object from a json object
     * 
     * @param jsonObject
     *            The json object with the data
     * @return always true
     */
    @Override
    public boolean initialize(JSONObject jsonObject) {
        try {
            // A missing or non-integer "id", "city_id" or "area_id" jumps to the catch before the
            // Bundle is rebuilt, leaving mAddressFields as it was, possibly null.
            this.mId = jsonObject.getInt("id");
            this.mCityId = jsonObject.getInt("city_id");
            this.mAreaId = jsonObject.getInt("area_id");

            // A new Bundle on each call, so fields from an earlier initialize don't linger.
            mAddressFields = new Bundle();

            Iterator<String> iterator = jsonObject.keys();

            String key;

            // Keep every string value as an address field
            while (iterator.hasNext()) {

                key = iterator.next();

                Object tmp = jsonObject.get(key);

                // Numbers, booleans, nested objects and arrays are dropped; e.g.
                // {"id":3,"street":"Main","floor":2} keeps only "street".
                if (tmp instanceof String) {
                    mAddressFields.putString(key, (String) tmp);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Creates a JSONObject with the data of the object.
     * 
     * @return The data of the object encapsulated on a json object
     */
    @Override
    public JSONObject toJSON() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", this.mId);
            jsonObject.put("city_id", this.mCityId);
            jsonObject.put("area_id", this.mAreaId);

            if (mAddressFields != null) {
                for (String key : mAddressFields.keySet()) {
                    // Fields are put after the ids, so a Bundle key named "id", "city_id" or
                    // "area_id" would replace the integer written above.
                    jsonObject.put(key, mAddressFields.get(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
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
        dest.writeInt(mCityId);
        dest.writeInt(mAreaId);
        dest.writeBundle(mAddressFields);
    }

    public static final Parcelable.Creator<AddressCustomer> CREATOR = new Parcelable.Creator<AddressCustomer>() {

        @Override
        public AddressCustomer createFromParcel(Parcel source) {

            AddressCustomer address = new AddressCustomer();
            // Uses the Parcel overload below, not the JSON one.
            address.initialize(source);

            return address;
        }

        @Override
        public AddressCustomer[] newArray(int size) {
            return new AddressCustomer[size];
        }

    };

    /**
     * Reads in the same order writeToParcel writes; swapping two reads would silently mix up the
     * ids.
     */
    public void initialize(Parcel source) {
        this.mId = source.readInt();
        this.mCityId = source.readInt();
        this.mAreaId = source.readInt();
        this.mAddressFields = source.readBundle();
    }

    @SuppressWarnings("unused")
    private String getOldAddressText() {

        String address = "";

        if (mAddressFields != null) {

            String company = mAddressFields.getString("company");
            String cityTitle = mAddressFields.getString("city_title");
            String addressLine = mAddressFields.getString("address_line1");

            if (addressLine == null || addressLine.length() == 0) {
                addressLine = mAddressFields.getString("address_line2");
            }

            String postCode = mAddressFields.getString("postcode");

            if (company != null && company.length() > 0) {
                address += company + "\n";
            }

            if (addressLine != null && addressLine.length() > 0) {
                address += addressLine + "\n";
            }

            if (postCode != null && postCode.length() > 0) {
                cityTitle = postCode + " - " + cityTitle;
            }

            if (cityTitle != null && cityTitle.length() > 0) {
                address += cityTitle + "\n";
            }
            if (address.length() > 0) {
                address = address.substring(0, address.length() - 1);
            }

        }

        return address;

    }

    /**
     * With a list, walks it in list order, skips entries whose visibility is false and appends
     * "Label: value,\n" for each non-empty field. With a null list, every non-empty string value
     * is joined as "value, " in the Bundle's key order, which Bundle does not define.
     */
    public String getAddressText(ArrayList<DynamicAddress> dynamicAddressList) {
        String address = "";

        if (mAddressFields != null) {

            if (dynamicAddressList != null) {

                for (DynamicAddress dynamicAddress : dynamicAddressList) {

                    if (dynamicAddress.getVisibility()) {
                        String key = dynamicAddress.getName();

                        // The list names these two fields "city" and "areas" while their text is
                        // stored under "city_title" and "area_title".
                        if ("city".equals(key)) {
                            key = "city_title";
                        }

                        if ("areas".equals(key)) {
                            key = "area_title";
                        }

                        String value = mAddressFields.getString(key);

                        if (value != null && value.length() > 0) {
                            address += dynamicAddress.getLabel() + ": " + value + ",\n";
                        }
                    }

                }

            } else {

                Set<String> keys = mAddressFields.keySet();

                for (String key : keys) {
                    // getString gives null for a non-string entry, so such values are skipped like
                    // empty ones.
                    String value = mAddressFields.getString(key);

                    if (value != null && value.length() > 0) {
                        address += value + ", ";
                    }
                }

            }

        }

        // Drop the trailing two-character separator
        if (address.length() > 0) {
            // e.g. "Street: Main,\nCity: Lisbon,\n" becomes "Street: Main,\nCity: Lisbon", and
            // "Main, Lisbon, " becomes "Main, Lisbon".
            address = address.substring(0, address.length() - 2);
        }

        return address;
    }

}
