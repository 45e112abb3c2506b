/*
 * Sends two requests in onCreate and moves on once the update check answers, whether it succeeds
 * or fails; the enabled-cards request has empty callbacks and is not waited for. next chooses
 * between home and onboarding from the stored country data, then finishes the splash so that back
 * does not return to it.
 */
package com.global.foodpanda.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.hellofood.android.R;

import java.util.HashMap;
import java.util.List;

import unnamed.ActivityIntents;
import unnamed.ApiError;
import unnamed.CheckForUpdatesRequest;
import unnamed.EnabledCardsRequest;
import unnamed.ResponseListener;
import unnamed.SessionStorage;

/**
 * World B's start: asks for the update notice and the enabled cards, then opens home when a country
 * is already set up, or the onboarding (country, language, steps) when none is.
 */
public class SplashScreenActivity extends FoodPandaActivity implements ResponseListener<HashMap<String, String>> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Its callbacks do nothing here; the request is sent and left to run.
        new EnabledCardsRequest(new ResponseListener<HashMap<String, List<String>>>() {
            @Override
            public void onSuccess(HashMap<String, List<String>> result) {
            }

            @Override
            public void onError(ApiError error) {
            }
        }, null).send();
        // Only this request's answer moves the screen on, through onSuccess or onError below.
        new CheckForUpdatesRequest(this, this).send();
    }

    @Override
    public void onSuccess(HashMap<String, String> result) {
        next();
    }

    @Override
    public void onError(ApiError error) {
        next();
    }

    private void next() {
        // If the splash is already finishing when the answer arrives, no new screen is started.
        if (isFinishing()) {
            return;
        }
        CountryLocalData data = SessionStorage.getCountryData();
        // Country data with a configuration counts as set up; a null data object or a null
        // configuration sends the customer to onboarding.
        Intent intent = data != null && data.getConfiguration() != null
                ? ActivityIntents.homeIntent(this) : ActivityIntents.onBoardingIntent(this);
        startActivity(intent);
        finish();
    }
}
