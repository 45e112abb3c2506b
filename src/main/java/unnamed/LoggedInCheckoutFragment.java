/*
 * Checkout user section for a signed-in customer. It shows the saved phone number, the country
 * code and a delivery address, or the address entry form when no usable address exists. The phone
 * fields are refreshed from session customer data on every start. buildRequestJson copies those
 * fields into the order request, or copies the session values when the views were never created.
 * isFormValid either validates the phone fields, or starts placing the order or submitting the
 * address and returns false.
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
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.hellofood.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggedInCheckoutFragment extends BaseAddressFragment implements View.OnClickListener {

    /**
     * The view fields stay null until onCreateView runs; buildRequestJson checks phoneNumberView
     * to decide whether to read views or session data.
     */
    private FoodPandaTextView phoneNumberView;

    private FoodPandaTextView countryCodeView;

    private FoodPandaTextView deliveryAddressView;

    private View deliveryAddressButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.basket_user_logged_in, container, false);

        deliveryAddressButton = parentView.findViewById(R.id.buttonDeliveryAddress);
        deliveryAddressButton.setOnClickListener(this);

        countryCodeView = (FoodPandaTextView) parentView.findViewById(R.id.mobileCountryCodeUserData);
        deliveryAddressView = (FoodPandaTextView) parentView.findViewById(R.id.deliveryAddress);
        phoneNumberView = (FoodPandaTextView) parentView.findViewById(R.id.phoneNumber);
        phoneNumberView.setDrawAtStartOfParent(true);

        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start so the phone fields match current session data whenever the screen
        // returns.
        fetchAddress();
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    public JSONObject buildRequestJson(JSONObject json) {
        // Reads from the views when they exist, otherwise from session customer data. When neither
        // is available, json comes back unchanged. A JSONException keeps the keys put before it.
        try {
            if (phoneNumberView != null) {
                json.put("mobile_number", phoneNumberView.getText().toString());
                json.put("mobile_country_code", countryCodeView.getText().toString());
                json.put("customer_address_id", Integer.toString(cartVendorId().getId()));
            } else {
                UserData customerData = SessionStorage.getCustomerData();

                if (customerData != null && customerData.fields != null) {
                    json.put("mobile_number", customerData.fields.get("mobile_number"));
                    json.put("mobile_country_code", customerData.fields.get("mobile_country_code"));
                    json.put("customer_address_id", Integer.toString(ShoppingCart.getInstance().getAddress().getId()));
                }
            }
        } catch (JSONException e) {
            //ignore error
        }

        return json;
    }

    /**
     * Switches to the read-only address display and hides the form. The text is set only when it
     * differs, and a null formatted address shows as empty.
     */
    private void showAddress(Address address) {
        deliveryAddressButton.setVisibility(View.VISIBLE);
        deliveryAddressView.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.GONE);
        additionalUserForm.setVisibility(View.GONE);
        if (deliveryAddressView != null && !TextUtils.equals(deliveryAddressView.getText(), address.getFormattedAddress())) {
            deliveryAddressView.setText(address.getFormattedAddress() != null ? address.getFormattedAddress() : "");
        }
    }

    @Override
    protected void showAddress(Address address, boolean isAddressUpdated) {
        // A null address means none is usable, so the form is shown. If the address was just
        // updated, the user is told it is not delivered to and the parent moves to selected index
        // 2. A usable updated address clears the parent's guest user.
        if (address == null) {
            showAddressForm();
            if (isAddressUpdated) {
                AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_ADDRESS_SAVED_NOT_DELIVERS);

                if (addressSelectionCallback != null) {
                    addressSelectionCallback.setSelectedIndex(2);
                }
            }
        } else {
            showAddress(address);
            if (isAddressUpdated && addressSelectionCallback != null) {
                addressSelectionCallback.setGuestUser(null);
            }
        }
    }

    protected void fetchAddress() {
        UserData customerData = SessionStorage.getCustomerData();

        // Only non-null session values that differ from the current text are written, so equal
        // values are not reset.
        if (customerData != null && phoneNumberView != null) {
            String phoneNumber = customerData.fields.get("mobile_number");
            String countryCode = customerData.fields.get("mobile_country_code");

            if (phoneNumber != null && !TextUtils.equals(phoneNumber, phoneNumberView.getText().toString())) {
                phoneNumberView.setText(phoneNumber);
            }
            if (countryCode != null && !TextUtils.equals(countryCode, countryCodeView.getText().toString())) {
                countryCodeView.setText(countryCode);
            }
        }
    }

    private void showAddressForm() {
        deliveryAddressButton.setVisibility(View.GONE);
        deliveryAddressView.setVisibility(View.GONE);
        addressView.setVisibility(View.VISIBLE);
        additionalUserForm.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonDeliveryAddress:
                sendVendorRequest();
                break;
            default:
                break;
        }
    }

    @Override
    boolean isFormValid() {
        // A positive back-stack count returns false before any other check.
        if (getBackStackCount() > 0) {
            return false;
        }

        if (cartVendorId() != null) {
            return validateFields();
        } else {
            if (addressView == null) {
                placeOrder();
                return false;
            }

            if (BaseAccountView.areFieldsValid((ViewGroup) getView())) {
                submitAddress();
                return false;
            }

            if (addressSelectionCallback != null) {
                addressSelectionCallback.setSelectedIndex(2);
                return false;
            }

            return false;
        }
    }

    /**
     * Needs both a phone number and a country code, and a number accepted by
     * AppUtils.isValidMobileNumber. On failure the error shows on the phone field and the parent
     * moves to selected index 2.
     */
    private boolean validateFields() {
        boolean valid = true;
        String countryCode = countryCodeView.getText().toString();
        String phoneNumber = phoneNumberView.getText().toString();

        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(countryCode) || !AppUtils.isValidMobileNumber(phoneNumber)) {
            phoneNumberView.setErrorText(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            valid = false;
            if (addressSelectionCallback != null) {
                addressSelectionCallback.setSelectedIndex(2);
            }
        }

        return valid;
    }

    @Override
    String getEmail() {
        // Null when there is no session customer data.
        return SessionStorage.getCustomerData() != null ? SessionStorage.getCustomerData().fields.get("email") : null;
    }
}
