/*
 * Shows the visited vendor's menu categories in a list and opens the product list for a tapped
 * category, or the deals screen for the category whose id is MenuCategory.INVALID_CATEGORY_ID. If
 * today's schedule is loaded and reports closed, a dialog is shown instead. onAttach runs before
 * onCreateView, so it builds the adapter from the listener's categories while a visiting vendor
 * exists and then handles any pending navigation request. onCreateView binds that adapter to the
 * list, and onActivityCreated refreshes the categories on restore. The "menu" argument only
 * supplies the title set in onResume.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.adapters.MenuCategoryAdapter;
import com.global.hellofood.android.custom.fragments.RestaurantFragment;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;

import pt.rocket.framework.objects.Menu;
import pt.rocket.framework.objects.MenuCategory;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceGetTodaySchedule;
import pt.rocket.services.ServiceManager;

/**
 * this fragments contains the list of categories
 *
 */

public class RestaurantCategoriesFragment extends RestaurantFragment {

	public static final String TAG = "RestaurantCategoriesFragment";

	/**
	 * adapter for menu category
	 */
	private MenuCategoryAdapter mAdapter;
	
	/**
	 * Read from the "menu" argument in onCreate; stays null without arguments, and then onResume
	 * leaves the title alone.
	 */
	private Menu mMenu;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// With no visiting vendor, no adapter is built here and the pending navigation is left
		// unprocessed; onCreateView then falls back to an empty list.
		Vendor vendor = ShoppingCartManager.getSingleton()
				.getVisitingVendor();
		if (vendor != null) {
			mAdapter = new MenuCategoryAdapter(activity,
					mListener.getMenuCategories(), vendor.isHasDiscount());
			// Runs at attach time, before any view exists, so a request to open a category or the
			// deals leads straight to mListener.showFragment.
			processNavigation();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only a restored instance re-reads the categories. It updates the existing adapter in
		// place, so the list bound in onCreateView sees the change after notifyDataSetChanged.
		if (savedInstanceState != null) {
			Vendor vendor = ShoppingCartManager.getSingleton()
					.getVisitingVendor();
			if (mAdapter != null && mListener != null && vendor != null) {
				mAdapter.updateCategories(mListener.getMenuCategories(),
						vendor.isHasDiscount());
				mAdapter.notifyDataSetChanged();
			} else {
				if (mListener != null && vendor != null) {
					mAdapter = new MenuCategoryAdapter(getActivity(),
							mListener.getMenuCategories(),
							vendor.isHasDiscount());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mMenu = (Menu) getArguments().getParcelable("menu");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.restaurant_menus_list_fragment,
				null);

		ListView list = (ListView) view.findViewById(R.id.menuList);
		// Fallback for when onAttach found no vendor: an empty, non-discount adapter, so the list
		// always has an adapter and clicks resolve against it.
		if (mAdapter == null)
			mAdapter = new MenuCategoryAdapter(getActivity(),
					new ArrayList<MenuCategory>(), false);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				menuClick(position);
			}

		});
		return view;
	}

	/**
	 * process the pending navigation context
	 */
	private void processNavigation() {
		// navigationContext is inherited; the request is consumed whether or not it matched, so it
		// is acted on at most once.
		if (navigationContext != null) {

			// navigation into a specific category
			if (navigationContext.getAction() == 4) {
				// Linear search for the requested category id; the first match is opened, and no
				// match does nothing.
				int categoryId = navigationContext.getCategoryId();
				ArrayList<MenuCategory> categories = mListener
						.getMenuCategories();
				if (categories != null) {
					for (MenuCategory menuCategory : categories) {
						if (menuCategory.getId() == categoryId) {
							menuClick(menuCategory);
							break;
						}
					}
				}
			}
			// navigation to the deals
			if (navigationContext.getAction() == 6) {
				Vendor vendor = ShoppingCartManager.getSingleton()
						.getVisitingVendor();
				// Deals open only when the vendor has a discount; otherwise the request is simply
				// dropped.
				if (vendor.isHasDiscount()) {
					String name = RestaurantDealsFragment.class.getName();
					String tag = RestaurantDealsFragment.TAG;
					mListener.showFragment(name, tag);
				}
			}

		}

		// Cleared both locally and through removeNavigationContext, so neither copy can replay the
		// request.
		navigationContext = null;
		removeNavigationContext();

	}

	@Override
	public void onResume() {
		super.onResume();

		if (mMenu != null) {
			mListener.setMenuTitle(mMenu.getTitle());
		}
	}

	/**
	 * process menu category selected
	 * 
	 * @param category
	 *            selected menu category
	 */
	private void menuClick(MenuCategory category) {
		if (category != null) {
			ServiceGetTodaySchedule today = ServiceManager.GetTodaySchedule();
			// The status defaults to open, so only a loaded schedule can block the click. Without
			// one, getTodaySchedule is called and this click still proceeds.
			boolean foodpandaStatus = true;
			if (today != null && today.hasSchedule()) {
				foodpandaStatus = today.isFoodPandaOpen();
			} else if (today != null) {
				today.getTodaySchedule();
			}
			if (foodpandaStatus) {
				mListener.setCategory(category);
				String name = RestaurantProductListFragment.class.getName();
				String tag = "RestaurantProductListFragment";
				// Example: a category with id INVALID_CATEGORY_ID still becomes the current
				// category, but it opens RestaurantDealsFragment instead of the product list.
				if (category.getId() == MenuCategory.INVALID_CATEGORY_ID) {
					name = RestaurantDealsFragment.class.getName();
					tag = RestaurantDealsFragment.TAG;
				}
				mListener.showFragment(name, tag);
			} else {
				// The closed message is formatted with the app name.
				String closedString = String.format(
						getString(R.string.STRING_ERROR_FOODPANDA_CLOSED),
						getString(R.string.app_name));
				Dialog dialog = UIUtils.createDialogMessage(getActivity(),
						false, true, false, "", closedString, "", "");
				dialog.show();
			}
		}
	}

	private void menuClick(int position) {
		// The overload ignores a null item, so a click on an empty row has no effect.
		MenuCategory category = mAdapter.getItem(position);
		menuClick(category);
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.menu_categories_screen);
	}

}
