/*
 * Lists the deals for the current area, optionally narrowed to the single vendor passed as the "v"
 * argument. Each onStart sends a DealsRequest when an area is known. DealsCallback refills the
 * list, then switches between the list and an empty view whose texts and button depend on whether
 * there is no area or no deals. Tapping a deal either applies its filter to the restaurant list,
 * or opens the restaurant screen for its vendor with an extra naming the menu, category, product
 * or variation. An area change empties the list before the next request fills it again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.utils.VendorFilterHandler;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class DealsFragment extends AreaAwareFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Handed to the adapter through setDeals, and the list positions in onItemClick index into it.
	 * With no vendor it is replaced by the response list itself.
	 */
	private ArrayList<Deal> deals = new ArrayList<>();
	private DealAdapter adapter;
	private ListView listView;
	private Vendor vendor;
	private View emptyView;
	private FoodPandaTextView titleView;
	private FoodPandaTextView descriptionView;
	private FoodPandaTextView findNearbyButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			vendor = getArguments().getParcelable("v");
		}
		// Created in onCreate rather than onCreateView, so a rebuilt view reuses the same adapter
		// and the deals it holds.
		adapter = new DealAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_deals, container, false);
		listView = (ListView) view.findViewById(R.id.listViewDeals);
		emptyView = view.findViewById(R.id.emptyListView);
		titleView = (FoodPandaTextView) view.findViewById(R.id.titleTextView);
		descriptionView = (FoodPandaTextView) view.findViewById(R.id.descriptionTextView);
		findNearbyButton = (FoodPandaTextView) view.findViewById(R.id.findNearbyButton);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// With no area, only the location prompt is shown. The list keeps its adapter, so deals
		// fetched once an area is set on a later start can show in it.
		if (area == null)
		{
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			titleView.setCustomText(R.string.NEXTGEN_ERROR_DEALS_AREA_NOT_PROVIDED);
			descriptionView.setCustomText(R.string.NEXTGEN_CHOOSE_LOCATION_DEALS);
			findNearbyButton.setCustomText(R.string.NEXTGEN_SETUP_LOCATION);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		findNearbyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With no area the button opens the location picker, matching the prompt set in
				// onCreateView.
				if (area == null)
				{
					listener.showLocationPicker();
				}
				else if (deals == null)
				{
					listener.showRestaurants();
				}
			}
		});
        VendorReviewDialog.show("deals", this);
	}

	@Override
	public void onStart()
	{
		// super.onStart runs first, so a changed session area has already replaced area and
		// cleared the old deals before this request uses it. Example: the session area moves from
		// A to B while the screen is stopped; onAreaChanged empties the list, then deals for B are
		// requested.
		super.onStart();
		if (area != null)
		{
			new DealsRequest(area, this, new DealsCallback()).send();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Deal deal = deals.get(position);
		ProductTracker.trackDealView(deal);
		Intent intent = ActivityIntents.restaurantIntent(getActivity());
		Bundle bundle = new Bundle();
		// A deal without a vendor filters the restaurant list instead of opening a menu
		if (deal.getVendorId() == 0)
		{
			VendorFilterHandler.getInstance().setDealFilter(deal.getFilter());
			listener.showRestaurants();
		}
		else
		{
			bundle.putParcelable("v", new Vendor(deal.getVendorId()));
			// The extra's key depends on the target type, compared case-insensitively. A null or
			// unknown type opens the vendor with only the vendor and area extras.
			if (deal.getTargetType() != null)
			{
				if ("menu".equalsIgnoreCase(deal.getTargetType()))
				{
					bundle.putInt("m", deal.getTargetId());
				}
				else if ("menucategory".equalsIgnoreCase(deal.getTargetType()))
				{
					bundle.putInt("k", deal.getTargetId());
				}
				else if ("product".equalsIgnoreCase(deal.getTargetType()))
				{
					bundle.putInt("p", deal.getTargetId());
				}
				else if ("productvariation".equalsIgnoreCase(deal.getTargetType()))
				{
					bundle.putInt("pv", deal.getTargetId());
				}
			}
			bundle.putParcelable("a", area);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public String getTitle(Context context)
	{
		return LocalizedStrings.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_DEALS);
	}

	@Override
	protected String getScreenKey()
	{
		return "Deals Screen";
	}

	@Override
	protected void onAreaChanged()
	{
		// Only empties the list; the fetch for the new area is started in onStart right after.
		deals.clear();
		adapter.notifyDataSetChanged();

	}

	class DealsCallback implements ResponseListener<ArrayList<Deal>>
	{
		@Override
		public void onSuccess(ArrayList<Deal> deals)
		{
			if (deals != null)
			{
				// Clearing and redrawing before refilling means that a vendor with no matching
				// deals ends with an empty list, not the previous results.
				DealsFragment.this.deals.clear();
				adapter.notifyDataSetChanged();

				if (vendor != null)
				{
					for (Deal deal : deals)
					{
						// Keeps only the deals of the vendor from the arguments, compared by
						// numeric id.
						if (deal.getVendorId() == vendor.id)
						{
							DealsFragment.this.deals.add(deal);
						}
					}
				}
				else
				{
					DealsFragment.this.deals = deals;
				}
				adapter.setDeals(DealsFragment.this.deals);
				adapter.notifyDataSetChanged();
				if (DealsFragment.this.deals != null && DealsFragment.this.deals.size() > 0)
				{
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				else
				{
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					titleView.setCustomText(R.string.NEXTGEN_NO_DEALS_IN_YOUR_AREA);
					descriptionView.setCustomText(R.string.NEXTGEN_KEEP_LOOKING);
					findNearbyButton.setCustomText(R.string.NEXTGEN_FIND_RESTAURANTS_NEARBY);
					// Replaces the listener set in onViewCreated, so from here on the button opens
					// restaurants whatever the area.
					findNearbyButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							listener.showRestaurants();
						}
					});
				}
                // Counts the deals in the response, not the vendor-filtered list, because the
                // parameter shadows the field.
                AnalyticsEvents.trackDealsScreenOpened(deals.size());
			}
		}

		@Override
		public void onError(ApiError error)
		{
		}
	}
}
