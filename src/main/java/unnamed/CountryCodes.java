/*
 * Loads the country list from the CountryCodes.json asset on an AsyncTask thread and parses it
 * with Gson. It calls getDisplayName on each entry, then publishes a copy sorted
 * case-insensitively by display name. Until loading finishes, readers see the initial empty list.
 * getCountryName then returns "".
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.global.foodpanda.android.data.models.Country;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryCodes {
	/**
	 * The list is replaced as a whole rather than edited. Between the parse and the sort, readers
	 * can briefly see the unsorted parsed list.
	 */
	public static volatile List<Country> countryCodes = new ArrayList<Country>();

	public static void loadCountryCodes(Context context) {
		new LoadCountryCodesTask().execute(context);
	}

	static class LoadCountryCodesTask extends AsyncTask<Context, Void, Void> {

		private LoadCountryCodesTask() {
		}

		protected Void loadCodes(Context... ctxs) {
			Gson gson = new Gson();
			countryCodes = gson.fromJson(readAssetJson(ctxs[0]), new TypeToken<ArrayList<Country>>() {
			}.getType());
			prepareCountryCodes();
			return null;
		}

		@Override
		protected Void doInBackground(Context... params) {
			return loadCodes(params);
		}
	}

	/**
	 * Returns null when the asset cannot be opened or read.
	 */
	public static String readAssetJson(Context context) {
		String json = null;
		try {
			InputStream is = context.getAssets().open("CountryCodes.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
		}
		return json;
	}

	/**
	 * Matches the code ignoring case and returns the first match's name, or "" when nothing
	 * matches.
	 */
	public static String getCountryName(String code) {
		for (Country country : countryCodes) {
			if (country.getCode().equalsIgnoreCase(code)) {
				return country.getName();
			}
		}
		return "";
	}

	private static void prepareCountryCodes() {
		for (Country country : countryCodes) {
			country.getDisplayName();
		}

		sortCountryCodes();
	}

	private static void sortCountryCodes() {
		List<Country> sorted = new ArrayList<Country>(countryCodes);
		Collections.sort(sorted, caseInsensitiveNameComparator());
		countryCodes = sorted;
	}

	private static Comparator<Country> caseInsensitiveNameComparator() {
		return new Comparator<Country>() {

			@Override
			@SuppressLint("DefaultLocale")
			public int compare(Country a, Country b) {
				return a.getDisplayName().toLowerCase().compareTo(b.getDisplayName().toLowerCase());
			}
		};
	}
}
