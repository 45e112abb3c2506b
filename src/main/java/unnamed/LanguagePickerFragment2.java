/*
 * Lists the languages from the stored country's API configuration in a single-choice list under a
 * header, and preselects the stored selected language. Tapping a row applies that language through
 * CountryAreaManager, then notifies the listener chosen in onAttach. That listener is the parent
 * fragment when it implements OnLanguageSelectedListener, and otherwise the hosting activity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Language;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class LanguagePickerFragment2 extends ContainerFragment implements AdapterView.OnItemClickListener {

    private ChoiceAdapter<Language> languageAdapter;

    private OnLanguageSelectedListener listener;

    public static LanguagePickerFragment2 newInstance() {
        return new LanguagePickerFragment2();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof OnLanguageSelectedListener) {
            listener = (OnLanguageSelectedListener) getParentFragment();
        } else {
            // An activity that does not implement the interface makes this cast throw
            // ClassCastException.
            listener = (OnLanguageSelectedListener) getActivity();
        }

        languageAdapter = new ChoiceAdapter<Language>();
        // The list stays null when country data or its configuration is missing, and the adapter
        // receives that null.
        ArrayList<Language> languages = null;
        if(SessionStorage.getCountryData() != null) {
        	if(SessionStorage.getCountryData().getApiConfiguration() != null) {
        		languages = SessionStorage.getCountryData().getApiConfiguration().getLanguages();
        	}
        }
        
        languageAdapter.setItems(languages);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_country_page, container, false);

        final ListView list = (ListView) fragmentView.findViewById(android.R.id.list);
        final View header = inflater.inflate(R.layout.onboarding_list_header_item, list, false);
        FoodPandaTextView title = (FoodPandaTextView) header.findViewById(R.id.title);
        title.setCustomText(R.string.NEXTGEN_ONBOARDS_SCREEN1_SELECT_LANGUAGE);

        // The header is added as not selectable, and it shifts every row position by the header
        // count.
        list.addHeaderView(header, null, false);

        list.setOnItemClickListener(this);
        list.setAdapter(languageAdapter);

        if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getSelectedLanguage() != null) {
            int position = languageAdapter.getPosition(SessionStorage.getCountryData().getSelectedLanguage());
            // Adapter positions are offset by the header. For example, adapter index 2 with one
            // header checks list row 3.
            list.setItemChecked(position + list.getHeaderViewsCount(), true);
        }

        return fragmentView;
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position includes the header, and getItemAtPosition on the list maps it back to the
        // adapter item. The header is not selectable, so a click here yields a Language.
        Language language = (Language) parent.getItemAtPosition(position);
        CountryAreaManager countryPresenter = new CountryAreaManager(this, false);
        countryPresenter.selectLanguage(language);
        // The listener is null after onDetach, so a late click only applies the language.
        if (listener != null) {
            listener.onLanguageSelected();
        }
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected();
    }
}
