/*
 * Shows an empty cart for the vendor being visited, taken from ShoppingCartManager. onResume reads
 * that vendor, fills in its name, cuisines, halal icon, logo and discount badge, then binds the
 * menu button, which simply closes this screen. With no visiting vendor the screen finishes
 * immediately. An instance recreated from saved state shows loading and finishes without being set
 * up.
 */
package com.global.hellofood.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;
import com.markupartist.android.widget.ActionBar;

import pt.rocket.framework.objects.Vendor;

public class ShoppingCartNoProductsActivity extends MasterActivity {
    private Button menuButton;
    private ImageView vendorLogo;
    private ImageView vendorHalal;
    private TextView vendorName;
    private TextView vendorCuisineType;
    private Vendor vendor;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        this.setContentView(R.layout.activity_cart_empty);

        // Reset on every creation. onRestoreInstanceState sets it to true before onResume runs,
        // which skips all setup on a rebuilt instance.
        this.applicationRecoveredFromBeingKilled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!this.applicationRecoveredFromBeingKilled) {
            // The vendor is read again on every resume, so the screen shows whichever vendor the
            // cart manager currently holds.
            this.vendor = ShoppingCartManager.getSingleton().getVisitingVendor();

            setVendorDetails();

            setListeners();
        }
    }

    private boolean applicationRecoveredFromBeingKilled;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A recreated instance is closed rather than rebuilt.
        if (savedInstanceState != null) {
            this.applicationRecoveredFromBeingKilled = true;
            this.showLoading();

            this.finish();
        }
    }

    /**
     * Views are looked up before the vendor check, so setListeners can still bind the menu button
     * when the screen is about to finish.
     */
    void setVendorDetails() {
        menuButton = (Button) findViewById(R.id.noproducts_menubutton);
        vendorLogo = (ImageView) findViewById(R.id.vendor_logo);
        vendorHalal = (ImageView) findViewById(R.id.vendor_halal);
        vendorName = (TextView) findViewById(R.id.vendor_name);
        vendorCuisineType = (TextView) findViewById(R.id.vendor_cuisine);
        if (vendor != null) {
            vendorName.setText(vendor.getTitle());
            vendorCuisineType.setText(vendor.getCuisinesString());
            vendorHalal.setVisibility(vendor.hasHalal() ? View.VISIBLE : View.GONE);
            // The logo view is optional in the layout. When it exists, the vendor's logo is loaded
            // from the path built by UIUtils, or the default image is used when that path is null.
            if (vendorLogo != null) {
                String logo = UIUtils.getVendorImagePath(vendor.getLogoPath());
                if (logo != null) {
                    ImageLoaderManager.getImageLoader().displayImage(logo, vendorLogo);
                } else {
                    vendorLogo.setImageResource(R.drawable.img_default);
                }
            }

            // The badge is shown only when the vendor has a discount.
            findViewById(R.id.discount_badge).setVisibility(vendor.isHasDiscount() ? View.VISIBLE : View.GONE);

        } else {
            // Without a visiting vendor there is nothing to show, so the screen closes.
            finish();
        }
    }

    private void setListeners() {
        // The button is checked for null in case the layout lacks it.
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void setActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.STRING_YOUR_ORDER));
        actionBar.setHomeLogo(R.drawable.ico_menu_inactive);

        actionBar.setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.header_back;
            }

            @Override
            public String getContentDescription() {

                return ShoppingCartNoProductsActivity.this.getResources().getString(R.string.home_button_description);
            }

        });

        // The cart action does nothing on tap because this screen already is the cart.
        actionBar.addShoppingCartAction(new ActionBar.ShoppingCartAction() {
            @Override
            public void performAction(View view) {
            }

            @Override
            public String getContentDescription() {

                return ShoppingCartNoProductsActivity.this.getResources().getString(R.string.shopping_cart_button_description);
            }

        }, true, 0);
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.empty_shopping_cart_screen);
    }
}
