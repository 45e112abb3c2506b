/*
 * Fills a vendor header with the vendor's name, cuisines, rating, discount and halal badges, logo
 * and an info button. The vendor comes from the "vendor" parcelable argument in onCreate, or later
 * from setVendor. setVendorInfo fills the views only when both the vendor and the view exist, so
 * it runs from onCreateView and again from setVendor once a view is present. A click on the info
 * button asks the hosting activity, which must implement RestaurantHeaderActivityActions, to show
 * RestaurantDetailsFragment on the back stack. The requested info button visibility is stored so
 * it is reapplied whenever the view is filled again.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.fragments.FoodpandaFragment;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

/**
 * Fragment that has the title, cuisine and image from {@link Vendor}
 * 
 */
public class RestaurantHeaderFragment extends FoodpandaFragment implements View.OnClickListener {

    /**
     * The Constant TAG.
     */
    public static final String TAG = RestaurantHeaderFragment.class.getSimpleName();

    /**
     * The m listener.
     */
    protected RestaurantHeaderActivityActions mListener;

    /**
     * The current vendor
     */
    private Vendor mVendor;

    /**
     * Holds the last value passed to setInfoButtonVisibility, and is true until that is called.
     * setVendorInfo applies it each time it fills a view, so a request made before the view exists
     * still takes effect.
     */
    private boolean isInfoVisible = true;

    /**
     * Restaurant header activity actions.
     * 
     */
    public interface RestaurantHeaderActivityActions {
        /**
         * Show fragment.
         * 
         * @param activity
         *            the activity
         * @param fragmentTag
         *            the fragment tag
         */
        public void showFragment(String activity, String fragmentTag);

        /**
         * Show fragment.
         * 
         * @param activity
         *            the activity
         * @param fragmentTag
         *            the fragment tag
         * @param addToBackStack
         *            to back stack or not
         */
        public void showFragment(String activity, String fragmentTag, boolean addToBackStack);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the hosting activity does not implement
        // RestaurantHeaderActivityActions.
        mListener = (RestaurantHeaderActivityActions) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach so the fragment holds no reference to the old
        // activity.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // check if we receive any argument when the fragment was started
            if (getArguments().containsKey("vendor")) {
                // The vendor is read only when arguments exist and contain the "vendor" key.
                // Otherwise mVendor stays null until setVendor is called.
                mVendor = (Vendor) getArguments().getParcelable("vendor");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with the container and attachToRoot false gives the view layout params from
        // the parent without adding it to the parent.
        View view = inflater.inflate(R.layout.restaurant_details_info_area, container, false);
        setVendorInfo(mVendor, view);
        return view;
    }

    /**
     * Sets the vendor basic info.
     * 
     * @param vendor
     *            the vendor
     * @param view
     *            the view containing the vendor info
     */
    private void setVendorInfo(Vendor vendor, View view) {

        // setVendor can run before onCreateView, when getView() is null. In that case nothing is
        // drawn and onCreateView fills the view later from mVendor.
        if (vendor != null && view != null) {

            // vendor name.
            TextView vendorName = (TextView) view.findViewById(R.id.vendor_name);
            if (vendor.getTitle() != null) {
                vendorName.setText(vendor.getTitle());
            }

            // vendor cuisines.
            TextView vendorCuisineType = (TextView) view.findViewById(R.id.vendor_cuisine);
            if (vendor.getCuisinesString() != null) {
                vendorCuisineType.setText(vendor.getCuisinesString());
            }

            boolean allowRating = ServiceManager.ConfigurationService().getConfiguration().isAllowReviews();

            // When reviews are allowed, the rating bar gets the average, and the text shows the
            // count in parentheses, so 12 ratings gives "(12 " plus the STRING_RATINGS text plus
            // ")". Otherwise both are made INVISIBLE, which keeps their space.
            if (allowRating) {
                // vendor rating.
                RatingBar vendorRatingView = (RatingBar) view.findViewById(R.id.vendor_rating);
                vendorRatingView.setRating(vendor.getAverageRating());

                // vendor rating text.
                TextView vendorRatingTextView = (TextView) view.findViewById(R.id.vendor_rating_text);

                vendorRatingTextView.setText("(" + vendor.getNumberOfRatings() + " "
                        + getResources().getString(R.string.STRING_RATINGS) + ")");
            } else {
                // hide it
                RatingBar vendorRatingView = (RatingBar) view.findViewById(R.id.vendor_rating);
                vendorRatingView.setVisibility(View.INVISIBLE);

                TextView vendorRatingTextView = (TextView) view.findViewById(R.id.vendor_rating_text);
                vendorRatingTextView.setVisibility(View.INVISIBLE);
            }

            // The combined address is built here only for the log lines below and is not shown in
            // this header.
            String vendorAddress = vendor.getAddressLn1();
            if (!vendor.getAddressLn2().equals("")) {
                vendorAddress += ", " + vendor.getAddressLn2();
            }
            Log.d(TAG, "the vendor address is: " + vendorAddress);
            Log.d(TAG, "the vendor has discount " + vendor.isHasDiscount());

            // discount badge
            View discountBadge = view.findViewById(R.id.discount_badge);

            discountBadge.setVisibility((vendor.isHasDiscount()) ? View.VISIBLE : View.GONE);

            // vendor logo.
            ImageView vendorLogo = (ImageView) view.findViewById(R.id.vendor_logo);

            ImageView vendorHalal = (ImageView) view.findViewById(R.id.vendor_halal);
            vendorHalal.setVisibility(vendor.hasHalal() ? View.VISIBLE : View.GONE);

            String vendorImageName = vendor.getLogoPath();
            // A path that UIUtils cannot turn into a URL gets the default drawable instead of a
            // remote image. The logo is made visible in both cases.
            if (vendorLogo != null) {
                String vendorImageUrl = UIUtils.getVendorImagePath(vendorImageName);
                if (vendorImageUrl != null) {
                    ImageLoaderManager.getImageLoader().displayImage(vendorImageUrl, vendorLogo);
                } else {
                    vendorLogo.setImageResource(R.drawable.img_default);
                }

                vendorLogo.setVisibility(View.VISIBLE);
            }

            View infoButton = view.findViewById(R.id.info_button);
            if (isInfoVisible) {
                infoButton.setVisibility(View.VISIBLE);
            } else {
                infoButton.setVisibility(View.INVISIBLE);
            }
            // The listener is this fragment, and onClick reacts only to the info button's id.
            infoButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info_button) {
            // show the restaurant details
            mListener.showFragment(RestaurantDetailsFragment.class.getName(), RestaurantDetailsFragment.TAG, true);
        }
    }

    @Override
    protected String getScreenName() {
        // This header reports no screen name.
        return null;
    }

    /**
     * The flag is stored before the view check, so a call made while there is no view is applied
     * by the next setVendorInfo. INVISIBLE keeps the button's space.
     */
    public void setInfoButtonVisibility(boolean visible) {
        int visibility = View.VISIBLE;
        if (!visible) {
            visibility = View.INVISIBLE;
        }
        View view = getView();
        isInfoVisible = visible;
        if (view != null) {
            View infoButton = getView().findViewById(R.id.info_button);
            infoButton.setVisibility(visibility);
        }
    }

    /**
     * @return the mVendor
     */
    public Vendor getVendor() {
        return mVendor;
    }

    /**
     * @param vendor
     *            the vendor to set
     */
    public void setVendor(Vendor vendor) {
        this.mVendor = vendor;
        // Before the view exists, getView() returns null and the vendor is only stored for
        // onCreateView to use.
        setVendorInfo(mVendor, getView());
    }

}
