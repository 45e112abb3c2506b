/*
 * Shows a list of countries under a title header that cannot be selected, lets the user pick one,
 * and reports the outcome to the parent fragment or host activity through
 * CountrySelectionListener. The list comes from the "countries" argument, or from a
 * CountryListRequest whose onSuccess feeds onCountriesLoaded when that argument is absent. A click
 * hands the country to CountryAreaManager and sets selectionPending. While a country is stored,
 * the loading callbacks route events through pendingStack, and once pendingStack is empty they
 * call onCountryRequired or onCountryConfirmed depending on whether an area is stored. The row of
 * the country held in SessionStorage is re-checked after view restore, after loading and after
 * every click.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class CountrySelectionFragment extends ContainerFragment implements AdapterView.OnItemClickListener, ResponseListener {
    private ListView listView;
    /**
     * selectionPending marks a click-started country switch whose loading has not ended. resumed
     * gates onItemClick: it is set in onStart and cleared after the listener is told in
     * onLoadingFinished, so clicks are ignored until the next onStart.
     */
    private boolean selectionPending = false, resumed = false;
    private ChoiceAdapter<Country> countryAdapter;
    private CountrySelectionListener listener;

    /**
     * Passing a null list leaves the key empty, so onCreate fetches the countries instead.
     */
    public static CountrySelectionFragment newInstance(ArrayList<Country> countries) {
        CountrySelectionFragment fragment = new CountrySelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("countries", countries);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Prefers a listening parent fragment. Otherwise the cast assumes the host activity
        // implements CountrySelectionListener and throws ClassCastException if a present activity
        // does not.
        if (getParentFragment() instanceof CountrySelectionListener) {
            listener = (CountrySelectionListener) getParentFragment();
        } else {
            listener = (CountrySelectionListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that loading callbacks arriving after detach skip the listener calls.
        listener = null;
    }

    @Override
    public void onStart(){
        super.onStart();
        resumed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before any view exists so that both the argument path and the
        // request path can fill it; onCreateView attaches it later.
        countryAdapter = new ChoiceAdapter<>();
        ArrayList<Country> countryList = null;
        if (getArguments() != null) {
            countryList = getArguments().getParcelableArrayList("countries");
        }
        if (countryList == null) {
            // The request reports back through this fragment's onSuccess.
            new CountryListRequest(this, this).send();
        } else {
            countryAdapter.setItems(countryList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_country_page, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // The header is added as not selectable, which shifts every adapter index by one in the
        // ListView; selectCurrentCountry adds that one back.
        View header = inflater.inflate(R.layout.onboarding_list_header_item, listView, false);
        ((FoodPandaTextView) header.findViewById(R.id.title)).setCustomText(R.string.NEXTGEN_ONBOARDS_SCREEN1_SELECT_COUNTRY);
        listView.addHeaderView(header, null, false);
        listView.setAdapter(countryAdapter);
        return view;
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getView() != null) {
            // Runs after the framework restores view state, so the checked row reflects the
            // country in SessionStorage.
            selectCurrentCountry((ListView) getView().findViewById(android.R.id.list));
        }
    }

    /**
     * Looks up the stored country's adapter index; index 2 checks and scrolls to list row 3,
     * because row 0 is the header. A missing stored country, a country absent from the adapter
     * (negative index) or a null list leaves the list untouched.
     */
    private void selectCurrentCountry(ListView list) {
        if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getCountry() != null && list != null) {
            int position = countryAdapter.getPosition(SessionStorage.getCountryData().getCountry());
            if (position >= 0) {
                list.setItemChecked(position + 1, true);
                list.smoothScrollToPosition(position + 1);
            }
        }
    }

    @Override
    protected String getScreenKey() {
        return "Country Selection Screen";
    }

    @Override
    public void onSuccess(Object data) {
        // The cast assumes the request delivers an ArrayList of Country.
        ArrayList<Country> countries = (ArrayList<Country>)data;
        onCountriesLoaded(countries);
    }

    /**
     * Re-selects only when the view exists; before onCreateView listView is null, and
     * onViewStateRestored does the selection later.
     */
    public void onCountriesLoaded(ArrayList<Country> list) {
        countryAdapter.setItems(list);
        countryAdapter.notifyDataSetChanged();
        if (listView != null) {
            selectCurrentCountry(listView);
        }
    }

    @Override
    public void onError(ApiError error) {
        // Do nothing
    }

    // Implemented by the parent fragment or the host activity
    public interface CountrySelectionListener {
        void onCountryRequired();
        void onCountryConfirmed();
    }

    //OnItemClick implementation
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks before onStart, or after a finished selection cleared resumed, skip the selection
        // logic but still restore the check mark.
        if (resumed) {
            Country previous = null;
            Country currentCountry = (Country) parent.getItemAtPosition(position);
            CountryLocalData localData = SessionStorage.getCountryData();
            if (localData != null && localData.getCountry() != null && localData.getCountry().getCode() != null) {
                previous = localData.getCountry();
            }
            // True only when a stored country with a code exists and that code equals the clicked
            // code; a null clicked country compares against null and gives false.
            boolean same = previous != null && previous.getCode().equals(currentCountry != null ? currentCountry.getCode() : null);
            // A different country, or the same one still lacking configuration, starts a full
            // load. The same country with configuration goes straight to onCountryRequired without
            // any request.
            if (!same || localData.getConfiguration() == null) {
                selectionPending = true;
                new CountryAreaManager(this, true).setUseFallbackLanguage(false).selectCountry(currentCountry);
                if (getActivity() != null) {
                    UpdateDialogFragment.show(SessionStorage.getForceUpdate(), (FoodPandaActivity) getActivity());
                }
            } else {
                if (listener != null) {
                    listener.onCountryRequired();
                }
            }
        }
        // Runs after every click, so the checked row follows the country in SessionStorage rather
        // than the tapped row.
        selectCurrentCountry((ListView) parent);
    }

    //Navigation handling
    @Override
    public void onLoadingStarted(boolean blocking, int eventId) {
        // With a stored country, start events go to pendingStack and the adapter marks that
        // country; without one, the superclass handles them.
        Country selected = null;
        if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getCountry() != null) {
            selected = SessionStorage.getCountryData().getCountry();
        }
        if (selected == null) {
            super.onLoadingStarted(blocking, eventId);
        } else {
            pendingStack.onLoadingStarted(blocking, eventId);
            if (countryAdapter != null) {
                countryAdapter.setSelected(selected);
            }
        }
    }

    @Override
    public void onLoadingFinished(boolean success, int eventId) {
        // Finish events go to pendingStack while the adapter holds a selection and the back stack
        // is empty; otherwise the superclass handles them.
        if (countryAdapter.getSelected() != null && getBackStackCount() <= 0) {
            pendingStack.onLoadingFinished(success, eventId);
        } else {
            super.onLoadingFinished(success, eventId);
        }
        // Check if everything was finished
        if (pendingStack.getTotalCount() <= 0) {
            if (listener != null) {
                if (countryAdapter != null) {
                    countryAdapter.setSelected((Country)null);
                }
                if (selectionPending && SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getConfiguration() != null) {
                    if (SessionStorage.getCountryData().getArea() == null) {
                        listener.onCountryRequired();
                    } else {
                        listener.onCountryConfirmed();
                    }
                    // Reset so the listener fires once per selection and no click is handled until
                    // the next onStart.
                    selectionPending = false;
                    resumed = false;
                }
            }
        }
    }
}
