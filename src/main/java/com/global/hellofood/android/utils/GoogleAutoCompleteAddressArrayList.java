/*
 * Queries the Places web service for address predictions and for the details of one chosen
 * prediction. Both public lookups start their URL with getBaseParams, which adds the API key, the
 * country filter and the device language, then append their own parameters and fetch the body
 * through getResultsForRequest. That helper returns null on a bad URL or an I/O error, and each
 * caller then falls back to an empty list or an empty AddressCoordinates instead of throwing.
 * Detail responses hand their address components to
 * GoogleAutoCompleteLocationArrayList.setAddressComponents, which fills in street title, city and
 * postcode.
 */
package com.global.hellofood.android.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.AddressAutocomplete;
import pt.rocket.framework.objects.AddressCoordinates;
import pt.rocket.services.ServiceManager;

public class GoogleAutoCompleteAddressArrayList {

    private static final String LOG_TAG = "Foodpanda";

    // The system property "hellofood.places.url" points it at another server
    private static final String PLACES_API_BASE = System.getProperty("hellofood.places.url",
            "https://maps.googleapis.com/maps/api/place");

    /**
     * Path segments joined as base + type + OUT_JSON, for example base + "/autocomplete" +
     * "/json".
     */
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";

    private static final String TYPE_DETAILS = "/details";

    private static final String OUT_JSON = "/json";

    public static ArrayList<AddressAutocomplete> autocomplete(String input){
        // Passing 0,0 leaves the search without a location bias, because the bias is added only
        // for other coordinates.
        return autocomplete(input,0,0);
    }

    /**
     * The returned builder already holds the "?" that starts the query string, so callers must
     * append further parameters with a leading "&". The language is read from the default Locale
     * on every call, so a locale change applies to the next request.
     */
    private static StringBuilder getBaseParams(String type){
        String googleApiKey = ServiceManager.ConfigurationService().getConfiguration().getGoogleApiKey();
        StringBuilder sb = new StringBuilder(PLACES_API_BASE + type + OUT_JSON);
        sb.append("?sensor=false&key=" + googleApiKey);
        sb.append("&components=country:" + Config.COUNTRY_ID);

        String language = Locale.getDefault().getLanguage();
        sb.append("&language=" + language);
        return sb;
    }

    /**
     * Performs a GET on the built URL and collects the whole body; returns null rather than a
     * partial buffer when the URL is malformed or the connection or read fails, so every caller
     * must check for null. The finally block disconnects the connection on every path, including
     * the early returns.
     */
    private static StringBuilder getResultsForRequest(StringBuilder sb){

        StringBuilder jsonResults = new StringBuilder();
        HttpURLConnection conn = null;

        try
        {
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection)url.openConnection();

            conn.addRequestProperty("User-Agent", "foodpanda apps");
            // An InputStreamReader built without a charset decodes with the platform default
            // charset.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            char[] buff = new char[1024];
            int read;

            // read returns -1 at end of stream, and on each pass only the first read characters of
            // buff hold new data.
            while ((read = in.read(buff)) != -1)
            {
                jsonResults.append(buff, 0, read);
            }

            Log.i("URL", " request properties  url " + url);
        }
        catch (MalformedURLException e)
        {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return null;
        }
        catch (IOException e)
        {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return null;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        
        return jsonResults;
    }

    /**
     * Returns geocode-type predictions for the typed text, biased towards the given point unless
     * it is exactly 0,0. A failed request gives an empty list; a JSONException before the
     * predictions array is read also gives an empty list, while one inside the loop returns the
     * predictions added so far.
     */
    public static ArrayList<AddressAutocomplete> autocomplete(String input, double latitude, double longitude)
    {
        ArrayList<AddressAutocomplete> resultList = new ArrayList<AddressAutocomplete>();
        
        StringBuilder sb = getBaseParams(TYPE_AUTOCOMPLETE);
        try {
            // URLEncoder produces form encoding, so "Main St" is sent as "Main+St".
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));
            sb.append("&types=geocode");
        } catch (UnsupportedEncodingException e1) {

        }
        
        // Only 0,0 leaves the search unbiased. For example, 1.35 and 103.8 add
        // "&location=1.35,103.8&radius=50000", a 50 km circle.
        if(latitude != 0 || longitude != 0){
            sb.append("&location=" + latitude + "," + longitude);
            sb.append("&radius=50000");
        }

        StringBuilder jsonResults = getResultsForRequest(sb);

        // Null means the request failed and was already logged.
        if(jsonResults == null) {
            return resultList;
        }
        
        try
        {
            
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Replaces the empty fallback list with one sized to the prediction count.
            resultList = new ArrayList<AddressAutocomplete>( predsJsonArray.length() );

            for (int i = 0; i < predsJsonArray.length(); i++){
            	resultList.add(new AddressAutocomplete(predsJsonArray.getJSONObject(i)));
            }
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }


        Log.i("RESULT LIST", " " + resultList.size());
        return resultList;
    }
    
    /**
     * Method to get the data from the location selected from the autocomplete list.
     */
    public static AddressCoordinates getAddresseLocation(String reference)
    {
        // Returned even when the request or parsing fails, so callers receive an object without
        // coordinates rather than null.
        AddressCoordinates addressCoordinates = new AddressCoordinates();

        StringBuilder sb = getBaseParams(TYPE_DETAILS);
        sb.append("&reference=" + reference);

        StringBuilder jsonResults = getResultsForRequest(sb);
        if(jsonResults != null)
        {
            try
            {
                // Create a JSON object hierarchy from the results
                JSONObject jsonObj = new JSONObject(jsonResults.toString());
                JSONObject resultObject = jsonObj.getJSONObject("result");
                JSONObject geometryObject = resultObject.getJSONObject("geometry");
                JSONObject locationObject = geometryObject.getJSONObject("location");
                // Coordinates are set before the components are read, so a later JSONException,
                // such as a missing "name", still leaves the location filled in.
                addressCoordinates.initialize(locationObject);

                JSONArray jsonArray = resultObject.getJSONArray("address_components");
                // This name becomes the title first and is replaced if a street-type component
                // follows.
                String name = resultObject.getString("name");

                //parse the address components
                GoogleAutoCompleteLocationArrayList.setAddressComponents(addressCoordinates, jsonArray, name);
            }
            catch (JSONException e)
            {
                Log.e(LOG_TAG, "Cannot process JSON results", e);
            }
        }

        return addressCoordinates;
    }
}
