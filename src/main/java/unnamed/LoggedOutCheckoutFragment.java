package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.CheckableImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.hellofood.android.R;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guest checkout. isFormValid never returns true. Readiness is reported later through
 * GuestUserCallback calling setGuestUser.
 */
public class LoggedOutCheckoutFragment extends CheckoutAddressFragment implements View.OnClickListener {

    private CheckableImageView termsCheckBox;

    private View termsContainer;

    private UserFormView userFormView;

    /**
     * Set only by GuestUserCallback after a response that has an address id, a customer id and an
     * email. buildRequestJson reads it, so it depends on that callback having succeeded.
     */
    private GuestUser guestUser;

    /**
     * Opens the help detail screen with the terms-and-conditions extra set.
     */
    private UnderlinedClickableSpan termsClickListener = new UnderlinedClickableSpan(false) {
        @Override
        public void onClick(View widget) {
            Intent intent = ActivityIntents.helpDetailIntent(getActivity());
            intent.putExtra("terms-and-conditions", true);
            startActivity(intent);
        }
    };

    /**
     * Validates again on every toggle, so the error text updates as soon as the box changes.
     */
    private CheckableImageView.OnCheckedChangeListener termsCheckedListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckableImageView imageView, boolean isChecked) {
            validateTerms();

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.basket_user_logged_out, container, false);

        termsCheckBox = (CheckableImageView) parentView.findViewById(R.id.checkBoxTermsAndConditions);
        termsCheckBox.setOnCheckedChangeListener(termsCheckedListener);
        termsContainer = parentView.findViewById(R.id.viewTermsAndConditions);
        // Runs after termsContainer is assigned, because updateTermsVisibility returns false
        // without it and the default check state would be skipped.
        applyTermsChecked(termsCheckBox);

        userFormView = (UserFormView) parentView.findViewById(R.id.userDataFields);

        parentView.findViewById(R.id.signInCheckout).setOnClickListener(this);

        FoodPandaTextView buttonTermsAndConditions = (FoodPandaTextView) parentView.findViewById(R.id.buttonTermsAndConditions);
        buttonTermsAndConditions.setClickableText(R.string.NEXTGEN_I_HAVE_READ_CLICK);
        buttonTermsAndConditions.setClickSpanListener(termsClickListener);
        // The terms error is shown in the container's error view, and the checkbox reports its
        // errors through this clickable text view.
        buttonTermsAndConditions.setErrorTextView((TextView) termsContainer.findViewById(R.id.errorView));
        termsCheckBox.setErrorHandler(buttonTermsAndConditions);

        return parentView;
    }

    /**
     * Applies the country's default check state only when the terms are shown and country data is
     * present.
     */
    private void applyTermsChecked(CheckableImageView termsCheckbox) {
        if (updateTermsVisibility() && SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getCountry() != null) {
            termsCheckbox.setChecked(SessionStorage.getCountryData().getCountry().isTermsCheckedByDefault());
        }
    }

    /**
     * Terms are shown unless the country says they are not required; missing country data counts
     * as required. Returns false when the container is not set yet.
     */
    private boolean updateTermsVisibility() {
        if (termsContainer != null) {
            boolean showTerms = SessionStorage.getCountryData() == null
                    || SessionStorage.getCountryData().getCountry() == null
                    || SessionStorage.getCountryData().getCountry().isTermsRequired();
            if (showTerms) {
                termsContainer.setVisibility(View.VISIBLE);
            } else {
                termsContainer.setVisibility(View.GONE);
            }
            return showTerms;
        }
        return false;
    }

    /**
     * Hidden terms always pass. Visible terms pass only when checked; a pass calls setErrorText
     * with 0 instead of a message id.
     */
    private boolean validateTerms() {
        boolean proceed = true;
        if (termsContainer.getVisibility() == View.VISIBLE) {
            proceed = termsCheckBox.isChecked();
            if (proceed) {
                termsCheckBox.setErrorText(0);
            } else {
                termsCheckBox.setErrorText(R.string.NEXTGEN_ERROR_TERMS_AND_CONDITIONS_NOT_CHECKED);
            }
        }
        return proceed;
    }

    @Override
    boolean isFormValid() {
        // Validate if paired fields are valid
        boolean proceed = BaseAccountView.areFieldsValid((ViewGroup) getView());
        // Validate if terms and conditions are checked
        proceed = validateTerms() && proceed;

        // When valid, the address map is merged with the additional form fields and sent with the
        // customer fields in one guest order request, whose outcome reaches GuestUserCallback. A
        // JSONException leaves a partly built object, which is still sent. Invalid input moves the
        // parent to selected index 2.
        if (proceed) {
            JSONObject json = new JSONObject();
            try {
                if (addressView != null) {
                    TreeMap<String, String> addressMap = addressView.getParams();
                    json.put("customer_address", new JSONObject(additionalUserForm.mergeParams(addressMap)));
                }
                if (userFormView != null) {
                    json.put("customer", new JSONObject(userFormView.mergeParams(null)));
                }
            } catch (JSONException e) {
                //ignore
            }
            CreateGuestOrderRequest guestRequest = new CreateGuestOrderRequest(json, this, new GuestUserCallback());
            guestRequest.flushCache().send();
        } else {
            if (addressSelectionCallback != null) {
                addressSelectionCallback.setSelectedIndex(2);
            }
        }
        // Always false: the caller must wait for setGuestUser from the callback.
        return false;
    }

    /**
     * Prefers the live form over stored guest customer data; returns null when neither has an
     * email key.
     */
    @Override
    public String getEmail() {
        Map<String, String> userDataMap = null;
        if (userFormView != null) {
            userDataMap = userFormView.mergeParams(null);
        } else if (SessionStorage.getGuestCustomerData() != null) {
            userDataMap = SessionStorage.getGuestCustomerData().fields;
        }
        return (userDataMap != null && userDataMap.containsKey("email")) ? userDataMap.get("email") : null;
    }

    /**
     * Adds the ids and email from the guestUser stored by GuestUserCallback, whose maps hold
     * strings, so the ids are parsed to ints; for example, address id "57" becomes 57. A
     * non-numeric id throws NumberFormatException, which is caught, keeping the keys put so far. A
     * null json is replaced by a new object.
     */
    @Override
    public JSONObject buildRequestJson(JSONObject json) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            json.put("customer_address_id", Integer.parseInt(guestUser.getAddress().get("id")));
            json.put("customer_id", Integer.parseInt(guestUser.getCustomer().get("id")));
            json.put("customer_mail", guestUser.getCustomer().get("email"));
        } catch (NumberFormatException | JSONException e) {
            // Ignore error
        }
        return json;
    }

    @Override
    public void onClick(View v) {
        // The sign-in link hands the typed email to the parent's applyVoucher with false, the same
        // call the existing-account error makes.
        switch (v.getId()) {
            case R.id.signInCheckout:
                if (addressSelectionCallback != null) {
                    addressSelectionCallback.applyVoucher(getEmail(), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the response to the guest order request sent from isFormValid.
     */
    class GuestUserCallback implements ResponseListener<GuestUser> {

        @Override
        public void onSuccess(GuestUser guestUser) {
            // A response is accepted only when the address and customer maps exist and contain the
            // address id, the customer id and the email. Anything less moves the parent to
            // selected index 2 and keeps the previous guestUser.
            if (guestUser != null && guestUser.getAddress() != null && guestUser.getCustomer() != null) {
                if (!guestUser.getAddress().containsKey("id") || !guestUser.getCustomer().containsKey("id") || !guestUser.getCustomer().containsKey("email")) {
                    if (addressSelectionCallback != null) {
                        addressSelectionCallback.setSelectedIndex(2);
                    }
                } else {
                    // Stored before the parent is notified, so buildRequestJson can read it if the
                    // parent builds the order request right away. Auth data in the response, when
                    // present, updates the app's OAuth session.
                    LoggedOutCheckoutFragment.this.guestUser = guestUser;
                    if (guestUser.getAuthData() != null) {
                        AppSession.getOauthData().update(guestUser.getAuthData());
                    }

                    if (addressSelectionCallback != null) {
                        addressSelectionCallback.setGuestUser(guestUser);
                    }

                }
            } else {
                if (addressSelectionCallback != null) {
                    addressSelectionCallback.setSelectedIndex(2);
                }
            }
        }

        @Override
        public void onError(ApiError error) {
            // Existing-account exceptions open login with the entered email; the second argument
            // is true only for the Facebook variant. Field errors are shown only when no exception
            // type is given. The parent is sent to step 2 in every case, including after
            // applyVoucher.
            if (error instanceof ApiErrorResponse) {
                ApiErrorResponse response = (ApiErrorResponse) error;
                if (addressSelectionCallback != null) {
                    if (response.getExceptionType() != null) {
                        if ("ApiCustomerAlreadyExistsException".equalsIgnoreCase(response.getExceptionType()) && addressSelectionCallback != null) {
                            // show login fragment
                            addressSelectionCallback.applyVoucher(getEmail(), false);
                        }
                        if ("ApiFacebookCustomerAlreadyExistsException".equalsIgnoreCase(response.getExceptionType()) && addressSelectionCallback != null) {
                            addressSelectionCallback.applyVoucher(getEmail(), true);
                        }
                    } else if (response.getCustomerErrors() != null) {
                        // Field errors are mapped onto the form views under this fragment's view.
                        UserFormView.showFieldErrors((ViewGroup) getView(), response.getCustomerErrors());
                    }
                }
            }

            if (addressSelectionCallback != null) {
                addressSelectionCallback.setSelectedIndex(2);
            }
        }
    }

}
