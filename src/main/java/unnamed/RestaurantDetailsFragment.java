/*
 * Shows the information page of the cart's vendor: description, rating, payment types, opening
 * hours, the address with an optional map, and the latest reviews. onCreate takes the vendor from
 * ShoppingCart, and onCreateView binds the static sections and starts a ReviewsRequest. Its
 * ReviewsCallback later fills the review list, and onActivityCreated binds the address and map
 * once the view exists. If the vendor is not open, a closed-restaurant dialog activity is launched
 * on top; if no vendor can be found, the activity is finished. The read-more link opens
 * ReviewsDialog with whatever reviews and total count have arrived.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.activities.FPClosedDialogActivity;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.Review;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.models.vendors.VendorOpening;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class RestaurantDetailsFragment extends RestaurantBaseFragment implements
        View.OnClickListener
{
	private FoodPandaTextView readMoreText;
	private LinearLayout reviewLayout;
	private View openingHoursLayout;

	private Vendor vendor;

	/**
	 * The total count from the reviews response, which is passed on to ReviewsDialog; it stays 0
	 * until a response with items arrives.
	 */
	private int reviewCount = 0;
	/**
	 * The reviews of the last non-empty response; null until one arrives.
	 */
	private ArrayList<Review> reviews;

	@Override
	public void onAttach(Context activity)
	{
		// After the base attach, the activity is told to leave its loading state, which
		// RestaurantListFragment.onStart turns on.
		super.onAttach(activity);
		((RestaurantCallbacks) getActivity()).setLoading(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (ShoppingCart.getInstance() != null)
		{
			vendor = ShoppingCart.getInstance().getVendor();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Tried again here in case the cart had no vendor during onCreate.
		if (vendor == null && ShoppingCart.getInstance() != null)
		{
			vendor = ShoppingCart.getInstance().getVendor();
		}

		if (vendor != null)
		{
			// getView() only returns the view after onCreateView, which is why the address and map
			// are bound here.
			bindLocation(getView(), vendor, savedInstanceState);
		}
		else
		{
			getActivity().finish();
		}

		// Show the closed dialog when the restaurant is not open
		if (vendor != null && vendor.getDeliveryInfo() != null
				&& !vendor.getDeliveryInfo().isOpen())
		{
			// Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
			// SINGLE_TOP and REORDER_TO_FRONT bring back an existing closed dialog instead of
			// stacking another.
			Intent intent = new Intent(FoodpandaApplication.getInstance(),
					FPClosedDialogActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("FP_restaurant_name", vendor.name);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			FoodpandaApplication.getInstance().startActivity(intent);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_restaurant_details,
				container, false);
		readMoreText = (FoodPandaTextView) rootView
				.findViewById(R.id.textViewReviewReadMore);
		openingHoursLayout = rootView.findViewById(R.id.openingHoursLayout);

		reviewLayout = (LinearLayout) rootView.findViewById(R.id.reviewLayout);
		readMoreText.setOnClickListener(this);

		if (vendor != null)
		{
			bindVendorDetails(rootView);
			addPaymentTypes(rootView, inflater);
			addOpeningHours(rootView, inflater);
			// Results arrive later in ReviewsCallback, which builds the rows in reviewLayout.
			prepareTask(new ReviewsRequest(vendor.id, 5, 0 , this,
					new ReviewsCallback()));
		}
		return rootView;
	}

	private void bindVendorDetails(View rootView)
	{
		FoodPandaTextView description = (FoodPandaTextView) rootView.findViewById(R.id.descriptionVendor);
		
		// The description is HTML; an empty or null one hides the view.
		if(TextUtils.isEmpty(vendor.description))
		{
			description.setVisibility(View.GONE);
		}else
		{
			description.setVisibility(View.VISIBLE);
			description.setText(Html.fromHtml(vendor.description));
		}
		
		FoodPandaTextView rating = (FoodPandaTextView) rootView
				.findViewById(R.id.totalRatingCount);
		rating.setFormattedText(R.string.NEXTGEN_RATING_PARAM,
				String.valueOf(vendor.reviewCount));

		RatingBar vendorRatingStar = (RatingBar) rootView
				.findViewById(R.id.vendorRatingStar);
		vendorRatingStar.setRating((float) vendor.rating);

		FoodPandaTextView ratingAvg = (FoodPandaTextView) rootView
				.findViewById(R.id.ratingAvg);
		// Concatenation gives the plain text of the double, so a rating of 4.5 shows as "4.5".
		ratingAvg.setText(vendor.rating + "");
	}

	private void addPaymentTypes(View root, LayoutInflater inflater)
	{
		ViewGroup container = (ViewGroup) root
				.findViewById(R.id.containerPaymentTypes);
		if (vendor.paymentTypes != null)
		{
			for (PaymentType paymentType : vendor.paymentTypes)
			{
				// A type whose code is no_payment, in any letter case, gets no row. Every other
				// type adds one row with its image and title, in list order; a null list adds
				// nothing.
				if (!"no_payment".equalsIgnoreCase(paymentType.code))
				{
					ViewGroup layout = (ViewGroup) inflater.inflate(
							R.layout.adapter_payment_type, container, false);

					FoodPandaTextView paymentTitle = (FoodPandaTextView) layout
							.findViewById(R.id.textViewPaymentType);
					FPImageView image = (FPImageView) layout
							.findViewById(R.id.imageViewPaymentType);

					image.loadImage(paymentType.imageUrl, FPImageView.getDefaultImageLoader());
					paymentTitle.setText(paymentType.title);

					container.addView(layout);
				}
			}
		}
	}

	private void addOpeningHours(View root, LayoutInflater inflater)
	{

		// A null openings list hides the whole section, while an empty list leaves the section
		// visible with no rows.
		if (vendor == null || vendor.getDeliveryInfo() == null
				|| vendor.getDeliveryInfo().openings == null)
		{
			openingHoursLayout.setVisibility(View.GONE);
		}
		else
		{
			ArrayList<VendorOpening> hours = vendor.getDeliveryInfo().openings;
			openingHoursLayout.setVisibility(View.VISIBLE);
			ViewGroup container = (ViewGroup) root
					.findViewById(R.id.containerOpeningHours);
			for (VendorOpening opening : hours)
			{
				ViewGroup layout = (ViewGroup) inflater.inflate(
						R.layout.opening_hours_cell, container, false);
				FoodPandaTextView day = (FoodPandaTextView) layout
						.findViewById(R.id.dayTextView);
				FoodPandaTextView time = (FoodPandaTextView) layout
						.findViewById(R.id.timeTextView);
				day.setText(opening.day);
				time.setText(opening.getHoursText());
				container.addView(layout);
			}
		}
	}

	class ReviewsCallback implements
			ResponseListener<PagedResponse<Review>>
	{

		private ReviewsCallback()
		{
		}

		@Override
		public void onSuccess(PagedResponse<Review> response)
		{
			// The response can arrive after the fragment has been removed, when its views must not
			// be touched.
			if (isAdded() && !isDetached()){
				// Null or empty responses keep the earlier reviews, the count and the rows.
				if (response != null && response.getItems() != null
						&& response.getItems().size() > 0){
					reviews = response.getItems();
					reviewCount = response.getTotalCount();
					showReviews();
				}
			}
		}

		@Override
		public void onError(ApiError error)
		{

		}
	}

	private void showReviews()
	{

		// Earlier rows are cleared so a repeated response does not stack duplicates.
		reviewLayout.removeAllViews();
		for (Review review : reviews)
		{

			LinearLayout root = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.review_layout, reviewLayout, false);

			FoodPandaTextView rName = (FoodPandaTextView) root
					.findViewById(R.id.textViewName);
			FoodPandaTextView rDate = (FoodPandaTextView) root
					.findViewById(R.id.textViewDate);
			RatingBar rRating = (RatingBar) root.findViewById(R.id.ratingBar);
			FoodPandaTextView rComments = (FoodPandaTextView) root
					.findViewById(R.id.textViewComment);

			FoodPandaTextView rTitle = (FoodPandaTextView) root
					.findViewById(R.id.textViewCommentTitle);
			

			if (review != null)
			{
				rName.setText(review.name);
				// Dates use the shared DateFormats.dateFormat pattern.
				rDate.setText(DateFormats.dateFormat.format(review.date));
				rRating.setRating(review.rating);

				// The comment and title views collapse when their text is empty, so a review with
				// neither shows only the name, date and rating.
				if (!TextUtils.isEmpty(review.comment))
				{
					rComments.setText(review.comment);
					rComments.setVisibility(View.VISIBLE);
				}
				else
				{
					rComments.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(review.commentTitle))
				{
					rTitle.setText(review.commentTitle);
					rTitle.setVisibility(View.VISIBLE);
				}
				else
				{
					rTitle.setVisibility(View.GONE);
				}

			}

			root.setId(AppUtils.hashColor(null));
			root.setTag(review.toString());
			reviewLayout.addView(root);
		}
		reviewLayout.setVisibility(View.VISIBLE);
	}

	private String getAddress()
	{
		String address = "";
		if (vendor.city != null)
		{
			address = vendor.city.getName();
		}

		if (!TextUtils.isEmpty(vendor.addressLine1))
		{
			address += ", " + vendor.addressLine1;
		}

		if (!TextUtils.isEmpty(vendor.addressLine2))
		{
			address += ", " + Html.fromHtml(vendor.addressLine2);
		}

		return address;
	}

	@Override
	public String getTitle(Context context)
	{
		return LocalizedStrings.getInstance().getTextById(context, null,
				titleCallback, R.string.NEXTGEN_INFO);
	}

	@Override
	protected String getScreenKey()
	{
		return "Restaurant Information Screen";
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.textViewReviewReadMore:
				showReviewsDialog();
				break;
		}
	}

	private void showReviewsDialog()
	{
		FragmentManager fm = getChildFragmentManager();
		// The child fragment manager ties the dialog to this fragment; reviews is still null if no
		// response with items has arrived.
		showDialogFragment(ReviewsDialog.newInstance(reviews, reviewCount, vendor.id), "ReviewsDialogFragment", fm);
	}

	private void bindLocation(View rootView, Vendor vendor,
			final Bundle savedInstanceState)
	{
		if (vendor != null)
		{
			FoodPandaTextView location = (FoodPandaTextView) rootView
					.findViewById(R.id.textViewLocation);
			location.setText(getAddress());
			// The map is shown only when both coordinates are present.
			if(vendor.latitude != null && vendor.longitude != null)
			{
				showMap(rootView, vendor, savedInstanceState);   
			}
		}
	}

	private void showMap(View root, Vendor vendor, Bundle savedInstanceState)
	{
		if(vendor != null)
		{
			// The map fragment is restored by the fragment manager after a configuration change
			if(savedInstanceState == null)
			{
				replaceFragment(R.id.containerMapFragment, VendorMapFragment.newInstance(vendor), false);
			}
			root.findViewById(R.id.containerMapFragment).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getHeaderViewId()
	{
		// RestaurantBaseFragment places RestaurantHeaderFragment into this view on first creation.
		return R.id.vendorHeader;
	}

	@Override
	protected boolean isCartRequired()
	{
		// False makes the base onStart always call hideHeader on this screen.
		return false;
	}
}
