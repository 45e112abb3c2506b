/*
 * Fills the restaurant header bar from the vendor that the host activity's RestaurantCallbacks
 * returns: logo, name, cuisines, rating, review count, minimum order and delivery fee. The
 * callbacks are set in onAttach and cleared in onDetach. onCreateView relies on them, so the
 * fragment must be attached to an activity that implements RestaurantCallbacks. Tapping the rating
 * area opens ReviewsDialog when the vendor has at least one review.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

/**
 * Vendor information bar in the restaurant screen.
 *
 */
public class RestaurantHeaderFragment extends ContainerFragment implements View.OnClickListener {
    /**
     * Always taken from the activity, unlike RestaurantBaseFragment, which prefers a parent
     * fragment.
     */
    protected RestaurantBaseFragment.RestaurantCallbacks callbacks;
    private TextView titleView;
    private TextView cuisinesView;
    private RatingBar ratingBar;
    private FoodPandaTextView deliveryFeeView;
    private FoodPandaTextView reviewsTextView;
    private FoodPandaTextView minOrderView;
    private Vendor vendor;
    private View deliveryLayout;
    private View bottomSeparator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.restaurant_header_fragment, container, false);
        titleView = (TextView) view.findViewById(R.id.vendorTitle);
        reviewsTextView = (FoodPandaTextView) view.findViewById(R.id.reviewsText);
        ratingBar =  (RatingBar)view.findViewById(R.id.vendorRating);
        view.findViewById(R.id.ratingLayout).setOnClickListener(this);
        cuisinesView = (TextView) view.findViewById(R.id.cuisinesTypes);
        minOrderView = (FoodPandaTextView) view.findViewById(R.id.minOrderValue);
        deliveryFeeView = (FoodPandaTextView) view.findViewById(R.id.deliveryFee);
        bottomSeparator = view.findViewById(R.id.bottom_separator);

        deliveryLayout = view.findViewById(R.id.deliveryLayout);

        // Read once for each view creation; a later vendor change shows only after the view is
        // rebuilt.
        vendor = callbacks.getVendor();

        // The country and its code are both null-checked before the code is compared
        // case-insensitively.
        Country country = SessionStorage.getCountryDataOrDefault().getCountry();
        // Hide the delivery bar for India
        if (country != null && country.getCode() != null && "IN".equalsIgnoreCase(country.getCode())) {
            bottomSeparator.setVisibility(View.GONE);
            deliveryLayout.setVisibility(View.GONE);
        }

        // With no vendor the views keep the defaults from their layout.
        if (vendor != null) {
            String logoUrl = vendor.getLogoUrl();
            FPImageView logo = (FPImageView) view.findViewById(R.id.vendorLogoImageView);
            logo.loadImageWithPlaceholder(logoUrl, in.juspay.godel.R.drawable.placeholder,
                    FPImageView.getDefaultImageLoader());
            cuisinesView.setText(vendor.getCuisinesText());
            titleView.setText(vendor.name);
            ratingBar.setRating((float) vendor.rating);
            // The count is wrapped in parentheses, so 12 reviews show as "(12)".
            reviewsTextView.setText("("+String.valueOf(vendor.reviewCount)+")");
            minOrderView.setText(vendor.getMinimumOrderText());
            deliveryFeeView.setText(vendor.getDeliveryFeeText());
        }
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        callbacks = (RestaurantBaseFragment.RestaurantCallbacks)getActivity();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    protected String getScreenKey() {
        // No screen key is reported for this embedded header.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the rating area of a vendor with reviews open the dialog. It receives no
        // preloaded reviews, a count of 1 and the vendor id.
        if(v.getId() == R.id.ratingLayout && vendor !=null && vendor.reviewCount > 0){
            FragmentManager fm = getChildFragmentManager();
            showDialogFragment(ReviewsDialog.newInstance(null, 1, vendor.id), "ReviewsDialogFragment", fm);
        }
    }
}
