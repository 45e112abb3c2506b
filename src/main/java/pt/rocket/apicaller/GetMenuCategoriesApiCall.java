/*
 * Fetches menu categories and converts the response's "data" array into MenuCategory objects in
 * array order, logging the count and each title. API_URL is private here, so the endpoint is
 * visible only inside this class.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.MenuCategory;

public class GetMenuCategoriesApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    private static final String API_URL = "menu/getcategories";
    private static GetMenuCategoriesApiCall singelton = null;

    /*
     * Constructor
     */
    protected GetMenuCategoriesApiCall(String api_url) {
        super(api_url);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<MenuCategory> menuCategoryList = new ArrayList<MenuCategory>();
        try {
            JSONArray dataArray = json_creations.getJSONArray("data");
            int dataSize = dataArray.length();
            // Logs the number of elements before parsing begins.
            Log.i("MENU CATEGORIES AMOUNT IN API CALL", " " + dataSize);

            for (int i = 0; i < dataSize; i++) {
                MenuCategory menuCategory = new MenuCategory();
                menuCategory.initialize(dataArray.getJSONObject(i));
                Log.i("MENU CATGORY TITLE", " = " + menuCategory.getTitle() + " i " + i);
                // The list holds exactly i items at this point, so add(i, x) appends. At i = 2 the
                // list has two entries and x becomes the third.
                menuCategoryList.add(i, menuCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return menuCategoryList;
    }

    /**
     * The field is spelled singelton; it holds the one lazily created instance.
     */
    public static GetMenuCategoriesApiCall getSingleton() {
        if (singelton == null) {
            singelton = new GetMenuCategoriesApiCall(API_URL);
        }
        return singelton;
    }

}
