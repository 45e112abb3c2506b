/*
 * Lets the user pick a variation of a product and then its toppings. The product and an optional
 * preselected variation arrive as intent extras and are held in two fields; showFragment hands
 * both to every fragment it creates as arguments. On first creation a header fragment and a
 * variations list are placed in their frames. When a fragment reports a choice through
 * setProductVariation, the header is updated and a toppings fragment replaces the list on the back
 * stack. The action bar cart badge is refreshed on create, on resume and whenever a fragment asks.
 */
package com.global.hellofood.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.custom.fragments.ProductFragment;
import com.global.hellofood.android.fragments.restaurant.ProductToppingFragment;
import com.global.hellofood.android.fragments.restaurant.ProductVariationHeaderFragment;
import com.global.hellofood.android.fragments.restaurant.ProductVariationsFragment;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.markupartist.android.widget.ActionBar;

import pt.rocket.framework.objects.Product;
import pt.rocket.framework.objects.ProductVariation;

public class ProductVariationActivity extends MasterActivity implements ProductFragment.ProductActivityActions {
    // *** CONSTANTS *** //
    public static final String BUNDLE_PRODUCT = "product";
    /**
     * Both keys are read from the launching intent and reused as argument keys for the fragments
     * built in showFragment.
     */
    public static final String BUNDLE_PRODUCT_VARIATION = "variation";

    private Product mProduct;
    /**
     * Stays null until the intent supplies one or setProductVariation stores the user's choice.
     */
    private ProductVariation mProductVariation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurant_activity_layout);

        useCountingForProgress = true;

        // Getting for the given arguments
        Bundle args = getIntent().getExtras();
        // Extras are optional; a missing key leaves its field null, and without a product no
        // fragment is shown.
        if (args != null) {
            if (args.containsKey(BUNDLE_PRODUCT)) {
                mProduct = args.getParcelable(BUNDLE_PRODUCT);
            }
            if (args.containsKey(BUNDLE_PRODUCT_VARIATION)) {
                mProductVariation = args.getParcelable(BUNDLE_PRODUCT_VARIATION);
            }
        }

        // This is loading the fragment depending on the item sent
        // First is the header with product details
        if (savedInstanceState == null && mProduct != null) {
            // Neither the header nor the variations list goes on the back stack, so popping the
            // toppings transaction returns to this layout.
            String className = ProductVariationHeaderFragment.class.getName();
            String tag = "ProductVariationHeaderFragment";
            showFragment(className, tag, false, R.id.headerContentFrame);

            // Second, the product variations
            className = ProductVariationsFragment.class.getName();
            tag = "ProductVariationsFragment";
            showFragment(className, tag, false, R.id.restaurantContentFrame);
        } else if (savedInstanceState != null) {
            // Activity is being recreated from a saved state, so it is closed
            finish();
        }

        // Runs in every branch, including the one that has just called finish(), so the cart badge
        // is set either way.
        updateShoppingCartData();
    }

    /*
     * (non-Javadoc)
     * @see com.global.hellofood.android.custom.activities.MasterActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateShoppingCartData();
    }

    // ADDED HELPER METHODS //
    /**
     * This will show the fragment received as parameter on the given frame container.
     * 
     * @param className
     *            String
     * @param tag
     *            String
     */
    private void showFragment(String className, String tag, boolean addBackStack, int containerId) {
        // While the superclass's paused flag is set, the request is dropped, not queued, so the
        // fragment never appears.
        if (paused) {
            return;
        }

        FragmentTransaction fT = getSupportFragmentManager().beginTransaction();

        // Arguments hold the field values at call time; a fragment created earlier sees a later
        // variation only if something calls a setter on it, as the header case below does.
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_PRODUCT, mProduct);
        bundle.putParcelable(BUNDLE_PRODUCT_VARIATION, mProductVariation);

        Fragment fragment = Fragment.instantiate(this, className, bundle);
        // replace removes whatever the container holds, so in restaurantContentFrame the toppings
        // fragment takes the place of the variations list.
        fT.replace(containerId, fragment, tag);
        if (addBackStack) {
            // With the transaction on the back stack, pressing back undoes the replace and shows
            // the variations list again.
            fT.addToBackStack(tag);
        }
        fT.commit();

    }

    // INTERFACE FUNCTIONS //
    /*
     * (non-Javadoc)
     * @see
     * com.global.hellofood.android.custom.fragments.ProductFragment.ProductActivityActions#setProductVariation(pt.rocket.framework
     * .objects.ProductVariation)
     */
    @Override
    public void setProductVariation(ProductVariation variation) {
        mProductVariation = variation;

        // The header is matched by its tag rather than its type, so a different fragment in the
        // header frame is left untouched.
        Fragment headerFragment = getSupportFragmentManager().findFragmentById(R.id.headerContentFrame);

        // On case the header is ProductVariationHeaderFragment we update their data
        if ("ProductVariationHeaderFragment".equals(headerFragment.getTag())) {
            ProductVariationHeaderFragment fragment = (ProductVariationHeaderFragment) headerFragment;
            fragment.setProductVariation(mProductVariation);
        }

        // On case we have received a valid ProductVariation we add the toppings fragment
        if (variation != null) {
            // This is loading the product toppings fragment
            String className = ProductToppingFragment.class.getName();
            // This tag differs from the class name; any lookup by tag must use this value.
            String tag = "ProductFragment";

            // Each non-null variation pushes one more toppings transaction; a null variation only
            // updates the stored field and the header.
            showFragment(className, tag, true, R.id.restaurantContentFrame);
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.global.hellofood.android.custom.fragments.ProductFragment.ProductActivityActions#updateShoppingCartData()
     */
    @Override
    public void updateShoppingCartData() {
        // The badge counts the total quantity of products in the cart, not the number of distinct
        // lines.
        mActionBar.setCartValue(ShoppingCartManager.getSingleton().getShoppingCart().getTotalQuantityOfProducts());
    }

    /*
     * (non-Javadoc)
     * @see com.global.hellofood.android.custom.activities.MasterActivity#getActivityName()
     */
    @Override
    protected String getActivityName() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.global.hellofood.android.custom.activities.MasterActivity#setActionBar(com.markupartist.android.widget.ActionBar)
     */
    @Override
    protected void setActionBar(ActionBar actionBar) {

        actionBar.setTitle(getResources().getString(R.string.choices_variations_label));
        actionBar.setHomeLogo(R.drawable.ico_menu_active);
        actionBar.setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                // The back-styled home action closes this activity and returns to whichever screen
                // started it.
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.header_back;
            }

            @Override
            public String getContentDescription() {
                return getResources().getString(R.string.home_button_description);
            }
        });
        actionBar.addShoppingCartAction(new ActionBar.ShoppingCartAction() {

            @Override
            public void performAction(View view) {
                // The cart screen is started from the application context, not from this activity.
                ShoppingCartManager.getSingleton().startShopingCartActivity(getApplicationContext());

            }

            @Override
            public String getContentDescription() {
                return getResources().getString(R.string.shopping_cart_button_description);
            }
        });

    }
}
