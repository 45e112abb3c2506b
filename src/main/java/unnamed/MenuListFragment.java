/*
 * Lists the vendor's menus that are available now and passes a tapped or selected menu to the host
 * callbacks, which open it. onCreate picks up a requested menu id from saved state or from the
 * fragment arguments. onActivityCreated then builds the filtered list from the host's vendor. If
 * an id is pending, it opens that menu once and resets the id to 0. onSaveInstanceState stores the
 * id, so a request not yet handled survives recreation, while one already handled stays cleared.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class MenuListFragment extends RestaurantListFragment<Menu> implements AdapterView
        .OnItemClickListener {

    private ArrayList<Menu> menus = new ArrayList<>();

    private MenuItemAdapter<Menu> menuAdapter;

    private int menuId;

    /**
     * Builds the argument bundle for this fragment; the "menu" key must match the key read in
     * onCreate and written in onSaveInstanceState.
     */
    public static Bundle addHeaderFragment(int menuId) {
        Bundle args = new Bundle();
        args.putInt("menu", menuId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuAdapter = new MenuItemAdapter<>(new ArrayList<>());
        // Saved state wins over the arguments, because the arguments still hold the original id
        // after the menu was opened and the id reset to 0.
        if (savedInstanceState != null) {
            menuId = savedInstanceState.getInt("menu");
        } else {
            if (getArguments() != null) {
                menuId = getArguments().getInt("menu");
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Vendor vendor = listCallbacks.getVendor();
        // Without a vendor or menu list, the adapter and the item list are left as they were.
        if (vendor == null || vendor.menus == null) {
            return;
        }
        // Both lists are cleared first, so calling this again rebuilds them instead of adding
        // duplicates.
        menuAdapter.clearItems();
        menus.clear();
        for (Menu menu : vendor.menus) {
            // Availability is checked in the time zone resolved from the shopping cart's vendor,
            // not from the host's vendor being listed.
            if (menu.isAvailable(AppInfo.resolveTimeZone(ShoppingCart.getInstance().getVendor()))) {
                menus.add(menu);
            }
        }
        menuAdapter.addItems(menus);
        setItems(menus);
        // A positive id means a menu opening is pending; it is reset only when the menu is found
        // among the available ones, so an unavailable menu stays pending.
        if (menuId > 0) {
            Menu menu = AppInfo.findById(menus, menuId);
            if (menu != null) {
                openMenu(menu, true);
                menuId = 0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.restaurant_menus_list_layout, container, false);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        setupListView(listView, inflater, menuAdapter);

        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Every caller in this class passes true for blockBackStack.
     */
    private void openMenu(Menu menu, boolean blockBackStack) {
        listCallbacks.showMenu(menu, blockBackStack);
    }

    @Override
    public String getTitle(Context context) {
        return Translator.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_MENUS);
    }

    @Override
    protected String getScreenKey() {
        return "Restaurant Menus Screen";
    }

    @Override
    protected boolean isCartRequired() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("menu", menuId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Menu menu = (Menu) parent.getItemAtPosition(position);
        if (menu != null) {
            openMenu(menu, true);
        }
    }

    @Override
    public void onItemSelected(Object item) {
        if (item instanceof Menu) {
            openMenu((Menu) item, true);
        }
    }

}
