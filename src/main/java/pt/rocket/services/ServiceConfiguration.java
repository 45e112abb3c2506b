/*
 * Loads the general configuration, CMS pages, dynamic address forms and the country list through
 * API-caller singletons, keeping the latest results in fields read by the getters. The
 * location-type checks read whatever ApiConfiguration is stored, a blank one until
 * retrieveConfiguration succeeds; that load also derives realLanguages by renaming language codes
 * through the configuration's language broker. The CMS lookups reuse five-entry caches keyed by
 * their request parameters and dynamic forms are kept in memory per language; cache hits call the
 * listener before the method returns.
 */
package pt.rocket.services;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.CMSGetPagesApiCall;
import pt.rocket.apicaller.DynamicAddressApiCaller;
import pt.rocket.apicaller.GetAllCountriesApiCaller;
import pt.rocket.apicaller.GetGeneralConfigurationsApiCall;
import pt.rocket.framework.objects.ApiConfiguration;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.CMSPage;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.DynamicAddress;
import pt.rocket.framework.objects.Language;

public class ServiceConfiguration extends ServiceBase{
    
    private ApiConfiguration configuration = new ApiConfiguration();
    /**
     * Values of the configuration's location strings that the isLocation checks compare against.
     */
    private static final String STRING_LOCATION_POLYGONS = "POLYGONS";
    private static final String STRING_LOCATION_POSTCODE = "POSTCODE";
    private static final String STRING_LOCATION_BOTH = "BOTH";
	/**
	 * Last CMS page list seen from either CMS lookup; the getter returns null while a page-list
	 * lookup has missed the cache and its response has not arrived.
	 */
	private ArrayList<CMSPage> cmsPages = new ArrayList<CMSPage>(); 
        /**
         * False from the start of each load until that load succeeds.
         */
        private boolean hasConfiguration = false;
	/**
	 * Page lists keyed by language and mobile flag; the next cache holds single pages keyed by
	 * url.
	 */
	private Cache<ArrayList<CMSPage>> cmsCache;
	private Cache<CMSPage> cmsPageCache;
        private ArrayList<Language> languages;
        private CMSPage cmsPage;
        /**
         * Null until the first retrieveConfiguration call; filled on success with the
         * broker-mapped languages.
         */
        private ArrayList<Language> realLanguages;
        /**
         * In-memory dynamic address forms plus the language that was current when they arrived;
         * reused only while that language is still current.
         */
        private ArrayList<DynamicAddress> mDynamicAddresses;
        private String mCacheLanguage;
    
    public ServiceConfiguration() {
        super();
        this.cmsCache = new Cache<ArrayList<CMSPage>>();
		this.cmsPageCache = new Cache<CMSPage>();
		this.languages = new ArrayList<Language>();
	}
    
    public boolean hasConfiguration(){
        return hasConfiguration;
    }
    
    public ApiConfiguration getConfiguration(){
        return this.configuration;
    }
    
    public CMSPage getLastCMSPageInformation(){
        return this.cmsPage;
    }
    
    public ArrayList<CMSPage> getCMSPages(){
        return this.cmsPages ;
    }
    
    public ArrayList<Language> getLanguages(){
        return this.languages;
    }
    
    public ArrayList<Language> getRealLanguages() {
    	return this.realLanguages;
    }

    /**
     * Starts a load unless one is running, in which case it returns true and the listener is never
     * called. On success each configured language is copied into realLanguages with its code
     * replaced by the first broker key whose value equals it, or kept if none does. Example:
     * broker {en_GB=en} turns code en into en_GB, while de stays de. On failure the configuration
     * stays blank and hasConfiguration false.
     */
    public boolean retrieveConfiguration(final BaseApiCaller.onCompletedListerner<ApiConfiguration> resultListener){
        boolean valid = true;
    
        // Both lists are replaced before the running check, so a call made during a load empties
        // them; the pending success then fills the new realLanguages list.
        languages = new ArrayList<Language>();
        realLanguages = new ArrayList<Language>();

        if(!isRunning){
                configuration = new ApiConfiguration();
                hasConfiguration = false;
                isRunning = true;
                valid = GetGeneralConfigurationsApiCall.getSingleton()
                                            .makeCall(new HashMap<String,String>(), new BaseApiCaller.onCompletedListerner<Object>() {

                                                        @Override
                                                        public void onSuccess(Object result) {
                                                                Log.i("CALL ", " GET COUNTRY");
                                                                // The result is cast without a type check, so the
                                                                // caller must deliver an ApiConfiguration.
                                                                configuration = (ApiConfiguration) result;
                                                                languages = configuration.getLanguageList();
                                                                for(Language lang:languages) {
                                                                	boolean hasLanguage = false;
	                                                                for(Map.Entry<String, String> entry: configuration.getLanguageBroker().entrySet()) {
	                                                                	if (entry.getValue().equals(lang.getCode())) {
	                                                                		Language language = new Language(entry.getKey(), lang.getTitle());
	                                                                		realLanguages.add(language);
	                                                                		hasLanguage = true;
	                                                                		break;
	                                                                	}
	                                                                }
	                                                                if (!hasLanguage) {
	                                                                	Language language = new Language(lang.getCode(), lang.getTitle());
                                                                		realLanguages.add(language);
	                                                                }
                                                                }
                                                                hasConfiguration = true;
                                                                if(resultListener!=null)
                                                                        resultListener.onSuccess(configuration);

                                                                isRunning = false;
                                                        }

                                                        @Override
                                                        public void onFail(ApiError obj) {
                                                                apiError = obj;
                                                                if(resultListener!=null)
                                                                        resultListener.onFail(obj);

                                                                isRunning = false;
                                                        }
                                            });  
        }
        return valid;
    }
    
    /**
     * Looks up the page list for the current language with mobile=1, from the cache or the
     * network. The listener receives the cached list object itself, not a copy, so changing it
     * changes the cache. Returns true on a hit, else makeCall's result.
     */
    public boolean getCMSPages(final BaseApiCaller.onCompletedListerner<ArrayList<CMSPage>> resultListener) {
		boolean valid = true;
		final HashMap<String, String> values = new HashMap<String, String>();
		values.put("lang", ServiceManager.getCurrentLanguage());
                values.put("mobile", "1");
		// Assigning the lookup straight to cmsPages leaves it null on a miss until the response
		// arrives.
		cmsPages = cmsCache.get(values); 
		if (cmsPages == null) {
			isRunning = true;
			valid = CMSGetPagesApiCall.getSingleton().makeCall(values,
					new BaseApiCaller.onCompletedListerner<Object>() {

						@Override
						@SuppressWarnings("unchecked")
						public void onSuccess(Object result) {
							cmsPages = (ArrayList<CMSPage>) result;
							cmsCache.put(values, cmsPages);
							if (resultListener != null)
								resultListener.onSuccess(cmsPages);
							isRunning = false;

						}

						@Override
						public void onFail(ApiError obj) {
							apiError = obj;
							if (resultListener != null)
								resultListener.onFail(obj);
							isRunning = false;
						}
					});
		} else {
			if (resultListener != null)
				resultListener.onSuccess(cmsPages);
		}
		return valid;
	}

	/**
	 * Fetches pages with url set to pageCode, without language, and keeps the first page whose
	 * code equals pageCode; for example pageCode about with pages terms and about yields the about
	 * page. Hits answer at once from cmsPageCache.
	 */
	public boolean getCMSPageInformation(final String pageCode,
			final BaseApiCaller.onCompletedListerner<CMSPage> resultListener) {
		boolean valid = true;
		final HashMap<String, String> values = new HashMap<String, String>();
                values.put("url", pageCode);
                cmsPage = cmsPageCache.get(values); 
                if (cmsPage == null) {
                    isRunning = true;
                    
                    valid = CMSGetPagesApiCall.getSingleton().makeCall(values,
                                    new BaseApiCaller.onCompletedListerner<Object>() {

                                            @Override
                                            @SuppressWarnings("unchecked")
                                            public void onSuccess(Object result) {
                                                // This response also replaces cmsPages, so the
                                                // page-list getter afterwards returns this url's
                                                // list.
                                                cmsPages =  (ArrayList<CMSPage>) result;
                                                for(CMSPage page:cmsPages){
                                                    if(page.getCode().equals(pageCode)){
                                                        cmsPage = page;
                                                        break;
                                                    }
                                                }
                                                
                                                // If no code matched, cmsPage is still the null from
                                                // the cache miss, so null is stored and passed on; a
                                                // null value reads as a miss, so the next call
                                                // fetches again.
                                                cmsPageCache.put(values, cmsPage);
                                                if (resultListener != null)
                                                        resultListener.onSuccess(cmsPage);
                                                isRunning = false;
                                            }

                                            @Override
                                            public void onFail(ApiError obj) {
                                                apiError = obj;
                                                if (resultListener != null)
                                                        resultListener.onFail(obj);
                                                isRunning = false;
                                            }
                                    });
                } else {
                    if (resultListener != null)
                        resultListener.onSuccess(cmsPage);
                }
		return valid;
	}
        
        /**
         * Serves the forms from memory when a non-empty list was fetched under the current
         * language, otherwise from the network; listeners get a shallow copy, so adding or
         * removing items does not change the stored list. Returns true on a hit. isRunning is not
         * touched.
         */
        public boolean getDynamicFormConfig(final BaseApiCaller.onCompletedListerner<ArrayList<DynamicAddress>> resultListener)
        {
            boolean isValid = false;
            if(mDynamicAddresses != null && mDynamicAddresses.size() > 0 && ServiceManager.getCurrentLanguage().equals(mCacheLanguage)){
                if(resultListener != null)
                {
                    resultListener.onSuccess((ArrayList<DynamicAddress>) mDynamicAddresses.clone());
                }
                isValid = true;
            } else {
                isValid = DynamicAddressApiCaller.getSingleton().makeCall(new HashMap<String,String>(), new BaseApiCaller.onCompletedListerner<Object>() {

                    @Override
                    public void onSuccess(Object obj) {
                        mDynamicAddresses = (ArrayList<DynamicAddress>) obj;
                        // The language is read when the response arrives, not when the request was
                        // made, so a switch in between tags the list with the new language.
                        mCacheLanguage = ServiceManager.getCurrentLanguage();
                        if(resultListener != null)
                            resultListener.onSuccess((ArrayList<DynamicAddress>) mDynamicAddresses.clone());
                        
                    }

                    @Override
                    public void onFail(ApiError obj) {
                        apiError = obj;
                        if(resultListener != null)
                            resultListener.onFail(obj);
                    }
                });
            }
            return isValid;
        }
        
        /**
         * Requests the country list for the given brand and environment; a null result calls
         * neither listener method, and only failures update apiError. No cache or running flag is
         * used.
         */
        public boolean getAllCountries(final String brand, final String enviroment, final BaseApiCaller.onCompletedListerner<ArrayList<Country>> resultListener){
            HashMap<String,String> params = new HashMap<>();
            params.put("brand", brand);
            params.put("environment", enviroment);
           boolean valid = GetAllCountriesApiCaller.getSingleton().makeCall(params, new BaseApiCaller.onCompletedListerner<Object>() {

                                                                                            @Override
                                                                                            public void onSuccess(Object obj) {
                                                                                                if(resultListener!= null &&obj!=null){
                                                                                                    ArrayList<Country> countries = (ArrayList<Country>) obj;
                                                                                                    resultListener.onSuccess(countries);
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onFail(ApiError obj) {
                                                                                                apiError = obj;
                                                                                                if(resultListener!=null)
                                                                                                    resultListener.onFail(obj);
                                                                                            }
                                                                                        });
            return valid;
         
        }
        
        
    /**
     * True when the location group type is BOTH or POLYGONS; the stored strings must be non-null
     * since equals is called on them.
     */
    public boolean isLocationPolygons(){
            return getConfiguration().getLocationGroupType().equals(STRING_LOCATION_BOTH) || getConfiguration().getLocationGroupType().equals(STRING_LOCATION_POLYGONS);
    }
    
    /**
     * Polygons take precedence: only when they are off does a location type of POSTCODE count.
     * This reads the location type, not the group type.
     */
    public boolean isLocationPostcode(){
        boolean postcode = isLocationPolygons();
            return postcode?false:getConfiguration().getLocationType().equals(STRING_LOCATION_POSTCODE);
    }
    
    /**
     * Exactly one of the three checks is true for any configuration: group BOTH gives polygons,
     * another group with type POSTCODE gives postcode, and anything else gives areas.
     */
    public boolean isLocationAreas(){
    	return !isLocationPostcode() && !isLocationPolygons(); 
    }
}
