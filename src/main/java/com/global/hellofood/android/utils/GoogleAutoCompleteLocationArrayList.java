/*
 * Turns geocoding responses into an AddressCoordinates and matches the reported city to one of the
 * locally stored cities. getAddresseLocation builds and sends a geocode request, either by address
 * text or by coordinates, takes the first result whose geometry has a non-empty location_type, and
 * passes its address components to setAddressComponents. That method, which place-detail lookups
 * in GoogleAutoCompleteAddressArrayList also call, fills postcode, title and city, using
 * isStreetField and isCityField to classify components and getLocalCity to find the stored City.
 * getLocalCity also writes the matched name to shared preferences.
 */
package com.global.hellofood.android.utils;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.AddressCoordinates;
import pt.rocket.framework.objects.City;
import pt.rocket.services.ServiceManager;

public class GoogleAutoCompleteLocationArrayList {
	
	private static final String 	LOG_TAG 				= "Foodpanda";
	// The system property "hellofood.geocode.url" points it at another server
	private static final String 	PLACES_API_BASE 		= System.getProperty("hellofood.geocode.url", "https://maps.googleapis.com/maps/api/geocode");
	private static final String 	OUT_JSON 				= "/json";
	
	/**
	 * True when any entry of the component's types array is "locality"; a component without a
	 * types array yields false.
	 */
	private static boolean isCityField(JSONObject component)  {
	    try {
	    	JSONArray typesArr = component.getJSONArray("types");
	    	int typesArrLen = typesArr.length();
	    	for(int i=0; i<typesArrLen; i++){
	    		if(typesArr.get(i).equals("locality")) return true;
	    	}
	    } catch (JSONException e) {
	    	
	    }
	    return false;
	  }

	  /**
	   * Type names that mark a component as street-level; isStreetField compares each of them with
	   * every entry of a component's types.
	   */
	  private static String[] STREET_FIELDS = new String[]{"route", "street_address", "intersection", "neighborhood", "neighborhood", "premise",  "subpremise"};

	  /**
	   * Any single matching type is enough, so ["premise", "establishment"] counts as a street
	   * component; a missing types array yields false.
	   */
	  public static boolean isStreetField(JSONObject component) {
	      try {
	    	JSONArray typesArr = component.getJSONArray("types");
	      	int typesArrLen = typesArr.length();
	      	for(int i=0; i<typesArrLen; i++){
	      		for (String street_field : STREET_FIELDS) {
	      			if(street_field.equals(typesArr.get(i))) return true;
				}
	      	}
	      } catch (JSONException e) {
	    	  
	      }
	      return false;
	  }
	  
	  /**
	   * Maps a geocoded city name to one stored City in two passes over the same list, both after
	   * stripping accents from both names: first a prefix match in either direction, then a
	   * substring match in either direction. The first hit in list order wins and its
	   * accent-stripped geocoded name is saved under "long_name". For example "São Paulo" becomes
	   * "Sao Paulo" and matches a stored "Sao Paulo Centro" by prefix. Returns null for a null
	   * name or when nothing matches; an empty name matches the first city, since every string
	   * starts with "".
	   */
	  public static City getLocalCity(String cityName){
		  if(cityName != null){
			cityName = StringUtils.stripAccents(cityName);
			ArrayList<City> city_area = PersistentData.getCityList();
			int city_area_size = city_area.size();

			for (int i = 0; i < city_area_size; i++) {
				String local_city_string = city_area.get(i).getTitle();
				local_city_string = StringUtils.stripAccents(local_city_string);
				
				if(cityName.startsWith(local_city_string) || local_city_string.startsWith(cityName)){
					SharedPreferences.Editor editor = ServiceManager.getSharedPreferences().edit();
		        	editor.putString("long_name", cityName);
		        	// commit writes the preference synchronously before the City is returned.
		        	editor.commit();
					return city_area.get(i);
				}
			}
			
			// Reached only when no prefix match exists, so a prefix hit late in the list beats a
			// substring hit earlier in it.
			for (int i = 0; i < city_area_size; i++) {
				String local_city_string = city_area.get(i).getTitle();
				local_city_string = StringUtils.stripAccents(local_city_string);
				
				if(cityName.contains(local_city_string) || local_city_string.contains(cityName)){
					SharedPreferences.Editor editor = ServiceManager.getSharedPreferences().edit();
		        	editor.putString("long_name", cityName);
		        	editor.commit();
					return city_area.get(i);
				}
			}
		  }
		  return null;
	  }
	
	/**
	 * Walks the components in order and keeps the first street-type component as the title and the
	 * first locality that resolves to a stored City. The walk stops as soon as both are found, so
	 * a postcode that comes after that point is not read. A JSONException ends the walk and keeps
	 * whatever was set before it.
	 */
	public static void setAddressComponents(AddressCoordinates addressCoordinates, JSONArray jsonArray, String name){
		try {
		    int componentsLenght = jsonArray.length();
        	
        	boolean has_city = false;
        	boolean has_street = false;
        	
        	if(name != null && name.length() > 0){
        		addressCoordinates.setTitle(name);
        	}
        	
            for (int i = 0; i < componentsLenght; i++)
            {
            	// Checked at the top of each pass, so the component that completes the pair is
            	// fully processed first.
            	if(has_city && has_street){
            		break;
            	}
            	
            	JSONObject jsonObject = jsonArray.getJSONObject(i);
            	int sizeComponent = jsonObject.length();
            	
            	JSONArray types_array = jsonObject.getJSONArray("types");
            	
            	// types_array.get(0) throws for an empty types array, which ends the whole walk
            	// through the catch below.
            	Log.i("TYPES ARRAY SIZE", " SIZE = " + types_array.length() + " => " + types_array.get(0) + " size component " + sizeComponent);

            	if(sizeComponent > 0){
            		// Only the first type is tested for postal_code, while the street and city
            		// checks scan all types; postal_code takes precedence over both, and a later
            		// postcode component overwrites an earlier one.
            		if(types_array.get(0).equals("postal_code")){
                		addressCoordinates.setPostCode(jsonObject.optString("long_name", ""));
            		}
            		else if(isStreetField(jsonObject)){
                		if(!has_street){
                			addressCoordinates.setTitle(jsonObject.optString("long_name", ""));
                			has_street = true;
                		}
            		}
                	else if(isCityField(jsonObject)){
                		if(!has_city){
                			// A locality with no stored match leaves has_city false, so a later
                			// locality component can still set the city.
                			City city = getLocalCity(jsonObject.optString("long_name", ""));
                			if(city != null){
                    			addressCoordinates.setCity(city);
                    			has_city = true;
                    		}
                		}
            		}
            	}
            }
            
            
        }
        catch (JSONException e)
        {

        }
	}
	
	/**
	 * With isCurrentLocation the coordinates are reverse-geocoded and no country filter is sent;
	 * otherwise components=country restricts the search. Non-empty address text is added in both
	 * modes. Returns an empty AddressCoordinates on URL or I/O errors, and whatever was filled in
	 * before a JSON error.
	 */
	public static AddressCoordinates getAddresseLocation(String location, double latitude, double longitude, boolean isCurrentLocation)
	{
		AddressCoordinates addressCoordinates = new AddressCoordinates();
		
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try
		{
			
			StringBuilder sb = new StringBuilder(PLACES_API_BASE + OUT_JSON);
			sb.append("?sensor=false");
			if(location != null && location.length() > 0){
				sb.append("&address=" + URLEncoder.encode(location, "utf8"));
			}
			if(isCurrentLocation){
				// Java's double formatting gives, for 1.35 and 103.8, "&latlng=1.35,103.8".
				sb.append("&latlng=" + latitude + "," + longitude);
			}else{
				sb.append("&components=country:" + Config.COUNTRY_ID);
			}
			
			Log.i("SERVICE MANAGER LANGUAGE", " IS " + ServiceManager.ConfigurationService().getConfiguration().getRealLanguage() + " " + ServiceManager.getSharedPreferences().getString("PREFS_LANG_CODE" + Config.COUNTRY_ID, ""));
			
			// A language saved for the country takes precedence over the configuration's language.
			if(!ServiceManager.getSharedPreferences().getString("PREFS_LANG_CODE" + Config.COUNTRY_ID, "").equals("")){
				// The preference key is "PREFS_LANG_CODE" followed by the country id, so each
				// country keeps its own saved language.
				sb.append("&language=" + ServiceManager.getSharedPreferences().getString("PREFS_LANG_CODE" + Config.COUNTRY_ID, ""));
			}else{
				Log.i("SERVICE MANAGER LANGUAGE", " IS " + ServiceManager.ConfigurationService().getConfiguration().getRealLanguage());
				sb.append("&language=" + ServiceManager.ConfigurationService().getConfiguration().getRealLanguage());
			}
			
			Log.i("URL STILL", " " + sb.toString());
			
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection)url.openConnection();
			conn.addRequestProperty("User-Agent", "foodpanda apps");
			// An InputStreamReader built without a charset decodes with the platform default
			// charset.
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			
			char[] buff = new char[1024];
			int read;
			
			while ((read = in.read(buff)) != -1)
			{
				jsonResults.append(buff, 0, read);
			}
		}
		catch (MalformedURLException e)
		{
			Log.e(LOG_TAG, "Error processing Places API URL", e);
			return addressCoordinates;
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "Error connecting to Places API", e);
			return addressCoordinates;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		
		try
		{
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray jsonArray = jsonObj.getJSONArray("results");
			int jsonArraySize = jsonArray.length();

			// Only the first result with a non-empty location_type is used. getString throws when
			// location_type is missing, which ends the loop through the catch, so a first result
			// without it leaves nothing set.
			for(int i = 0; i < jsonArraySize; i++){
				JSONObject dictionaryObject = (JSONObject) jsonArray.get(i);
				JSONObject geometryObject= dictionaryObject.getJSONObject ("geometry");
				String locationType = geometryObject.getString("location_type");
				Log.i(LOG_TAG, " LOCATION TYPE " + locationType);
				if(!locationType.equals("")){
					JSONObject locationObject = geometryObject.getJSONObject("location");
					addressCoordinates.initialize(locationObject);

					jsonArray = dictionaryObject.getJSONArray("address_components");

					// A null name means the title comes only from a street-type component.
					setAddressComponents(addressCoordinates, jsonArray, null);
					break;
				}
				
			}
			
			
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "Cannot process JSON results", e);
		}
		
		return addressCoordinates;
	}

    /**
     * Keeps the text before the first comma and drops the comma with its following whitespace: "12
     * Main St, Springfield" gives "12 Main St". Text with no comma comes back whole, and a null
     * address throws.
     */
    public static String parseAddressString(String address) {
        String streetAddress = address.split(",\\s*")[0];
        return streetAddress;
    }

}
