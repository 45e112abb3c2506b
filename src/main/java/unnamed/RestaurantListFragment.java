/*
 * Serves as the base for restaurant list screens. It keeps a FilterableListAdapter that is handed
 * to the host activity's ListCallbacks on every start. It builds the ListView with an empty header
 * frame and an optional section describing express delivery and the vendor's first deal. The frame
 * gets the id that getHeaderViewId returns, so the header fragment that RestaurantBaseFragment
 * adds lands inside the list. Each section starts collapsed after its first measure and toggles
 * through an ExpandCollapseHelper when tapped.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collection;

public abstract class RestaurantListFragment<T> extends RestaurantBaseFragment {
	/**
	 * The host activity, which must implement ListCallbacks; it is null between onDetach and the
	 * next onAttach.
	 */
	protected ListCallbacks listCallbacks;
	private View expressExpandedView;
	private View dealsExpandedView;
	private FilterableListAdapter<T> adapter;
	private ExpandCollapseHelper expressAnimator = new ExpandCollapseHelper();
	private ExpandCollapseHelper dealsAnimator = new ExpandCollapseHelper();
	private ImageView expressArrow, dealsArrow;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		listCallbacks = (ListCallbacks) getActivity();
		// A new empty adapter is created on each attach, so items must be set again through
		// setItems after re-attaching.
		adapter = new FilterableListAdapter<T>(new ArrayList<>());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listCallbacks = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after the base onStart has handled the header. It then publishes the adapter again
		// and turns loading on, which RestaurantDetailsFragment turns off on attach.
		listCallbacks.onDataReady(adapter, getScreenKey());
		listCallbacks.setLoading(true);
	}

	protected void setItems(Collection<T> items) {
		adapter.clear();
		adapter.addItems(items);
		// The options menu is invalidated only while the fragment is visible.
		if (isVisible()) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@SuppressLint("InflateParams")
	protected void setupListView(ListView listView, LayoutInflater inflater, ListAdapter adapter) {
		if (adapter instanceof BaseListAdapter<?>) {
			applyVendorData((BaseListAdapter<?>) adapter);
		}
		// This empty frame is the container that RestaurantBaseFragment fills with the header
		// fragment, matched by id 111111.
		if (getHeaderViewId() > 0) {
			FrameLayout headerView = new FrameLayout(inflater.getContext());
			headerView.setId(111111);
			// Headers are added as not selectable, so taps on them do not reach onItemClick.
			listView.addHeaderView(headerView, null, false);
		}
		Vendor vendor = ShoppingCart.getInstance() != null ? ShoppingCart.getInstance().getVendor() : null;
		// Inflated with no parent because it may be added as a list header; this is why the
		// InflateParams lint warning is suppressed.
		View headerSection = inflater.inflate(R.layout.restaurant_deals_view, null);
		boolean showHeader = false;
		if (vendor != null) {
			if (vendor.getDeliveryInfo() != null && vendor.getDeliveryInfo().expressDelivery) {
				View expressLayout = headerSection.findViewById(R.id.expressLayout);
				expressLayout.setVisibility(View.VISIBLE);
				expressLayout.setOnClickListener(sectionClickListener);
				FoodPandaTextView expressTitle = (FoodPandaTextView) expressLayout.findViewById(R.id.expressTitleTextView);
				expressTitle.setFormattedText(R.string.NEXTGEN_EXP_X_MINUTES_DELIVERY, vendor.expressDeliveryTime);

				FoodPandaTextView expressSubtitle = (FoodPandaTextView) expressLayout.findViewById(R.id.expressTextView);
				// The subtitle shows the time and the formatted guarantee value only when the
				// country configuration enables the guarantee.
				if (SessionStorage.getCountryDataOrDefault().getConfiguration().isExpressGuaranteeEnabled()) {
					expressSubtitle.setFormattedText(R.string.NEXTGEN_EXP_RULES_DESC, vendor.expressDeliveryTime, AppUtils.formatPrice(vendor.expressGuaranteeValue));
				} else {
					expressSubtitle.setCustomText(R.string.NEXTGEN_EXP_RULES_NO_GUARANTEE);
				}

				expressArrow = (ImageView) expressLayout.findViewById(R.id.expressArrow);
				expressExpandedView = expressLayout.findViewById(R.id.expressExpandedView);

				// Measure the expanded view once, then start collapsed
				expressExpandedView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Removing the listener first makes this run once. Returning false cancels
						// this draw, so the section does not flash open before collapsing.
						expressExpandedView.getViewTreeObserver().removeOnPreDrawListener(this);
						// The height is read here because the view has only been laid out by the
						// time of its first pre-draw.
						expressAnimator.configure(0, expressExpandedView.getHeight(), expressExpandedView.getLayoutParams().height, true);
						expressAnimator.setCollapsed(expressExpandedView, expressArrow, false);
						return false;
					}
				});
				showHeader = true;
			}
			if (vendor.deals != null && vendor.deals.size() > 0) {
				// Only the first deal is shown; with three deals, only deals.get(0) appears.
				Deal deal = ShoppingCart.getInstance().getVendor().deals.get(0);
				View dealsLayout = headerSection.findViewById(R.id.dealsLayout);
				dealsLayout.setVisibility(View.VISIBLE);
				dealsLayout.setOnClickListener(sectionClickListener);
				FoodPandaTextView dealsTitle = (FoodPandaTextView) dealsLayout.findViewById(R.id.dealTitleTextView);
				if (TextUtils.isEmpty(deal.getTitle())) {
					dealsTitle.setVisibility(View.GONE);
				} else {
					dealsTitle.setText(deal.getTitle());
				}
				FoodPandaTextView dealsSubTitle = (FoodPandaTextView) dealsLayout.findViewById(R.id.dealTextView);
				FoodPandaTextView dealsEnd = (FoodPandaTextView) dealsLayout.findViewById(R.id.dealsEndDate);
				if (TextUtils.isEmpty(deal.getDescription())) {
					dealsSubTitle.setVisibility(View.GONE);
				} else {
					dealsSubTitle.setText(deal.getDescription());
				}
				if (TextUtils.isEmpty(deal.getEndDate())) {
					dealsEnd.setVisibility(View.GONE);
				} else {
					dealsEnd.setFormattedText(R.string.NEXTGEN_DISCOUNT_EXPIRES, deal.getEndDate());
				}
				dealsArrow = (ImageView) headerSection.findViewById(R.id.arrow);
				dealsExpandedView = headerSection.findViewById(R.id.dealExpandedView);
				dealsExpandedView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						dealsExpandedView.getViewTreeObserver().removeOnPreDrawListener(this);
						dealsAnimator.configure(0, dealsExpandedView.getHeight(), dealsExpandedView.getLayoutParams().height, true);
						dealsAnimator.setCollapsed(dealsExpandedView, dealsArrow, false);
						return false;
					}
				});
				showHeader = true;
			}
		}
		// The section is added only when express delivery or a deal was shown; otherwise the list
		// has just the header frame.
		if (showHeader) {
			listView.addHeaderView(headerSection, null, false);
		}
		// Set after addHeaderView, the order that older ListView versions require.
		listView.setAdapter(adapter);
	}

	private View.OnClickListener sectionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.dealsLayout) {
				// The expanded state is read from visibility: a shown view collapses, and a hidden
				// one expands.
				if (dealsExpandedView.isShown()) {
					dealsAnimator.collapse(dealsExpandedView, dealsArrow);
				} else {
					dealsAnimator.expand(dealsExpandedView, dealsArrow);
				}
			} else if (view.getId() == R.id.expressLayout) {
				if (expressExpandedView.isShown()) {
					expressAnimator.collapse(expressExpandedView, expressArrow);
				} else {
					expressAnimator.expand(expressExpandedView, expressArrow);
					// Only the expanding of the express section is tracked.
					AnalyticsTracker2.trackExpressInfo();
				}
			}
		}
	};

    /**
     * Gives the adapter the vendor's minimum order as a formatted price when delivery info exists.
     */
    protected void applyVendorData(BaseListAdapter<?> adapter) {
		Vendor vendor = ShoppingCart.getInstance() != null ? ShoppingCart.getInstance().getVendor() : null;
		if (vendor != null && vendor.getDeliveryInfo() != null) {
			adapter.setMinimumOrderText(AppUtils.formatPrice(vendor.getDeliveryInfo().minimumOrderAmount));
		}
	}

    /**
     * Does the same minimum-order setup as applyVendorData, then attaches the adapter directly,
     * without the headers that setupListView adds.
     */
    protected void setupAdapter(BaseListAdapter<?> adapter, ListView listView) {
			Vendor vendor = ShoppingCart.getInstance() != null ? ShoppingCart.getInstance().getVendor() : null;
			if (vendor != null && vendor.getDeliveryInfo() != null) {
				adapter.setMinimumOrderText(AppUtils.formatPrice(vendor.getDeliveryInfo().minimumOrderAmount));
			}
			listView.setAdapter(adapter);
	}
	
	@Override
	protected int getHeaderViewId() {
		// Matches the id given to the header frame in setupListView.
		return 111111;
	}

	public abstract void onItemSelected(Object item);
	
    public interface ListCallbacks extends RestaurantCallbacks {
        /**
         * Receives the filterable adapter and the screen key from onStart.
         */
        void onDataReady(FilterableListAdapter<?> adapter, String title);
    }
}
