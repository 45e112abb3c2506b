/*
 * Gives the restaurant screens one shared lifecycle. On attach it finds the RestaurantCallbacks
 * host, and a parent fragment is preferred over the activity. On first creation it places a
 * RestaurantHeaderFragment into the container id that each subclass supplies. On start it asks the
 * host for the voucher state when the subclass needs the cart and the cart has items, and
 * otherwise tells the host to hide its header.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Vendor;

/**
 * Base fragment for the restaurant screens.
 *
 */
public abstract class RestaurantBaseFragment extends TitledFragment{
	
	protected RestaurantCallbacks callbacks;

    public interface RestaurantCallbacks extends HeaderListener {
        Vendor getVendor();
        void showVendorMenus();
        void showMenu(Menu menu, boolean updateUrl);
        void showMenuCategory(int menuId, MenuCategory category, boolean updateUrl);
        void setLoading(boolean loading);
    }
    
    public interface HeaderListener {
        void hideHeader();
        void getVoucherState();
    }
	
	@Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A parent fragment that implements the callbacks wins; otherwise the activity must
        // implement them or the cast throws ClassCastException.
        if (getParentFragment() instanceof RestaurantCallbacks) {
        	callbacks = (RestaurantCallbacks) getParentFragment();
        }
        else {
        	callbacks = (RestaurantCallbacks) getActivity();
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs only on first creation, because after recreation the fragment manager restores
		// the header fragment it placed earlier.
		if (savedInstanceState == null) {
			addHeaderFragment(getHeaderViewId());
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
        ShoppingCart cart = ShoppingCart.getInstance();
        if (isCartRequired() && cart != null && !cart.isEmpty()) {
            callbacks.getVoucherState();
        } else {
            callbacks.hideHeader();
        }
	}
	
	@Override
    public void onDetach() {
	    super.onDetach();
	    // Cleared so no callback reaches the host after detach; onStart relies on it being set
	    // again by onAttach.
	    callbacks = null;
	}
	
	private void addHeaderFragment(int viewId) {
		// A zero or negative id means the subclass has no header container, so no header fragment
		// is placed.
		if (viewId > 0) {
			replaceFragmentWithTag(viewId, new RestaurantHeaderFragment(), false, "RestaurantHeaderFragment");
		}
	}
	
	protected abstract int getHeaderViewId();
	protected abstract boolean isCartRequired();
}
