/*
 * Lets the user find an area in a city by typing an address. Each edit in the header's search
 * field cancels any scheduled search and schedules a new one 500 ms later on a one-thread
 * scheduler; the scheduled task posts a Message to a Handler, which sends an area-list request
 * whose results refill the adapter. A tapped result is either reported straight to the
 * AreaSelectionListener or first completed by an area-details request. The search text, city and
 * current area come from arguments or saved state. Every request uses one shared tag, so new
 * typing, a selection or destruction cancels them together.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.hellofood.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import de.greenrobot.event.EventBus;

public class AddressSearchFragment extends HeaderDialogFragment implements TextWatcher, AdapterView.OnItemClickListener,
        ResponseListener<PagedResponse<Area>> {

    /**
     * Shows the city's areas or the search results; created in onCreate before setCity, which
     * writes into it.
     */
    private EmptyAreaAdapter adapter;
    private AreaSelectionListener areaListener;
    private String searchText;
    protected City city;
    /**
     * Last tapped row; areaCallback copies its display name onto the details response.
     */
    private Area selectedArea;
    /**
     * Its id goes with every search, and onError clears it when the server reports the object does
     * not exist.
     */
    private Area currentArea;

    protected FormElementEditText addressEdit;
    /**
     * Created in onCreate and shut down in onDestroy; it only runs the delayed search tasks.
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * Handle to the latest scheduled search, kept so cancelPendingSearch can stop it before it
     * fires.
     */
    private ScheduledFuture<?> pendingSearch;

    /**
     * Receives the details of a tapped area that has a details id; results arriving after the
     * fragment has lost its activity are dropped, and errors leave the list as it is.
     */
    protected ResponseListener<Area> areaCallback = new ResponseListener<Area>() {
        @Override
        public void onSuccess(Area area) {
            if (getActivity() != null && area != null) {
                if (selectedArea != null) {
                    // Keeps the name shown in the list rather than the name from the details
                    // response.
                    area.setDisplayName(selectedArea.getDisplayName());
                }
                notifyAreaSelected(area);
            }
        }

        @Override
        public void onError(ApiError exception) {
            // nothing to do
        }
    };

    public static AddressSearchFragment newInstance(String searchText, City city, Area currentArea, boolean isFirst) {
        AddressSearchFragment fragment = new AddressSearchFragment();
        fragment.setArguments(createArguments(searchText, city, currentArea, isFirst));
        return fragment;
    }

    /**
     * Null values are left out of the bundle, so onCreate reads them back as null; is_first is
     * always stored.
     */
    static protected Bundle createArguments(String searchText, City city, Area currentArea, boolean isFirst) {
        Bundle args = new Bundle();
        if (searchText != null) {
            args.putString("currentSearch", searchText);
        }
        if (city != null) {
            args.putParcelable("city", city);
        }
        if (currentArea != null) {
            args.putParcelable("area", currentArea);
        }
        args.putBoolean("is_first", isFirst);
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is preferred over the activity; if neither implements the interface,
        // the listener stays null and a selection only cancels the tagged requests.
        if (getParentFragment() instanceof AreaSelectionListener) {
            try {
                areaListener = (AreaSelectionListener) getParentFragment();
            } catch (ClassCastException e) {
            }
        } else if (activity instanceof AreaSelectionListener) {
            try {
                areaListener = (AreaSelectionListener) activity;
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    protected String getScreenKey() {
        return "Address Selection Screen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved state is read before arguments in onCreate, so the typed text survives recreation.
        outState.putString("currentSearch", searchText);
        outState.putParcelable("city", city);
        outState.putParcelable("area", currentArea);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        areaListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One worker thread runs the delayed tasks in order; each task only posts a Message, so
        // the request itself is sent from the Handler's thread.
        executor = new ScheduledThreadPoolExecutor(1);
        City restoredCity = null;
        // addressEdit is still null here, so setSearchText only stores the text; it reaches the
        // field in onResume.
        if (savedInstanceState != null) {
            setSearchText(savedInstanceState.getString("currentSearch"));
            restoredCity = savedInstanceState.getParcelable("city");
            currentArea = savedInstanceState.getParcelable("area");
        } else if (getArguments() != null) {
            setSearchText(getArguments().getString("currentSearch"));
            restoredCity = getArguments().getParcelable("city");
            currentArea = getArguments().getParcelable("area");
        }
        // Must exist before setCity, which writes the city name and areas into it.
        adapter = new EmptyAreaAdapter(null);
        setCity(restoredCity);
        adapter.setShowEmpty(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header's search field is taken fresh on each resume, then given the form element and
        // this fragment as its watcher.
        addressEdit = getHeaderFragment().getSearchEdit();
        applyFormElement();
        addressEdit.addTextChangedListener(this);
        // Blanking searchText makes afterTextChanged treat the text as new. Example: stored "Main
        // St", empty field: searchText becomes "", setText("Main St") fires afterTextChanged,
        // "Main St" differs from "", and a search is scheduled 500 ms later.
        if (!TextUtils.equals(searchText, addressEdit.getText().toString())) {
            String text = searchText;
            searchText = "";
            setSearchText(text);
        }
    }

    // applies the "address" form element of the country configuration to the search field
    protected void applyFormElement() {
        // Does nothing when the country data or its configuration is missing; each element named
        // "address", ignoring case, is applied, so the last match wins.
        if (AppConfig.getCountryData() != null && AppConfig.getCountryData().getConfiguration() != null) {
            FormConfiguration configuration = AppConfig.getCountryData().getConfiguration().getFormConfiguration();
            if (configuration != null) {
                for (FormElement element : configuration.getElements()) {
                    if ("address".equalsIgnoreCase(element.getName())) {
                        addressEdit.setFormElement(element);
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return 5;
    }

    @Override
    protected String getHeaderTitle() {
        // Returns the configured address element's title, or null when no such element is found.
        FormElement element = FormElement.find("address");
        return element != null ? element.getTitle() : null;
    }

    @Override
    protected int getHeaderTitleId() {
        return R.string.NEXTGEN_ADDRESS;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.items_picker_layout, container, false);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    protected boolean showHeaderBack() {
        return false;
    }

    /**
     * Null becomes an empty string. When the field exists, the text goes through setText, so
     * afterTextChanged updates searchText and may schedule a search; the cursor is put at the end.
     * Before the field exists, the text is only stored.
     */
    public void setSearchText(final String searchTxt) {
        String text = StringUtils.nullToEmpty(searchTxt);
        if (addressEdit != null) {
            addressEdit.setText(text);
            addressEdit.setSelection(text.length());
        } else {
            searchText = text;
        }
    }

    /**
     * A null city is ignored and the previous one kept; the adapter's items are replaced only when
     * the city has an area list.
     */
    public void setCity(City currentCity) {
        if (currentCity != null) {
            city = currentCity;
            adapter.setCityName(currentCity.getName());
            if (currentCity.getAreas() != null) {
                adapter.setItems(currentCity.getAreas());
            }
        }
    }

    /**
     * After a language change, re-applies the form element and, if there is a query, clears the
     * list and searches again.
     */
    public void onEvent(LanguageChangedEvent event) {
        if (addressEdit != null) {
            applyFormElement();
        }
        if (!TextUtils.isEmpty(searchText)) {
            updateAreas((ArrayList<Area>) null);
            scheduleSearch(searchText);
        }
    }

    /**
     * The search text is given to the adapter before the items, so applyFilter and the adapter
     * both use the current query.
     */
    protected void updateAreas(ArrayList<Area> objects) {
        if (adapter != null) {
            adapter.setSearchText(searchText);
            adapter.setItems(objects);
            adapter.applyFilter(searchText);
        }
    }

    /**
     * Empty or null text schedules nothing. After 500 ms the task posts a Message with what 0 and
     * the text as obj; the request is built and sent when the Handler processes it.
     */
    private void scheduleSearch(final String searchTxt) {
        if (!TextUtils.isEmpty(searchTxt)) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    searchHandler.obtainMessage(0, searchTxt).sendToTarget();
                }
            };
            pendingSearch = executor.schedule(task, 500L, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(CityChangedEvent event) {
        setCity(event.city);
    }

    /**
     * Index 3 turns the event's area into search text, index 2 makes it the current area, and any
     * other index is ignored.
     */
    public void onEvent(AreaChangedEvent event) {
        if (event.index == 3) {
            Area currentArea = event.area;
            // A null area clears the field; otherwise its toString text goes through the field and
            // may start a search.
            setSearchText(currentArea == null ? "" : currentArea.toString());
        } else if (event.index == 2) {
            setCurrentArea(event.area);
        }
    }


    public void setCurrentArea(Area area) {
        currentArea = area;
    }

    /**
     * Static and holding only a weak reference, so a queued Message does not keep the fragment
     * alive; if the fragment is gone, the message is dropped.
     */
    static class SearchHandler extends Handler {
        private final WeakReference<AddressSearchFragment> owner;

        public SearchHandler(AddressSearchFragment fragment) {
            owner = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AddressSearchFragment fragment = owner.get();
            if (fragment != null) {
                // The tag lets every cancelRequestsByTag call in the fragment abort this request.
                ApiRequest<?> request = fragment.createSearchRequest((String) msg.obj);
                request.setTag((Object) "request_tag");
                request.send();
            }
        }
    }

    /**
     * Built during construction with no Looper argument, so messages are handled on the thread
     * that constructed the fragment.
     */
    private Handler searchHandler = new SearchHandler(this);

    /**
     * Records the search for analytics when a city is known, URL-encodes the text and sends 0 as
     * the area id when there is no current area; this fragment receives the onSuccess and onError
     * results.
     */
    protected ApiRequest<?> createSearchRequest(String searchText) {
        if (city != null) {
            AnalyticsTracker.trackAddressSearch(city, searchText);
        }
        int areaId = currentArea != null ? currentArea.getId() : 0;
        String query = UrlUtils.urlEncode(searchText);
        return new AreaListByCityRequest(query, city, areaId, this, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item from the adapter is ignored.
        selectedArea = adapter.getItem(position);
        if (selectedArea != null) {
            // Areas with a details id are fetched first and reported from areaCallback; other
            // areas are reported as they are.
            if (selectedArea.getDetailsId() != null) {
                AreaDetailsRequest request = new AreaDetailsRequest(selectedArea.getDetailsId(), this, areaCallback);
                request.setTag((Object) "request_tag");
                request.send();
            } else {
                notifyAreaSelected(selectedArea);
            }
        }
    }

    /**
     * Cancels all tagged requests, both searches and detail fetches, before reporting, so late
     * results cannot refill the list after a choice.
     */
    private void notifyAreaSelected(Area area) {
        if (area != null) {
            AppInfo.cancelRequestsByTag("request_tag");
            if (areaListener != null) {
                areaListener.onAreaSelected(area);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onSuccess(PagedResponse<Area> areaPagedResponse) {
        // A null response leaves the list unchanged.
        if (areaPagedResponse != null) {
            updateAreas(areaPagedResponse.getItems());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * When the server says the object does not exist and an area was set, the area is dropped both
     * here and in the country data, and the search is scheduled again with area id 0. The list is
     * cleared on every error, including this retry case, until new results arrive.
     */
    @Override
    public void onError(ApiError exception) {
        if (exception instanceof ApiErrorResponse) {
            if ("ApiObjectDoesNotExistException".equals(((ApiErrorResponse) exception).getExceptionType())
                    && currentArea != null) {
                currentArea = null;
                // forget the stored area and search again without it
                AppConfig.getCountryData().setArea(null);
                scheduleSearch(searchText);
            }
        }
        updateAreas((ArrayList<Area>) null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        AppInfo.cancelRequestsByTag("request_tag");
        if (TextUtils.isEmpty(s) || s.length() < 2) {
            cancelPendingSearch();
            if (adapter != null) {
                if (TextUtils.isEmpty(s)) {
                    adapter.setSearchText(null);
                }
                adapter.setItems((ArrayList<Area>) null);
            }
        } else if (!s.toString().equals(searchText)) {
            cancelPendingSearch();
            scheduleSearch(s.toString());
        }
        searchText = s.toString();
    }

    /**
     * cancel(true) may interrupt a task already running; requests already sent are cancelled by
     * tag as well.
     */
    private void cancelPendingSearch() {
        if (pendingSearch != null && !pendingSearch.isDone()) {
            pendingSearch.cancel(true);
        }
        AppInfo.cancelRequestsByTag("request_tag");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow discards delayed searches that have not fired yet.
        executor.shutdownNow();
        AppInfo.cancelRequestsByTag("request_tag");
    }

    /**
     * Implemented by the parent fragment or the hosting activity, as found in onAttach.
     */
    public interface AreaSelectionListener {
        void onAreaSelected(Area area);
    }

    /**
     * Left empty because searching is driven by this fragment's own TextWatcher on the field.
     */
    @Override
    public void onSearchTextChanged(String searchText) {
    }
}
