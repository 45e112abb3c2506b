/*
 * Searches for cities and turns the response's "data" array into City objects, sorted before they
 * are returned. The shared instance comes from getSingleton and is bound to API_URL.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.City;

public class GetCitiesApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "city/search";
    private static GetCitiesApiCall singleton = null;

    /*
     * Constructor
     */
    protected GetCitiesApiCall() {
        super(API_URL);
    }

    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<City> cities = new ArrayList<City>();

        try {
            JSONArray cityArray = json_creations.getJSONArray("data");

            int citiesArraySize = cityArray.length();

            for (int j = 0; j < citiesArraySize; j++) {
                City citie = new City();
                citie.initialize(cityArray.getJSONObject(j));
                cities.add(citie);
            }
        } catch (JSONException e) {
        }

        // Sorts by City's natural ordering, which this call needs City to define as Comparable;
        // the server's order is not kept.
        Collections.sort(cities);
        return cities;
    }

    public static GetCitiesApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetCitiesApiCall();
        }
        return singleton;
    }

}
