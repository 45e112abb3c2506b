/*
 * Lists the categories of one menu of the cart's vendor and passes a tapped category to the host
 * through showMenuCategory. The menu id and an optional category id arrive as the arguments built
 * by newArguments. The menu is looked up in the vendor held by ShoppingCart, and a requested
 * category is opened at once in onCreate. The same category list feeds the parent's filterable
 * adapter through setItems and a MenuItemAdapter that backs the visible list.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.List;

public class RestaurantCategoriesFragment extends RestaurantListFragment<MenuCategory> implements AdapterView.OnItemClickListener {
	private Menu menu;
	private int selectedCategory;
	private MenuItemAdapter<MenuCategory> categoryAdapter;

	public static Bundle newArguments(int menuId, int menuCategory) {
		final Bundle arguments = new Bundle();
		arguments.putInt("menu_id", menuId);
		arguments.putInt("menu_category", menuCategory);
		return arguments;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int menu_id = 0;
		if (getArguments() != null) {
			menu_id = getArguments().getInt("menu_id");
			selectedCategory = getArguments().getInt("menu_category");
		}
		// Saved state overrides the argument, so a category that was already opened, and then
		// stored as 0, is not opened again after recreation.
		if (savedInstanceState != null) {
			selectedCategory = savedInstanceState.getInt("menu_category");
		}

		if (menu_id > 0 && ShoppingCart.getInstance() != null
				&& ShoppingCart.getInstance().getVendor() != null
				&& ShoppingCart.getInstance().getVendor().menus != null) {
			menu = AppUtils.findById(ShoppingCart.getInstance().getVendor().menus, menu_id);
		}

		List<MenuCategory> categories;
		if (menu != null && menu.getCategories() != null) {
			categories = menu.getCategories();
		} else {
			categories = new ArrayList<>();
			// With no resolvable menu the list stays empty and the hosting activity is finished.
			getActivity().finish();
		}

		setItems(categories);
		categoryAdapter = new MenuItemAdapter<>(categories);
		// Open the requested category directly
		if (selectedCategory > 0) {
			MenuCategory category = AppUtils.findById(categories, selectedCategory);
			if (category != null && menu != null) {
				showCategory(menu.getId(), category, true);
				// Cleared once shown. For example, menu_id 3 with menu_category 7 opens category 7
				// and then saves 0, so rotating the screen does not open it again.
				selectedCategory = 0;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.restaurant_menus_list_layout, container, false);

		ListView listView = (ListView) view.findViewById(android.R.id.list);
		// categoryAdapter is the adapter attached to the list; the filterable adapter only
		// receives the items through setItems.
		setupListView(listView, inflater, categoryAdapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public String getTitle(Context context) {
		return menu == null ? LocalizedStrings.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_CATEGORIES) : menu.getTitle();
	}

	@Override
	protected String getScreenKey() {
		return "Restaurant Categories Screen";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("menu_category", selectedCategory);
	}

	private void showCategory(int menuId, MenuCategory category, boolean updateUrl) {
		if (category != null) {
			listCallbacks.showMenuCategory(menuId, category, updateUrl);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition counts the header rows added in setupListView, so the position maps to
		// the right category.
		MenuCategory category = (MenuCategory) parent.getItemAtPosition(position);
		showCategory(menu.getId(), category, true);
	}

	@Override
	public void onItemSelected(Object item) {
		if (item instanceof MenuCategory) {
			showCategory(menu.getId(), (MenuCategory)item, true);
		}
	}

	@Override
	protected boolean isCartRequired() {
		// True makes the base onStart request the voucher state whenever the cart holds items.
		return true;
	}
}
