/*
 * Runs the checkout step that decides, from login and profile state, which child fragment to show
 * in R.id.fragmentContainer. If the user is logged in, onStart fetches fresh user data, and
 * UserDataCallback saves it and re-runs updateContentFragment. Otherwise the selection runs
 * directly. The selection shows a login fragment, an edit-mode RegisterFragment for missing
 * required fields, or phone verification. When nothing is missing it calls flowListener.dismiss()
 * to end the step. The same selection runs again after cart updates, UserDataSavedEvent, login
 * completion and onRetry, which sets showLoginNext for the next pass.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class UserDetailsFragment extends CheckoutBaseFragment implements LoginListener,
        VoucherContract.BaseCartView, RetryListener, ResettableView {

    private static final String EXTRA_TOOLBAR_TITLE_RES = "TOOLBAR_TITLE_RES";

    private int toolbarTitleRes;
    private DismissListener flowListener;

    /**
     * When set, it takes precedence over the container's current fragment in getInnerFragment.
     */
    private Fragment contentFragment;

    /**
     * Set by onRetry and consumed once by updateContentFragment, which then opens the login
     * fragment with "go_to_login".
     */
    private boolean showLoginNext = false;

    private static FormConfiguration getFormConfiguration() {
        FormConfiguration formConfiguration = null;
        if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getCountryConfig() != null) {
            formConfiguration = SessionStorage.getCountryData().getCountryConfig().getFormConfiguration();
        }
        return formConfiguration;
    }

    /**
     * True only when "mobile_number" is present and non-empty.
     */
    public static boolean hasMobileNumber(UserData userData) {
        boolean result = false;

        if (userData != null && userData.fields != null && userData.fields.containsKey("mobile_number")
                && !TextUtils.isEmpty(userData.fields.get("mobile_number"))) {
            result = true;
        }
        return result;
    }

    /**
     * True when the "sms_verification_needed" value equals "true", ignoring case. Unlike the other
     * checks, it reads userData.fields without a null check.
     */
    public static boolean needsSmsVerification(UserData userData) {
        boolean result = false;
        if (userData != null) {
            result = userData.fields.containsKey("sms_verification_needed")
                    && userData.fields.get("sms_verification_needed").equalsIgnoreCase("true");
        }

        return result;
    }

    /**
     * Despite its name, this returns true when the profile is complete. Required keys from the
     * form configuration are checked, skipping the two mobile keys, and the result is false if any
     * of them is empty. It is also false when userData or its fields are null. Without a
     * configuration, any non-null fields count as complete.
     */
    public static boolean needsUserDetails(UserData userData) {
        boolean result = false;
        if (userData != null && userData.fields != null) {
            result = true;
            FormConfiguration formConfiguration = getFormConfiguration();
            if (formConfiguration != null) {
                for (FormElement element : formConfiguration.getElements()) {
                    if (element.getKey().equalsIgnoreCase("mobile_country_code")
                            || element.getKey().equalsIgnoreCase("mobile_number")) {
                        continue;
                    }
                    // if at least one required customer field is empty, we need to enter details
                    if (TextUtils.isEmpty(userData.fields.get(element.getKey())) &&
                            element.isRequired()) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static UserDetailsFragment newInstance(int titleRes) {
        UserDetailsFragment fragment = new UserDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TOOLBAR_TITLE_RES, titleRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Picks the dismiss target in this order: the activity, a ReorderFragment parent, an
        // AccountContainerFragment parent. As a fallback, dismissing reports the result to the
        // checkout callbacks.
        if (getActivity() instanceof DismissListener) {
            flowListener = (DismissListener) getActivity();
        } else if (getParentFragment() instanceof ReorderFragment) {
            flowListener = (ReorderFragment) getParentFragment();
        } else if (getParentFragment() instanceof AccountContainerFragment) {
            flowListener = (AccountContainerFragment) getParentFragment();
        } else {
            flowListener = new DismissListener() {
                @Override
                public void dismiss() {
                    notifyCheckoutListener();
                }
            };
        }
    }

    private void fetchUserData() {
        // flushCache is called on the request before it is handed to prepareTask, and its result
        // goes to UserDataCallback.
        ApiRequest<UserData> customerRequest = new UserDataRequest(this, new UserDataCallback(), null).flushCache();
        prepareTask(customerRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // On first creation the title argument is mandatory and a missing one throws; after a
        // restore it is read only if arguments exist.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args == null || !args.containsKey(EXTRA_TOOLBAR_TITLE_RES)) {
                throw new IllegalStateException("Please use getInstance() instead of constructor");
            }
            toolbarTitleRes = args.getInt(EXTRA_TOOLBAR_TITLE_RES);
        } else if (getArguments() != null) {
            toolbarTitleRes = getArguments().getInt(EXTRA_TOOLBAR_TITLE_RES);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_basket_user_fragment, group, false);
    }

    private void notifyCheckoutListener() {
        if (getCallbacks() != null) {
            getCallbacks().showVoucherResult(this);
        }
    }

    @Override
    protected void onNextClicked() {
        // Advances only when every form field validates and isStepValid accepts the current child.
        if (BaseAccountView.validateFields(((ViewGroup) getView())) && isStepValid()) {
            notifyCheckoutListener();
        }
    }

    @Override
    protected int getNextButtonTextId() {
        return 0;
    }

    @Override
    protected boolean shouldShowArrow() {
        return true;
    }

    @Override
    protected String getScreenKey() {
        return "User Details Screen";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean isLoggedIn() {
        return super.isLoggedIn();
    }

    @Override
    public ShoppingCartResponse getCart() {
        return super.getCurrentCart();
    }

    @Override
    public ApiErrorResponse getCartData() {
        ApiErrorResponse apiErrorResponse = null;
        if (getCallbacks() != null) {
            apiErrorResponse = getCallbacks().getCartData();
        }
        return apiErrorResponse;
    }

    @Override
    public boolean isGuest() {
        return getCallbacks() != null && getCallbacks().isGuest();
    }

    /**
     * Calls isLoggedIn, which only returns a value, and the result is discarded.
     */
    public void onEvent(CheckoutCompletedEvent event) {
        isLoggedIn();
    }

    @Override
    protected void onCartUpdated(ShoppingCartResponse shoppingCartResponse, ApiError error) {
        updateContentFragment();
    }

    public void onEvent(UserDataSavedEvent event) {
        updateContentFragment();
    }

    /**
     * Each branch assigns a new contentFragment only when the current child is not already of the
     * wanted type. A user with all required fields, mobile "123" and sms flag "false" reaches the
     * last branch and returns right after dismiss, with no refresh or replacement.
     */
    private void updateContentFragment() {

        if (getChildFragmentManager() == null) {
            return;
        }

        Fragment innerFragment = getInnerFragment();

        if (SessionStorage.isLoggedIn()) {
            // check that all user data is provided:
            if (!needsUserDetails(SessionStorage.getCustomerData())) {
                // needsUserDetails returning false means a required field is empty, so the profile
                // form opens in edit mode.
                if (!(innerFragment instanceof RegisterFragment)) {
                    contentFragment = RegisterFragment.newInstance(true, null);
                }
            } else if (!hasMobileNumber(SessionStorage.getCustomerData())) { // check if user has phoneNumber

                if (!(innerFragment instanceof PhoneVerificationFragment)) {
                    contentFragment = new PhoneVerificationFragment();
                }
            } else if (needsSmsVerification(SessionStorage.getCustomerData())) { // check if user has verified his phoneNumber

                if (!(innerFragment instanceof PhoneVerificationFragment)) {
                    contentFragment = new PhoneVerificationFragment();
                }
            } else {     // we have all data, complete checkout:
                flowListener.dismiss();
                return;
            }
        } else {

            if (showLoginNext) {

                if (!(innerFragment instanceof CheckoutLoginFragment)) {
                    contentFragment = CheckoutLoginFragment
                            .newInstance("go_to_login");
                }
                showLoginNext = false;
            } else {


                // Custom fields saved in the cart are cleared only when switching to a fresh login
                // fragment, so the new form starts empty.
                if (!(innerFragment instanceof CheckoutLoginFragment)) {
                    ShoppingCart shoppingCart = ShoppingCart.getInstance();
                    if (shoppingCart != null) {
                        shoppingCart.setUserCustomFields(null);
                    }
                    contentFragment = new CheckoutLoginFragment();
                }
            }
        }
        refreshNextButton();

        // When no new fragment was chosen, the current child is placed again instead.
        if (innerFragment == contentFragment || contentFragment == null) {
            replaceFragmentAnimated(R.id.fragmentContainer, innerFragment, false, null, R.anim.slide_in_right, R.anim.slide_out_left
                    , R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            replaceFragmentAnimated(R.id.fragmentContainer, contentFragment, false, null, R.anim.slide_in_right, R.anim.slide_out_left
                    , R.anim.slide_in_left, R.anim.slide_out_right);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (SessionStorage.isLoggedIn()) {
            fetchUserData();
        } else {
            updateContentFragment();
        }
    }

    @Override
    public String getTitle(Context context) {
        return LocalizedStrings.getInstance().getTextById(context, null,
                titleCallback, toolbarTitleRes);
    }

    @Override
    public boolean hasSubtitle() {
        Fragment innerFragment = getInnerFragment();
        return (innerFragment instanceof TitledFragment) && ((TitledFragment) innerFragment).hasSubtitle();
    }

    @Override
    public boolean isAuthRequired() {
        Fragment innerFragment = getInnerFragment();
        return (innerFragment instanceof ContainerFragment) && ((ContainerFragment) innerFragment).isAuthRequired();
    }

    /**
     * A back-stack entry blocks the step. Otherwise only a BaseCheckoutLoginFragment child that
     * reports isOnCheckoutFlow makes it valid.
     */
    private boolean isStepValid() {
        if (hasBackStackEntries()) {
            return false;
        }

        Fragment innerFragment = getInnerFragment();

        if (innerFragment instanceof BaseCheckoutLoginFragment) {
            return ((BaseCheckoutLoginFragment) innerFragment).isOnCheckoutFlow();
        }

        return false;
    }

    @Override
    public void onLoginFinished() {
        updateContentFragment();
    }

    @Override
    public boolean isNextButtonVisible() {
        return false;
    }

    @Override
    public void reset() {
        fetchUserData();
    }


    class UserDataCallback implements ResponseListener<UserData> {

        @Override
        public void onSuccess(UserData userData) {
            if (userData != null) {
                SessionStorage.saveCustomerData(userData);
                updateContentFragment();
            }
        }

        /**
         * Any fetch error logs the session out before the child fragment is chosen again.
         */
        @Override
        public void onError(ApiError error) {
            SessionStorage.logout();
            updateContentFragment();


        }
    }


    @Override
    protected Fragment getInnerFragment() {
        // Prefers the fragment chosen last, because the container may not have the just-replaced
        // fragment attached yet.
        return (contentFragment == null)
                ? getChildFragmentManager().findFragmentById(R.id.fragmentContainer)
                : contentFragment;
    }

    @Override
    public void onRetry() {
        // The flag must be set before logOutUser so that the next selection opens the login
        // fragment in "go_to_login" mode.
        showLoginNext = true;
        logOutUser();

    }
}
