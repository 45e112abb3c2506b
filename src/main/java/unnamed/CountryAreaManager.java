/*
 * Keeps one CountryLocalData in step with the user's country, language, city and area choices,
 * fetching data through tagged API requests and announcing each change on the default EventBus. A
 * country choice starts in selectCountry or setCountryCode and reaches loadCountryData. The
 * configuration response then passes through applyConfiguration, which picks a language. If
 * updateLocation stored a position, it also starts a location lookup whose callbacks select the
 * city and areas. The city and area setters call into each other, so a higher choice clears the
 * lower levels it affects. Posted events carry requestId, which is 0 only for the manager bound to
 * the session's own data.
 */
package unnamed;

import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.reverseGeocoding.AreaReverse;
import com.global.foodpanda.android.data.models.reverseGeocoding.ReverseResponse;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import de.greenrobot.event.EventBus;

public class CountryAreaManager {

    /**
     * Receives loading start and finish notices. It may be null: selectCountry checks before using
     * it, and it is otherwise passed on to each request.
     */
    private LoadingEvents.LoadingListener listener;
    private CountryLocalData localData;
    /**
     * Last position given to updateLocation. applyConfiguration reruns the lookup with it after
     * each configuration, so a position set before the configuration arrives is not lost.
     */
    private GeoLocation location;
    /**
     * Zero only for the manager working on the session's own country data, otherwise a random
     * non-zero value. It goes into every request tag and every event this manager posts.
     */
    private long requestId;
    /**
     * True when the given data is the very object SessionStorage holds. Only then are changes
     * written back to SessionStorage and copy() skipped.
     */
    private boolean isDefaultData = false;
    private boolean showProgress;
    /**
     * When false, applyConfiguration stops after the locale and single-language checks and may
     * leave the language unset.
     */
    private boolean useFallbackLanguage = true;

    public CountryAreaManager(CountryLocalData localData, LoadingEvents.LoadingListener listener, boolean showProgress) {
        this.localData = localData;
        // Identity comparison, not equals, so any other object counts as separate data even if its
        // contents match.
        this.isDefaultData = (localData == SessionStorage.getCountryData());
        this.listener = listener;
        if (isDefaultData) {
            this.requestId = 0;
        } else {
            // The loop rules out 0, which is reserved for the default manager, so a non-default
            // manager's tag and events never carry that id.
            Random random = new Random();
            this.requestId = random.nextLong();
            while (requestId == 0) {
                this.requestId = random.nextLong();
            }
        }
        this.showProgress = showProgress;
    }

    public CountryAreaManager(LoadingEvents.LoadingListener listener, boolean showProgress) {
        this(SessionStorage.getCountryData(), listener, showProgress);
    }

    /**
     * Selects and persists the selected country
     */
    public void selectCountry(final Country country) {
        // Switching to a country other than the stored one cancels all requests app-wide, sends a
        // voucher list request and clears analytics params before the new code is stored.
        // Reselecting the same country only reloads its data. A null country clears the local
        // data. Either a switch or a null country ends with a DataResetEvent.
        boolean countryChanged = false;
        boolean startedLoading = false;
        if (country != null) {
            if (!country.getCode().equals(PreferencesStore.getSelectedCountryCode())) {
                if (listener != null) {
                    listener.onLoadingStarted(showProgress, R.string.NEXTGEN_LOADING_CONFIGURATION);
                    startedLoading = true;
                }
                countryChanged = true;
                AppUtils.cancelAllRequests();

                new PushVoucherListRequest(null).send();

                // Cancel analytics data:
                AnalyticsTracker2.clearParams();
            }
            // The code and URL are stored before loadCountryData, so later reads of the selected
            // code already see the new country.
            PreferencesStore.setSelectedCountry(country.getCode(), country.getUrl());
            loadCountryData(country);
            if (startedLoading) {
                listener.onLoadingFinished(showProgress, R.string.NEXTGEN_LOADING_CONFIGURATION);
            }
        } else {
            setLocalData(null);
            countryChanged = true;
        }
        if (countryChanged) {
            EventBus.getDefault().post(new DataResetEvent());
        }
    }

    /**
     * Sets a country code for future app use.
     * The country code can be used for country selection.
     *
     * @param countryCode the chosen country code
     */
    public void setCountryCode(String countryCode) {
        // Only takes effect while no country is stored yet. The code is saved without a URL, and
        // CountryListCallback later matches it against the fetched list and ends in selectCountry.
        if (countryCode != null && PreferencesStore.getSelectedCountryCode() == null) {
            PreferencesStore.setSelectedCountry(countryCode, null);
            enqueueRequest(new CountryListRequest(listener, new CountryListCallback()));
        }
    }

    /**
     * Pick a country from the list
     *
     * @param countries the list of {@link Country}
     */
    public void pickCountryFromList(ArrayList<Country> countries) {
        Country country = null;
        String code = PreferencesStore.getSelectedCountryCode();
        // Falls back to the device's country code when nothing is stored. If no entry in the list
        // matches, nothing is selected.
        if (TextUtils.isEmpty(code)) {
            code = AppUtils.getCountryCode(FoodpandaApplication.getInstance());
        }
        country = AppUtils.findCountryByCode(code, countries);
        if (country != null) {
            selectCountry(country);
        }
    }

    private void enqueueRequest(ApiRequest<?> request) {
        enqueueTagged(request, null);
    }

    private void enqueueTagged(ApiRequest<?> request, String localTag) {
        enqueueRequestWithFlag(request, localTag, showProgress);
    }

    /**
     * Example: requestId 42 gives "_42_". Every request this manager sends carries this marker,
     * which cancelRequests uses to cancel them all at once.
     */
    private String buildTag() {
        return "_" + requestId + "_";
    }

    /**
     * Cancels all the current requests enqueued by this manager
     */
    public void cancelRequests() {
        AppUtils.cancelRequestsMatching(buildTag());
    }

    /**
     * A local tag is put in front of the manager tag: "area_request" with id 42 gives
     * "area_request_42_". Any request already queued under that exact tag is cancelled first, so
     * only the newest one stays. Callers pass showProgress as flushCache, so the cache is flushed
     * exactly when progress is shown. The tag built here is never null, so setTag always runs.
     */
    private void enqueueRequestWithFlag(ApiRequest<?> request, String localTag, boolean flushCache) {
        String tag;
        if (localTag == null) {
            tag = buildTag();
        } else {
            tag = localTag + buildTag();
            AppUtils.cancelRequestsByTag(tag);
        }
        if (flushCache) {
            request.flushCache();
        }
        if (tag != null) {
            request.setTag(tag);
        }
        request.setPriority(Request.Priority.LOW);
        request.send();
    }

    /**
     * Given a country, load {@link CountryLocalData} from the local storage or create a new one,
     * then do a configuration request to the server.
     */
    private void loadCountryData(Country country) {
        // Reloads from storage only when there is no usable data for this country: no local data,
        // no country, no stored configuration, or a different country. Otherwise the current data
        // is kept and only the configuration is requested again.
        if (country != null) {
            if (localData == null || localData.getCountry() == null
                    || localData.getLocation() == null || !localData.getCountry().equals(country)) {
                CountryLocalData countryData = SessionStorage.loadCountryData(country.getCode());
                // Non-default managers work on the result of copy() rather than the object
                // returned by SessionStorage.
                if (!isDefaultData) {
                    countryData = countryData.copy();
                }
                countryData.setCountry(country);
                setLocalData(countryData);
            }
            // ConfigurationCallback handles the reply and hands the result to applyConfiguration.
            enqueueRequest(new ConfigurationRequest(listener, new ConfigurationCallback(), false, country.getCode()).setPending(true));
        }
    }

    /**
     * Callback for {@link ConfigurationRequest}
     * If the response is not null, then apply the configuration to {@link CountryLocalData}.
     * If the response is null or fails, then apply the stored configuration again.
     */
    class ConfigurationCallback implements ResponseListener<ApiConfiguration> {

        @Override
        public void onSuccess(ApiConfiguration response) {
            if (response != null) {
                applyConfiguration(response);
            } else {
                // Without a fresh configuration, the stored one (getLocation) is applied again, so
                // language and location handling still run. If none is stored, applyConfiguration
                // returns at once.
                applyConfiguration(localData != null ? localData.getLocation() : null);
            }
        }

        @Override
        public void onError(ApiError error) {
            applyConfiguration(localData != null ? localData.getLocation() : null);
        }
    }

    /**
     * Post configuration changes to modify the local data.
     */
    private void applyConfiguration(ApiConfiguration configuration) {
        // Nothing is changed or posted unless both a configuration and local data exist.
        if (configuration == null || localData == null) {
            return;
        }

        Language selectedLanguage = localData.getLanguage();
        // Clear the selected language if the configuration does not offer it.
        if (selectedLanguage != null && configuration.getLanguages() != null && configuration.getLanguages().size() > 0) {
            // A language counts as offered when it equals an entry. A missing or empty list leaves
            // the current language untouched.
            boolean valid = false;
            for (Language language : configuration.getLanguages()) {
                if (language.equals(selectedLanguage)) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                selectedLanguage = null;
            }
        }

        // Fallback chain, each step running only while the language is still unset. First comes
        // the system locale prefix, tried only if no language was stored at all, then the sole
        // entry of a one-language list. With useFallbackLanguage, the default code, the first
        // entry and finally a made-up English language follow. Example: a stored language is
        // dropped as not offered, so the locale step is skipped, and a list of just fr gives fr.
        if (selectedLanguage == null) {
            // If there is no language selected, then pick the system default
            if (localData.getLanguage() == null) {
                selectedLanguage = AppUtils.findLanguageByPrefix(Locale.getDefault().getLanguage(), configuration.getLanguages());
            }
            if (selectedLanguage == null && configuration.getLanguages() != null && configuration.getLanguages().size() == 1) {
                //If no applicable language is found pick the only
                selectedLanguage = configuration.getLanguages().get(0);
            }
            if (useFallbackLanguage) {
                if (selectedLanguage == null) {
                    selectedLanguage = AppUtils.findLanguageByCode(configuration.getDefaultLanguageCode(), configuration.getLanguages());
                }

                if (selectedLanguage == null) {
                    // Otherwise use the first available language:
                    if (configuration.getLanguages() != null && configuration.getLanguages().size() > 0) {
                        selectedLanguage = configuration.getLanguages().get(0);
                    } else {
                        // If no languages are found, then select an english locale.
                        selectedLanguage = new Language("en_" + configuration.getCountryCode(), "", 0);
                    }
                }
            }

            if (selectedLanguage != null) {
                localData.setLanguage(selectedLanguage);
            }
        }
        // Posted even when the language is unchanged or still null, so listeners always get the
        // outcome of each configuration.
        EventBus.getDefault().post(new LanguageChangedEvent(selectedLanguage, requestId));

        localData.setConfiguration(configuration);

        // Send the tracker object, after everything has been initialized:
        if (localData.getCountry() != null && localData.getCountry().getCode() != null && selectedLanguage != null) {
            AnalyticsTracker2.trackSelection(localData.getCountry().getCode(), selectedLanguage.getCode());
        }

        // push this event after everything has been set
        EventBus.getDefault().post(new SessionEvent(requestId));

        // A position stored by updateLocation is looked up again with the configuration just
        // applied.
        if (location != null) {
            loadByLocation(location);
        }
    }

    public void updateLocation(final double latitude, final double longitude) {
        // A new object is built on each call, so callbacks created earlier keep the position they
        // were given.
        location = new GeoLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        loadByLocation(location);
    }

    /**
     * Requests the area at the given location, or reloads the country data if that is not possible
     */
    private void loadByLocation(GeoLocation location) {
        // Without a stored configuration the lookup method is unknown, so the country data is
        // reloaded instead. Its configuration reply comes back through applyConfiguration, which
        // retries with the stored position. Without a country as well, nothing happens.
        if (localData == null || localData.getLocation() == null || location == null) {
            if (localData != null && localData.getCountry() != null) {
                loadCountryData(localData.getCountry());
            }
            return;
        }
        // The configuration chooses between an area lookup, handled by AreaLookupCallback, and
        // reverse geocoding, handled by ReverseGeocodeCallback. Both callbacks carry the position
        // for tracking.
        if (localData.getLocation().usesAreaLookup()) {
            enqueueRequest(new LocationAreaRequest(location.getLatitude(), location.getLongitude(), listener, new AreaLookupCallback(location)));
        } else {
            enqueueRequest(new ReverseGeocodeRequest(location.getLatitude(), location.getLongitude(), listener, new ReverseGeocodeCallback(location)));
        }
    }

    /**
     * Select an area without tracking a location
     */
    public boolean selectArea(Area selectedArea) {
        return selectAreaAtLocation(selectedArea, null);
    }

    /**
     * Returns false only for a null area or missing local data. A city id above 0 switches the
     * city when it differs, which first clears all areas. The secondary area is set before the
     * primary because a notified secondary change clears the primary, so the reverse order would
     * lose the primary selection.
     */
    private boolean selectAreaAtLocation(Area selectedArea, GeoLocation location) {
        if (selectedArea != null && localData != null) {
            if (selectedArea.getCityId() > 0) {
                City city = new City();
                city.setId(selectedArea.getCityId());
                city.setName(selectedArea.getCityName());
                if (!city.equals(localData.getCity())) {
                    selectCity(city, true);
                }
            }

            // track the area for the given location:
            if (location != null && localData.getCity() != null) {
                AnalyticsTracker2.trackLocation(selectedArea, localData.getCity(), location.getLatitude(), location.getLongitude());
            }
            // Example: a secondary id of 7 creates a new Area holding id 7, which becomes the
            // secondary area before the selected area becomes primary.
            if (selectedArea.getSecondaryAreaId() > 0) {
                Area secondArea = new Area();
                secondArea.setId(selectedArea.getSecondaryAreaId());

                secondArea.setName(selectedArea.getName());

                setSecondaryArea(secondArea, true);
            }
            setPrimaryArea(selectedArea, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The ReverseResponse itself serves as the city, and switching to it with propagate clears all
     * areas. If the area has a child, the parent becomes the sub area and the child the secondary
     * area. setSubArea runs first because it may clear or reset the secondary area, which the next
     * call then overwrites. Without a child, the single area becomes secondary. Returns false only
     * for a null response or missing local data.
     */
    private boolean applyReverseResponse(ReverseResponse reverseResponse, GeoLocation location) {
        if (reverseResponse != null && localData != null) {
            if (!reverseResponse.equals(localData.getCity())) {
                selectCity(reverseResponse, true);
            }
            AreaReverse areaReverse = reverseResponse.getAreaReverse();
            AreaReverse subAreaReverse = null;
            if (areaReverse != null) {
                subAreaReverse = areaReverse.getChild();
                if (subAreaReverse == null) {
                    setSecondaryArea(areaReverse.getArea(), true);
                } else {
                    setSubArea(areaReverse.getArea(), true);
                    setSecondaryArea(subAreaReverse.getArea(), true);
                }

                // track the area for the given location:
                if (location != null && localData.getCity() != null && localData.getCity().getName() != null) {
                    // The deepest area found is tracked, and only when the city has a name.
                    AnalyticsTracker2.trackLocation(subAreaReverse != null ? subAreaReverse.getArea() : areaReverse.getArea(), localData.getCity(), location.getLatitude(), location.getLongitude());
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Variant of the reverse geocode callback
     */
    class ReverseGeocodeCallback implements ResponseListener<PagedResponse<ReverseResponse>> {

        private final GeoLocation location;

        public ReverseGeocodeCallback(GeoLocation location) {
            this.location = location;
        }

        @Override
        public void onError(ApiError error) {
            AppUtils.showMessageById(FoodpandaApplication.getInstance(), R.string.NEXTGEN_LOCATION_NOT_SUPPORTED);
        }

        @Override
        public void onSuccess(PagedResponse<ReverseResponse> response) {
            // A missing or empty list is treated like an error and shows the unsupported-location
            // message. Otherwise only the first result is used.
            if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                AppUtils.showMessageById(FoodpandaApplication.getInstance(), R.string.NEXTGEN_LOCATION_NOT_SUPPORTED);
            } else {
                applyReverseResponse(response.getItems().get(0), location);
            }
        }
    }

    /**
     * Variant of the area lookup callback.
     */
    class AreaLookupCallback implements ResponseListener<PagedResponse<Area>> {

        private final GeoLocation location;

        public AreaLookupCallback(GeoLocation location) {
            this.location = location;
        }

        @Override
        public void onError(ApiError error) {
            AppUtils.showMessageById(FoodpandaApplication.getInstance(), R.string.NEXTGEN_LOCATION_NOT_SUPPORTED);
        }

        @Override
        public void onSuccess(PagedResponse<Area> response) {
            // Same rule as the reverse geocode callback: only the first result is used, and an
            // empty reply shows the unsupported-location message.
            if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                AppUtils.showMessageById(FoodpandaApplication.getInstance(), R.string.NEXTGEN_LOCATION_NOT_SUPPORTED);
            } else {
                Area area = response.getItems().get(0);
                selectAreaAtLocation(area, location);
            }
        }
    }

    /**
     * Select a language
     */
    public void selectLanguage(Language language) {
        if (language != null && localData != null) {
            CountryLocalData data = localData;
            // Languages are compared by code. A new code cancels every pending request app-wide,
            // then announces and tracks the language, and finally refetches city and area lists
            // through refreshLocation.
            if (data.getLanguage() == null || !data.getLanguage().getCode().equals(language.getCode())) {
                data.setLanguage(language);
                AppUtils.cancelAllRequests();
                EventBus.getDefault().post(new LanguageChangedEvent(language, requestId));
                // Track the new selection:
                if (data.getCountry() != null && data.getCountry().getCode() != null) {
                    AnalyticsTracker2.trackSelection(data.getCountry().getCode(), language.getCode());
                }
                refreshLocation();
            } else {
                //In case language has been refreshed, update the language object.
                data.setLanguage(language);
            }
        }
    }

    /**
     * Force a location refresh for the existing {@link CountryLocalData}.
     */
    public void refreshLocation() {
        CountryLocalData data = localData;
        if (data != null) {
            // The city list request is sent directly, without this manager's tag or priority. The
            // area request goes through enqueueTagged, so a newer one replaces an older one and
            // selectCity can cancel it.
            if (data.getCity() != null) {
                new CityListRequest(listener, new CityListCallback()).send();
            }
            if (data.getSubArea() != null
                    || data.getSecondaryArea() != null) {
                enqueueTagged(new CityAreasRequest(localData.getCity(), listener, new AreaListCallback()), "area_request");
            }
        }
    }

    /**
     * Given the list of areas (top level), recheck the selected area and get it into
     * the most recent list (or clear the selection)
     */
    private void updateAreaSelection(ArrayList<Area> areas) {
        CountryLocalData data = localData;
        // Only the sub area is checked here. A match by id replaces it with the fresh object
        // without notification. No match clears it with notification, which through setSubArea
        // also clears the secondary and primary areas.
        if (areas != null && data != null && data.getSubArea() != null) {
            Area selectedArea = data.getSubArea();
            boolean found = false;
            for (Area area : areas) {
                if (area.getId() == selectedArea.getId()) {
                    setSubArea(area, false);
                    found = true;
                    break;
                }
            }
            //If the selected area is not found, then remove the current selection
            if (!found) {
                setSubArea(null, true);
            }
        }
    }

    /**
     * Flattens top-level areas and their children into one sorted list, emptying each child list
     * of the given objects along the way. Example: A with children B and C, followed by D, gives
     * A, B, C, D before sorting. The secondary area is then matched by id, the same way
     * updateAreaSelection matches the sub area.
     */
    private void updateSubAreaSelection(ArrayList<Area> areas) {
        ArrayList<Area> flatAreas = new ArrayList<Area>();
        if (areas != null) {
            for (Area area : areas) {
                flatAreas.add(area);
                if (area.getSubAreas() != null) {
                    flatAreas.addAll(area.getSubAreas());
                    area.getSubAreas().clear();
                }
            }
        }
        Collections.sort(flatAreas);
        CountryLocalData data = localData;
        if (data != null && data.getSecondaryArea() != null) {
            Area selectedArea = data.getSecondaryArea();
            boolean found = false;
            for (Area area : flatAreas) {
                if (area.getId() == selectedArea.getId()) {
                    setSecondaryArea(area, false);
                    found = true;
                    break;
                }
            }
            //If the selected area is not found, then remove the current selection
            if (!found) {
                setSecondaryArea(null, true);
            }
        }
    }

    /**
     * Select a city and notify. If the notification is done on
     * the current city (city list request) then propagate also areas
     */
    public void selectCity(final City city, final boolean propagate) {
        // With propagate, pending area requests are cancelled and all three area levels are
        // cleared and announced before the city changes, so no area from the old city remains.
        // Without it, for example when CityListCallback swaps in a fresh city object, the areas
        // stay.
        if (localData != null) {
            if (propagate) {
                AppUtils.cancelRequestsMatching("area_request");
                if (localData != null) {
                    localData.setSecondaryArea(null);
                    localData.setPrimaryArea(null);
                    localData.setSubArea(null);
                    // area levels: 1 = sub, 2 = secondary, 3 = primary
                    EventBus.getDefault().post(new AreaChangedEvent(null, true, 2, requestId));
                    EventBus.getDefault().post(new AreaChangedEvent(null, true, 3, requestId));
                    EventBus.getDefault().post(new AreaChangedEvent(null, true, 1, requestId));
                }
            }
            localData.setCity(city);
            EventBus.getDefault().post(new CityChangedEvent(city, propagate, requestId));
        }
    }

    /**
     * a request to reference and post primary area
     *
     * @param area       the area to select
     * @param notify     flag to notify the application, so that a refresh operation can be done
     */
    public void setPrimaryArea(Area area, boolean notify) {
        // With no local data, only a SessionEvent is posted instead.
        CountryLocalData data = localData;
        if (data != null) {
            data.setPrimaryArea(area);
            EventBus.getDefault().post(new AreaChangedEvent(area, notify, 3, requestId));
        } else {
            EventBus.getDefault().post(new SessionEvent(requestId));
        }
    }

    /**
     * a request to reference and post a secondary area
     *
     * @param area           the area to select
     * @param notify         flag to notify the application, so that a refresh operation can be done
     */
    public void setSecondaryArea(Area area, boolean notify) {
        CountryLocalData data = localData;
        if (data != null) {
            data.setSecondaryArea(area);
            // A notified secondary change first clears the primary area, with its own event,
            // before the secondary event is posted.
            if (notify) {
                setPrimaryArea(null, true);
            }
            EventBus.getDefault().post(new AreaChangedEvent(area, notify, 2, requestId));
        } else {
            EventBus.getDefault().post(new SessionEvent(requestId));
        }
    }

    /**
     * a request to reference and post a sub area
     *
     * @param area           the area to select
     * @param notify         flag to notify the application, so that a refresh operation can be done
     */
    public void setSubArea(Area area, boolean notify) {
        CountryLocalData data = localData;
        if (data != null) {
            data.setSubArea(area);
            EventBus.getDefault().post(new AreaChangedEvent(area, notify, 1, requestId));
            // An area whose child list is empty also becomes the secondary area. With children,
            // the current secondary is kept only if it is one of them, refreshed without
            // notification. In every other case, including a null area or a null child list, the
            // secondary is cleared, which also clears the primary. Example: a sub area with
            // children 4 and 5 and a secondary of 5 keeps 5.
            boolean found = false;
            if (area != null && area.getSubAreas() != null) {
                if (area.getSubAreas().size() == 0) {
                    setSecondaryArea(area, true);
                    found = true;
                } else if (data.getSecondaryArea() != null) {
                    for (Area subArea : area.getSubAreas()) {
                        if (subArea.getId() == data.getSecondaryArea().getId()) {
                            setSecondaryArea(subArea, false);
                            found = true;
                            break;
                        }
                    }
                }
            }
            if (!found) {
                setSecondaryArea(null, true);
            }
        } else {
            EventBus.getDefault().post(new SessionEvent(requestId));
        }
    }

    public CountryLocalData getLocalData() {
        return localData;
    }

    /**
     * Notifies the session, if the default country data is requested
     */
    public void setLocalData(CountryLocalData localData) {
        // For the default manager the data is written to SessionStorage, and clearing it while
        // logged in logs the user out. Every call then posts a SessionEvent and re-announces the
        // city and all three areas without notify, nulls included.
        this.localData = localData;
        if (isDefaultData) {
            SessionStorage.setCountryData(localData);
            if (localData == null && SessionStorage.isLoggedIn()) {
                SessionStorage.logout();
            }
        }
        EventBus.getDefault().post(new SessionEvent(requestId));
        City city = null;
        Area primaryArea = null;
        Area subArea = null;
        Area secondaryArea = null;
        if (localData != null) {
            city = localData.getCity();
            secondaryArea = localData.getSecondaryArea();
            primaryArea = localData.getPrimaryArea();
            subArea = localData.getSubArea();
        }
        // Notify all listeners about the new session data.
        EventBus.getDefault().post(new CityChangedEvent(city, false, requestId));
        EventBus.getDefault().post(new AreaChangedEvent(secondaryArea, false, 2, requestId));
        EventBus.getDefault().post(new AreaChangedEvent(primaryArea, false, 3, requestId));
        EventBus.getDefault().post(new AreaChangedEvent(subArea, false, 1, requestId));

    }

    /**
     * 0 for the default manager; otherwise the same id carried by every event this manager posts.
     */
    public long getRequestId() {
        return requestId;
    }

    /**
     * Handle responses from a country list response
     */
    class CountryListCallback implements ResponseListener<ArrayList<Country>> {

        @Override
        public void onSuccess(ArrayList<Country> data) {
            // Leads to selectCountry when the stored or device code is in the list. Errors are
            // ignored.
            pickCountryFromList(data);
        }

        @Override
        public void onError(ApiError error) {

        }
    }

    /**
     * Handle responses from a city list response
     */
    class CityListCallback implements ResponseListener<ArrayList<City>> {

        @Override
        public void onSuccess(ArrayList<City> data) {
            // Refreshes the current city from the new list by id. If the city is gone, it is
            // cleared with propagate, which also clears all areas. Nothing happens without a
            // current city.
            if (localData != null && localData.getCity() != null) {
                City city = AppUtils.findCityById(localData.getCity().getId(), data);
                if (city != null) {
                    selectCity(city, false);
                } else {
                    selectCity(null, true);
                }
            }
        }

        @Override
        public void onError(ApiError error) {

        }

    }

    /**
     * Handle responses from an area list response
     */
    class AreaListCallback implements ResponseListener<PagedResponse<Area>> {

        @Override
        public void onSuccess(PagedResponse<Area> data) {
            // The configuration's level decides whether the sub area or the secondary area is
            // revalidated. With neither level, nothing changes.
            if (data != null && localData != null && localData.getLocation() != null) {
                if (localData.getLocation().isTopLevel()) {
                    updateAreaSelection(data.getItems());
                } else if (localData.getLocation().isSubLevel()) {
                    updateSubAreaSelection(data.getItems());
                }

            }
        }

        @Override
        public void onError(ApiError error) {

        }

    }

    /**
     * Returns this for chaining, as in new CountryAreaManager(listener,
     * true).setUseFallbackLanguage(false). It must be set before a configuration is applied to
     * affect that configuration.
     */
    public CountryAreaManager setUseFallbackLanguage(boolean bit) {
        this.useFallbackLanguage = bit;
        return this;
    }
}
