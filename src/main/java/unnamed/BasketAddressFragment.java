/*
 * Shows the logged-in user's phone number, country code and delivery address in the basket, and
 * switches between a selected-address view and the entry form (addressView, userForm) inherited
 * from AddressSelectionFragment. onViewCreated hides everything, and onAddressSelected later picks
 * the address state or the no-address state; each state change ends with refreshNextButton so the
 * button label matches. The next button goes through isOnCheckoutFlow, which may postpone the step
 * by setting pendingAddressAction and starting createAddress or refreshAddress. onAddressSelected
 * or onLoadingFinished later resumes the step through requestAddressSelection, which hands this
 * fragment to the callbacks' showVoucherResult.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;

public class BasketAddressFragment extends AddressSelectionFragment implements View.OnClickListener {

    private FoodPandaTextView countryCodeView;
    private FoodPandaTextView phoneNumberView;
    private FoodPandaTextView deliveryAddressView;
    private View deliveryAddressButton;
    private boolean pendingAddressAction = false;

    /**
     * Returns a new instance with no arguments; the address arrives later through
     * onAddressSelected.
     */
    public static BasketAddressFragment loadSelectedAddress() {
        return new BasketAddressFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views found here are used without null checks by hideAddressViews, showAddress and
        // showNoAddressState, so those can only run after this method.
        View fragmentView = inflater.inflate(R.layout.new_basket_user_logged_in, container, false);

        deliveryAddressButton = fragmentView.findViewById(R.id.buttonDeliveryAddress);
        deliveryAddressButton.setOnClickListener(this);

        countryCodeView = (FoodPandaTextView) fragmentView.findViewById(R.id.mobileCountryCodeUserData);
        deliveryAddressView = (FoodPandaTextView) fragmentView.findViewById(R.id.deliveryAddress);
        phoneNumberView = (FoodPandaTextView) fragmentView.findViewById(R.id.phoneNumber);
        phoneNumberView.setDrawAtStartOfParent(true);
        return fragmentView;
    }

    @Override
    protected boolean shouldShowArrow() {
        return true;
    }

    @Override
    protected int getNextButtonTextId() {
        // The label follows the address view's visibility, so every method that changes that
        // visibility calls refreshNextButton last.
        return deliveryAddressView.getVisibility() == View.VISIBLE ? R.string.NEXTGEN_SELECT : R.string.NEXTGEN_CREATE_ADDRESS;
    }


    @Override
    protected void onNextClicked() {

        // When this returns false, isOnCheckoutFlow has already queued the step through
        // pendingAddressAction, so nothing more is needed here.
        if (isOnCheckoutFlow()) {
            requestAddressSelection();
        }
    }

    private void requestAddressSelection() {
        // With no callbacks the step is dropped, and pendingAddressAction is not touched here.
        if (getCallbacks() != null) {
            getCallbacks().showVoucherResult(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with every address view hidden. Since deliveryAddressView is GONE,
        // refreshNextButton shows the create-address label until onAddressSelected picks a state.
        hideAddressViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so phone data edited on another screen shows up when the user
        // returns.
        refreshUserData();
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    private void showAddress(Address address) {
        deliveryAddressButton.setVisibility(View.VISIBLE);
        deliveryAddressView.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.GONE);
        userForm.setVisibility(View.GONE);

        // Text is replaced only when it differs from the current text, and a null formatted
        // address is shown as empty text.
        if (deliveryAddressView != null && !TextUtils.equals(deliveryAddressView.getText(), address.getFormattedAddress())) {
            deliveryAddressView.setText(address.getFormattedAddress() != null ? address.getFormattedAddress() : "");
        }
        refreshNextButton();
    }

    @Override
    protected void onAddressSelected(Address address, boolean reportAbsence) {
        if (address == null) {
            showNoAddressState();
            if (reportAbsence) {
                AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_ADDRESS_SAVED_NOT_DELIVERS);
            }
        } else {
            showAddress(address);
            // A step queued by isOnCheckoutFlow continues as soon as an address is available.
            if (pendingAddressAction) {
                requestAddressSelection();
            }
        }
        pendingAddressAction = false;
    }

    protected void refreshUserData() {
        // Reads the mobile_number and mobile_country_code attributes; a null value leaves the
        // shown text as it is, and text is written only when it differs.
        UserData userData = SessionStorage.getCustomerData();
        if (userData != null && phoneNumberView != null) {
            String phoneNumber = userData.attributes.get("mobile_number");
            String countryCode = userData.attributes.get("mobile_country_code");
            if (phoneNumber != null && !TextUtils.equals(phoneNumber, phoneNumberView.getText().toString())) {
                phoneNumberView.setText(phoneNumber);
            }
            if (countryCode != null && !TextUtils.equals(countryCode, countryCodeView.getText().toString())) {
                countryCodeView.setText(countryCode);
            }
        }
    }

    private void showNoAddressState() {
        // No-address state: the address button and text are hidden and the entry form is shown, so
        // the label becomes create-address.
        deliveryAddressButton.setVisibility(View.GONE);
        deliveryAddressView.setVisibility(View.GONE);
        addressView.setVisibility(View.VISIBLE);
        userForm.setVisibility(View.VISIBLE);
        refreshNextButton();
    }

    private void hideAddressViews() {
        // Initial state with all four views hidden.
        deliveryAddressButton.setVisibility(View.GONE);
        deliveryAddressView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
        userForm.setVisibility(View.GONE);
        refreshNextButton();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonDeliveryAddress) {
            openAddressBook();
        }
    }

    @Override
    boolean isOnCheckoutFlow() {
        // While requests are still running, the action is postponed until loading finishes
        if (getBackStackCount() > 0) {
            pendingAddressAction = true;
            return false;
        }
        // Without a selected address, the flow cannot continue. A shown form must first pass
        // validation before addresses load; with no form, the address is refreshed instead.
        if (getSelectedAddress() == null) {
            if (addressView != null) {
                // validateFields checks the fragment's root view; if it fails, nothing is queued
                // or started and false is still returned.
                if (BaseAccountView.validateFields((ViewGroup) this.getView())) {
                    pendingAddressAction = true;
                    createAddress();
                }
            } else {
                pendingAddressAction = true;
                refreshAddress();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onLoadingFinished(boolean success, int errorMessageId) {
        super.onLoadingFinished(success, errorMessageId);
        // Resumes only after the back stack is empty. isOnCheckoutFlow may queue again; for
        // example, if there is still no address it calls createAddress again. Once an address
        // exists it returns true, and the flag is cleared before the request is sent.
        if (getBackStackCount() <= 0 && pendingAddressAction) {
            if (isOnCheckoutFlow()) {
                pendingAddressAction = false;
                requestAddressSelection();
            }
        }
    }
}
