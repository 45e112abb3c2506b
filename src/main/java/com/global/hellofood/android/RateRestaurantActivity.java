/*
 * Shows a screen where the user rates the vendor currently being visited. It fills that vendor's
 * details, a rating bar and name and comment fields, then submits the rating through the vendor
 * service. On a normal resume the vendor comes from the ShoppingCartManager singleton. When saved
 * state is restored, onRestoreInstanceState reads the saved vendor, re-initialises the session and
 * country if they are missing, and only then fills the screen. The
 * applicationRecoveredFromBeingKilled flag, shared by onRestoreInstanceState and onResume, keeps
 * onResume from filling the views while that recovery is still running.
 */
package com.global.hellofood.android;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collections;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.Customer;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

public class RateRestaurantActivity extends MasterActivity {
    /**
     * Not read anywhere in this class.
     */
    public static final int API_SECOND_ATTEMPT_ERROR = 10;
    /**
     * Vendor that is displayed and rated. It is taken from the cart singleton in onResume, or from
     * the saved bundle in onRestoreInstanceState.
     */
    private Vendor vendor;
    /**
     * True only while a restore from saved state is in progress. It is cleared again by whichever
     * branch of onRestoreInstanceState finishes the recovery.
     */
    private boolean applicationRecoveredFromBeingKilled;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_restaurant);
        // Reset on each creation. Android calls onRestoreInstanceState after onCreate and before
        // onResume, so only a real restore sets the flag before onResume checks it.
        applicationRecoveredFromBeingKilled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped during recovery, because the restore path fills the views itself once the
        // session is ready.
        if (!applicationRecoveredFromBeingKilled) {
            vendor = ShoppingCartManager.getSingleton().getVisitingVendor();
            setInformation();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the singleton's visiting vendor under the "vendor" key, which
        // onRestoreInstanceState reads back.
        outState.putParcelable("vendor", ShoppingCartManager.getSingleton().getVisitingVendor());
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            // Set before onResume runs, so onResume does not overwrite vendor from the singleton
            // during recovery.
            applicationRecoveredFromBeingKilled = true;
            vendor = savedInstanceState.getParcelable("vendor");

            // Loading stays visible until one of the branches below calls hideLoading.
            showLoading();
            Country country = PersistentData.getSelectedCountry();
            // Re-initialisation is needed when the session token is null or empty, or when no
            // country is selected.
            if (BaseApiCaller.sessionToken == null || BaseApiCaller.sessionToken.equalsIgnoreCase("") || country == null) {
                final Country savedCountry = savedInstanceState.getParcelable("country");

                PersistentData.setSelectedCountry(savedCountry);
                // Fetches the country list only when none is stored. The list is sorted before it
                // is saved, and this call runs independently of InitializeByCountry below.
                if (PersistentData.getCountryList() == null || PersistentData.getCountryList().size() == 0) {
                    ServiceManager.getAllCountries(this, new BaseApiCaller.onCompletedListerner<ArrayList<Country>>() {
                        @Override
                        public void onSuccess(final ArrayList<Country> response) {
                            Collections.sort(response);
                            PersistentData.setCountryList(response);
                        }

                        @Override
                        public void onFail(ApiError error) {

                        }
                    });
                }

                // Once initialisation succeeds, the restored vendor is put back into the cart
                // singleton, so later onResume calls read the same vendor.
                ServiceManager.InitializeByCountry(this, savedCountry, new BaseApiCaller.onCompletedListerner<String>() {
                    @Override
                    public void onSuccess(final String response) {
                        ShoppingCartManager.getSingleton().setVisitingVendor(vendor);
                        setInformation();
                        hideLoading();

                        applicationRecoveredFromBeingKilled = false;
                    }

                    @Override
                    public void onFail(final ApiError error) {
                        // Even on failure the views are filled from the restored vendor, but the
                        // singleton is not updated. The timeout dialog appears only while the
                        // paused flag is false.
                        setInformation();
                        hideLoading();
                        applicationRecoveredFromBeingKilled = false;

                        if (!paused) {
                            final Dialog dialog = UIUtils.createDialogMessage(RateRestaurantActivity.this, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
                                                                              "",
                                                                              getResources().getString(R.string.STRING_TIMEOUT),
                                                                              "",
                                                                              "");
                            dialog.show();
                        }
                    }
                });
            } else {
                // Session and country are still present, so recovery completes at once without a
                // network call.
                ShoppingCartManager.getSingleton().setVisitingVendor(vendor);

                setInformation();
                hideLoading();
                applicationRecoveredFromBeingKilled = false;
            }
        }
    }

    /**
     * Fills every view from the vendor field and the current customer. It also resets the user's
     * rating bar to 3 stars and updates the action bar's cart count.
     */
    private void setInformation() {
        ImageView imageView = (ImageView) findViewById(R.id.vendor_logo);
        final ImageView halal = (ImageView) findViewById(R.id.vendor_halal);
        // The halal icon is removed from the layout (GONE) rather than hidden when the vendor has
        // none.
        halal.setVisibility(vendor.hasHalal() ? View.VISIBLE : View.GONE);

        String logoPath = vendor.getLogoPath();
        // The logo falls back to the default drawable when UIUtils returns no image path for the
        // vendor's logo.
        if (imageView != null) {
            String path = UIUtils.getVendorImagePath(logoPath);
            if (path != null) {
                ImageLoaderManager.getImageLoader().displayImage(path, imageView);
            } else {
                imageView.setImageResource(R.drawable.img_default);
            }
            imageView.setVisibility(View.VISIBLE);
        }
        RatingBar rb = (RatingBar) findViewById(R.id.vendor_rating);
        rb.setRating(vendor.getAverageRating());

        TextView textViewRating = (TextView) findViewById(R.id.vendor_rating_text);
        // For example, 12 ratings gives "(12 " followed by the ratings string and ")".
        textViewRating.setText("(" + vendor.getNumberOfRatings() + " " + getResources().getString(R.string.STRING_RATINGS) + ")");

        TextView textViewName = (TextView) findViewById(R.id.edit_text_name);

        // Prefills the name field with a logged-in customer's first name. Otherwise the field
        // keeps whatever it already holds.
        Customer currentCustomer = ServiceManager.CustomerService().getCustomer();
        if (currentCustomer != null) {
            textViewName.setText(currentCustomer.getFirstName());
        }

        // Under the "first name" policy the field is hidden, but it still holds the prefilled
        // text, which saveRating reads as the name.
        if (ServiceManager.ConfigurationService().getConfiguration().getRatingNamePolicy().equals("first name")) {
            textViewName.setVisibility(View.GONE);
        }

        // Always default to 3 stars
        ((RatingBar) findViewById(R.id.rating_bar)).setRating(3);

        // Shows the total quantity of products in the cart on the action bar.
        mActionBar.setCartValue(ShoppingCartManager.getSingleton().getShoppingCart().getTotalQuantityOfProducts());
        TextView name = (TextView) findViewById(R.id.vendor_name);
        // Title and cuisines are written only when present, so the layout's existing text remains
        // otherwise.
        if (vendor.getTitle() != null) {
            name.setText(vendor.getTitle());
        }
        TextView cuisine = (TextView) findViewById(R.id.vendor_cuisine);
        if (vendor.getCuisinesString() != null) {
            cuisine.setText(vendor.getCuisinesString());
        }

        View badgeDiscount = findViewById(R.id.discount_badge);
        // The discount badge appears only for vendors with a discount.
        badgeDiscount.setVisibility(vendor.isHasDiscount() ? View.VISIBLE : View.GONE);
        TextView addToReviewTextView = (TextView) findViewById(R.id.text_view_write_to_review);
        String writeToReviewString = addToReviewTextView.getText().toString();
        // Upper-cases the label's current text. Repeated calls leave it unchanged, since the text
        // is already upper case.
        addToReviewTextView.setText(writeToReviewString.toUpperCase());

    }


    /**
     * Reads the star rating, name and comment and sends them with the vendor code. On success the
     * screen closes; on failure the error is shown.
     */
    private void saveRating() {

        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        TextView edtName = (TextView) findViewById(R.id.edit_text_name);
        TextView edtReview = (TextView) findViewById(R.id.edit_text_review_comment);

        float rating = ratingBar.getRating();
        String name = edtName.getText().toString();
        String reviewCommnet = edtReview.getText().toString();

        // Stays empty for guests, so the rating is sent without a customer code.
        String userCode = "";

        // Only the name is required. The check is an exact match against "", so an empty comment
        // and a whitespace-only name both pass.
        if (name.equals("")) {
            // Built from the field's hint. A hint of "Name" produces "'Name' " followed by the
            // mandatory string.
            Toast.makeText(getApplicationContext(), "'" + edtName.getHint().toString() + "' " + getResources().getString(R.string.STRING_IS_MANDATORY),
                           Toast.LENGTH_LONG).show();
        } else {

            Customer customer = ServiceManager.CustomerService().getCustomer();

            if (customer != null) {
                userCode = customer.getCode();
            }

            ServiceManager.VendorService()
                    .rateVendor(vendor.getCode(), userCode, name, rating, reviewCommnet, new BaseApiCaller.onCompletedListerner<Boolean>() {
                        @Override
                        public void onSuccess(final Boolean response) {
                            // The screen closes only after the server reports success. On failure
                            // it stays open, so the entries can be resent.
                            finish();
                        }

                        @Override
                        public void onFail(final ApiError error) {
                            // The error dialog is shown only while the paused flag is false.
                            if (!paused) {
                                String errorMessage = getString(R.string.STRING_ERROR_OCCURRED);

                                // Uses the API error's message when one is given, and the generic
                                // error string when the error is null.
                                if (error != null) {
                                    errorMessage = error.getMessage();
                                }

                                Dialog dialog = UIUtils
                                        .createDialogMessage(RateRestaurantActivity.this, 0, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "", errorMessage, "", "");
                                dialog.show();
                            }
                        }
                    });
        }
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.rate_restaurant_activity);
    }

    @Override
    protected void setActionBar(final ActionBar actionBar) {
        // The home action and the cancel action both just close the screen. The done action calls
        // saveRating, which closes the screen only once the rating is accepted.
        actionBar.setTitle(getString(R.string.STRING_RATE));
        actionBar.setHomeLogo(R.drawable.btn_profile_active);
        actionBar.setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(final View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.header_back;
            }

            @Override
            public String getContentDescription() {
                return getResources().getString(R.string.home_button_description);
            }
        });

        actionBar.addAction(new ActionBar.Action() {
            @Override
            public void performAction(final View view) {
                saveRating();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_done;
            }

            @Override
            public String getContentDescription() {
                return getResources().getString(R.string.ok_button_description);
            }
        });

        // Separates the done action from the cancel action on the action bar.
        actionBar.addDivider();

        actionBar.addAction(new ActionBar.Action() {
            @Override
            public void performAction(final View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_cancel;
            }

            @Override
            public String getContentDescription() {
                return getResources().getString(R.string.cancel_button_description);
            }
        });
    }
}
