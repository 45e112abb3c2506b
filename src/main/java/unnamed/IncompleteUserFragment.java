/*
 * A checkout step shown by PaymentFragment to a logged-in user whose stored data has an empty
 * required field. It shows the user form, prefilled from stored data, together with either the
 * chosen delivery address or the address entry views; showAddress, called by the base class,
 * switches between the two. The parent drives the step through isFormValid, which validates the
 * form and then creates an address, reloads the address list or saves user data. A successful save
 * stores the response, clears the form and posts UserDataSavedEvent, which the parent uses to swap
 * its content. Save errors are shown on the fields and move the parent to index 2.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;

/**
 * This fragment shows Incomplete User Data.
 *
 */
public class IncompleteUserFragment extends BaseAddressFragment implements View.OnClickListener {

    private UserFormView userFormView;
    private View deliveryButton;

    private FoodPandaTextView deliveryAddressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.basket_user_incomplete_user, container, false);

        deliveryButton = rootView.findViewById(R.id.buttonDeliveryAddress);
        deliveryButton.setOnClickListener(this);

        userFormView = (UserFormView) rootView.findViewById(R.id.userDataFields);

        UserData userData = AppConfig.getCustomerData();
        if (userData != null) {
            // The form is prefilled only when stored customer data exists.
            userFormView.setValues(userData.values);
        }

        deliveryAddressView = (FoodPandaTextView) rootView.findViewById(R.id.deliveryAddress);

        // The guard matters because BaseAddressFragment.onViewCreated registers this same instance
        // as well.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Always returns false; the work is done in side effects. With a valid form and no selected
     * address, it submits a new address when addressView is set, or reloads the list. With an
     * address, it submits user data. An invalid form moves the parent to step 2.
     */
    @Override
    boolean isFormValid() {

        boolean isFormValid = false;
        // Nothing happens while child back-stack entries exist.
        if (getBackStackCount() <= 0) {

            if (BaseAccountView.validate((ViewGroup) getView())) {
                final Address address = cartVendorId();
                // With no selection, a set addressView means a new address is submitted; otherwise
                // the address list is reloaded with refresh.
                if (address == null) {

                    if (addressView != null) {
                        submitAddress();
                    }

                    else {
                        placeOrder();
                    }
                }

                else {
                    submitUserData();
                }
            }
            else if (addressSelectionCallback != null) {
                addressSelectionCallback.setSelectedIndex(2);
            }
        }
        return isFormValid;
    }

    @Override
    public String getEmail() {
        Map<String, String> customerData = null;

        // Live form values take precedence over stored guest data. A map without an email key
        // yields null.
        if (userFormView != null) {
            customerData = userFormView.getValues((TreeMap<String, String>)null);
        }

        else if (AppConfig.getGuestCustomerData() != null) {
            customerData = AppConfig.getGuestCustomerData().values;
        }


        return customerData != null && customerData.containsKey("email") ? customerData.get("email") : null;
    }

    @Override
    public JSONObject buildRequestJson(JSONObject requestData) {

        try {
            // Expects an address to be selected, because its id is read. A JSONException stops at
            // the failing put, so fields added before it stay in requestData.
            final TreeMap<String, String> formData = userFormView.getValues((TreeMap<String, String>)null);
            if (formData != null) {
                requestData.put("mobile_number", formData.get("mobile_number"));
                requestData.put("mobile_country_code", formData.get("mobile_country_code"));
                requestData.put("customer_address_id", Integer.toString(cartVendorId().getId()));
            }
        }
        catch (JSONException e) {
            // ignored
        }

        return requestData;
    }

    private void showAddressDetails(Address address) {
        // Switches to the summary view by hiding the entry views. The text is rewritten only when
        // it differs, and a null full address shows as empty.
        deliveryButton.setVisibility(View.VISIBLE);
        deliveryAddressView.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.GONE);
        additionalUserForm.setVisibility(View.GONE);

        if (deliveryAddressView != null && !TextUtils.equals(deliveryAddressView.getText(), address.getFullAddress())) {
            deliveryAddressView.setText(address.getFullAddress() != null ? address.getFullAddress() : "");
        }
    }

    @Override
    protected void showAddress(Address address, boolean refresh) {

        if (address != null) {
            showAddressDetails(address);
            // Refresh true means the address came from a reload after a create, so the user data
            // is saved at once.
            if (refresh) {
                submitUserData();
            }
        }

        else {
            // Calls this class's private fetchAddress, which only shows the entry views and does
            // not load anything.
            fetchAddress();

            if (refresh) {
                // A refresh that found no default address shows the saved-address message and
                // moves the parent to index 2.
                AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_ADDRESS_SAVED_NOT_DELIVERS);
                if (addressSelectionCallback != null) {
                    addressSelectionCallback.setSelectedIndex(2);
                }
            }
        }

    }

    private void fetchAddress() {
        deliveryButton.setVisibility(View.GONE);
        deliveryAddressView.setVisibility(View.GONE);
        addressView.setVisibility(View.VISIBLE);
        additionalUserForm.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonDeliveryAddress) {
            // The delivery button passes the current selection to the parent.
            sendVendorRequest();
        }
    }

    private ResponseListener<UserData> userDataCallback = new ResponseListener<UserData>() {
        @Override
        public void onSuccess(final UserData response) {
            AppConfig.saveCustomerData(response);
            userFormView.reset();
            if (addressSelectionCallback != null) {
                addressSelectionCallback.setGuestUser(null);
            }

            EventBus.getDefault().post(new UserDataSavedEvent());
        }

        @Override
        public void onError(ApiError error) {

            // Field errors are shown, and the parent moved to index 2, only for an
            // ApiErrorResponse. Other errors cause at most the logout.
            if (!AppConfig.isLoggedIn()) {
                logOutUser();
            }

            if (error instanceof ApiErrorResponse) {
                final ApiErrorResponse custom = (ApiErrorResponse) error;

                if (custom.getCustomerErrors() != null) {
                    BaseAccountView.showErrors((ViewGroup) getView(), custom.getCustomerErrors());
                }

                if (addressSelectionCallback != null) {
                    addressSelectionCallback.setSelectedIndex(2);
                }
            }
        }
    };

    private void submitUserData() {
        final TreeMap<String, String> formData = userFormView.getValues((TreeMap<String, String>)null);

        // Sends the raw form values as JSON. userDataCallback handles the reply.
        new UserInfoUpdateRequest(new JSONObject(formData), userDataCallback, this).send();
    }
}
