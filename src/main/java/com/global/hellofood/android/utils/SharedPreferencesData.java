/*
 * Stores the user's chosen country, city, area and sub-area, plus postcode and street name, in the
 * SharedPreferences returned by ServiceManager, and rebuilds them on load. Keys come from
 * String.format templates, almost all scoped by country code, and area records also by area id, so
 * each country keeps its own selection. A selection save commits a pointer key (country code or
 * area id) and then the record fields in a second commit; the matching load reads the pointer and
 * rebuilds the object from the record keys. Each public method does nothing, or returns null or 0,
 * when getSharedPreferences returns null. The last four methods read, write and increment
 * arbitrary caller-supplied keys.
 */
package com.global.hellofood.android.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.framework.objects.Country;
import pt.rocket.services.ServiceManager;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public abstract class SharedPreferencesData {
	/**
	 * The only entity key not scoped by country; it holds the code that loadSelectedCountry uses
	 * to find the country record.
	 */
	private static final String SHARED_PREFERENCE_SELECTED_COUNTRY_CODE = "selected_country_code";
	/**
	 * Templates with %1$s take the country code, so "country_title_%1$s" with code "pt" becomes
	 * "country_title_pt".
	 */
	private static final String SHARED_PREFERENCE_COUNTRY_TITLE = "country_title_%1$s";
	private static final String SHARED_PREFERENCE_COUNTRY_CURRENCY_CODE = "country_currency_code_%1$s";
	private static final String SHARED_PREFERENCE_COUNTRY_IMAGE_URL = "country_image_url_%1$s";
	private static final String SHARED_PREFERENCE_COUNTRY_URL = "country_url_%1$s";
	/**
	 * The selected area and sub-area ids use separate pointer keys but the same area record keys
	 * below, so an area and a sub-area with equal ids share one record.
	 */
	private static final String SHARED_PREFERENCE_SELECTED_AREA_ID = "selected_area_id_%1$s";
	private static final String SHARED_PREFERENCE_SELECTED_SUB_AREA_ID = "selected_sub_area_id_%1$s";
	/**
	 * Area record keys take the country code and then the area id as text, e.g. code "pt" and id
	 * 42 give "area_title_pt_42".
	 */
	private static final String SHARED_PREFERENCE_AREA_TITLE = "area_title_%1$s_%2$s";
	private static final String SHARED_PREFERENCE_AREA_ID = "area_id_%1$s_%2$s";
	private static final String SHARED_PREFERENCE_AREA_LATITUDE = "area_latitude_%1$s_%2$s";
	private static final String SHARED_PREFERENCE_AREA_LONGITUDE = "area_longitude_%1$s_%2$s";
	private static final String SHARED_PREFERENCE_AREA_AREA_ID = "area_area_id_%1$s_%2$s";
	private static final String SHARED_PREFERENCE_AREA_CITY_ID = "area_city_id_%1$s_%2$s";

	/**
	 * The city is kept as one record per country rather than per id, so saving a city overwrites
	 * the previous one for that country.
	 */
	private static final String SHARED_PREFERENCE_CITY_ID = "selected_city_id_%1$s";
	private static final String SHARED_PREFERENCE_CITY_TITLE = "selected_city_title_%1$s";
	private static final String SHARED_PREFERENCE_CITY_LATITUDE  = "selected_city_latitude_%1$s";
	private static final String SHARED_PREFERENCE_CITY_LONGITUDE  = "selected_city_longitude_%1$s";

	/**
	 * Plain %s takes the same single country-code argument as %1$s.
	 */
	private static final String SHARED_PREFERENCE_POSTCODE = "postcode_%s";
	private static final String SHARED_PREFERENCE_STREET_NAME = "street_%s";

    /* Countries -------------------------------------------------------------------------------- */
	public static Country loadSelectedCountry() {
        // Stays null when preferences are unavailable or no country code was ever selected.
        Country country = null;

        SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
        if (sharedPrefs != null) {
            String countryCode = sharedPrefs.getString(SHARED_PREFERENCE_SELECTED_COUNTRY_CODE, null);
            if (countryCode != null) {
                country = loadCountry(countryCode, sharedPrefs);
            }
        }
        return country;
    }

	public static void saveSelectedCountry(Country country) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		if (sharedPrefs != null && country != null) {
			Editor editor = sharedPrefs.edit();
			// The selected code is committed in its own edit; saveCountry then commits the country
			// fields in a second edit.
			editor.putString(SHARED_PREFERENCE_SELECTED_COUNTRY_CODE, country.getCode());
			editor.commit();

			saveCountry(country, sharedPrefs);
		}
	}

	/**
	 * Writes title, currency code, image URL and URL under keys scoped by the country code, all in
	 * one commit.
	 */
	private static void saveCountry(Country country, SharedPreferences sharedPrefs) {
		if (sharedPrefs != null && country != null) {
			String countryCode = country.getCode();

			Editor editor = sharedPrefs.edit();
			String key = String.format(SHARED_PREFERENCE_COUNTRY_TITLE, countryCode);
			editor.putString(key, country.getTitle());

			key = String.format(SHARED_PREFERENCE_COUNTRY_CURRENCY_CODE, countryCode);
			editor.putString(key, country.getCurrencyCode());

			key = String.format(SHARED_PREFERENCE_COUNTRY_IMAGE_URL, countryCode);
			editor.putString(key, country.getImageUrl());

			key = String.format(SHARED_PREFERENCE_COUNTRY_URL, countryCode);
			editor.putString(key, country.getUrl());

			editor.commit();
		}
	}

	/**
	 * Starts from a new Country with only the code set and passes each field's current value as
	 * the default, so a missing key leaves the value the Country constructor gave.
	 */
	private static Country loadCountry(String countryCode, SharedPreferences sharedPrefs) {
		Country country = new Country();
		country.setCode(countryCode);

		if (sharedPrefs != null) {
			String key = String.format(SHARED_PREFERENCE_COUNTRY_TITLE, countryCode);
			country.setTitle(sharedPrefs.getString(key, country.getTitle()));

			key = String.format(SHARED_PREFERENCE_COUNTRY_CURRENCY_CODE, countryCode);
			country.setCurrencyCode(sharedPrefs.getString(key, country.getCurrencyCode()));

			key = String.format(SHARED_PREFERENCE_COUNTRY_IMAGE_URL, countryCode);
			country.setImageUrl(sharedPrefs.getString(key, country.getImageUrl()));

			key = String.format(SHARED_PREFERENCE_COUNTRY_URL, countryCode);
			country.setUrl(sharedPrefs.getString(key, country.getUrl()));
		}

		return country;
	}
	
	/**
	 * Returns a City whenever preferences exist, even if none was saved: the id then falls back to
	 * -100 and the title to "".
	 */
	public static City loadSelectedCity(String countryCode) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		City selectedCity = null;
		
		if (sharedPrefs != null) {
			String key = String.format(SHARED_PREFERENCE_CITY_ID, countryCode);
			String cityTitle = sharedPrefs.getString(String.format(SHARED_PREFERENCE_CITY_TITLE, countryCode), "");
			int cityId = sharedPrefs.getInt(key, -100);
			selectedCity = new City(cityId, cityTitle);
			
			// Both strings are parsed before either setter runs, so if one fails to parse neither
			// coordinate is set; the "0" defaults parse to 0.0.
			try {
				double latitude =  Double.valueOf(sharedPrefs.getString(String.format(SHARED_PREFERENCE_CITY_LATITUDE, countryCode), "0"));
				double longitude = Double.valueOf(sharedPrefs.getString(String.format(SHARED_PREFERENCE_CITY_LONGITUDE, countryCode), "0"));
			
				selectedCity.setLatitude(latitude);
				selectedCity.setLongitude(longitude);
			} catch (NumberFormatException e) {

			}
		}
		
		return selectedCity;
	}
	
    /**
     * A null city is ignored; coordinates are stored as text, e.g. 4.5 becomes "4.5", which
     * loadSelectedCity parses back with Double.valueOf.
     */
    public static void saveSelectedCity(String countryCode, City city) {
        if (city != null) {
            SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
            if (sharedPrefs != null) {
                Editor editor = sharedPrefs.edit();
                String key = String.format(SHARED_PREFERENCE_CITY_TITLE, countryCode);
                editor.putString(key, city.getTitle());

                key = String.format(SHARED_PREFERENCE_CITY_ID, countryCode);
                editor.putInt(key, city.getId());

                key = String.format(SHARED_PREFERENCE_CITY_LATITUDE, countryCode);
                editor.putString(key, city.getLatitude() + "");
                
                key = String.format(SHARED_PREFERENCE_CITY_LONGITUDE, countryCode);
                editor.putString(key, city.getLongitude() + "");
                
                editor.commit();
            }
        }
    }
	
	
	/**
	 * With no stored id, Area.INVALID_ID is passed on and loadArea still builds an Area with that
	 * id, so the result is non-null whenever preferences exist.
	 */
	public static Area loadSelectedArea(String countryCode) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		Area area = null;
		if (sharedPrefs != null) {
			String key = String.format(SHARED_PREFERENCE_SELECTED_AREA_ID, countryCode);
			int areaId = sharedPrefs.getInt(key, Area.INVALID_ID);
			area = loadArea(countryCode, areaId, sharedPrefs);
		}
		return area;
	}

	public static Area loadSelectedSubArea(String countryCode) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		Area subArea = null;
		if (sharedPrefs != null) {
			String key = String.format(SHARED_PREFERENCE_SELECTED_SUB_AREA_ID, countryCode);
			int areaId = sharedPrefs.getInt(key, Area.INVALID_ID);
			subArea = loadArea(countryCode, areaId, sharedPrefs);
		}
		return subArea;
	}

	/**
	 * area must not be null, because its id is read before anything is written.
	 */
	public static void saveSelectedArea(String countryCode, Area area) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		if (sharedPrefs != null) {
			Editor editor = sharedPrefs.edit();
			String key = String.format(SHARED_PREFERENCE_SELECTED_AREA_ID, countryCode);
			editor.putInt(key, area.getId());
			editor.commit();

			saveArea(countryCode, area, sharedPrefs);
		}
	}

	public static void saveSelectedSubArea(String countryCode, Area subArea) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		if (sharedPrefs != null) {
			Editor editor = sharedPrefs.edit();
			String key = String.format(SHARED_PREFERENCE_SELECTED_SUB_AREA_ID, countryCode);
			editor.putInt(key, subArea.getId());
			editor.commit();

			saveArea(countryCode, subArea, sharedPrefs);
		}
	}

	/**
	 * Writes all six area fields under keys scoped by country code and area id in one commit;
	 * latitude and longitude go in as text via String.valueOf.
	 */
	private static void saveArea(String countryCode, Area area, SharedPreferences sharedPrefs) {
		if (sharedPrefs != null) {
			Editor editor = sharedPrefs.edit();

			String areaIdStr = String.valueOf(area.getId());

			String key = String.format(SHARED_PREFERENCE_AREA_TITLE, countryCode, areaIdStr);
			editor.putString(key, area.getTitle());

			key = String.format(SHARED_PREFERENCE_AREA_ID, countryCode, areaIdStr);
			editor.putInt(key, area.getId());

			key = String.format(SHARED_PREFERENCE_AREA_LATITUDE, countryCode, areaIdStr);
			editor.putString(key, String.valueOf(area.getLatitude()));

			key = String.format(SHARED_PREFERENCE_AREA_LONGITUDE, countryCode, areaIdStr);
			editor.putString(key, String.valueOf(area.getLongitude()));

			key = String.format(SHARED_PREFERENCE_AREA_AREA_ID, countryCode, areaIdStr);
			editor.putInt(key, area.getAreaId());

			key = String.format(SHARED_PREFERENCE_AREA_CITY_ID, countryCode, areaIdStr);
			editor.putInt(key, area.getCityId());

			editor.commit();
		}
	}

	/**
	 * As in loadCountry, each field defaults to the new Area's own value, so absent keys leave the
	 * constructor's values in place.
	 */
	private static Area loadArea(String countryCode, int areaId, SharedPreferences sharedPrefs) {
		Area area = new Area();
		area.setId(areaId);

		if (sharedPrefs != null) {
			String areaIdStr = String.valueOf(areaId);

			String key = String.format(SHARED_PREFERENCE_AREA_TITLE, countryCode, areaIdStr);
			area.setTitle(sharedPrefs.getString(key, area.getTitle()));

			Double value;
			key = String.format(SHARED_PREFERENCE_AREA_LATITUDE, countryCode, areaIdStr);
			try {
				// The default is the Area's current latitude as text, which parses back to the
				// same value; latitude and longitude are parsed in separate try blocks, so a bad
				// latitude does not stop longitude from loading.
				value = Double.valueOf(sharedPrefs.getString(key, String.valueOf(area.getLatitude())));
				area.setLatitude(value);
			} catch (NumberFormatException e) {
				// something is wrong with the latitude value. Just set nothing
			}

			key = String.format(SHARED_PREFERENCE_AREA_LONGITUDE, countryCode, areaIdStr);
			try {
				value = Double.valueOf(sharedPrefs.getString(key, String.valueOf(area.getLongitude())));
				area.setLongitude(value);
			} catch (NumberFormatException e) {
				// something is wrong with the longitude value. Just set nothing
			}

			key = String.format(SHARED_PREFERENCE_AREA_AREA_ID, countryCode, areaIdStr);
			area.setAreaId(sharedPrefs.getInt(key, area.getAreaId()));

			key = String.format(SHARED_PREFERENCE_AREA_CITY_ID, countryCode, areaIdStr);
			area.setCityId(sharedPrefs.getInt(key, area.getCityId()));
		}

		return area;
	}

    public static void savePostcode(String countryCode, String postcode) {
        SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
        if (sharedPrefs != null) {
            String key = String.format(SHARED_PREFERENCE_POSTCODE, countryCode);
            // Edit and commit are chained, so this single key is written in its own commit.
            sharedPrefs.edit().putString(key, postcode).commit();
        }
    }

    public static String loadPostcode(String countryCode) {
        SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
        String postcode = null;

        if (sharedPrefs != null) {
            String key = String.format(SHARED_PREFERENCE_POSTCODE, countryCode);
            // Returns "" when no postcode is stored, but null when preferences are unavailable.
            postcode = sharedPrefs.getString(key, "");
        }

        return postcode;
    }

	public static void saveStreetName(String countryCode, String streetName) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		if (sharedPrefs != null) {
			String key = String.format(SHARED_PREFERENCE_STREET_NAME, countryCode);
			sharedPrefs.edit().putString(key, streetName).commit();
		}
	}

	public static String loadStreetName(String countryCode) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		String postcode = null;

		if (sharedPrefs != null) {
			String key = String.format(SHARED_PREFERENCE_STREET_NAME, countryCode);
			// Returns "" when no street name is stored, but null when preferences are unavailable.
			postcode = sharedPrefs.getString(key, "");
		}

		return postcode;
	}

	public static void increaseValueForKey(String key) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		if (sharedPrefs != null) {
			// A missing key counts as 0, so the first call stores 1.
			int value = sharedPrefs.getInt(key, 0);
			sharedPrefs.edit().putInt(key, value + 1).commit();
		}
	}

	public static int getIntValueForKey(String key) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		// Yields 0 both for a missing key and for unavailable preferences, so callers cannot tell
		// the two apart.
		return sharedPrefs != null ? sharedPrefs.getInt(key, 0) : 0;
	}

	public static String getStringValueForKey(String key) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		// Yields null both for a missing key and for unavailable preferences.
		return sharedPrefs != null ? sharedPrefs.getString(key,null) : null;
	}

	public static void saveValueForKey(String key, String value) {
		SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
		if (sharedPrefs != null) {
			sharedPrefs.edit().putString(key, value).commit();
		}
	}

}
