/*
 * Lists the menus of the visiting vendor and opens the categories of the chosen menu. Menus and
 * vendor are restored from saved state when present. Otherwise an empty list makes initAdapter
 * call getMenusList, which fetches the menus asynchronously and then follows a pending navigation
 * context, goes to the details screen when there are no menus, opens the only menu directly, and
 * fills the list. goToCategory fetches one menu's categories and hands them to the listener. When
 * that menu was opened automatically (no back stack), goToCategory falls back to the details
 * screen on an empty or failed result. Error dialogs are shown only while the fragment is added
 * and not paused.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.adapters.RestaurantMenusAdapter;
import com.global.hellofood.android.custom.fragments.RestaurantFragment;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Menu;
import pt.rocket.framework.objects.MenuCategory;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

/**
 * This fragment is in charge of displaying all the existing menus of the current {@link Vendor}
 * 
 */
public class RestaurantMenusFragment extends RestaurantFragment implements AdapterView.OnItemClickListener {

    /**
     * The Constant TAG.
     */
    public static final String TAG = RestaurantMenusFragment.class.getSimpleName();

    /**
     * Bundle keys for the vendor and menu list saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String VENDOR = "vendor";

    private static final String MENUS_BUNDLE = "menus_bundle";

    /**
     * The adapter.
     */
    private RestaurantMenusAdapter mAdaper;

    /**
     * The m vendor.
     */
    private Vendor mVendor;

    /**
     * The m menus.
     */
    private ArrayList<Menu> mMenus = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(MENUS_BUNDLE)) {
                // Menus and vendor are restored only when the menus key was saved. A restored
                // non-empty list means initAdapter will not fetch the menus again.
                mMenus = savedInstanceState.<Menu>getParcelableArrayList(MENUS_BUNDLE);
                mVendor = savedInstanceState.getParcelable(VENDOR);
            } else {
                mMenus = new ArrayList<Menu>();
            }
        } else {
            mMenus = new ArrayList<Menu>();
        }

        // onAttach runs before onCreate, and at that point mMenus is still null, so initAdapter
        // does nothing there. This call, made once mMenus exists, is the one that builds the
        // adapter and starts the fetch.
        if (getActivity() != null) {
            initAdapter(getActivity());
        }

    }

    /**
     * Each call builds a new adapter around the current mMenus. The vendor falls back to the
     * visiting vendor, and menus are requested only while the list is empty.
     */
    private void initAdapter(Context context) {
        if (mMenus != null) {
            mAdaper = new RestaurantMenusAdapter(context, mMenus);

            if (mVendor == null) {
                mVendor = ShoppingCartManager.getSingleton().getVisitingVendor();
            }

            if (mMenus.size() == 0) {
                getMenusList();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.restaurant_menus_list_fragment, null);
        ListView mList = (ListView) view.findViewById(R.id.menuList);
        mList.setAdapter(mAdaper);
        mList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mListener.setMenuTitle(getString(R.string.STRING_REST_TAB1));
    }

    /**
     * Loads the categories of the menu and shows them.
     * 
     * @param menu
     *            the menu
     * @param allowBack
     *            whether the categories screen is added to the back stack
     */
    private void goToCategory(final Menu menu, final boolean allowBack) {
        if (mVendor != null) {

            showLoading();
            // Categories are requested by vendor code and menu id. Every path through the
            // callbacks ends with hideLoading.
            ServiceManager.MenuService().getMenuCategories(mVendor.getCode(), menu.getId(),
                    new BaseApiCaller.onCompletedListerner<ArrayList<MenuCategory>>() {

                        @Override
                        public void onSuccess(ArrayList<MenuCategory> result) {
                            ArrayList<MenuCategory> menuCategory = result;
                            // A non-empty result passes the menu and its categories to the
                            // listener, and the categories screen is opened with back stack
                            // handling as requested.
                            if (menuCategory != null && menuCategory.size() > 0) {

                                if (mListener != null) {
                                    mListener.setMenu(menu, menuCategory);
                                    mListener.showFragment(RestaurantCategoriesFragment.class.getName(),
                                            "RestaurantCategoriesFragment", allowBack);
                                }
                            } else {
                                // inform the user that there are no categories to show on this menu
                                showErrorMessage(R.string.no_categories_menu);
                                // An empty result always shows an error. When the menu was opened
                                // automatically, the details screen replaces this one with no
                                // categories set.
                                if (!allowBack) {
                                    // show the details for the vendor
                                    if (mListener != null) {
                                        mListener.setMenu(menu, null);
                                        mListener.showFragment(RestaurantDetailsFragment.class.getName(),
                                                RestaurantDetailsFragment.TAG, allowBack);
                                    }

                                }
                            }

                            hideLoading();
                        }

                        @Override
                        public void onFail(ApiError error) {
                            // Navigation and the dialog are skipped when the fragment is paused or
                            // no longer added. Loading is still hidden below.
                            if (!paused && isAdded()) {
                                // redirect to the vendor page without menu selected
                                if (!allowBack) {
                                    if (mListener != null) {
                                        mListener.setMenu(menu, null);
                                        mListener.showFragment(RestaurantDetailsFragment.class.getName(),
                                                RestaurantDetailsFragment.TAG, allowBack);
                                    }
                                }

                                String message;
                                // A null error or one with code 3 shows the "no categories" text.
                                // Any other error shows its own message, or the generic error text
                                // when that message is empty.
                                if (error != null && error.getCode() != 3) {
                                    message = error.getMessage();
                                    if (message.equals("")) {
                                        message = getResources().getString(R.string.STRING_ERROR_OCCURRED);
                                    }
                                } else {
                                    message = getActivity().getString(R.string.no_categories_for_this_menu);
                                }
                                showErrorMessage(message);
                            }
                            hideLoading();

                        }
                    });
        }
    }

    /**
     * Process navigation.
     * 
     * @param menus
     *            the menus
     * @return true, if successful
     */
    private boolean processNavigation(ArrayList<Menu> menus) {
        // Returns true only when a navigation context exists, its action is 4, 5 or 6, and a menu
        // with its menu id is found, which is then opened with a back stack entry. For example,
        // action 5 with menu id 12 and menus with ids 10 and 12 opens menu 12. In every other case
        // with a context, including null menus, the context is cleared and false is returned.
        boolean retorno = false;
        if (navigationContext != null) {
            retorno = true;
            if (menus != null) {
                // actions that target a menu, a category or a product
                switch (navigationContext.getAction()) {
                case 4:
                case 5:
                case 6:

                    int menuId = navigationContext.getMenuId();
                    for (Menu menu : menus) {
                        if (menu.getId() == menuId) {
                            goToCategory(menu, true);
                            return retorno;
                        }
                    }
                    break;
                }
            }
            // invalid menuId, remove context
            navigationContext = null;
            removeNavigationContext();
            retorno = false;
        }
        return retorno;
    }

    /**
     * Gets the list of menus from a specific vendor.
     */
    private void getMenusList() {

        // Menus are requested only for a known vendor with an active delivery menu. Otherwise an
        // error is shown and the details screen replaces this one.
        if (mVendor != null && mVendor.hasDeliveryMenuActive()) {
            showLoading();
            ServiceManager.MenuService().getVendorMenus(mVendor.getCode(),
                    new BaseApiCaller.onCompletedListerner<ArrayList<Menu>>() {

                        @SuppressLint("NewApi")
                        @Override
                        public void onSuccess(ArrayList<Menu> menus) {

                            // mMenus is replaced by the response. The adapter is refilled from it
                            // below, except when the response was null or empty.
                            mMenus = menus;
                            if (!processNavigation(menus)) {

                                if (mMenus == null || mMenus.size() == 0) {
                                    // no menus, show the vendor details instead
                                    if (mListener != null) {
                                        mListener.showFragment(RestaurantDetailsFragment.class.getName(),
                                                RestaurantDetailsFragment.TAG, false);
                                    }
                                    hideLoading();
                                    return;
                                }

                                // A single menu opens its categories directly without a back stack
                                // entry. The list is still filled below.
                                if (mMenus.size() == 1) {
                                    // only one menu: go straight to its categories
                                    goToCategory(mMenus.get(0), false);

                                }
                            }
                            // The adapter's contents are swapped for the fetched menus even after
                            // a navigation context or single-menu jump, so going back shows a
                            // filled list.
                            mAdaper.clear();
                            mAdaper.addAll(mMenus);
                            mAdaper.notifyDataSetChanged();
                            hideLoading();

                        }

                        @Override
                        public void onFail(ApiError error) {

                            // Passing null clears any pending navigation context and returns
                            // false, because no menu can match.
                            processNavigation(null);
                            showErrorMessage(R.string.STRING_ERROR_DELIVERY_MENU);
                            hideLoading();
                            if (mListener != null) {
                                mListener.showFragment(RestaurantDetailsFragment.class.getName(),
                                        RestaurantDetailsFragment.TAG, false);
                            }

                        }
                    });
        }else{
            // no delivery menu active, show the vendor details
            showErrorMessage(R.string.STRING_ERROR_DELIVERY_MENU);
            mListener.showFragment(RestaurantDetailsFragment.class.getName(), RestaurantDetailsFragment.TAG, false);
        }
    }

    /**
     * Shows the error message according the error received in the method.
     * 
     * @param messageCode
     *            the message code
     */
    private void showErrorMessage(int messageCode) {
        // The resource id is resolved only while the fragment is added, since getString needs a
        // context.
        if (isAdded()) {
            showErrorMessage(getString(messageCode));
        }
    }

    /**
     * Shows an error dialog with the given message.
     *
     * @param message
     *            the message to show
     */
    private void showErrorMessage(String message) {
        // The dialog appears only when the fragment is added and not paused. Loading is hidden in
        // every case.
        if (!paused && isAdded()) {

            Dialog dialog = UIUtils.createDialogMessage(getActivity(), false, true, false, "", message, "", "");
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

        hideLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped menu opens its categories with a back stack entry.
        Menu selected = mAdaper.getItem(position);
        if (selected != null) {
            goToCategory(selected, true);

        }

    }

    @Override
    protected String getScreenName() {
        return getString(R.string.restaurant_menu_s_screen);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the persistent fields
        if (mMenus != null) {
            // Saving a list that has already been fetched lets onCreate restore it instead of
            // requesting it again.
            outState.putParcelableArrayList(MENUS_BUNDLE, mMenus);
        }

        if (mVendor != null) {
            outState.putParcelable(VENDOR, mVendor);
        }

    }

}
