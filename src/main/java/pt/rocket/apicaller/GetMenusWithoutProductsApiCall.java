/*
 * Searches menus without their products. It reads the "menu" array and the "menu_optionals" array
 * from the first element of the response's "data" array. Menus are returned to the caller, while
 * optionals go into a static list that all calls share. getMenuOptional and setMenuOptionalsArray
 * read and replace that list. Its contents therefore depend on which responses were parsed before.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.Menu;
import pt.rocket.framework.objects.MenuOptional;

public class GetMenusWithoutProductsApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "menu/search";
    private static GetMenusWithoutProductsApiCall singleton = null;
    /**
     * Static and shared across calls; getObject puts the optionals it reads first (so a match by id
     * finds those of the menus read last), and only setMenuOptionalsArray replaces it.
     */
    static ArrayList<MenuOptional> menuOptionalsArray=new ArrayList<MenuOptional>();
    /*
     * Constructor
     */
    protected GetMenusWithoutProductsApiCall(String api_url) {
        super(api_url);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<Menu> menus = new ArrayList<Menu>();
        try {
    	JSONArray jArray = json_creations.getJSONArray("data");
        // Both arrays live inside this first element; any other elements of "data" are ignored.
        JSONObject menusDiccionary = jArray.getJSONObject(0);
        JSONArray menuArray = menusDiccionary.getJSONArray("menu");
        final int menuArraySize = menuArray.length();
        // Logs the number of keys in that first element, not the number of menus.
        Log.i("MENU DICCIONARY LENGTH", " "+menusDiccionary.length());
        for (int i = 0; i < menuArraySize; i++) {
            Menu menu = new Menu();
            menu.initialize(menuArray.getJSONObject(i));
            menus.add(menu);
        }
        // Read only after all menus parse. A missing "menu_optionals" key makes the whole call
        // return null even though the menus were valid.
        JSONArray menuOptionals=menusDiccionary.getJSONArray("menu_optionals");
        final int menuOptionalsSize=menuOptionals.length();
        for (int i = 0; i < menuOptionalsSize; i++) {
        	MenuOptional menuOptional=new MenuOptional();
        	menuOptional.initialize(menuOptionals.getJSONObject(i));
        	// Inserts at index i rather than appending. If the list already holds [o1, o2, o3] and
        	// the response brings a and b, it becomes [a, b, o1, o2, o3]. Nothing is removed, so
        	// the list grows with every call.
        	menuOptionalsArray.add(i, menuOptional);
        }
        Log.i("MENU OPTIONALS ARRAY", " SIZE = "+menuOptionalsArray.size());
    } catch (JSONException e) {
        e.printStackTrace();
        // Optionals inserted before the failure stay in the shared list even though null is
        // returned.
        menus = null;
    }
    	return menus;
    }

    public static GetMenusWithoutProductsApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetMenusWithoutProductsApiCall(API_URL);
        }
        return singleton;
    }

	/**
	 * Returns the shared list itself, so later getObject calls change what the caller holds.
	 */
	public static ArrayList<MenuOptional> getMenuOptional() {
		return menuOptionalsArray;
	}

	/**
	 * The list passed in becomes the target of every later getObject insertion.
	 */
	public static void setMenuOptionalsArray(ArrayList<MenuOptional> menuOptionalsArray) {
		GetMenusWithoutProductsApiCall.menuOptionalsArray = menuOptionalsArray;
	}

}
