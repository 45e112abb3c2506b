/*
 * Downloads the list of countries from a full URL and turns the response's "data" array into
 * Country objects. The constructor clears the inherited useBaseCountryUrl flag, and the makeCall
 * override posts straight to API_URL through postCaller instead of the base request path.
 * getObject logs and returns what it could parse rather than throwing.
 */
package pt.rocket.apicaller;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.Country;

public class GetAllCountriesApiCaller extends BaseApiCaller {

    // URL; the system property "hellofood.countries.url" points it at another server
    public static final String API_URL = System.getProperty("hellofood.countries.url",
            "https://api.delivery-service.example/configuration/getmobilecountries/");

    private static GetAllCountriesApiCaller mInstance;

    protected GetAllCountriesApiCaller() {
        super(API_URL);
        // Set after super(API_URL) so this caller is built with the inherited flag switched off.
        useBaseCountryUrl = false;
    }

    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<Country> countries = new ArrayList<Country>();
        try {
            JSONArray countriesArray = json_creations.getJSONArray("data");

            final int countriesArrayLength = countriesArray.length();
            // An empty array is logged as an error and yields an empty list, not null.
            if (countriesArrayLength > 0) {
                for (int i = 0; i < countriesArrayLength; i++) {
                    try {
                        JSONObject jsonCountryObject = countriesArray.getJSONObject(i);
                        Country country = new Country();
                        country.initialize(jsonCountryObject);
                        countries.add(country);
                    } catch (JSONException e) {
                        Log.e("countries", "Error parsing the json object: " + e.getMessage());
                        return countries;
                    }
                }
            } else {
                Log.e("countries", "Error parsing the json object: "
                        + "The data array doesn't contain any value");
            }
        } catch (JSONException ex) {
            Log.e("countries", "Error parsing the json object: " + ex.getMessage());
        }
        return countries;
    }

    public static GetAllCountriesApiCaller getSingleton() {
        if (mInstance == null) {
            mInstance = new GetAllCountriesApiCaller();
        }
        return mInstance;
    }
    
    /**
     * Logs the inherited isAuthenticated flag, then posts values to API_URL. It returns true
     * whatever postCaller does with the request, so the return value carries no outcome.
     */
    @Override
    public boolean makeCall( HashMap<?, ?> values,
			onCompletedListerner<Object> callListener) {
		Log.d("MAKECALL Authentication ", " isAuthenticated = "+ isAuthenticated);
		postCaller(API_URL, values, callListener);
		return true;
    }

}
