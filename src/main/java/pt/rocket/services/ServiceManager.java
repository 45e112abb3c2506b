/*
 * Holds the app-wide context, preferences and one instance of each service in static fields, and
 * runs the start-up sequence. initialize must run first to set the context and preferences.
 * InitializeByCountry then sets the country globals and builds fresh services. It chains
 * authentication, an optional customer lookup and the configuration fetch, which in turn requests
 * today's schedule and applies the language. The caller's listener hears the outcome at the end of
 * that chain, while the static getters create a service on first use and return the same instance
 * afterwards.
 */
package pt.rocket.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiConfiguration;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.Customer;

/**
 * is responsible to gather all information and call to initialize all services
 */
public class ServiceManager
{

	/**
	 * Callback pair with an error path and a retry path; this class only stores the registered
	 * instance for others to fetch.
	 */
	public interface OnFailListener
	{
		public void onError(String ref, String message);

		public void onRetry(String ref, String message);
	}

	public interface OnSessionExpireListener
	{
		public void onSessionExpire();
	}

	/**
	 * One listener of each kind is held at a time; a later set call replaces the earlier one.
	 */
	private static OnFailListener onFailListener = null;
	
	private static OnSessionExpireListener onSessionExpireListener = null;
	
	/**
	 * Set by initialize and null until then, which is exactly what isInitialized reports.
	 */
	private static Context currentContext = null;

	private static SharedPreferences sharedPreferences = null;

	private static ServiceSearchVendor vendorSearchService = null;

	private static ServiceVendor vendorService = null;

	private static ServiceArea areaService = null;

	private static ServiceAuthentication authenticationService = null;

	private static ServiceConfiguration configurationService = null;

	private static ServiceMenus menusService = null;

	private static ServiceCustomer customerService = null;

	private static ServiceRegisterOrder registerOrder = null;

	private static ServiceGetTodaySchedule todaySchedule = null;

	/**
	 * Becomes true only when a configuration retrieval succeeds; isConfigured returns it.
	 */
	private static boolean hasConfiguration = false;

	private ServiceManager()
	{

	}

	/**
	 * Starts a retrieval only when the current configuration service has none, so repeated calls
	 * after a success start no new retrieval. configurationService must be non-null here.
	 */
	private static void checkConfiguration(final onCompletedListerner<String> listener)
	{
		if (!configurationService.hasConfiguration())
		{
			getConfiguration(listener);
		}
		else if (listener != null)
		{
			listener.onFail(new ApiError());
		}
	}

	/**
	 * 
	 * @param listener
	 * @Description Call to configuration service, if it gets the configuration
	 *              it initialize all other service. Must be called only one
	 */
	private static void getConfiguration(final onCompletedListerner<String> listener)
	{
		// On success the steps run in order: set the hasConfiguration flag, request today's
		// schedule, then apply the language. The listener hears about success only after the
		// locale is set. todaySchedule must already exist, which InitializeByCountry ensures. An
		// exception in any step is printed, and the listener is told through onFail unless it
		// already heard of success.
		configurationService.retrieveConfiguration(new onCompletedListerner<ApiConfiguration>()
		{

			@Override
			public void onSuccess(ApiConfiguration obj)
			{
				// Marks that success was already reported, so an exception thrown by the
				// listener's own onSuccess, which lands in the same catch, does not also produce
				// an onFail.
				boolean configured = false;
				try
				{
					hasConfiguration = configurationService.hasConfiguration();
					todaySchedule.getTodaySchedule();
					String lang = configurationService.getConfiguration().getLanguageKey(
							configurationService.getConfiguration().getRealLanguage());
					setInitialLocaleLanguage(lang);
					configured = true;
					if (listener != null)
					{
						listener.onSuccess("");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (listener != null && !configured)
					{
						listener.onFail(new ApiError());
					}
				}
			}

			@Override
			public void onFail(ApiError obj)
			{
				if (listener != null)
				{
					listener.onFail(obj);
				}
			}

		});
	}

	/**
	 * A language already saved in preferences wins over the one passed in: with "fr" stored and
	 * "en" passed, "fr" is applied again. Only when nothing is stored is the passed language used,
	 * and setLocaleLanguage then saves it.
	 */
	public static void setInitialLocaleLanguage(String language)
	{
		String previousLanguage = getSharedPreferences().getString("PREFS_LANGUAGE_CODE", null);
		if (previousLanguage != null)
		{
			setLocaleLanguage(previousLanguage);
		}
		else
		{
			setLocaleLanguage(language);
		}
	}

	@SuppressLint("NewApi")
	public static void setLocaleLanguage(String language)
	{

		// The choice is saved first, so getLocaleLanguage and later setInitialLocaleLanguage calls
		// see it; commit writes synchronously. initialize must have run, since both the
		// preferences and the context come from it.
		Editor editor = getSharedPreferences().edit();
		editor.putString("PREFS_LANGUAGE_CODE", language);
		editor.commit();
		// The country part comes from Config.COUNTRY_ID, so InitializeByCountry should have set it
		// before the language is applied.
		Locale locale = new Locale(language, Config.COUNTRY_ID);
		Locale.setDefault(locale);

		Resources res = currentContext.getResources();
		Configuration conf = res.getConfiguration();
		// Configuration.setLocale exists from API 17; older versions only expose the public locale
		// field. updateConfiguration then pushes the change into the context's resources.
		if (Build.VERSION.SDK_INT >= 17)
		{
			conf.setLocale(locale);
		}
		else
		{
			conf.locale = locale;
		}
		res.updateConfiguration(conf, currentContext.getResources().getDisplayMetrics());
	}

	public static String getLocaleLanguage()
	{
		// Returns an empty string when no language has been saved yet.
		return getSharedPreferences().getString("PREFS_LANGUAGE_CODE", "");
	}

	/**
	 * 
	 * @param context
	 * @Description It just initialize the global context.
	 */
	public static void initialize(Context context)
	{
		// Must run before any method that reads the preferences or the context; everything here is
		// kept in static fields for the whole process.
		currentContext = context;
		sharedPreferences = context.getSharedPreferences("FOODPANDA", Context.MODE_PRIVATE);
		configurationService = new ServiceConfiguration();

	}

	/**
	 * Replaces the configuration service with a new one before asking for the list, then passes
	 * the countries or the error straight through to the listener.
	 */
	public static void getAllCountries(Context context, final onCompletedListerner<ArrayList<Country>> listener)
	{
		configurationService = new ServiceConfiguration();
		configurationService.getAllCountries("hellofood", "live", new onCompletedListerner<ArrayList<Country>>()
		{

			@Override
			public void onSuccess(ArrayList<Country> countries)
			{
				if (listener != null)
				{
					listener.onSuccess(countries);
				}
			}

			@Override
			public void onFail(ApiError obj)
			{
				if (listener != null)
				{
					listener.onFail(obj);
				}
			}

		});
	}

	public static void InitializeByCountry(Context context, Country country, final onCompletedListerner<String> listener)
	{

		// The country globals are set first because the stored-customer preference keys and the
		// locale built in setLocaleLanguage both read Config.COUNTRY_ID.
		Config.COUNTRY_URL = country.getUrl();
		Config.COUNTRY_ID = country.getCode();
		// These services are rebuilt so no state from the previous country carries over; the
		// vendor search, vendor and order services are kept as they are.
		areaService = new ServiceArea();
		configurationService = new ServiceConfiguration();
		authenticationService = new ServiceAuthentication();
		todaySchedule = new ServiceGetTodaySchedule();
		customerService = new ServiceCustomer();
		// menus (and their option prices) are read afresh in the country
		menusService = null;
		authenticateUserAndGetconfiguration(listener);
	}

	/**
	 * Runs authenticate, then an optional customer lookup, then checkConfiguration. An
	 * authentication failure goes straight to the listener and skips the configuration step.
	 */
	private static void authenticateUserAndGetconfiguration(final onCompletedListerner<String> listener)
	{

		authenticationService.authenticate(new onCompletedListerner<String>()
		{

			@Override
			public void onSuccess(String obj)
			{
				// Keys carry the country as a suffix, e.g. USER_CODE with country "xx" gives
				// "USER_CODExx", so each country keeps its own stored customer; missing entries
				// read as empty strings.
				String customerCode = sharedPreferences.getString("USER_CODE" + Config.COUNTRY_ID, "");
				String customerToken = sharedPreferences.getString("USER_TOKEN" + Config.COUNTRY_ID, "");

				Log.d("data", "got the customer code from " + Config.COUNTRY_ID + " -> " + customerCode);
				// the token itself is a secret and is not written to the log
				Log.d("data", "got the customer token from" + Config.COUNTRY_ID + " -> "
						+ (customerToken.equals("") ? "empty" : "present"));
				// With no stored code there is no customer to look up, and the chain moves on
				// directly.
				if (!customerCode.equals(""))
				{
					customerService.getCustomerInformation(customerCode, customerToken,
							new onCompletedListerner<Customer>()
					{

						@Override
						public void onSuccess(Customer obj)
						{
							// The configuration step runs whether or not the customer lookup
							// succeeds, so a failed lookup does not block start-up.
							checkConfiguration(listener);
						}

						@Override
						public void onFail(ApiError obj)
						{
							checkConfiguration(listener);
						}

					});
				}
				else
				{
					checkConfiguration(listener);
				}
			}

			@Override
			public void onFail(ApiError obj)
			{
				if (listener != null)
				{
					listener.onFail(obj);
				}
			}

		});
	}

	public static boolean isInitialized()
	{
		if (currentContext != null)
		{
			return true;
		}

		return false;
	}

	@Override
	protected void finalize() throws Throwable
	{
		currentContext = null;
		sharedPreferences = null;

		vendorSearchService = null;

		areaService = null;

		configurationService = null;

		authenticationService = null;

		menusService = null;

		customerService = null;

		registerOrder = null;

		todaySchedule = null;

		super.finalize();
	}

	/**
	 * Each getter below creates its service on first call and reuses it. InitializeByCountry
	 * replaces some of them, so a reference kept across a country change may no longer be the
	 * current one.
	 */
	public static ServiceSearchVendor SearchVendorService()
	{
		if (vendorSearchService == null)
		{
			vendorSearchService = new ServiceSearchVendor();
		}

		return vendorSearchService;
	}

	public static ServiceVendor VendorService()
	{
		if (vendorService == null)
		{
			vendorService = new ServiceVendor();
		}

		return vendorService;
	}

	public static ServiceArea AreaService()
	{
		if (areaService == null)
		{
			areaService = new ServiceArea();
		}

		return areaService;
	}

	public static ServiceAuthentication AuthenticationService()
	{
		if (authenticationService == null)
		{
			authenticationService = new ServiceAuthentication();
		}

		return authenticationService;
	}

	public static ServiceConfiguration ConfigurationService()
	{
		// Unlike the other getters, creating the configuration service here also starts a
		// retrieval with no listener, after which isConfigured can become true.
		if (configurationService == null)
		{
			configurationService = new ServiceConfiguration();
			checkConfiguration(null);
		}

		return configurationService;
	}

	public static ServiceMenus MenuService()
	{
		if (menusService == null)
		{
			menusService = new ServiceMenus();
		}

		return menusService;
	}

	public static ServiceCustomer CustomerService()
	{
		if (customerService == null)
		{
			customerService = new ServiceCustomer();
		}

		return customerService;
	}

	public static ServiceRegisterOrder RegisterOrderService()
	{
		if (registerOrder == null)
		{
			registerOrder = new ServiceRegisterOrder();
		}

		return registerOrder;
	}

	public static ServiceGetTodaySchedule GetTodaySchedule()
	{
		if (todaySchedule == null)
		{
			todaySchedule = new ServiceGetTodaySchedule();
		}
		// Runs on every call, not only on creation, so asking for the schedule before a
		// configuration exists also starts the configuration retrieval.
		checkConfiguration(null);
		return todaySchedule;
	}

	public static String getCurrentLanguage()
	{
		// Creates the service without starting a retrieval, unlike ConfigurationService().
		if (configurationService == null)
		{
			configurationService = new ServiceConfiguration();
		}
		return configurationService.getConfiguration().getLanguage();
	}

	public static boolean isAuthenticated()
	{
		// False until InitializeByCountry or AuthenticationService has created the authentication
		// service.
		if (authenticationService != null)
		{
			return authenticationService.isAuthenticated();
		}
		else
		{
			return false;
		}
	}

	public static void resetCustomerData()
	{
		// Clears only the token shared by the API callers. The code and token saved in preferences
		// stay, and the next InitializeByCountry reads them again.
		BaseApiCaller.customerToken = "";
	}

	public static boolean isConfigured()
	{
		return hasConfiguration;
	}

	public static SharedPreferences getSharedPreferences()
	{
		return sharedPreferences;
	}

	public static Context getApplicationContext()
	{
		return currentContext;
	}


	public static void setOnFailListener(OnFailListener onFailListener)
	{
		ServiceManager.onFailListener = onFailListener;
	}

	public static OnFailListener getOnFailListener()
	{
		return onFailListener;
	}
	
	public static void setOnSessionExpireListener(OnSessionExpireListener onSessionExpireListener)
	{
		ServiceManager.onSessionExpireListener = onSessionExpireListener;
	}

	public static OnSessionExpireListener getOnSessionExpireListener()
	{
		return onSessionExpireListener;
	}
}
