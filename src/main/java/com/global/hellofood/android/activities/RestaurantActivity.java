/*
 * Hosts the restaurant screen: a main frame that shows the menus, deals or product-list fragments,
 * and a header frame that shows the vendor. The screen's menu, its category list and the chosen
 * category live in fields here and are handed to each new fragment as arguments. The visiting
 * vendor and the cart live in the ShoppingCartManager singleton, and this activity clears both
 * whenever it finishes. The action bar's title menu lists the deals entry and the categories;
 * picking one updates mCategory, swaps or refreshes the fragment in the main frame and sets the
 * title.
 */
package com.global.hellofood.android.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.custom.fragments.RestaurantFragment;
import com.global.hellofood.android.fragments.dialogs.FoodpandaDialogFragment;
import com.global.hellofood.android.fragments.restaurant.RestaurantDealsFragment;
import com.global.hellofood.android.fragments.restaurant.RestaurantHeaderFragment;
import com.global.hellofood.android.fragments.restaurant.RestaurantMenusFragment;
import com.global.hellofood.android.fragments.restaurant.RestaurantProductListFragment;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.markupartist.android.widget.ActionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.GetMenusWithoutProductsApiCall;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.Menu;
import pt.rocket.framework.objects.MenuCategory;
import pt.rocket.framework.objects.MenuOptional;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

public class RestaurantActivity extends MasterActivity implements RestaurantFragment.RestaurantActivityActions,
	ActionBar.TitleMenuStateListener, View.OnClickListener {

    private final static String TAG = "RestaurantActivity";

    /**
     * These keys are used both for the saved instance state and for the fragment arguments built
     * in showFragment, so fragments read the menu, category and vendor under the same names.
     */
    public static final String BUNDLE_MENU = "menu";
    public static final String BUNDLE_VENDOR = "vendor";
    public static final String BUNDLE_CATEGORY = "category";
    private static final String BUNDLE_SHOPPING_CART = "shopping_cart";
    /**
     * Read from the launching intent's extras and from saved state; it decides where the home
     * action goes.
     */
    public static final String FROM_SHOPPING_CART_KEY = "from_shoppingCart";
    private static final String BUNDLE_MENU_VARIATIONS = "menu_variations";
    private static final String BUNDLE_MENU_CATEGORIES = "menu_categories";

    /**
     * When true, the home action opens HomeActivity on its restaurant list instead of just
     * finishing.
     */
    private boolean fromCart;

    private Menu mMenu = new Menu();
    /**
     * The same list instance is kept and refilled by setMenu and handed out by getMenuCategories;
     * restoreState is the one place that swaps the instance.
     */
    private ArrayList<MenuCategory> mMenuCategories = new ArrayList<MenuCategory>();
    /**
     * The category now shown; setMenu replaces it with a placeholder titled STRING_DEALS until the
     * user or a fragment picks another.
     */
    private MenuCategory mCategory = new MenuCategory();


    //##################### PHASE 1 - Lifecycle ######################//

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_activity_layout);

		useCountingForProgress = true;
		// Clicks on the blocking view close the title menu (see onClick).
		findViewById(R.id.blockingView).setOnClickListener(this);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    // If the extra is missing, getBoolean returns false, so the home action just finishes.
		    fromCart = extras.getBoolean(FROM_SHOPPING_CART_KEY);
		}

		if (savedInstanceState == null) {
		    // A first launch needs a visiting vendor already set in the singleton; without one the
		    // cart is reset and the screen closes.
		    final Vendor vendor = ShoppingCartManager.getSingleton().getVisitingVendor();
		    if (vendor == null) {
		        resetShoppingCart();
		        this.finish();
		    } else {
		        setUrbanAirshipVisitTags(vendor);
		        // The menus fragment goes in without a back stack entry, so it is the root that
		        // back navigation returns to.
		        showFragment(RestaurantMenusFragment.class.getName(), "RestaurantMenusFragment", false);
		        showFragment(RestaurantHeaderFragment.class.getName(), "RestaurantHeaderFragment", false, R.id.headerContentFrame, true);
		    }
		} else {
		    // The support fragment manager restores the fragments on its own; only this activity's
		    // fields and the singleton state need rebuilding here.
		    this.restoreState(savedInstanceState);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        // The cart may have changed while another screen was in front, so the badge is refreshed
        // on each resume.
        updateShoppingCartData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(BUNDLE_MENU, mMenu);
        outState.putParcelable(BUNDLE_CATEGORY, mCategory);
        outState.putParcelable(BUNDLE_VENDOR, ShoppingCartManager.getSingleton().getVisitingVendor());
        outState.putParcelableArrayList(BUNDLE_MENU_CATEGORIES, mMenuCategories);
        outState.putParcelable(BUNDLE_SHOPPING_CART, ShoppingCartManager.getSingleton().getShoppingCart());
        // Static and singleton state does not survive process death, so the cart, vendor and menu
        // optionals are saved here along with the fields.
        outState.putParcelableArrayList(BUNDLE_MENU_VARIATIONS, GetMenusWithoutProductsApiCall.getMenuOptional());
        outState.putBoolean(FROM_SHOPPING_CART_KEY, fromCart);
    }

	private void restoreState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mMenu = savedInstanceState.getParcelable(RestaurantActivity.BUNDLE_MENU);
			// Unlike onCreate, a missing flag defaults to true here.
			fromCart = savedInstanceState.getBoolean(FROM_SHOPPING_CART_KEY, true);

			final Vendor vendorOnBundle = savedInstanceState.getParcelable(RestaurantActivity.BUNDLE_VENDOR);
			mMenuCategories = savedInstanceState.getParcelableArrayList(RestaurantActivity.BUNDLE_MENU_CATEGORIES);
			// A copy is passed because setMenu clears mMenuCategories before adding; passing the
			// field itself would empty the list before it was copied.
			setMenu(mMenu, new ArrayList<MenuCategory>(mMenuCategories));
			mCategory = savedInstanceState.getParcelable(RestaurantActivity.BUNDLE_CATEGORY);

			final ShoppingCart shoppingCartOnBundle = savedInstanceState.getParcelable(RestaurantActivity.BUNDLE_SHOPPING_CART);
			final ArrayList<MenuOptional> menuVariations = savedInstanceState.getParcelableArrayList(RestaurantActivity.BUNDLE_MENU_VARIATIONS);
			GetMenusWithoutProductsApiCall.setMenuOptionalsArray(menuVariations);

			final ShoppingCart shoppingCart = ShoppingCartManager.getSingleton().getShoppingCart();
			// The saved cart replaces the live one only if both product lists exist and the live
			// one has no more items. For example, live 0 and saved 3 restores the saved cart; live
			// 4 and saved 3 keeps the live cart.
			if(shoppingCartOnBundle != null && shoppingCart != null
				&& shoppingCartOnBundle.getProductsList() != null && shoppingCart.getProductsList() != null 
			    && shoppingCart.getProductsList().size() <= shoppingCartOnBundle.getProductsList().size()){
			    ShoppingCartManager.getSingleton().setShoppingCart(shoppingCartOnBundle);
			}

			if (vendorOnBundle == null) {
				resetShoppingCart();
				this.finish();
			} else {
				// A non-empty session token and a selected country mean the session can be used as
				// it is, so the vendor, title menu and header are rebuilt at once.
				final Country sCountry = PersistentData.getSelectedCountry();
				if (BaseApiCaller.sessionToken != null && !BaseApiCaller.sessionToken.equalsIgnoreCase("")
						&& sCountry != null) {
					ShoppingCartManager.getSingleton().setVisitingVendor(vendorOnBundle);
					// Old title actions are removed first so the categories are not listed twice.
					mActionBar.removeTitleMenuActions();
					addActionBarActions();
				    showFragment(RestaurantHeaderFragment.class.getName(), "RestaurantHeaderFragment", false, R.id.headerContentFrame, true);
				} else {
					// Otherwise the session is set up again behind a loading indicator before the
					// vendor is restored.
					showLoading();
					if (PersistentData.getCountryList() == null || PersistentData.getCountryList().size() == 0) {
						// The country list is only fetched when it is empty; the result is sorted
						// and cached, and a failure is ignored.
						ServiceManager.getAllCountries(this, new BaseApiCaller.onCompletedListerner<ArrayList<Country>>() {
							@Override
							public void onSuccess(final ArrayList<Country> countries) {
								Collections.sort(countries);
								PersistentData.setCountryList(countries);
							}

							@Override
							public void onFail(final ApiError error) {
								// Do nothing
							}
						});
					}
					ServiceManager.InitializeByCountry(this, sCountry, new BaseApiCaller.onCompletedListerner<String>() {
						@Override
						public void onSuccess(final String result) {
						    // These are the same steps as the live-session branch above, run only
						    // once initialization succeeds.
						    ShoppingCartManager.getSingleton().setVisitingVendor(vendorOnBundle);
						    mActionBar.removeTitleMenuActions();
						    addActionBarActions();
						    showFragment(RestaurantHeaderFragment.class.getName(), "RestaurantHeaderFragment", false, R.id.headerContentFrame, true);

							hideLoading();
						}

						@Override
						public void onFail(final ApiError error) {
						    // The timeout dialog is only shown while the activity is in front;
						    // hideLoading runs either way.
						    if (!paused) {
						        final Dialog dialog = UIUtils.createDialogMessage(RestaurantActivity.this,  false, false,
									false, "", getResources().getString(R.string.STRING_TIMEOUT), "", "");
								final FoodpandaDialogFragment fDialog = new FoodpandaDialogFragment();
								fDialog.setDialog(dialog);
								fDialog.show(getSupportFragmentManager(), null);
							}
							hideLoading();
						}
					});
				}
			}
		}
	}

	//########### PHASE 2 - Initiate the UI components (actionbar)#############//
	@Override
	protected String getActivityName() {
		return null;
	}
	
	@Override
    protected void setActionBar(final ActionBar actionBar) {
		actionBar.setTitle(getResources().getString(R.string.STRING_REST_TAB1));
		actionBar.setHomeLogo(R.drawable.ico_menu_active);
		actionBar.setHomeAction(new ActionBar.Action() {
			@Override
			public void performAction(final View view) {
                // An open title menu is closed first; only a second tap leaves the screen.
                if (mActionBar.isTitleMenuShowing()) {
                    mActionBar.hideMenuItems();
                } else {
                    // A false result means the change-restaurant dialog is up, and leaving is left
                    // to its dismiss handler.
                    if (checkShoppingCart()) {
                        resetShoppingCart();
                        Log.d("menu category", "exit 2");
                        if (fromCart) {
                            final Intent home = new Intent(RestaurantActivity.this, HomeActivity.class);
                            // CLEAR_TOP with NEW_TASK brings an existing HomeActivity forward and
                            // removes the screens above it, including this one; the initial_page
                            // extra selects the restaurant list.
                            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            home.putExtra("initial_page", "RestaurantsListFragment");
                            RestaurantActivity.this.startActivity(home);
                        } else {
                            finish();
                        }
                    }
                }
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
			public void performAction(final View view) {
				ShoppingCartManager.getSingleton().startShopingCartActivity(getApplicationContext());
			}

			@Override
			public String getContentDescription() {
				return getResources().getString(R.string.shopping_cart_button_description);
			}
		});
		
	}

	//############################### Local functions ######################################//
	private void resetShoppingCart() {
		// The tags must be built before the vendor and cart are cleared, because
		// setUrbanAirshipResetTags reads both.
		setUrbanAirshipResetTags();

        ShoppingCartManager.getSingleton().setVisitingVendor(null);

		// check if the shopping cart is not null and clear it
		final ShoppingCart shoppingCart = ShoppingCartManager.getSingleton().getShoppingCart();
		if (shoppingCart != null) {
			shoppingCart.clear();

			// Checks for an attached action bar before updating the cart badge.
			if (mActionBar != null) {
				mActionBar.setCartValue(shoppingCart.getTotalQuantityOfProducts());
			}
		}
	}

	private void setUrbanAirshipVisitTags(final Vendor vendor) {
		if (vendor != null) {
			// The key and the value are the same string, e.g. vendor code "k2f1" gives
			// "vendor_visit=k2f1" for both.
			final String vendorVisitedTag = "vendor_visit=" + vendor.getCode();
			final Map<String, String> tagsMap = new ArrayMap<String, String>();
			tagsMap.put(vendorVisitedTag, vendorVisitedTag);

			UATags.updateUATags(tagsMap);
		}
	}
	
	/**
	 * Builds the abandoned-cart tags: each key ends in "=" and its value repeats the key followed
	 * by the data, such as the vendor code and title and the last product added.
	 */
	private void setUrbanAirshipResetTags() {
		final Map<String, String> tagsMap = new ArrayMap<String, String>();
		tagsMap.put("abandoned_cart", "abandoned_cart");
		final Vendor vendor = ShoppingCartManager.getSingleton().getVisitingVendor();

		if (vendor != null) {
			tagsMap.put("last_aband_vendor_id=", "last_aband_vendor_id=" + vendor.getCode());
			tagsMap.put("last_aband_vendor_name=", "last_aband_vendor_name=" + vendor.getTitle());

			final ArrayList<ShoppingCartProduct> cartProducts = ShoppingCartManager.getSingleton().getShoppingCart().getProductsList();
			if (cartProducts != null && cartProducts.size() > 0) {
				// The last element of the product list is taken as the last product added.
				final ShoppingCartProduct lastProduct = cartProducts.get(cartProducts.size() - 1);
				tagsMap.put("last_aband_product_id=", "last_aband_product_id=" + String.valueOf(lastProduct.getProductVariationId()));
				tagsMap.put("last_aband_product_name=", "last_aband_product_name=" + lastProduct.getProductName());
			}
		}

		// Locale.ENGLISH keeps the digits and separators fixed whatever the device locale, e.g. an
		// hour tag of "last_aband_hour=14:30".
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		final Date date = Calendar.getInstance().getTime();
		tagsMap.put("last_aband_day=", "last_aband_day=" + dateFormat.format(date));
		tagsMap.put("last_aband_hour=", "last_aband_hour=" + hourFormat.format(date));

		UATags.updateUATags(tagsMap);
	}
	
	private void showChangeRestaurantDialog() {
		// Nothing is shown while paused, so the user stays on the screen.
		if (!paused) {
			final Dialog changeRestaurant = UIUtils.createDialogMessage(RestaurantActivity.this, 0, true, true, 
						true, getResources().getString(R.string.STRING_CART_NOT_EMPTY_TITLE), getResources().getString(R.string.STRING_CART_NOT_EMPTY_MESSAGE), 
						getResources().getString(R.string.STRING_CHANGE_RESTAURANT), getResources().getString(R.string.STRING_STAY_HERE));
			
			changeRestaurant.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface dialog) {
					// Only an OK response empties the cart and closes the screen; any other
					// response leaves everything as it was.
					switch (UIUtils.getDialogResponse()) {
					case OK:
						resetShoppingCart();
						Log.d(TAG, "exit 3");
						finish();
						break;

					default:
						// Do nothing
						break;
					}
				}
			});
			changeRestaurant.show();
		}
	}

	/**
	 * Returns true when leaving loses nothing, meaning there is no vendor or the cart is empty.
	 * Otherwise it shows the confirmation dialog and returns false, so callers must not leave on
	 * their own.
	 */
	private boolean checkShoppingCart() {
		boolean isSameVendor = false;
		final Vendor visitingVendor = ShoppingCartManager.getSingleton().getVisitingVendor();
		final int numOfProd = ShoppingCartManager.getSingleton().getShoppingCart().getProductsList().size();
		if (visitingVendor != null && numOfProd > 0) {
			// The cart still holds products: ask the user before leaving.
			isSameVendor = false;
			showChangeRestaurantDialog();
		} else {
			// Nothing to lose in the cart, so it can finish.
			isSameVendor = true;
		}
		return isSameVendor;
	}

	//################################### Action Handling ###############################//

	@Override
	public void showFragment(final String fragmentTag, final String tag) {
	    // Fragments opened through this overload are added to the back stack by default.
	    showFragment(fragmentTag, tag, true);
	}

	@Override
	public void showFragment(final String fragmentTag, final String tag, final boolean backstack) {
	    // The public overloads always target the main content frame, never the header.
	    showFragment(fragmentTag, tag, backstack, R.id.restaurantContentFrame, false);
	}

	private void showFragment(final String fragmentTag, final String tag, final boolean backstack, final int contentFrameId, final boolean isHeaderRequest) {
	    // Transactions are skipped while paused, because committing after the state has been saved
	    // throws IllegalStateException.
	    if (!paused) {
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			
			//parameters to pass to the fragment
			final Bundle args = new Bundle();
			// Header fragments get the vendor. Others get mMenu and mCategory as they are at this
			// moment; later category changes reach them only through onCategoryChanged.
			if (isHeaderRequest) {
			    args.putParcelable(BUNDLE_VENDOR, ShoppingCartManager.getSingleton().getVisitingVendor());
			} else {
		        args.putParcelable(BUNDLE_MENU, mMenu);
				args.putParcelable(BUNDLE_CATEGORY, mCategory);
			}

			final Fragment newFragment = Fragment.instantiate(RestaurantActivity.this, fragmentTag, args);
			
			//Place the fragment in the requested content frame
			fragmentTransaction.replace(contentFrameId, newFragment, tag);

			if (backstack) {
			  // The entry is named by the tag, so back undoes this replace and shows the previous
			  // fragment in the frame.
			  fragmentTransaction.addToBackStack(tag);
			}

			//Commit the transaction
			fragmentTransaction.commit();
		}
	}
	
	@Override
	public void setMenu(final Menu menu, final ArrayList<MenuCategory> menuCategories) {
		mMenu = menu;
		mMenuCategories.clear();
		if (menuCategories != null) {
			mMenuCategories.addAll(menuCategories);
		}

		// A new menu always starts on a deals-titled placeholder category, and the title menu is
		// rebuilt from the new list.
		mCategory = new MenuCategory();
		mCategory.setMenuTitle(getString(R.string.STRING_DEALS));
		
		removeActionBarActions();
		addActionBarActions();
	}

	@Override
	public void setInfoButtonVisibility(final boolean visible) {
	    // The header is found by the tag that showFragment gave it; if none is attached, the call
	    // does nothing.
	    final Fragment headerFragment = getSupportFragmentManager().findFragmentByTag("RestaurantHeaderFragment");
	    if (headerFragment != null) {
	        ((RestaurantHeaderFragment) headerFragment).setInfoButtonVisibility(visible);
	    }
	}
	
	@Override
	public void setCategory(final MenuCategory category) {
		if (category != null) {
		    mCategory = category;
		    // Passes the chosen id to the action bar so it can mark that title menu item.
		    mActionBar.setTitleMenuActionDisabled(mCategory.getId());
		}
	}
	
	
	//################### Actionbar title and title menu related ########################//
	private void removeActionBarActions() {
		mActionBar.removeTitleMenuActions();
		// Detaching the listener stops title menu open and close from toggling the blocking view.
		mActionBar.setTitleMenuStateListener(null);
	}
	
	@Override
	public void setMenuTitle(final String title) {
		// Setting a plain title also detaches the title menu listener, as removeActionBarActions
		// does.
		mActionBar.setTitle(title);
		mActionBar.setTitleMenuStateListener(null);		
	}
	
	/**
	 * Linear search by id. An id with no matching category, such as the deals entry's
	 * INVALID_CATEGORY_ID, gets a fresh placeholder titled STRING_DEALS.
	 */
	private MenuCategory getCategoryById(final int categoryId) {
		if (mMenuCategories != null) {
			for (final MenuCategory cat : mMenuCategories) {
				if (cat.getId() == categoryId) {
					return cat;
				}
			}
		}
		// In this case return the mock menu category for deals.
		final MenuCategory deal = new MenuCategory();
		deal.setMenuTitle(getString(R.string.STRING_DEALS));
		return deal;
	}
	
	private void addTitleAction(final String itemText, final int itemId) {
		// Computed when the item is built, so the current category's item is added with false;
		// setMenu rebuilds all items after mCategory is reset.
		final boolean isNotCurrent = itemId != mCategory.getId();
		mActionBar.addTitleMenuAction(new ActionBar.TextAction(itemId, itemText) {
			@Override
			public void performAction(final View view) {
				// The item is read from the clicked view's tag, not from this instance, and its id
				// picks the category.
				final Object tag = view.getTag();
				if (tag != null && tag instanceof ActionBar.TextAction) {
					final ActionBar.TextAction action = (ActionBar.TextAction) tag;

					setCategory(getCategoryById(action.itemId));
					updateCategoryFragment();
					mActionBar.setTitle(action.text);
					
				}
			}

			@Override
			public String getContentDescription() {
				return getResources().getString(R.string.menu_button_description);
			}

		}, isNotCurrent);				
	}
	
	private void addActionBarActions() {
		final Vendor vendor = ShoppingCartManager.getSingleton().getVisitingVendor();
		if (vendor != null) {
		
			// The deals entry comes first and only for vendors with a discount; the categories
			// follow in list order. With no vendor, nothing is added.
			if (vendor.isHasDiscount()) {
				addTitleAction(getString(R.string.STRING_DEALS), MenuCategory.INVALID_CATEGORY_ID);
			}
			if (mMenuCategories != null) {
				for (final MenuCategory category: mMenuCategories) {
					addTitleAction(category.getTitle(), category.getId());
				}
			}
		}		
	}
	
    @Override
	public void setMenuTitleCategories() {
		// Attaching the listener makes the blocking view follow the menu's open state; a null
		// title leaves the current one in place.
		mActionBar.setTitleMenuStateListener(this);
		String title = mCategory.getTitle();
		if (mCategory.getId() == MenuCategory.INVALID_CATEGORY_ID) {
			title = getString(R.string.STRING_DEALS);			
		}
		if (title != null) {
			mActionBar.setTitle(title);
		}
	}
	
	//######################## Interface implementation ###############################//
    @Override
    public void onTitleMenuStateChange(final Boolean open) {
        // While the menu is open, the blocking view covers the content so a tap outside reaches
        // onClick instead of the fragment.
        findViewById(R.id.blockingView).setVisibility(open ? View.VISIBLE : View.GONE);
    }

    //################## View listener #######################//
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.blockingView) {
            // Hides the view directly as well, in case hideMenuItems does not notify the listener.
            mActionBar.hideMenuItems();
            findViewById(R.id.blockingView).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void updateShoppingCartData() {
        mActionBar.setCartValue(ShoppingCartManager.getSingleton().getShoppingCart().getTotalQuantityOfProducts());
    }
    
	@Override
	public void updateCategoryFragment() {
		// The fragment in the main frame is cast to RestaurantFragment, so every fragment placed
		// there must implement it.
		final RestaurantFragment currentFragment = (RestaurantFragment) getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
		if (mCategory.getId() == MenuCategory.INVALID_CATEGORY_ID) {
			// Deals and the product list replace each other rather than stacking: the other one is
			// popped before the new one is pushed, so at most one sits above the menus root. For
			// example, going from the product list to deals pops the list and then pushes deals.
			if (!currentFragment.getTag().equals("RestaurantDealsFragment")) {
			    if (currentFragment.getTag().equals("RestaurantProductListFragment")) {
					getSupportFragmentManager().popBackStackImmediate();
				}
			    showFragment(RestaurantDealsFragment.class.getName(), "RestaurantDealsFragment");
			}
		} else {			
			if (!currentFragment.getTag().equals("RestaurantProductListFragment")) {
			    if (currentFragment.getTag().equals("RestaurantDealsFragment")) {
			    	getSupportFragmentManager().popBackStackImmediate();
			    }
			    showFragment(RestaurantProductListFragment.class.getName(), "RestaurantProductListFragment");
			} else {
				// When the product list is already showing, it is refreshed in place and no new
				// transaction is made.
				currentFragment.onCategoryChanged(mCategory);
			}
		}
	}
    //#################### Navigation related ###############################//

    @Override
	public void finish() {
		// Every way of finishing, including those in onCreate, restoreState and the dialog, clears
		// the vendor and the cart here.
		resetShoppingCart();
		super.finish();
	}
    
	@Override
	public void onBackPressed() {
        if (mActionBar != null && mActionBar.isTitleMenuShowing()) {
            mActionBar.hideMenuItems();
		} else {
		    // With no back stack entries the menus root is showing, so leaving the screen needs
		    // the cart check; otherwise back just pops the deals or product-list fragment.
		    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
		        if(checkShoppingCart()) {
		        	resetShoppingCart();
		        	// With an empty back stack this finishes the activity, which runs the
		        	// overridden finish above.
		        	super.onBackPressed();
		        }
		    } else {
				super.onBackPressed();
		    }
		}
	}

    @Override
    public ArrayList<MenuCategory> getMenuCategories() {
        // Returns the live list, so callers see later setMenu changes.
        return mMenuCategories;
    }
}
