/*
 * Shows and edits the logged-in customer's profile, with an optional wallet-credits panel, a
 * saved-cards entry and a change-password button. onCreate takes a snapshot of the stored customer
 * data. onCreateView binds the views and starts the recurring-cards and wallet-balance requests,
 * whose callbacks touch views only while the fragment is still added. The edit and apply buttons
 * toggle the form's editability, and a valid form is sent as JSON to the update request. That
 * request's callback stores the result in SessionStorage and refreshes the form. A session found
 * logged out on start, or during an update error, logs the user out.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.account.WalletBalance;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public class AccountLoggedInFragment extends TitledFragment implements View.OnClickListener {

    private UserData userData;
    private UserFormView userForm;
    private View editButton;
    private View applyButton;
    private View walletLayout;
    private View changePasswordButton;
    private FoodPandaTextView paymentMethodView;
    private FoodPandaTextView creditsBalanceView;
    private FoodPandaTextView creditsValueView;
    private ArrayList<RecurringCreditCard> recurringCards;
    /**
     * The session store is written before the field and form are refreshed, so the form and
     * SessionStorage hold the same data after a successful save.
     */
    private final ResponseListener<UserData> userDataCallback = new ResponseListener<UserData>() {
        @Override
        public void onSuccess(UserData userData) {
            SessionStorage.saveCustomerData(userData);
            AccountLoggedInFragment.this.userData = userData;
            userForm.refresh();
            AnalyticsTracker2.identifyUser(userData);
            AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_CHANGES_SAVED);
        }

        @Override
        public void onError(ApiError error) {
            // An update failure on an already ended session forces logout, but field errors are
            // still drawn into the view afterwards.
            if (!SessionStorage.isLoggedIn()) {
                logOutUser();
            }

            if (error instanceof ApiErrorResponse) {
                ApiErrorResponse apiErrorResponse = (ApiErrorResponse) error;
                ArrayList<com.global.foodpanda.android.data.models.CustomerError> errors = apiErrorResponse.getCustomerErrors();
                // A response without customer errors shows nothing; other ApiError types are
                // ignored.
                if (errors != null) {
                    BaseAccountView.showErrors((ViewGroup)getView(), errors);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // This snapshot is later compared in onViewStateRestored to detect customer data changed
        // while this screen was away.
        userData = SessionStorage.getCustomerData();
        setHasOptionsMenu(true);
    }

    private void showChangePassword() {
        // The button is hidden both when there is no customer data and when the account cannot
        // change its password.
        if (userData != null && userData.canChangePassword) {
            changePasswordButton.setVisibility(View.VISIBLE);
        } else {
            changePasswordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_logged_in, container, false);
        userForm = (UserFormView) v.findViewById(R.id.userDataFields);
        editButton = v.findViewById(R.id.edit);
        editButton.setOnClickListener(this);
        applyButton = v.findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
        walletLayout = v.findViewById(R.id.walletLayout);
        paymentMethodView = (FoodPandaTextView) v.findViewById(R.id.account_logged_in_payment_method);
        paymentMethodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ActivityIntents.accountSavedCardsIntent(getActivity(), recurringCards);
                startActivity(intent);
            }
        });
        changePasswordButton = v.findViewById(R.id.changePassword);
        changePasswordButton.setOnClickListener(this);
        creditsBalanceView = (FoodPandaTextView) v.findViewById(R.id.creditsBalance);
        creditsValueView = (FoodPandaTextView) v.findViewById(R.id.creditsValue);
        // The initial edit mode comes from the apply button's visibility as inflated, so the
        // layout decides whether the form starts editable.
        BaseAccountView.setEditable((ViewGroup)v, applyButton.getVisibility() == View.VISIBLE, getActivity());
        loadRecurringCards();
        loadWalletBalance();
        showChangePassword();
        return v;
    }

    private void loadWalletBalance() {
        ApiConfiguration config = SessionStorage.getCountryDataOrDefault().getApiConfiguration();
        // The request is sent only when a configuration exists, the wallet is not hidden and it is
        // enabled. Otherwise walletLayout keeps its layout-defined visibility.
        if (config != null && !config.isWalletHidden() && config.isWalletEnabled()) {
            new WalletBalanceRequest(this, new WalletBalanceCallback()).send();
        }
    }

    class WalletBalanceCallback implements ResponseListener<WalletBalance> {

        @Override
        public void onSuccess(WalletBalance response) {
            // A response can arrive after the fragment has left, so views are updated only while
            // it is added, not detached and not being removed.
            if (isAdded() && !isDetached() && !isRemoving()) {
                showWalletBalance(response);
            }
        }

        @Override
        public void onError(ApiError error) {
            // Not much to do here.
        }
    }

    class RecurringCardsCallback implements ResponseListener<ArrayList<RecurringCreditCard>> {

        @Override
        public void onSuccess(ArrayList<RecurringCreditCard> response) {
            if (isAdded() && !isDetached() && !isRemoving()) {
                // A null response counts as an empty list, which hides the payment-method entry.
                if (response == null) {
                    response = new ArrayList<RecurringCreditCard>();
                }
                recurringCards = response;
                if (recurringCards.isEmpty()) {
                    paymentMethodView.setVisibility(View.GONE);
                } else {
                    paymentMethodView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onError(ApiError error) {
        }
    }

    private void loadRecurringCards() {
        // When country settings make the payment method visible, the entry is shown at once and no
        // card request is sent, so recurringCards is not loaded. Otherwise the entry stays hidden
        // until the callback reports at least one card.
        if (SessionStorage.getCountryDataOrDefault().getCountrySettings().isPaymentMethodVisible()) {
            paymentMethodView.setVisibility(View.VISIBLE);
        } else {
            paymentMethodView.setVisibility(View.GONE);
            new RecurringCardsRequest(new RecurringCardsCallback(), this).send();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VendorReviewDialog.show("user", this);
    }

    private void showWalletBalance(WalletBalance walletBalance) {
        if (creditsBalanceView != null && creditsValueView != null) {
            // A missing balance counts as 0, which takes the else branch and hides the wallet.
            int balanceAmount = walletBalance != null ? walletBalance.balance : 0;
            // This is a second gate, on the country settings, separate from the ApiConfiguration
            // flags checked before the request. For example, a balance of 5 shows the text "5",
            // while a balance of 0 hides the layout.
            if (balanceAmount > 0 && SessionStorage.getCountryDataOrDefault().getCountrySettings().isWalletEnabled()) {
               
                walletLayout.setVisibility(View.VISIBLE);
                creditsBalanceView.setFormattedText(R.string.NEXTGEN_FOODPANDA_CREDITS_BALANCE, new Object[] { String.valueOf(balanceAmount) });

                // Shows the exchange rate as 1 credit against the country's credit value,
                // formatted as a price.
                creditsValueView.setFormattedText(R.string.NEXTGEN_FOODPANDA_CREDITS_EXCHANGE_RATE,
                        1,
                        AppUtils.formatPrice(SessionStorage.getCountryDataOrDefault().getCountrySettings().getCreditValue()));
            } else {
                walletLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // If there is no snapshot, or the stored customer differs from it, the password button,
        // the field and the form are brought up to date. The view check guards showChangePassword,
        // which uses a view field.
        if (userData == null || !userData.equals(SessionStorage.getCustomerData())) {
            if (getView() != null) {
                showChangePassword();
            }

            userData = SessionStorage.getCustomerData();
            userForm.refresh();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.account_menu, menu);
        // Both titles are localized at runtime instead of taken from the menu resource.
        menu.findItem(R.id.action_logout).setTitle(LocalizedStrings.getInstance().getTextById(getActivity(), null, null, R.string.NEXTGEN_LOG_OUT_ANDROID));
        menu.findItem(R.id.action_login).setTitle(LocalizedStrings.getInstance().getTextById(getActivity(), null, null, R.string.NEXTGEN_LOG_IN_ANDROID));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout does not consume the item; the result still comes from the superclass.
        if (item.getItemId() == R.id.action_logout) {
            logOutUser();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A session that ended while this screen was stopped is logged out on return.
        if (!SessionStorage.isLoggedIn()) {
            logOutUser();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                enterEditMode();
                break;
            case R.id.changePassword:
                openChangePassword();
                break;
            case R.id.apply:
                saveChanges();
                break;
            default:
                break;
        }
    }

    private void enterEditMode() {
        editButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.VISIBLE);
        // Apply was just made visible, so this call always turns editing on.
        BaseAccountView.setEditable((ViewGroup)getView(), applyButton.getVisibility() == View.VISIBLE, getActivity());
    }

    /**
     * Edit mode is left before validation, so an invalid form also becomes read-only and no
     * request is sent.
     */
    private void saveChanges() {
        editButton.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.GONE);
        BaseAccountView.setEditable((ViewGroup)getView(), applyButton.getVisibility() == View.VISIBLE, getActivity());
        if (userForm.isValid()) {
            // Call API if form is valid.
            new UserInfoUpdateRequest(new JSONObject(userForm.getFieldValues((TreeMap) null)), userDataCallback, this).send();
        }
    }

    private void openChangePassword() {
        // The dialog is hosted by the child fragment manager without a tag.
        showDialogFragment(new ChangePasswordFragment(),  null, getChildFragmentManager());
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return LocalizedStrings.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_ACCOUNT);
    }
}
