/*
 * Carries one menu period: id, start and stop hours, type, title and its products. initialize
 * reads only the scalar fields from JSON and never fills the product list, so callers add products
 * through the live list that getMenuProducts returns. toJSON writes the scalars plus each
 * product's own JSON. writeToParcel and the private Parcel constructor move the same fields
 * through a Bundle whose keys must match on both sides.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Menu object holds the information about the menu for a given vendor.
 * A menu is based on schedule intervals and defines the products available on specific timeframes.
 */
public class Menu implements IJSONSerializable, Parcelable {
    /**
     * Marks a Menu whose id has not been read; the no-argument constructor sets it, and a failed
     * id parse leaves it in place.
     */
    public static final int INVALID_MENU_ID = -1;

    public static final Parcelable.Creator<Menu> CREATOR
            = new Parcelable.Creator<Menu>() {
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
    private int id;
    private String startHour;
    private String stopHour;
    private String menuType;
    private String mTitle;

    /**
     * Not null after the no-argument constructor; the parcel constructor takes whatever list the
     * Bundle returns under its key.
     */
    private ArrayList<Product> menuProducts;

    public Menu() {
        menuProducts = new ArrayList<Product>();
        id = INVALID_MENU_ID;
    }

    public int getId() {
        return id;
    }

    public String getStartHour() {
        return startHour;
    }

    public String getStopHour() {
        return stopHour;
    }

    public String getMenuType() {
        return menuType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public ArrayList<Product> getMenuProducts() {
        return menuProducts;
    }

    /**
     * Always returns true. On a JSONException, fields read before the failing key keep their new
     * values, and then start hour, stop hour and type are all reset to the defaults below, even if
     * they were parsed; the title is left as it was.
     */
    @Override
    public boolean initialize(JSONObject jsonProperties) {
        // The stop hour comes from end_hour first and then stop_hour; with neither key present,
        // the inner optString gives an empty string.
        try {
            // get Menu Id
            id = jsonProperties.getInt("id");
            // get start hour
            startHour = jsonProperties.getString("start_hour");
            // get end hour
            stopHour = jsonProperties.optString("end_hour", jsonProperties.optString("stop_hour"));
            // get menu type
            menuType = jsonProperties.getString("menu_type");
            // A missing title stays null rather than becoming an empty string.
            mTitle = jsonProperties.optString("title", null);
        } catch (JSONException ex) {
            ex.printStackTrace();
            startHour = "00:00";
            stopHour = "00:00";
            menuType = "delivering";
        }
        return true;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("start_hour", startHour);
            // Written under stop_hour, which initialize accepts as its fallback key, so this
            // output reads back.
            jsonObject.put("stop_hour", stopHour);
            jsonObject.put("menu_type", menuType);
            // A null title leaves the key out, because org.json removes a key when put is given
            // null.
            jsonObject.put("title", mTitle);

            JSONArray jsonMenuArray = new JSONArray();
            for (Product aux : menuProducts) {

                jsonMenuArray.put(aux.toJSON());
            }
            jsonObject.put("products", jsonMenuArray);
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
    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.setClassLoader(this.getClass().getClassLoader());
        bundle.putInt("id", id);
        bundle.putString("start_hour", startHour);
        bundle.putString("stop_hour", stopHour);
        bundle.putString("menu_type", menuType);
        bundle.putString("title", mTitle);
        bundle.putParcelableArrayList("MenusProducts", menuProducts);
        out.writeBundle(bundle);
    }

    private Menu(Parcel in) {
        Bundle bundle = in.readBundle();
        // Setting the class loader before the first get lets the Bundle rebuild the Product
        // parcelables in the list.
        bundle.setClassLoader(this.getClass().getClassLoader());
        id = bundle.getInt("id");
        startHour = bundle.getString("start_hour");
        stopHour = bundle.getString("stop_hour");
        menuType = bundle.getString("menu_type");
        mTitle = bundle.getString("title");

        menuProducts = bundle.getParcelableArrayList("MenusProducts");
    }

}
