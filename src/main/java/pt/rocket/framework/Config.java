package pt.rocket.framework;

/**
 * It holds the current app configuration
 *
 */
public class Config {

	public static final String APP_BRAND = "hellofood"; //$NON-NLS-1$
  	public static final String ENVIRONMENT = "live";  //$NON-NLS-1$
	public static final String COUNTRY_GENERIC_LINK_URL = "http://api.fooddelivery.example/configuration/getmobilecountries/"; //$NON-NLS-1$

	/**
	 * Empty until a country is chosen. formatCurrency compares COUNTRY_ID with "BR" on every call.
	 */
	public static String COUNTRY_URL = ""; //$NON-NLS-1$
	public static String COUNTRY_ID = ""; //$NON-NLS-1$

}
