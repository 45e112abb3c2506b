/*
 * Moves through onboarding by replacing the single hosted fragment. The country fragment calls
 * back onCountryConfirmed (or onCountryRequired), which either shows the language picker or skips
 * straight to the steps; the picker then calls back onLanguageSelected. Only the first fragment
 * passes false as replaceFragment's flag; the later steps pass true.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.hellofood.android.R;

import unnamed.ContainerFragment;
import unnamed.CountrySelectionFragment;
import unnamed.LanguagePickerFragment2;
import unnamed.OnboardingStepsFragment;
import unnamed.SessionStorage;

/**
 * Onboarding: the country list, then the language list when the country has more than one
 * language, then the onboarding steps, which end in home.
 */
public class OnBoardingActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener,
        CountrySelectionFragment.CountrySelectionListener, LanguagePickerFragment2.OnLanguageSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            replaceFragment(CountrySelectionFragment.newInstance(null), "country", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }

    @Override
    public void onCountryRequired() {
        // Handled like a confirmation, so both callbacks follow the same path.
        onCountryConfirmed();
    }

    @Override
    public void onCountryConfirmed() {
        CountryLocalData data = SessionStorage.getCountryData();
        // Each link of the chain is checked for null; a missing country, configuration or language
        // list skips the picker, as does a list with one language. Example: two languages show the
        // picker, while one or none go straight to the steps.
        if (data != null && data.getApiConfiguration() != null && data.getApiConfiguration().getLanguages() != null
                && data.getApiConfiguration().getLanguages().size() > 1) {
            replaceFragment(LanguagePickerFragment2.newInstance(), "language", true, R.id.fragmentContainer);
        } else {
            onLanguageSelected();
        }
    }

    @Override
    public void onLanguageSelected() {
        // Reached both from the picker and directly from onCountryConfirmed.
        replaceFragment(new OnboardingStepsFragment(), "steps", true, R.id.fragmentContainer);
    }
}
