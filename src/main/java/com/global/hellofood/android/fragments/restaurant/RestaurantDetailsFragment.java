/*
 * Shows the visiting vendor's details (open or closed state, description, fees, address, schedule
 * and delivery time) as a header view above a list that is later filled with the vendor's ratings.
 * onAttach creates the adapter without items, and onCreateView binds it to the list before
 * setInformation builds the header from the vendor held by ShoppingCartManager. When the
 * configuration allows reviews, setInformation also starts an asynchronous ratings request. Both
 * callbacks of that request end in setRatings, which toggles the "be the first to review" label in
 * the stored header view and replaces the adapter items. onResume hides the listener's info button
 * and sets the screen title.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.RateRestaurantActivity;
import com.global.hellofood.android.adapters.RestaurantDetailsAdapter;
import com.global.hellofood.android.custom.fragments.RestaurantFragment;
import com.global.hellofood.android.utils.ShoppingCartManager;

import java.util.ArrayList;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.framework.objects.VendorRating;
import pt.rocket.services.ServiceManager;

/**
 * Fragment showing the details and the ratings of the visiting restaurant.
 * 
 */
public class RestaurantDetailsFragment extends RestaurantFragment {

    /**
     * The Constant TAG.
     */
    public static final String TAG = RestaurantDetailsFragment.class.getSimpleName();

    /**
     * The adapter.
     */
    private RestaurantDetailsAdapter mAdapter;

    /**
     * The top view.
     */
    private View mTopView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created on attach so that it already exists when onCreateView binds it to
        // the list and setInformation attaches the header. It starts with null items until
        // setRatings supplies a list.
        mAdapter = new RestaurantDetailsAdapter(activity, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.restaurant_details_fragment_layout, null);
        ListView mList = (ListView) view.findViewById(R.id.menuList);
        mList.setAdapter(mAdapter);
        // The header is rebuilt each time the view is created. With no visiting vendor, the list
        // gets no header and no ratings request is made.
        setInformation(inflater);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header's info button opens this screen, so it is hidden while this screen is shown.
        mListener.setInfoButtonVisibility(false);
        mListener.setMenuTitle(getString(R.string.STRING_RESTAURANTS_INFO));
    }

    /**
     * set information from the current vendor.
     * 
     * @param inflater
     *            the inflater
     */
    private void setInformation(LayoutInflater inflater) {

        Vendor vendor = ShoppingCartManager.getSingleton().getVisitingVendor();
        if (vendor != null) {

            mTopView = inflater.inflate(R.layout.restaurant_details_top_part_layout, null);
            ImageView open = (ImageView) mTopView.findViewById(R.id.is_open);
            ImageView closed = (ImageView) mTopView.findViewById(R.id.is_closed);

            TextView open_text_view = (TextView) mTopView.findViewById(R.id.open_textview);
            TextView closed_text_view = (TextView) mTopView.findViewById(R.id.closed_textview);

            // A delivering vendor shows the open icon and text. Otherwise the open icon is hidden
            // and the closed icon and text are shown, and any view not touched keeps its
            // visibility from the layout.
            if (vendor.isDelivering()) {
                open.setVisibility(View.VISIBLE);
                open_text_view.setVisibility(View.VISIBLE);
            } else {
                open.setVisibility(View.GONE);
                closed.setVisibility(View.VISIBLE);
                closed_text_view.setVisibility(View.VISIBLE);
            }

            // vendor description.
            TextView vendorDescriptionText = (TextView) mTopView.findViewById(R.id.vendor_description);

            // the vendor description may be null, an empty string or "space"
            Log.i("VENDOR DESCRIPTION TEXT ", " IS" + vendor.getDescription() + "!");
            // A description that is null, empty or a single space counts as missing. Otherwise it
            // is rendered as HTML markup.
            if (vendor.getDescription() != null && !vendor.getDescription().equals("")
                    && !vendor.getDescription().equals(" ")) {
                vendorDescriptionText.setText(Html.fromHtml(vendor.getDescription()));
            } else {
                // we hide the vendor description view
                vendorDescriptionText.setText("");
                // With no description, the title and ruler of the "about" section are hidden as
                // well, so no empty section remains.
                vendorDescriptionText.setVisibility(View.GONE);

                // and hide the header and underline of the "About the restaurant" part
                View aboutGroup = mTopView.findViewById(R.id.STRING_ABOUT_TITLE);
                aboutGroup.setVisibility(View.GONE);

                View line = mTopView.findViewById(R.id.grey_ruler_1);
                line.setVisibility(View.GONE);

            }

            // vendor delivery fee.
            TextView vendorDeliveryFeeText = (TextView) mTopView.findViewById(R.id.delivery_fee);
            // A zero fee shows the "free" string instead of a formatted zero, and any other amount
            // goes through Utils.formatCurrency.
            if (vendor.getDeliveryFee() != 0) {
                vendorDeliveryFeeText.setText(Utils.formatCurrency(vendor.getDeliveryFee()));
            }
            else{
                vendorDeliveryFeeText.setText(getString(R.string.STRING_DELIVERY_FEE_FREE));
            }

            // vendor minimum delivery value.
            TextView vendorDeliveryMinText = (TextView) mTopView.findViewById(R.id.minimum_value);
            vendorDeliveryMinText.setText(Utils.formatCurrency(vendor.getMinDeliveryValue()));

            // vendor address.
            String vendorAddress = vendor.getAddressLn1();
            // A non-empty second address line is appended after a comma, so "Main St" and "Apt 4"
            // become "Main St, Apt 4".
            if (!vendor.getAddressLn2().equals("")) {
                vendorAddress += ", " + vendor.getAddressLn2();
            }
            Log.d("menu categories", "the vendor address is: " + vendorAddress);
            Log.d("menu categories", "the vendor has discount " + vendor.isHasDiscount());

            TextView vendorAddressText = (TextView) mTopView.findViewById(R.id.vendor_address);
            View vendorAddressLabel = mTopView.findViewById(R.id.vendor_address_label);
            View dividerText = mTopView.findViewById(R.id.grey_ruler_2);

            // hide all part if the text is null, or empty or "space"
            if (vendorAddress == null || vendorAddress.equals("") || vendorAddress.equals(" ")) {
                // An address that is null, empty or a single space hides the text, its label and
                // the ruler together. Otherwise all three are made visible explicitly.
                vendorAddressText.setVisibility(View.GONE);
                vendorAddressLabel.setVisibility(View.GONE);
                dividerText.setVisibility(View.GONE);
            } else {
                // set the vendor address
                vendorAddressText.setText(vendorAddress);
                vendorAddressText.setVisibility(View.VISIBLE);
                vendorAddressLabel.setVisibility(View.VISIBLE);
                dividerText.setVisibility(View.VISIBLE);
            }

            // set the schedule
            TextView deliveryTimeMoringText = (TextView) mTopView.findViewById(R.id.delivery_time_morning);
            // A null schedule leaves the text view with whatever text the layout gives it.
            if (vendor.getScheduleString() != null) {
                deliveryTimeMoringText.setText(vendor.getScheduleString());
            }

            // set the estimation delivery time
            Log.d("Delivery time ", "" + vendor.getMinDeliveryTime());

            TextView deliveryTimeText = (TextView) mTopView.findViewById(R.id.vendor_delivery_time);
            // The minimum delivery time is shown with a minutes suffix, so 30 becomes "30 min".
            deliveryTimeText.setText(vendor.getMinDeliveryTime() + " min");

            // The reviews flag decides whether ratings are requested or the whole ratings
            // container is hidden. The same flag is read again below to hide the rating button.
            boolean allowRating = ServiceManager.ConfigurationService().getConfiguration().isAllowReviews();

            // ratings.
            if (allowRating) {
                // request the ratings of this vendor
                getRatings(vendor);
            } else {
                View ratingContainer = mTopView.findViewById(R.id.ratings_container);
                ratingContainer.setVisibility(View.GONE);

            }

            // ratings button.

            View ratingButton = mTopView.findViewById(R.id.ratings_button);
            // Rating is enabled only when CustomerService returns a customer. A click then opens
            // RateRestaurantActivity.
            if (ServiceManager.CustomerService().getCustomer() != null) {
                ratingButton.setEnabled(true);
                ratingButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent aIntent = new Intent(getActivity(), RateRestaurantActivity.class);
                        startActivity(aIntent);

                    }
                });
            } else {
                ratingButton.setEnabled(false);
            }

            // The header goes into the adapter as an additional view, and the notify call redraws
            // the list with it before any ratings arrive.
            mAdapter.setAdditionalView(mTopView);

            mAdapter.notifyDataSetChanged();

            // hide it if we should not allow vendor rate
            if (!ServiceManager.ConfigurationService().getConfiguration().isAllowReviews()) {
                // INVISIBLE keeps the button's space in the layout, and setClickable(false) stops
                // it from receiving clicks.
                ratingButton.setVisibility(View.INVISIBLE);
                ratingButton.setClickable(false);

            }

        }
    }

    /**
     * Requests the ratings of the vendor.
     * 
     * @param vendor
     *            the vendor
     */
    private void getRatings(Vendor vendor) {
        // Loading is shown before the asynchronous request. Each callback hides it only after
        // setRatings has updated the list.
        showLoading();
        ServiceManager.VendorService().getVendorRatings(vendor.getCode(),
                new BaseApiCaller.onCompletedListerner<ArrayList<VendorRating>>() {

                    @Override
                    public void onSuccess(ArrayList<VendorRating> result) {
                        setRatings(result);
                        hideLoading();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        // we send an empty array to populate the list properly
                        setRatings(new ArrayList<VendorRating>());
                        // A failure is turned into an empty list, so it takes the same path as a
                        // vendor with no ratings and shows the "be the first to review" label.
                        hideLoading();
                    }
                });
    }

    /**
     * Sets the ratings.
     * 
     * @param result
     *            the new ratings
     */
    private void setRatings(ArrayList<VendorRating> result) {
        // loading has finished, check if we need to show the "Be the first to review"
        if (result == null || result.size() == 0) {
            // we show it because there is no ratings at all
            if (mTopView != null) {
                // A null or empty list shows the label and a non-empty list hides it. mTopView is
                // set whenever a ratings request was made, because getRatings is only called after
                // the header is inflated.
                View beFirstToReview = mTopView.findViewById(R.id.text_view_be_first_to_review);
                beFirstToReview.setVisibility(View.VISIBLE);
            }
        } else {
            // set it as gone
            if (mTopView != null) {
                View beFirstToReview = mTopView.findViewById(R.id.text_view_be_first_to_review);
                beFirstToReview.setVisibility(View.GONE);
            }
        }

        // The adapter's items are replaced by the result as given, which on success may be null.
        mAdapter.setItems(result);
        // we also notify the change in the ratings list of adapter
        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected String getScreenName() {
        return getString(R.string.restaurant_details_screen);
    }
}
