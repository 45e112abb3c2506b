/*
 * Provides a settings screen where the user picks the app language from the configured languages
 * and controls push notifications and a quiet-time window. onCreate loads the stored quiet-time
 * interval into two Calendar fields. The time picker dialogs edit those fields, and the buttons
 * show them in 24-hour HH:mm form. The language list's click listener updates the configuration,
 * stores the choice per country and tells the host that the country changed. Switch states and
 * quiet-time bounds are written back to push preferences, shared preferences and push tags only in
 * onStop, so changes made on screen take effect when the fragment stops.
 */
package com.global.hellofood.android.fragments.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.global.hellofood.android.R;
import com.global.hellofood.android.adapters.ApplicationSettingsAdapter;
import com.global.hellofood.android.custom.fragments.SlidingMenuFragment;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UATags;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.Language;
import pt.rocket.services.ServiceManager;

/**
 * The DefaultLocale lint check is suppressed because setTexts and capitalizeFirstLetter call
 * toUpperCase() without a Locale, so the device default is used.
 */
@SuppressLint("DefaultLocale")
public class SettingsFragment extends SlidingMenuFragment {
    public static final String TAG = "SettingsFragment";

    /**
     * The picker callbacks edit these quiet-time bounds in place, changing only hour and minute.
     * onStop saves both as the interval when quiet time is enabled.
     */
    private Calendar startTime;
    private Calendar stopTime;
    private TextView quietTimeToButton;
    private TextView quietTimeFromButton;
    /**
     * Read once when the fragment is constructed. It supplies the initial switch states and
     * interval, and onStop writes the saved quiet-time settings back to it.
     */
    private PushPreferences pushPrefs = PushManager.shared().getPreferences();
    /**
     * A 24-hour pattern, so 9:05 pm is shown as 21:05. This matches the 24-hour flag passed to
     * TimePickerDialog.
     */
    private static final String TIME_FORMAT = "HH:mm";

    private ListView languageList;
    private ApplicationSettingsAdapter adapter;
    /**
     * Assigned by setListeners. It must be set before onCreateView passes it to the list, or the
     * list would receive null.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private TextView quietTimeFromLabel;
    private TextView quietTimeToLabel;

    @Override
    protected String getScreenName() {
        return getString(R.string.settings_screen);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Built in onAttach with the key of the current real language as the selected item, so the
        // adapter exists before onCreateView attaches it to the list.
        adapter = new ApplicationSettingsAdapter(
                activity,
                ServiceManager.ConfigurationService()
                        .getConfiguration()
                        .getLanguageKey(
                                ServiceManager.ConfigurationService().getConfiguration()
                                        .getRealLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 0 is the quiet-time start and index 1 the end; onStop saves them in that order.
        Date[] interval = pushPrefs.getQuietTimeInterval();

        if (interval != null) {
             Date startDate = interval[0];
             startTime = Calendar.getInstance();
             startTime.setTime(startDate);
             Date endDate = interval[1];
             stopTime = Calendar.getInstance();
             stopTime.setTime(endDate);
        } else {
             // With no stored interval, the default is a one-hour window from now, e.g. 14:20 to
             // 15:20.
             startTime = Calendar.getInstance();
             stopTime = Calendar.getInstance();
             stopTime.add(Calendar.HOUR_OF_DAY, 1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.application_settings, container, false);
        // Runs before the list is wired so that itemClickListener is not null when it is attached.
        setListeners();

        languageList = (ListView) view.findViewById(R.id.profile_languages);
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(itemClickListener);

        // Stays 0 when the service returns no language list, so the selector is hidden. With
        // exactly one language it is hidden too, since there is nothing to choose.
        int intNumOfLanguages = 0;
        if(null !=  ServiceManager.ConfigurationService().getRealLanguages()){
            intNumOfLanguages=  ServiceManager.ConfigurationService().getRealLanguages().size();
            // Called only when the list is non-null, because initializeAdapter iterates over it.
            initializeAdapter();
        }

        if (intNumOfLanguages < 2){
            hideSelectLanguageContainer(view);
        }

        initializeQuietTimeView(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mListener.setCurrentTitle(getString(R.string.STRING_PROFILE_SETTINGS_LABEL));
    }

    private void setListeners() {
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the clicked row to its language key, then scans the real languages for the
                // first whose key equals it. The loop breaks there, so later languages with the
                // same key are ignored.
                String lang = adapter.getItemKey(position);
                String newLang = "";
                String newLanguage = "";
                adapter.setCurrentLanguage(lang);

                ArrayList<Language> langArray =  ServiceManager.ConfigurationService().getRealLanguages();
                for(Language language : langArray){
                    String key= ServiceManager.ConfigurationService().getConfiguration().getLanguageKey(language.getCode());
                    if(key.equals(lang)){
                        Log.i("NEW LANG", " the key is " +key);
                        newLang = key;
                        newLanguage = language.getCode();
                        Log.i("NEW LANG", " IS " + newLang);
                        break;
                    }
                }

                // The configuration's real language receives the key, while its language, the
                // stored preference and the country-specific entry receive the language code.
                ServiceManager.ConfigurationService().getConfiguration().setRealLanguage(newLang);
                ServiceManager.ConfigurationService().getConfiguration().setLanguage(newLanguage);
                saveLanguage(PersistentData.getSelectedCountry().getCode(),newLanguage);
                ServiceManager.setLocaleLanguage(lang);

                // Calls the host's countryChanged so that it can react to the new language; the
                // loading indicator is hidden afterwards.
                updateLanguageDependancies();
                hideLoading();
            }
        };
    }

    private void initializeAdapter() {
        // Keyed by language key. If two languages produce the same key, the later one in the list
        // replaces the earlier.
        HashMap<String, Language> appLanguages = new HashMap<String, Language>();
        ArrayList<Language> langArray =  ServiceManager.ConfigurationService().getRealLanguages();

        for(Language lang : langArray){
            String key= ServiceManager.ConfigurationService().getConfiguration().getLanguageKey(lang.getCode());
            appLanguages.put(key, lang);
        }

        adapter.setDataSet(appLanguages);
        // The selection comes from the locale language, which the click handler sets with
        // setLocaleLanguage, so a reopened screen highlights the last choice.
        adapter.setCurrentLanguage( ServiceManager.getLocaleLanguage());
    }

    private void updateLanguageDependancies() {

        mListener.countryChanged();

    }

    private void initializeQuietTimeView(View view) {
        final CompoundButton enableQuietTimeButton = (CompoundButton)  view.findViewById(R.id.quiet_time_enabled);
        final CompoundButton enablePushNotificationsButton = (CompoundButton) view.findViewById(R.id.push_notifications_enabled);

        quietTimeFromLabel = (TextView) view.findViewById(R.id.quiet_time_from_label);
        quietTimeToLabel = (TextView) view.findViewById(R.id.quiet_time_to_label);
        quietTimeFromButton = (TextView) view.findViewById(R.id.quiet_time_from_button);
        quietTimeToButton = (TextView) view.findViewById(R.id.quiet_time_to_button);

        final View quietTimeContainer = view.findViewById(R.id.quiet_time_container);

        // Hides the whole quiet-time section while push is switched off and shows it again when
        // push is switched on.
        enablePushNotificationsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    quietTimeContainer.setVisibility(View.VISIBLE);
                } else {
                    quietTimeContainer.setVisibility(View.GONE);
                }
            }
        });

        // Toggles only the enabled state of the two labels. The picker buttons stay clickable, and
        // the switch's value takes effect only in onStop.
        enableQuietTimeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    enableQuietTimeButtons();
                } else {
                    disableQuietTimeButtons();
                }
            }
        });

        quietTimeFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the current start hour and minute. On confirm, only those
                // two fields change, keeping the Calendar's date, and the button text is
                // reformatted.
                Dialog dialog = generateTimePickerDialog(startTime, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Log.d("airpush", "hour =" + hourOfDay + " minute =" + minute);
                        startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startTime.set(Calendar.MINUTE, minute);
                        SimpleDateFormat dateFormat =  new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
                        quietTimeFromButton.setText(dateFormat.format(startTime.getTime()));
                    }
                });
                dialog.show();

            }
        });
        quietTimeToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = generateTimePickerDialog(stopTime, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        stopTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        stopTime.set(Calendar.MINUTE, minute);
                        SimpleDateFormat dateFormat =  new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
                        quietTimeToButton.setText(dateFormat.format(stopTime.getTime()));
                    }
                });
                dialog.show();
            }
        });

        // setChecked calls the listener only when the state actually changes. For that reason the
        // container is hidden explicitly here when push is off, instead of relying on the
        // listener.
        boolean isPushNotificationsEnabled = pushPrefs.isPushEnabled();
        enablePushNotificationsButton.setChecked(isPushNotificationsEnabled);
        if(!isPushNotificationsEnabled) {
            view.findViewById(R.id.quiet_time_container).setVisibility(View.GONE);
        }

        boolean isQuietTimeEnabledInActivity = pushPrefs.isQuietTimeEnabled();
        enableQuietTimeButton.setChecked(isQuietTimeEnabledInActivity);

        setTexts(view);
    }

    private void setTexts(View view) {
        // Capitalises the resource text and appends a colon, e.g. "from" becomes "From:".
        String fromDateLabel= capitalizeFirstLetter(getResources().getString(R.string.STRING_FROM)) + ":";
        quietTimeFromLabel.setText(fromDateLabel );
        String toDateLabel= capitalizeFirstLetter(getResources().getString(R.string.STRING_TO)) + ":";
        quietTimeToLabel.setText(toDateLabel);
        SimpleDateFormat dateFormat =  new SimpleDateFormat(TIME_FORMAT,Locale.getDefault());
        quietTimeFromButton.setText(dateFormat.format(startTime.getTime()));
        quietTimeToButton.setText(dateFormat.format(stopTime.getTime()));

        TextView headerLabel = (TextView) view.findViewById(R.id.notification_header);
        // Upper-cased with the default locale, as allowed by the class-level lint suppression.
        headerLabel.setText(getResources().getString(R.string.STRING_NOTIFICATION_SETTINGS).toUpperCase());
    }

    /**
     * Upper-cases only the first character and returns an empty string for empty input, e.g. "to"
     * becomes "To". A null argument would throw at length().
     */
    private String capitalizeFirstLetter(String string) {
        String s = "";
        if(string.length()<1) {
            s="";
        } else {
            String capitol = string.substring(0,1).toUpperCase();
            s= capitol + string.substring(1);
        }
        return s;

    }

    private void enableQuietTimeButtons() {
        quietTimeFromLabel.setEnabled(true);
        quietTimeToLabel.setEnabled(true);
    }

    private void disableQuietTimeButtons() {
        quietTimeFromLabel.setEnabled(false);
        quietTimeToLabel.setEnabled(false);
    }

    /**
     * The final true selects the 24-hour picker, matching TIME_FORMAT.
     */
    private TimePickerDialog generateTimePickerDialog(Calendar date, TimePickerDialog.OnTimeSetListener callBack) {
        TimePickerDialog dialog =
                new TimePickerDialog(getActivity(), callBack, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true);
        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reads the switches from the fragment's view, which still exists in onStop because views
        // are torn down later in the lifecycle.
        CompoundButton enablePushNotificationsButton = (CompoundButton) getView().findViewById(R.id.push_notifications_enabled);
        CompoundButton enableQuietTimeButton = (CompoundButton) getView().findViewById(R.id.quiet_time_enabled);

        boolean isPushNotificationsEnabled = enablePushNotificationsButton.isChecked();

        if(isPushNotificationsEnabled) {
            PushManager.enablePush();
        } else {
            PushManager.disablePush();
        }

        boolean isQuietTimeEnabledInActivity = enableQuietTimeButton.isChecked();
        Log.d("airpush", "isQuietTimeEnabledInActivity = " + isQuietTimeEnabledInActivity);
        pushPrefs.setQuietTimeEnabled(isQuietTimeEnabledInActivity);
        // The interval is saved only while quiet time is enabled. Disabling it leaves the
        // previously stored interval in the push preferences.
        if(isQuietTimeEnabledInActivity) {
            pushPrefs.setQuietTimeInterval(startTime.getTime(), stopTime.getTime());
            Log.d("airpush", "quiet time set");
        }

        SharedPreferences sharedPrefs = ServiceManager.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Mirrors the push switch under ENABLE_NOTIFICATIONS. commit() writes synchronously before
        // the tags are updated.
        editor.putBoolean("ENABLE_NOTIFICATIONS", isPushNotificationsEnabled);
        editor.commit();

        // Runs after push is enabled or disabled above, since the tag it builds reads
        // isPushEnabled from the push preferences.
        setUrbanAirShipTags();
    }

    private void setUrbanAirShipTags() {
        // Each map key is a tag prefix and each value the full tag. For example, a default locale
        // of "en" with push on gives "language_app_en" and "notifications_enabled_Y".
        Map<String, String> map = new ArrayMap<String, String>();
        String languageCode= Locale.getDefault().getLanguage();
        String appLanguageTag = "language_app_" + languageCode;
        String notificationTag= "notifications_enabled_";
        if(PushManager.shared().getPreferences().isPushEnabled()){
            notificationTag+="Y";
        }else{
            notificationTag+="N";
        }

        map.put("language_app_", appLanguageTag);
        map.put("notifications_enabled_", notificationTag);
        UATags.updateUATags(map);
    }

    private void hideSelectLanguageContainer(View view){
        view.findViewById(R.id.languages_container).setVisibility(View.GONE);

    }

    /**
     * Stores the language code under a key that appends the country code to "PREFS_LANG_CODE", so
     * each country keeps its own choice. The click handler calls it with the selected country's
     * code.
     */
    public void saveLanguage (String countryCode, String language){
        SharedPreferences.Editor editor = ServiceManager.getSharedPreferences().edit();
        editor.putString("PREFS_LANG_CODE" + countryCode, language);
        editor.commit();

    }


}
