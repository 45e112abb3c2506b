/*
 * Lets the user enter a dialling code and a mobile number, submits them with UpdatePhoneTask, then
 * tells the parent PhoneVerificationCallbacks whether SMS verification is still needed. Initial
 * values come from saved state first and from the factory arguments otherwise. onSaveInstanceState
 * writes the field contents back under the same keys, so edits survive recreation. The country
 * configuration in SessionStorage decides whether the code field opens a country picker and
 * whether the heading changes to the mandatory wording. On success the returned user replaces the
 * stored customer or guest data; on error the failure is tracked, and an already-verified number
 * leads to showAlreadyRegistered.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.account.SocialConnect;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;

public class EnterPhoneNumberFragment extends ContainerFragment implements View.OnClickListener {

    /**
     * Set only when the parent fragment implements the callbacks; under any other host it stays
     * null and onClick ignores every tap.
     */
    private PhoneVerificationCallbacks listener;
    private String initialCountryCode, initialPhoneNumber;
    private FoodPandaEditText countryCodeField, phoneNumberField;

    public static EnterPhoneNumberFragment newInstance(String countryCode, String mobileNumber) {
        EnterPhoneNumberFragment fragment = new EnterPhoneNumberFragment();
        Bundle args = new Bundle();
        args.putString("mobile_code", countryCode);
        args.putString("mobile_number", mobileNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments so typed edits survive recreation; the arguments hold
        // the values given to newInstance.
        if (savedInstanceState != null) {
            initialCountryCode = savedInstanceState.getString("mobile_code");
            initialPhoneNumber = savedInstanceState.getString("mobile_number");
        } else if (getArguments() != null) {
            initialCountryCode = getArguments().getString("mobile_code");
            initialPhoneNumber = getArguments().getString("mobile_number");
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof PhoneVerificationCallbacks) {
            listener = (PhoneVerificationCallbacks) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both fields are null before onCreateView, so a fragment saved without a view stores no
        // keys and restores with null initial values.
        if (countryCodeField != null) {
            savedInstanceState.putString("mobile_code", countryCodeField.getText().toString());
        }
        if (phoneNumberField != null) {
            savedInstanceState.putString("mobile_number", phoneNumberField.getText().toString());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.enter_phone_number_view, container, false);
        rootView.findViewById(R.id.submitPhoneNumber).setOnClickListener(this);

        FoodPandaTextView messageView = (FoodPandaTextView) rootView.findViewById(R.id.msg);
        FoodPandaTextView facebookView = (FoodPandaTextView) rootView.findViewById(R.id.withFacebook);
        UserData userData = SessionStorage.getCustomerData();
        if (userData != null) {
            SocialConnect socialConnect = userData.getSocialConnect("facebook");
            // The Facebook view becomes visible only when the stored customer data, not guest
            // data, has a connected "facebook" entry.
            if (socialConnect != null && socialConnect.connected) {
                facebookView.setVisibility(View.VISIBLE);
            }
        }
        phoneNumberField = (FoodPandaEditText) rootView.findViewById(R.id.editPhoneNumber);

        countryCodeField = (FoodPandaEditText) rootView.findViewById(R.id.countryCode);
        if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getConfiguration() != null) {
            if (SessionStorage.getCountryData().getConfiguration().isCountryCodeSelectable()) {
                // Without this listener a tap on the code field opens nothing; showCountryPicker
                // checks the same flag again.
                countryCodeField.setOnClickListener(this);
            }
            if (!SessionStorage.getCountryData().getConfiguration().isPhoneNumberOptional()) {
                // title for force action
                messageView.setCustomText(R.string.NEXTGEN_COMPLETE_YOUR_ACCOUNT_TO_ORDER);
            }
        }

        // Empty or null values leave the layout's own text in place.
        if (!TextUtils.isEmpty(initialCountryCode)) {
            countryCodeField.setText(initialCountryCode);
        }
        if (!TextUtils.isEmpty(initialPhoneNumber)) {
            phoneNumberField.setText(initialPhoneNumber);
        }
        phoneNumberField.setDrawAtStartOfParent(false);
        phoneNumberField.setShouldKeepSpaceForHintAlways(true);
        // Puts the cursor after any pre-filled number so typing appends to it.
        moveCursorToEnd();
        return rootView;
    }

    @Override
    protected String getScreenKey() {
        return "Enter Phone Number Screen";
    }

    public void moveCursorToEnd() {
        if (phoneNumberField != null) {
            phoneNumberField.setSelection(phoneNumberField.getText().length());
        }
    }
    /**
     * Writes the picked country's dial code with a leading plus, e.g. dial code 49 becomes "+49".
     */
    public void showCountryPicker() {
        if (SessionStorage.getCountryData().getConfiguration().isCountryCodeSelectable()) {
            SelectionDialogs.createSelectionDialog(getActivity(), new ResultCallback2() {
                @Override
                public void onResult(Country country) {
                    countryCodeField.setText(String.format("+%s", country.getDialCode()));
                }
            }).show();
        }
    }

    @Override
    public void onClick(final View v) {
        // Taps do nothing without a listener, because the outcome of a submission could not be
        // reported.
        if (listener != null) {
            if (v.getId() == R.id.submitPhoneNumber) {
                submitPhoneNumber(countryCodeField.getText().toString(), phoneNumberField.getText().toString());
            } else if (v.getId() == R.id.countryCode) {
                showCountryPicker();
            }
        }
    }

    public void submitPhoneNumber(String countryCode, String mobileNumber) {
        // Sends the raw field texts unchanged; the result arrives on UpdateUserCallback.
        UpdatePhoneTask updatePhoneTask = new UpdatePhoneTask(countryCode, mobileNumber, new UpdateUserCallback(), this);
        updatePhoneTask.flushCache().send();
    }

    private class UpdateUserCallback implements ResponseListener<UserData> {

        @Override
        public void onSuccess(UserData data) {
            if (data != null) {
                // The response updates whichever store currently holds the user, customer first.
                // If neither is set nothing is saved, but analytics and the listener still run.
                if (SessionStorage.getCustomerData() != null) {
                    SessionStorage.saveCustomerData(data);
                } else if (SessionStorage.getGuestCustomerData() != null) {
                    SessionStorage.saveGuestCustomerData(data);
                }
                AnalyticsTracker2.identifyUser(data);
                if (listener != null) {
                    // Only an explicit "false", in any letter case, for sms_verification_needed
                    // ends the flow. A missing key or any other value starts the code countdown.
                    if (data.details.containsKey("sms_verification_needed") && data.details.get("sms_verification_needed").equalsIgnoreCase("false")) {
                        listener.finishFlow();
                    } else {
                        listener.startCountdown();
                    }
                }
            }
        }

        @Override
        public void onError(ApiError rhe) {
            ApiErrorResponse errorResponse = null;
            if (rhe instanceof ApiErrorResponse) {
                errorResponse = (ApiErrorResponse) rhe;
            }
            // Errors that are not ApiErrorResponse are ignored. Customer field errors are tracked
            // in preference to the general message.
            if (errorResponse != null) {
                if (errorResponse.getCustomerErrors() != null) {
                    AnalyticsTracker.trackSignUpError("checkout", errorResponse.getErrorMessages());
                } else if (errorResponse.getMessage() != null) {
                    AnalyticsTracker.trackSignUpError("checkout", errorResponse.getMessage());
                }
                // Only this exception type leads the user on; every other error is just tracked.
                if (errorResponse.getExceptionType() != null && "ApiCustomerMobileAlreadyVerifiedException".equalsIgnoreCase(errorResponse.getExceptionType())) {
                    if (listener != null) {
                        listener.showAlreadyRegistered();
                    }
                }
            }
        }
    }
}
