/*
 * Runs the home screen's country step: it fetches the country list, lets the user pick a country,
 * initializes the app for that country, settles its language and then embeds a search child
 * fragment chosen by the country's configuration. Control flows from onAttach through
 * getAllCountries to onCountrySelected, whose asynchronous country setup calls onInitialize, then
 * insertSearchComponent and insertSearchFragment, which reveal the views. State is shared through
 * the static PersistentData store and Config.COUNTRY_ID, and Urban Airship tags for language,
 * country and notification status are kept in step along the way.
 */
package com.global.hellofood.android.fragments.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.analytics.tracking.AdXTrackingManager;
import com.global.hellofood.android.custom.dialogs.BaseSelectionDialog;
import com.global.hellofood.android.custom.dialogs.CountrySelectionDialog;
import com.global.hellofood.android.custom.dialogs.LanguageSelectionDialog;
import com.global.hellofood.android.custom.fragments.HomePageFragment;
import com.global.hellofood.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.City;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.Customer;
import pt.rocket.framework.objects.Language;
import pt.rocket.services.ServiceManager;

public class AddressSearchFragment extends HomePageFragment{

	
	public static final String TAG = "AddressSearchFragment";
	/**
	 * Compared with the app_name string resource, so the background changes below only apply when
	 * the app name matches it exactly.
	 */
	public static final String APP_NAME_FOODPANDA = "Foodpanda";
	/**
	 * Remembered even while no view exists, so onCreateView can reapply the last background chosen
	 * after the view is recreated.
	 */
	private int mBackgroundId = R.drawable.app_back;
	private FoodPandaTextView homePageLabel;
	private TextView countryField, countryLabel;
	private ViewGroup searchContainer;
	private View countryContainer;
	/**
	 * Compared by reference in onCountrySelected: passing the same object again skips the whole
	 * country setup, so the country dialog sets this to null to force a fresh setup.
	 */
	private Country lastSelectedCountry;
	/**
	 * Set true when a country setup starts and back to false when it fails; onCreateView uses it
	 * to choose between rebuilding the search component and replaying mCountry.
	 */
	private boolean initialized = false;
	private BaseSearchFragment mSearchFragment;
	private String currentLanguage;
	/**
	 * Last country handed to onCountrySelected while attached; it is replayed in onCreateView when
	 * no setup has started yet, and cleared in onDetach.
	 */
	private Country mCountry;

	View.OnClickListener countryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showCountryDialogSelector();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Snapshot of the locale language, which onStart compares against to detect a language
		// change made while this screen was stopped.
		currentLanguage = Locale.getDefault().getLanguage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_vendor_layout, null);
		homePageLabel = (FoodPandaTextView) view.findViewById(R.id.homepage_label);
		countryContainer = view.findViewById(R.id.countryContainer);
		countryField = (TextView) countryContainer.findViewById(R.id.fieldTextView);
		countryLabel = (TextView) countryContainer.findViewById(R.id.labelTextView);
		searchContainer = (ViewGroup) view.findViewById(R.id.action_container);
		countryContainer.setOnClickListener(countryClickListener);
		view.findViewById(R.id.back_layout).setBackgroundResource(mBackgroundId);
		setTexts();

		// After a view recreation with a country already set up, only the search child is
		// re-added; with no saved country the controls are shown at once and without animation.
		if (initialized) {
			if (PersistentData.getSelectedCountry() != null) {
				insertSearchComponent(Config.COUNTRY_ID, false);
			} else {
				hideLoadingAndShowVisualComponents(false);
			}
		} else {
			// A country chosen before the view existed (onCountrySelected stops at the null
			// countryContainer) is run through again now that the views are bound.
			if (mCountry != null) {
				onCountrySelected(mCountry);
			}
		}

		return view;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// If the default locale changed while stopped, the search component is rebuilt with city
		// data in the new language, and the new language is then recorded so this runs once per
		// change.
		if(!Locale.getDefault().getLanguage().equals(currentLanguage))
		{
			onLanguageChanged();
			currentLanguage = Locale.getDefault().getLanguage();
		}
	
	}

	@Override
	public void onResume() {
		super.onResume();
		mListener.setCurrentTitleImage();
		checkCampaign(getActivity());
	}

	/**
	 * Reads the "utm" extra from the launching intent and removes it, so the campaign is reported
	 * to analytics once even though this runs from both onAttach and onResume.
	 */
	private void checkCampaign(Activity activity) {
		if (activity.getIntent().getExtras() != null) {
			String campaign = activity.getIntent().getExtras().getString("utm");
			activity.getIntent().removeExtra("utm");
			if (campaign != null) {
				GoogleAnalyticsManager.setCampaign(activity, getScreenName(), campaign);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The country request starts before any view exists; its callbacks run onCountrySelected,
		// which waits for the view as described at mCountry.
		getAllCountries(activity);
		checkCampaign(activity);
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		mCountry = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		navigationContext = null;
	}

	private void setBackground(int resource) {
		mBackgroundId = resource;
		if (getView() != null) {
			getView().findViewById(R.id.back_layout).setBackgroundResource(resource);
		}
	}

	/**
	 * Shows the country picker only when a non-empty country list is stored; otherwise it starts
	 * the country request again instead of showing an empty dialog.
	 */
	private void showCountryDialogSelector() {
		if (PersistentData.getCountryList() != null && PersistentData.getCountryList().size() != 0) {
			CountrySelectionDialog dialog = new CountrySelectionDialog(getActivity(), PersistentData.getCountryList(),
					new CountrySelectionDialog.OnCountrySelectedListener() {
						@Override
						public void onItemSelected(Country country) {
							// A code different from Config.COUNTRY_ID is a real switch; the same
							// country with no stored cities is set up again without clearing push
							// tags; the same country with cities does nothing.
							boolean changeCountry = false;
							boolean newCountry = false;
							if (!country.getCode().equals(Config.COUNTRY_ID)) {
								changeCountry = true;
								newCountry = true;
							} else if (PersistentData.getCityList() == null || PersistentData.getCityList().size() == 0) {
								changeCountry = true;
							}

							if (changeCountry) {
								lastSelectedCountry = null;
								// Data stored for the old country is cleared under the old
								// Config.COUNTRY_ID before the new country is saved.
								PersistentData.clearCountryData(Config.COUNTRY_ID);
								PersistentData.setSelectedCountry(country);
								if(newCountry){
									// For a new country all push tags are removed;
									// UATags.setInitialTags then rebuilds them after
									// onCountrySelected has switched Config.COUNTRY_ID.
									Set<String> tags =PushManager.shared().getTags();
									tags.clear();
									PushManager.shared().setTags(tags);
								}
								onCountrySelected(country);
								UATags.setInitialTags(getActivity());
							}

						}
					}, getResources().getString(R.string.STRING_CHOOSE_COUNTRY));
			if (PersistentData.getSelectedCountry() != null) {
				dialog.setSelectedItem(PersistentData.getSelectedCountry());
			}
			dialog.show();
		} else {
			getAllCountries(getActivity());
		}
	}

	/**
	 * Shows the loading state and requests all countries. On success the list is sorted and
	 * stored, and a saved country is looked up again by code in the fresh list so the selection
	 * refers to an object from that list. When detached, only the data is stored.
	 */
	private void getAllCountries(Context context) {
		showLoading();
		ServiceManager.getAllCountries(context, new BaseApiCaller.onCompletedListerner<ArrayList<Country>>() {

			@Override
			public void onSuccess(ArrayList<Country> obj) {
				Collections.sort(obj);
				PersistentData.setCountryList(obj);
				Log.d("country", "Countries set!");

				Country country = PersistentData.getSelectedCountry();
				if (country != null) {
					country = getCountry(country.getCode(), obj);
				}

				if (getActivity() != null) {
					if (country != null) {
						PersistentData.setSelectedCountry(country);
						onCountrySelected(country);
						hideLoading();
					} else {
						// With no saved country the controls are revealed with a fade so the user
						// can pick one.
						hideLoadingAndShowVisualComponents(true);
						if (getString(R.string.app_name).equals(APP_NAME_FOODPANDA)) {
							setBackground(R.drawable.foodpanda_app);
						}
					}
				} else {
					if (country != null) {
						PersistentData.setSelectedCountry(country);
					}
				}
			}

			@Override
			public void onFail(ApiError obj) {
				// The timeout dialog is shown only while not paused, but the fallback below always
				// runs: a previously saved country is still set up from stored data.
				if (!paused) {
					Dialog dialog = UIUtils.createDialogMessage(AddressSearchFragment.this.getActivity(), false, false, false, "",
							AddressSearchFragment.this.getResources().getString(R.string.STRING_TIMEOUT),
							"", "");
					dialog.show();
				}
				Country country = PersistentData.getSelectedCountry();
				if (country != null) {
					onCountrySelected(country);
				}
				hideLoading();
			}
		});
	}

	/**
	 * when the country and city is initialized we start the following calls
	 */
	protected void onInitialize() {
		// A login event is sent to AdX only for a customer with a non-empty code.
		Customer customer = ServiceManager.CustomerService().getCustomer();
		
		if(customer != null && customer.getCode() != null && customer.getCode().length() >0)
		{ AdXTrackingManager.triggerEvent(getActivity(), getString(R.string.adx_login_label), customer.getCode()); }
		
		setTexts();
		initalizeUrbanAirship();
		// Language resolution happens only when the configuration lists languages; every branch
		// ends in insertSearchComponent, directly or after the dialog is dismissed.
		if (ServiceManager.ConfigurationService().getRealLanguages() != null) {
			int languagesAmount = ServiceManager.ConfigurationService().getRealLanguages().size();
			// getSavedLanguage returns "" when nothing was stored for this country.
			String lastSavedLanguage = getSavedLanguage(PersistentData.getSelectedCountry().getCode());
			 if (lastSavedLanguage.equals("")) { 
				 if (languagesAmount > 1) {//if no language is saved and there is more than 1 we show the dialog
					 Log.i("data", " language dialog " +ServiceManager.ConfigurationService().getConfiguration().getLanguageSelectionState());
					 showLanguageSelectionDialog();
				 } else if (languagesAmount == 1) {//if there is only one
					 String code = ServiceManager.ConfigurationService().getRealLanguages().get(0).getCode();
					 //well we get its alias and proceed to set it
					 setSelectedLanguage(ServiceManager.ConfigurationService().getConfiguration().getLanguageKey(code));					 
					 insertSearchComponent(PersistentData.getSelectedCountry().getCode(), true);
				 } else {
					 insertSearchComponent(PersistentData.getSelectedCountry().getCode(), true);
				 }
			 }
			 else{//if a language was saved we load it and proceed
				setSelectedLanguage(lastSavedLanguage);
				insertSearchComponent(PersistentData.getSelectedCountry().getCode(), true);
			 }
		}
	}

	/**
	 * The label's visibility acts as the guard, so repeated calls do not restart the fade. The
	 * search container fades from fully transparent to opaque over 1500 ms, and setFillAfter keeps
	 * the final state.
	 */
	private void startFadeIn() {
		if (homePageLabel.getVisibility() != View.VISIBLE) {
			homePageLabel.setVisibility(View.VISIBLE);
			searchContainer.setVisibility(View.VISIBLE);
			Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
			animation1.setDuration(1500);
			animation1.setFillAfter(true);
			Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
			animation2.setDuration(1500);
			animation2.setStartOffset(1250);
			animation2.setFillAfter(true);

			searchContainer.startAnimation(animation1);
		}
	}

	/**
	 * Reapplies the localized strings after a language change; the null checks cover calls made
	 * before the fields are bound, and an embedded search child is asked to refresh its own texts.
	 */
	private void setTexts() {
		homePageLabel.setText(R.string.STRING_HOMEPAGE);
		if (countryField != null) {
			countryField.setHint(getResources().getString(R.string.STRING_CHOOSE_COUNTRY));
			if (PersistentData.getSelectedCountry() != null) {
				setCountryField(PersistentData.getSelectedCountry().getTitle());
			}
		}
		if (countryLabel != null) {
			countryLabel.setText(R.string.STRING_COUNTRY);
		}
		if (mSearchFragment != null) {
			mSearchFragment.setTexts(mSearchFragment.getView());
		}
	}

	/**
	 * Cancel is hidden so the dialog can only close with a choice; the dismiss listener then
	 * applies that choice and continues to the search component.
	 */
	private void showLanguageSelectionDialog() {
		BaseSelectionDialog.OnItemSelectedListener<Language> listener = new BaseSelectionDialog.OnItemSelectedListener<Language>() {

			@Override
			public void onItemSelected(Language item) {
				// we dont use this dialog !!!
			}

		};

		final LanguageSelectionDialog dialog = new LanguageSelectionDialog(getActivity(), ServiceManager.ConfigurationService().getRealLanguages(), listener, getString(R.string.profile_choose_language_label));
		String language = ServiceManager.ConfigurationService().getConfiguration().getRealLanguage();
		dialog.setSelectedItem(language);
		dialog.showCancel(false);
		dialog.show();
		// this listener is used to know when the dialog is
		// closed. Then we decide which language was selected
		// and proceed to load it
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialoginter) {
				setSelectedLanguage(ServiceManager.ConfigurationService().getConfiguration().getLanguageKey(dialog.getSelectedItem().getCode()));
				//well once we have decided which language we want we continue
				insertSearchComponent(PersistentData.getSelectedCountry().getCode(), true);	
			}
		});	
	}

	/**
	 * Maps the given language through getLanguageKey, then scans the configured languages for the
	 * first whose key matches, taking that key as the real language and its code as the app
	 * language; both stay "" when nothing matches. For example, with languages keyed A and B and a
	 * selection mapping to B, the loop stops at the second entry.
	 */
	private void setSelectedLanguage(String selectedLanguage) {
		Log.d("data", "going to save the language " + selectedLanguage);
		//proceed to get the replacement for this language
		String selectedLanguageKey = ServiceManager.ConfigurationService().getConfiguration().getLanguageKey(selectedLanguage);
		//these are the final values
		String newLang = "";
		String newLanguage ="";
		//now get the list of all languages
		ArrayList<Language> langArray = ServiceManager.ConfigurationService().getRealLanguages();
		for (Language language : langArray) {
			//get its key
	    	String key = ServiceManager.ConfigurationService().getConfiguration().getLanguageKey(language.getCode());
			Log.d("data", "comparing languages: " + key + " and " + selectedLanguageKey);
	    	if(key.equals(selectedLanguageKey)){//if they match we got the real locale and key
				Log.i("NEW LANG", " the key is " + key);
	    		newLang = key;
	    		newLanguage = language.getCode();
	    		Log.i("NEW LANG", " IS " + newLang);
	    		break;//we got what we were looking for so we can stop looking
	    	}
	    }		
		// OK, know we gotta save the custom local NOT the real local		
		ServiceManager.ConfigurationService().getConfiguration().setRealLanguage(newLang);
		ServiceManager.ConfigurationService().getConfiguration().setLanguage(newLanguage);
		//save the language if the user doesn't select an option this wont happen and well nothing will be saved
		if(!selectedLanguageKey.equals(""))
			saveLanguage(PersistentData.getSelectedCountry().getCode(),newLang);
		Log.d("data", "!!setting the language " + selectedLanguage);
		ServiceManager.setLocaleLanguage(selectedLanguage);
		// Recorded so that a later onStart comparison against the default locale language does not
		// rebuild the screen again for this same change.
		currentLanguage = selectedLanguage;
		setTexts();
		

		if (mListener != null) {
			mListener.countryChanged();
		}
		// Pushes the language tag after the locale has been set, so the tag reads the new default
		// language.
		setUrbanAirShipLanguageTag();
	}

	/**
	 * The ENABLE_NOTIFICATIONS preference defaults to true; push is enabled or disabled to match,
	 * and the tag value becomes "notifications_enabled_Y" or "notifications_enabled_N" under the
	 * prefix key, followed by a user tag refresh.
	 */
	private void initalizeUrbanAirship() {
		setUrbanAirShipLanguageTag();
		boolean enableNotification = ServiceManager.getSharedPreferences().getBoolean("ENABLE_NOTIFICATIONS", true);
		String notifEnabledTag = "notifications_enabled_";
		if (enableNotification) {
			notifEnabledTag += "Y";
			PushManager.enablePush();
		} else {
			notifEnabledTag += "N";
			PushManager.disablePush();
		}
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("notifications_enabled_", notifEnabledTag);
		UATags.updateUATags(map);
		UATags.updateUserTags();
	}

	private void setUrbanAirShipLanguageTag() {
		// Built from the current default locale, e.g. "en" gives the tag "language_app_en" under
		// the key "language_app_".
		String languageCode = Locale.getDefault().getLanguage();
		String languageCodeTag = "language_app_" + languageCode;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("language_app_", languageCodeTag);
		UATags.updateUATags(map);
	}

	private void setUrbanAirShipApplicationTag(String countryCode) {
		// For example, the code "XY" gives the tag "country=XY", stored under the key "country=".
		String appCountryTag = "country=" + countryCode;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("country=", appCountryTag);
		UATags.updateUATags(map);
	}

	/**
	 * Does nothing without a country or an attached activity. Without a view it only records
	 * mCountry. Otherwise it resets customer data, removes the old search child and sets the
	 * global Config.COUNTRY_ID before InitializeByCountry starts, so the calls that follow use the
	 * new country.
	 */
	private void onCountrySelected(final Country country) {

		FragmentActivity activity = getActivity();
		if (country != null && activity != null) {
			mCountry = country;
			if (country != lastSelectedCountry && countryContainer != null) {
				initialized = true;
				ServiceManager.resetCustomerData();
				showLoading();
				removeSearchComponent();
				lastSelectedCountry = country;
				setCountryField(country.getTitle());
				Config.COUNTRY_ID = country.getCode();
				GoogleAnalyticsManager.updateCountryCode(activity);
				Log.d("country", "setting country id " + Config.COUNTRY_ID);
				setUrbanAirShipApplicationTag(country.getCode());

				ServiceManager.InitializeByCountry(activity.getApplicationContext(), country, new BaseApiCaller.onCompletedListerner<String>() {

					@Override
					public void onSuccess(String obj) {
						// Initialization continues only if the fragment is still attached when the
						// country setup returns.
						if (getActivity() != null) {
							AddressSearchFragment.this.onInitialize();
						}
					}

					@Override
					public void onFail(ApiError obj) {
						if (!paused) {
							String message = AddressSearchFragment.this.getString(R.string.STRING_TIMEOUT);
							// The server's message is preferred over the generic timeout text when
							// it is non-empty.
							if (obj != null && obj.getMessage().length() > 0) {
								message = obj.getMessage();
							}
							Dialog dialog = UIUtils.createDialogMessage(AddressSearchFragment.this.getActivity(), false, false, false, "", message,
									"", "");
							dialog.show();
						}
						// Reset so a later onCreateView replays mCountry instead of assuming a
						// finished setup; the controls are revealed so the user can choose again.
						AddressSearchFragment.this.initialized = false;
						if (mListener != null) {
							mListener.countryChanged();
						}
						hideLoadingAndShowVisualComponents(true);
					}
				});
			} else {
				// The same country object selected again just reveals the existing controls,
				// provided the view exists.
				if (countryContainer != null) {
					hideLoadingAndShowVisualComponents(true);
				}
			}
		}
	}

	/**
	 * Needs a bound view; the label icon marks the country step as completed.
	 */
	private void setCountryField(String name) {
		countryField.setText(name);
		countryLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_fieldone_completed, 0, 0, 0);
	}

	/**
	 * Hides the controls, removes any embedded search child and restores the default background,
	 * but only while the fragment is added, since getResources and the fragment manager need a
	 * host.
	 */
	private void removeSearchComponent() {
		if (isAdded()) {
			homePageLabel.setVisibility(View.GONE);
			countryContainer.setVisibility(View.GONE);
			searchContainer.setVisibility(View.GONE);
			if (mSearchFragment != null) {
				addSearchComponent(null);
			}

			if (getResources().getString(R.string.app_name).equals(APP_NAME_FOODPANDA)) {
				setBackground(R.drawable.app_back);
			}
		}
	}

	/**
	 * Passing null removes the current child, otherwise the child in searchComponentFrame is
	 * replaced; mSearchFragment is updated either way. commitAllowingStateLoss lets this run from
	 * asynchronous callbacks that may arrive after the state has been saved.
	 */
	private void addSearchComponent(BaseSearchFragment fragment) {
		if (isAdded()) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			if (fragment != null) {
				fragmentTransaction.replace(R.id.searchComponentFrame, fragment);
			} else {
				fragmentTransaction.remove(mSearchFragment);
			}
			mSearchFragment = fragment;

			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Search type is chosen in a fixed order: polygons first, then postcode, then area or location
	 * selection based on the city list.
	 */
	private void insertSearchFragment(final String countryCode, final boolean animated) {
		if (isAdded()) {
			if (ServiceManager.ConfigurationService().isLocationPolygons()) {
				if (getResources().getString(R.string.app_name).equals(APP_NAME_FOODPANDA)) {
					setBackground(R.drawable.foodpanda_app);
				}
				addSearchComponent(new SearchByPolygonFragment());
				Log.d("data", "Going to a polygon view ");
				hideLoadingAndShowVisualComponents(animated);
			} 
			else if (ServiceManager.ConfigurationService().isLocationPostcode()) {
				if (getResources().getString(R.string.app_name).equals(APP_NAME_FOODPANDA)) {
					setBackground(R.drawable.foodpanda_app);
				}
				addSearchComponent(new SearchByPostcodeFragment());
				hideLoadingAndShowVisualComponents(animated);
				Log.d("data", "Going to a postcode view ");
			}
			else {
				insertAreaOrBigAreaSearchComponent(countryCode, animated);
			}
		}
	}

	private void insertSearchComponent(final String countryCode, final boolean animated) {
		// Cities are fetched only when none are stored; the saved selected city is passed along
		// when the list is stored, and on failure the controls are still revealed without a search
		// child.
		if (PersistentData.getCityList() == null || PersistentData.getCityList().size() == 0) {
			
			// GET LIST FROM API
			
			
			ServiceManager.AreaService().getAllCities(new BaseApiCaller.onCompletedListerner<ArrayList<City>>() {

				@Override
				public void onSuccess(ArrayList<City> cityList) {
					PersistentData.setCityList(cityList, PersistentData.getSelectedCity());
					insertSearchFragment(countryCode, animated);
				}

				@Override
				public void onFail(ApiError obj) {
					if (!paused) {
						Dialog dialog = UIUtils.createDialogMessage(AddressSearchFragment.this.getActivity(), false, false, false, "",
								AddressSearchFragment.this.getResources().getString(R.string.STRING_TIMEOUT),
								"", "");
						dialog.show();
					}
					AddressSearchFragment.this.hideLoadingAndShowVisualComponents(animated);
				}
			});
			
			
		} else {
			insertSearchFragment(countryCode, animated);
		}
	}

	private void insertAreaOrBigAreaSearchComponent(String countryCode, boolean animated) {
		// The background depends on the number of cities: three cities give the small image, a
		// single city the full one.
		if (getResources().getString(R.string.app_name).equals(APP_NAME_FOODPANDA)) {
			if (1 < PersistentData.getCityList().size()) {
				setBackground(R.drawable.foodpanda_app_small);
			} else {
				setBackground(R.drawable.foodpanda_app);
			}
		}

		// With an empty city list no search child is added, but the controls are still revealed
		// below.
		if (PersistentData.getCityList().size() > 0) {

			if (ServiceManager.ConfigurationService().getConfiguration().isShowSubAreasDropDown()) {
				addSearchComponent(new SearchByAreaFragment());
			} else {
				addSearchComponent(new SearchByLocation());
			}
		}

		hideLoadingAndShowVisualComponents(animated);

	}

	/**
	 * Linear search by country code; returns null when the code is absent.
	 */
	private Country getCountry(String countryCode, ArrayList<Country> countries) {
		for (Country country : countries) {
			if (country.getCode().equals(countryCode)) {
				return country;
			}
		}
		return null;
	}

	/**
	 * The three containers are made visible in every case; the fade only runs when animated, and
	 * it starts before the label becomes visible, because startFadeIn checks the label's
	 * visibility.
	 */
	private void hideLoadingAndShowVisualComponents(boolean animated) {
		hideLoading();
		if (animated) {
			startFadeIn();
		}
		homePageLabel.setVisibility(View.VISIBLE);
		countryContainer.setVisibility(View.VISIBLE);
		searchContainer.setVisibility(View.VISIBLE);
	}
	// When searching for a saved language in the SharedPreferences it will search for the saved language of a country.
	// The id needed to load the data is KEY+COUNTRYCODE
	// If no language was saved this will return ""
	public String getSavedLanguage(String  countryCode){
		// The preference key is "PREFS_LANG_CODE" followed by the selected country code, and the
		// stored value is mapped through getLanguageKey before it is returned.
		String language = ServiceManager.getSharedPreferences().getString("PREFS_LANG_CODE"+PersistentData.getSelectedCountry().getCode(),"");
		String languageKey = ServiceManager.ConfigurationService().getConfiguration().getLanguageKey(language);
		Log.d("data", "Loaded the language "+ languageKey + " from " + countryCode);
		return languageKey;
	}
	// When saving a language we will assign it the ID of KEY+COUNTRYCODE
	public void saveLanguage(String countryCode, String language){
		Log.d("data", "Save the language "+ language + " from " + countryCode);
		// Empty values are never written; commit saves synchronously before returning.
		if(!language.equals("")){
        	SharedPreferences.Editor editor = ServiceManager.getSharedPreferences()
                .edit();
        	editor.putString("PREFS_LANG_CODE"+countryCode, language);
        	editor.commit();
		}
	}
	
	/**
	 * Returns the formated address.
	 * 
	 * @return The formated address.
	 */
	public String getFormattedAddress() {
		// Null until a search child has been embedded.
		return mSearchFragment != null ? mSearchFragment.getFormattedAddress() : null;
	}
	
	/**
	 * Returns the search type.
	 * 
	 * @return The search type if available.
	 */
	public String getSearchType() {
		// Null until a search child has been embedded.
		return mSearchFragment != null ? mSearchFragment.getSearchType() : null;
	}
	
	@Override
	protected String getScreenName() {
		return getString(R.string.address_search_screen);
	}
	
	protected void onLanguageChanged()
	{
		// The area registry and city list are cleared while the selected area, sub-area and city
		// are kept, so insertSearchComponent fetches cities again in the new language.
		removeSearchComponent();
		PersistentData.setAreaSubAreaRegistry(null, PersistentData.getSelectedArea(), PersistentData.getSelectedSubArea());
		PersistentData.setCityList(null, PersistentData.getSelectedCity());
		insertSearchComponent(Config.COUNTRY_ID, true);
	}
}
