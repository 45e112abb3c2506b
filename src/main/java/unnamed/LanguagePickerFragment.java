/*
 * Language picker on ItemPickerFragment. loadItems takes the languages directly from the stored
 * country configuration, without a request. Unlike the base class, a language change only moves
 * the check to the event's language, while a session event loads the list again. Taps go to a
 * LanguageSelectionListener found on the parent fragment or activity, or otherwise to the base
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.Language;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class LanguagePickerFragment extends ItemPickerFragment<Language> {

    private LanguageSelectionListener languageListener;

    /**
     * The given language becomes the preselected item, and the title comes from the string
     * resource.
     */
    public static LanguagePickerFragment newInstance(Language language) {
        LanguagePickerFragment fragment = new LanguagePickerFragment();
        fragment.setArguments(createArguments(language, null, R.string.NEXTGEN_LANGUAGE));
        return fragment;
    }

    public interface LanguageSelectionListener {
        void onLanguageSelected(Language language);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is preferred over the activity; the listener stays null if neither
        // implements the interface.
        if (getParentFragment() instanceof LanguageSelectionListener) {
            try {
                languageListener = (LanguageSelectionListener) getParentFragment();
            } catch (ClassCastException e) {
            }
        } else if (activity instanceof LanguageSelectionListener) {
            try {
                languageListener = (LanguageSelectionListener) activity;
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base onViewCreated has already registered the fragment, so the isRegistered check
        // prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected boolean showHeaderBack() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Replaces the base reload: the list stays and only the checked language follows the event.
     */
    @Override
    public void onEvent(LanguageChangedEvent event) {
        setSelectedItem(event.language);
    }

    /**
     * Loads the languages again after a session event; setItems ignores a list with the same
     * elements.
     */
    public void onEvent(SessionEvent ignore) {
        loadItems();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        languageListener = null;
    }

    @Override
    protected void notifySelection() {
        if (languageListener != null) {
            languageListener.onLanguageSelected(selectedItem);
        } else {
            super.notifySelection();
        }
    }

    @Override
    protected void loadItems() {
        // Without country data or a configuration, nothing changes and the list keeps its items.
        CountryLocalData countryData = AppConfig.getCountryData();
        if (countryData != null && countryData.getConfiguration() != null) {
            setItems(countryData.getConfiguration().getLanguages());
        }
    }

    @Override
    public int getLayoutId() {
        return 1;
    }

    @Override
    protected String getScreenKey() {
        return null;
    }
}
