/*
 * Lists the products of one menu category and opens a product-details activity for the product the
 * user picks. The product that activity returns is added to the shopping cart. onCreate finds the
 * category by menu id and category id among the menus of the cart singleton's vendor.
 * onActivityCreated fills the adapter and may open a pre-selected product once. The result comes
 * back through onActivityResult to addToCart, which sends the host back to the vendor's menus on
 * success. The ids are written to the saved state so the same category is shown after recreation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends RestaurantListFragment<Product> implements AdapterView.OnItemClickListener {

    /**
     * Request code that onActivityResult matches to recognise the result of the product-details
     * activity.
     */
    protected static final int PRODUCT_DETAILS_REQUEST = 1;
    private int productVariation;

    /**
     * The keys written here must match those read in onCreate; a variation id of 0 is passed on
     * unchanged to the product options arguments.
     */
    public static Bundle createArgs(int menuId, int categoryId, int productId, int variationId) {
        Bundle bundle = new Bundle();
        bundle.putInt("menu_id", menuId);
        bundle.putInt("menu_category_id", categoryId);
        bundle.putInt("product_id", productId);
        bundle.putInt("product_variation", variationId);
        return bundle;
    }

    private int menuId;
    private int categoryId;
    private int productId;

    private ListView view;

    private ProductListAdapter productAdapter;
    private MenuCategory category;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        productAdapter = new ProductListAdapter(new ArrayList<Product>());
        // On restore, only the menu and category ids are read back, so productId and
        // productVariation stay 0 and no product is opened again automatically.
        if (savedInstance != null) {
            menuId = savedInstance.getInt("menu_id");
            categoryId = savedInstance.getInt("menu_category_id");
        } else {
            if (getArguments() != null) {
                menuId = getArguments().getInt("menu_id");
                categoryId = getArguments().getInt("menu_category_id");
                productId = getArguments().getInt("product_id");
                productVariation = getArguments().getInt("product_variation");
            }
        }
        // If the vendor, the menu or the category cannot be found, category stays null; the list
        // then stays empty and the title falls back to the generic categories text.
        Menu menu = null;
        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getVendor() != null
                && ShoppingCart.getInstance().getVendor().menus != null) {
            menu = AppInfo.findById(ShoppingCart.getInstance().getVendor().menus, menuId);
        }
        if (menu != null) {
            category = AppInfo.findById(menu.getCategories(), categoryId);
        }
        // Unavailable products are hidden only when the resolved category asks for it.
        if (category != null && category.hidesUnavailableProducts()) {
            productAdapter.setHideUnavailable(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        if (category != null) {
            // Products come from the category found through the cart vendor, but the vendor check
            // in populateProducts uses the host's vendor.
            Vendor vendor = listCallbacks.getVendor();
            populateProducts(category.getProducts(), vendor);
            // A positive productId marks a pending pick; both ids are reset after opening so a
            // later save does not store them again.
            if (productId > 0) {
                Product product = AppInfo.findById(category.getProducts(), productId);
                if (product != null) {
                    openProductPicker(product);
                    productId = 0;
                    productVariation = 0;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.products_list_fragment_layout, container, false);
        view = (ListView) inflatedView.findViewById(android.R.id.list);
        setupAdapter(productAdapter, view);

        view.setOnItemClickListener(this);
        return inflatedView;
    }

    @Override
    public void onStart() {
        super.onStart();
        productAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    private void populateProducts(List<Product> products, Vendor vendor) {
        // Recreates the adapter if it is missing and attaches it to the list when the view already
        // exists.
        if (productAdapter == null) {
            productAdapter = new ProductListAdapter(products);
            if (view != null) {
                view.setAdapter(productAdapter);
            }
            if (category.hidesUnavailableProducts()) {
                productAdapter.setHideUnavailable(true);
            }
        }
        // Clearing first means a null or empty product list, or a null vendor, leaves the list
        // empty and refreshed.
        productAdapter.clearItems();
        if (products != null && !products.isEmpty() && vendor != null) {
            if (productAdapter != null) {
                productAdapter.addItems(products);
                productAdapter.notifyDataSetChanged();
                setItems(products);
                // Only the first products are tracked, at most three, for example the first 3 of a
                // 10-item category.
                ProductTracker.trackDishList(ProductTracker.takeFirst(products, 3));
            }
        } else {
            productAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public String getTitle(Context context) {
        return category == null
                ? Translator.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_CATEGORIES)
                : category.getName();
    }

    @Override
    protected int getHeaderViewId() {
        return -1;
    }

    @Override
    protected String getScreenKey() {
        return "Restaurant Products Screen";
    }

    @Override
    protected boolean isCartRequired() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fields are written before the super call, which saves the rest of the fragment
        // state.
        outState.putInt("menu_id", menuId);
        outState.putInt("menu_category_id", categoryId);
        outState.putInt("product_id", productId);
        outState.putInt("product_variation", productVariation);
        super.onSaveInstanceState(outState);
    }

    private void openProductPicker(Product product) {
        AnalyticsTracker2.putParam("p", product.getId() + "");
        AnalyticsTracker2.flushStorage();
        // Opens the details screen only when no child fragment is tagged "picker_tag"; otherwise
        // the tap is ignored.
        if ((getChildFragmentManager() != null
                ? getChildFragmentManager().findFragmentByTag("picker_tag")
                : null) == null) {
            // Sets the category name on the product object itself, which is the same instance the
            // category holds, before it is packed into the intent extras.
            product.setCategoryName(category.getName());
            Intent intent = ActivityIntents.productDetailsIntent(getActivity());
            intent.putExtras(ProductOptionsFragment.createArguments(product, productVariation));
            startActivityForResult(intent, PRODUCT_DETAILS_REQUEST);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not products give null, which only refreshes the adapter.
        Product product = parent.getItemAtPosition(position) instanceof Product ? (Product) parent.getItemAtPosition(position) : null;
        if (product != null) {
            openProductPicker(product);
        } else {
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemSelected(Object item) {
        if (item instanceof Product) {
            openProductPicker((Product) item);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and results without extras are ignored.
        if (requestCode == PRODUCT_DETAILS_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            LocalShoppingCartProduct localProduct = bundle.getParcelable("result");
            addToCart(localProduct);
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a dialog, then adds the product to the cart; returns true only when the cart accepted
     * it, and only then does the host return to the vendor's menus.
     */
    private boolean addToCart(LocalShoppingCartProduct product) {
        if (ShoppingCart.getInstance() != null) {
            AppInfo.showDialog(this);
            if (ShoppingCart.getInstance().addProduct(product)) {
                if (listCallbacks != null) {
                    listCallbacks.showVendorMenus();
                }
                return true;
            }
        }
        return false;
    }
}
