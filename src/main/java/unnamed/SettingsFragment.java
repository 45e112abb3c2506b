/*
 * Settings screen with rows for country, language, push notifications and image loading, plus the
 * app version. Views are found in onCreateView. Row state is refreshed and click listeners are
 * bound in every onResume, so settings changed elsewhere show when the screen returns. The country
 * and language rows open picker dialogs as child fragments, whose choices come back through the
 * listener interfaces and are applied through CountryAreaManager. The push row opens the system's
 * app details screen, and the image toggle writes straight to AppConfig. The fragment is
 * registered on EventBus between onViewCreated and onDestroyView, and it rebuilds itself when a
 * LanguageChangedEvent arrives.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.SettingsRow;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.Language;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

/**
 * Fragment that allows the user to change configurable application settings by
 * displaying the corresponding options
 *
 */
public class SettingsFragment extends MenuFragment implements
        CompoundButton.OnCheckedChangeListener, CountryPickerFragment.CountrySelectionListener,
        LanguagePickerFragment.LanguageSelectionListener{

    private SettingsRow countryRow;
    private SettingsRow languageRow;
    private SettingsRow pushNotificationsRow;
    private SettingsRow loadImagesRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View settingsView = inflater.inflate(R.layout.fragment_settings, container, false);
        loadImagesRow = (SettingsRow) settingsView.findViewById(R.id.settings_load_images_row);
        countryRow = (SettingsRow) settingsView.findViewById(R.id.settings_country_row);
        languageRow = (SettingsRow) settingsView.findViewById(R.id.settings_language_row);
        pushNotificationsRow = (SettingsRow) settingsView.findViewById(R.id.settings_push_notifications_row);
        setAppVersion((FoodPandaTextView) settingsView.findViewById(R.id.appVersionTextView));


        return settingsView;
    }

    private void setAppVersion(FoodPandaTextView appVersionTextView){
        String versionParam = AppInfo.getAppVersionName();
        // Hides the version line when no version name is available, rather than formatting an
        // empty value.
        if (TextUtils.isEmpty(versionParam)) {
            appVersionTextView.setVisibility(View.GONE);
        } else {
            appVersionTextView.setFormattedText(R.string.NEXTGEN_VERSION_PARAM, getString(R.string.NEXTGEN_APP_NAME), versionParam);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration is checked on both sides, so register and unregister stay paired with the
        // view lifecycle and repeated calls do nothing.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the rows reflect settings changed while the screen was hidden.
        refreshSettings();
        bindClickListeners();
    }

    private void refreshSettings() {


        // The language row is hidden unless the country details list at least two languages;
        // missing data at any level counts as a single language.
        if(hasSingleLanguage()) {
            languageRow.setVisibility(View.GONE);
        } else {
            languageRow.setVisibility(View.VISIBLE);
        }

        if(AppConfig.isShouldDownloadImages()) {
            loadImagesRow.setChecked(true);
        } else {
            loadImagesRow.setChecked(false);
        }

        final CountryLocalData countryLocalData = AppConfig.getCountryData();
        // With no country data stored, the country and language indicators keep whatever text they
        // had.
        if(countryLocalData != null) {
            showLanguage(countryLocalData.getLanguage());
            showCountry(countryLocalData.getCountry());
        }


    }

    private void bindClickListeners() {
        countryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });

        languageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLanguagePicker();
            }
        });

        pushNotificationsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings();
            }
        });

        loadImagesRow.setOnCheckedChangeListener(this);
    }

    /**
     * Example: a country with one language gives size 1, which is below 2, so the result is true;
     * null country data gives true before any further getter is called.
     */
    private boolean hasSingleLanguage(){
        return AppConfig.getCountryData() == null
                || AppConfig.getCountryData().getCountryDetails() == null
                || AppConfig.getCountryData().getCountryDetails().getLanguages() == null
                || AppConfig.getCountryData().getCountryDetails().getLanguages().size() < 2;
    }

    /**
     * Shows an indicator for the currently selected language
     * @param language The currently selected language
     */
    private void showLanguage(Language language) {
        if (language != null) {
            final String languageDesc = language.getName();
            if (languageDesc != null) {
                languageRow.setIndicatorText(languageDesc);
            }
        }
    }

    /**
     * Shows an indicator for the currently selected country
     * @param country The currently selected country
     */
    private void showCountry(Country country) {
        if (country != null) {
            final String countryName = country.getName();
            if (countryName != null) {
                countryRow.setIndicatorText(countryName);
            }
        }
    }

    /**
     * Opens the country picker
     */
    private void openCountryPicker() {
        final CountryLocalData countryData = AppConfig.getCountryData();
        // Looks for an existing picker by tag, so repeated taps do not stack a second dialog.
        final CountryPickerFragment countryPickerFragment
                = (CountryPickerFragment) getChildFragmentManager().findFragmentByTag("countryPicker");
        if (countryPickerFragment == null){
            // Passes the current country, or null when no country data is stored.
            final CountryPickerFragment frag = CountryPickerFragment.newInstance(
                    countryData == null ? null : countryData.getCountry()
            );
            // The picker dismisses itself once a country is picked.
            frag.setDismissOnSelect(true);
            showDialogFragment(frag, "countryPicker", getChildFragmentManager());
        }

    }

    /**
     * Opens the language picker
     */
    private void openLanguagePicker() {
        final CountryLocalData countryData = AppConfig.getCountryData();

        // No language picker opens without stored country data, because the current language is
        // read from it.
        if (countryData != null) {
            final LanguagePickerFragment languagePickerFragment
                    = (LanguagePickerFragment) getChildFragmentManager().findFragmentByTag("language_picker");
            if (languagePickerFragment == null) {
                final LanguagePickerFragment frag
                        = LanguagePickerFragment.newInstance(countryData.getLanguage());
                frag.setDismissOnSelect(true);
                showDialogFragment(frag, "language_picker", getChildFragmentManager());
            }
        }
    }

    private void openAppSettings() {
        final Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        final String packageName = FoodpandaApplication.getInstance().getPackageName();
        // API 9 and later use the standard application details action with a package URI. Older
        // versions target the Settings component directly, passing the package name under "pkg" on
        // API 8 and under a longer extra name below that.
        if (apiLevel >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {
            final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");

            intent.setAction(Intent.ACTION_VIEW);
            final String className = "com.android.settings";
            final String pkgIntent = "com.android.settings.InstalledAppDetails";
            intent.setClassName(className, pkgIntent);
            intent.putExtra(appPkgName, packageName);
        }

        try {
            // Starts only when some activity resolves the intent; the catch covers a launch that
            // still fails.
            if (ActivityIntents.isIntentResolvable(getActivity().getPackageManager(), intent)) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            //don't do anything
        }
    }

    @Override
    protected String getScreenKey() {
        return "Settings Screen";
    }

    @Override
    public String getTitle(Context context) {
        return Translator.getInstance().getTextById(
                context,
                null,
                titleCallback,
                R.string.NEXTGEN_SETTINGS);
    }

    @Override
    public void onLanguageSelected(Language language) {
        // Applies the language through CountryAreaManager and updates the row at once, without
        // waiting for a reload.
        final CountryAreaManager manager = new CountryAreaManager(this, false);
        manager.selectLanguage(language);
        showLanguage(language);
    }

    @Override
    public void onCountrySelected(Country country) {
        final CountryLocalData countryData = AppConfig.getCountryData();

        // Reloads when no country is stored, when the stored code differs, or when details are
        // missing. Example: the same code with details present gives false, so only the listener
        // and the indicator are updated.
        boolean reloadCountry = countryData == null || countryData.getCountry() == null || !countryData.getCountry().getCode().equals(country.getCode()) || countryData.getCountryDetails() == null;

        if(reloadCountry) {
            final CountryAreaManager manager = new CountryAreaManager(this, true);
            manager.selectCountry(country);
        }

        // The listener is told on every selection, even when the same country was picked and
        // nothing was reloaded.
        if(listener != null) {
            listener.onCountryChanged();
        }
        showCountry(country);

    }

    /**
     * EventBus delivers LanguageChangedEvent to this onEvent method while the fragment is
     * registered; the screen is rebuilt so its translated texts are fetched again.
     */
    public void onEvent(LanguageChangedEvent event){

        reloadScreen();
    }

    private void reloadScreen(){
        // Adds a fresh SettingsFragment under this fragment's own tag, so the new instance reads
        // everything again.
        addFragmentWhenReady(new SettingsFragment(), super.getTag(), false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the toggle state straight to AppConfig; refreshSettings reads it back on the next
        // resume.
        AppConfig.setShouldDownloadImages(isChecked);
    }
}
