/*
 * Shows a form that either registers a new customer or, in edit mode, updates the logged-in
 * customer's data; newInstance's arguments choose the mode. onCreateView sets up the fields, the
 * terms and newsletter checkboxes and the password show/hide toggle. The register button calls
 * register(), which validates the form and sends an update request. userDataCallback stores the
 * returned customer data. In edit mode it notifies the LoginListener; in registration mode it logs
 * in with the entered email and password, and registerCallback stores the OAuth result before
 * notifying. Message calls are passed on to the parent fragment when it is a MessageView.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.CheckableImageView;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.hellofood.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer registration screen
 */
public class RegisterFragment extends ContainerFragment implements
        View.OnClickListener, MessageView {

    /**
     * Argument keys. The whole arguments bundle, including this flag, is later passed to
     * fillFieldsFromBundle.
     */
    private static final String EXTRA_IS_EDIT_MODE = "is_edit_mode";
    private static final String EXTRA_EMAIL = "email";

    /**
     * Set only when the parent fragment implements LoginListener and cleared in onDetach, so every
     * callback checks it for null.
     */
    private LoginListener listener;
    private boolean editMode = false;

    private FoodPandaEditText passwordField;
    private String email;
    private CheckableImageView termsCheckBox;
    private View termsView;
    private CheckableImageView newsletterCheckBox;
    /**
     * Opens the help detail screen with the terms-and-conditions extra when the linked text is
     * tapped.
     */
    private UnderlinedClickableSpan termsClickListener = new UnderlinedClickableSpan(false) {
        @Override
        public void onClick(View view) {
            Intent intent = ActivityIntents.helpDetailIntent(getActivity());
            intent.putExtra("terms-and-conditions", true);
            startActivity(intent);
        }
    };
    /**
     * Re-evaluates the terms error on every toggle, so the error clears as soon as the box is
     * checked.
     */
    private CheckableImageView.OnCheckedChangeListener termsCheckedListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckableImageView checkBox, boolean checked) {
            updateTermsError();
        }
    };

    private UserFormView userFormView;

    private View hidePasswordView;
    private View showPasswordView;
    /**
     * A successful response text is shown as a toast; failures are ignored.
     */
    private ResponseListener<String> cityRequestCallback = new ResponseListener<String>() {
        @Override
        public void onSuccess(String text) {
            AppUtils.showToast(getActivity(), text);
        }

        @Override
        public void onError(ApiError error) {
        }
    };

    private MessageView parentMessageView;

    /**
     * Taken from the session's country data only on first creation. After a restore
     * savedInstanceState is non-null, so city stays null and requestCity sends nothing.
     */
    private City city;

    /**
     * Instantiates a new RegisterFragment.
     *
     * @return the new instance
     */
    public static RegisterFragment newInstance(boolean isEdit, String email) {
        // email may be null; onCreateView then skips filling fields from the arguments.
        RegisterFragment fragment = new RegisterFragment();
        Bundle aBundle = new Bundle();
        aBundle.putBoolean(EXTRA_IS_EDIT_MODE, isEdit);
        aBundle.putString(EXTRA_EMAIL, email);
        fragment.setArguments(aBundle);
        return fragment;
    }

    @Override
    protected String getScreenKey() {
        return "Register Screen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to false and null when the fragment was created without newInstance and has
            // no arguments.
            editMode = getArguments().getBoolean(EXTRA_IS_EDIT_MODE);
            email = getArguments().getString(EXTRA_EMAIL);
        }

        CountryLocalData countryLocalData = null;
        if (savedInstanceState == null && SessionStorage.getCountryData() != null) {
            countryLocalData = SessionStorage.getCountryData().copy();
        }

        if (countryLocalData != null) {
            city = countryLocalData.getCity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked, never the activity, so an activity host gets no
        // login callbacks or messages.
        if (getParentFragment() instanceof LoginListener) {
            this.listener = (LoginListener) getParentFragment();
        }
        if (getParentFragment() instanceof MessageView) {
            parentMessageView = (MessageView) getParentFragment();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_data, container, false);
        userFormView = (UserFormView) view.findViewById(R.id.userDataFields);

        // Custom fields saved in the cart are restored only on first creation.
        if (savedInstanceState == null && ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getUserCustomFields() != null) {
            BaseAccountView.fillFields(((ViewGroup) view), ShoppingCart.getInstance().getUserCustomFields());
        }

        BaseAccountView.configureField(((ViewGroup) view), "email", editMode, getActivity());

        // Fills the form from the arguments bundle only when an email was supplied.
        if (email != null) {
            BaseAccountView.fillFieldsFromBundle((ViewGroup) view, getArguments());
        }

        if (editMode) {
            view.findViewById(R.id.text).setVisibility(View.VISIBLE);
        }

        passwordField = (FoodPandaEditText) view.findViewById(R.id.editTextPassword);
        passwordField.setShouldKeepSpaceForHintAlways(true);

        termsCheckBox = (CheckableImageView) view.findViewById(R.id.checkBoxTermsAndConditions);
        termsCheckBox.setOnCheckedChangeListener(termsCheckedListener);
        termsView = view.findViewById(R.id.viewTermsAndConditions);
        // Sets the terms row's visibility and its pre-checked state from the country config; the
        // edit-mode block further down may hide the row again.
        applyTermsCheckedState(termsCheckBox);

        final FoodPandaTextView terms = (FoodPandaTextView) view.findViewById(R.id.buttonTermsAndConditions);
        terms.setClickableText(R.string.NEXTGEN_I_HAVE_READ_CLICK);
        terms.setClickSpanListener(termsClickListener);
        terms.setErrorTextView((TextView) termsView.findViewById(R.id.errorView));
        // The checkbox reports its errors through the terms text view, which shows them in the
        // row's error view.
        termsCheckBox.setErrorHandler(terms);

        newsletterCheckBox = (CheckableImageView) view.findViewById(R.id.checkBoxNewsletter);
        // The newsletter box is optional for validation and starts checked, so register() sends
        // the city request unless the user unticks it.
        newsletterCheckBox.setNeedsToBeChecked(false);
        newsletterCheckBox.setChecked(true);

        FoodPandaButton registerButton = (FoodPandaButton) view.findViewById(R.id.buttonRegister);
        registerButton.setOnClickListener(this);

        // Edit mode hides the terms and password sections. With the terms row gone,
        // updateTermsError does nothing, and register() skips the password check.
        if (editMode) {
            registerButton.setCustomText(R.string.NEXTGEN_SAVE_CHANGES);
            termsView.setVisibility(View.GONE);
            view.findViewById(R.id.passwordView).setVisibility(View.GONE);
        }

        hidePasswordView = view.findViewById(R.id.hidePassword);
        hidePasswordView.setOnClickListener(this);
        showPasswordView = view.findViewById(R.id.showPassword);
        showPasswordView.setOnClickListener(this);
        return view;
    }

    private void register() {
        // Field validation runs before the password check, so field errors and a password error
        // can all be shown at once; the password check only lowers the result and never raises it.
        boolean result = BaseAccountView.validateFields(((ViewGroup) getView()));
        // the password is only checked when not in edit mode
        result = !editMode && !validatePassword() ? false : result;

        if (!result) {
            return;
        }

        // Form values become the JSON body; for a new account the password field's text is added
        // as well.
        JSONObject jsonObject = new JSONObject(userFormView.getFieldValues(null));
        if (editMode) {

            ApiRequest<UserData> userInfoRequest = new UserInfoUpdateRequest(jsonObject,
                    userDataCallback,
                    this);
            userInfoRequest.flushCache().send();
        } else {
            if (passwordField != null) {
                try {
                    jsonObject.put("password", passwordField.getText().toString());
                } catch (JSONException e) {
                }
            }



            // Creates the account. userDataCallback then logs in with the returned email, and
            // registerCallback completes the session.
            ApiRequest<UserData> updateAccountRequest = new UpdateAccountRequest(jsonObject,
                    userDataCallback,
                    this);
            updateAccountRequest.flushCache().send();


            // The city request is sent right after the account request, without waiting for its
            // answer.
            if (newsletterCheckBox.isChecked()) {
                requestCity();
            }
        }
    }

    /**
     * Uses AppUtils.hasMinimumLength; on failure it sets the error on the field and moves focus
     * there.
     */
    private boolean validatePassword() {
        boolean valid = true;
        if(!AppUtils.hasMinimumLength(passwordField.getText().toString())) {
            passwordField.setCustomError(R.string.NEXTGEN_PASSWORD_MIN_4_CHARACTERS);
            valid = false;
            passwordField.requestFocus();
        }
        return valid;
    }

    /**
     * Sends nothing when no city was taken in onCreate. The email is read from the current form
     * values, not from the arguments.
     */
    private void requestCity() {
        JSONObject cityAddress = new JSONObject();
        if (city != null) {
            try {
                cityAddress.put("email", userFormView.getFieldValues(null).get("email"));
                cityAddress.put("city_id", city.getId());
            } catch (JSONException ignored) {
            }
            new UpdateCityRequest(cityAddress, cityRequestCallback, this).send();
        }
    }

    private void updateTermsError() {
        // Only a visible terms row gets error updates; an error id of 0 clears the message.
        if (termsView.getVisibility() == View.VISIBLE) {
            if (termsCheckBox.isChecked()) {
                termsCheckBox.setErrorMessage(0);
            } else {
                termsCheckBox.setErrorMessage(R.string.NEXTGEN_ERROR_TERMS_AND_CONDITIONS_NOT_CHECKED);
            }
        }
    }


    /**
     * The checkbox is pre-checked from the config only when the terms row is shown and a config
     * exists; otherwise it keeps its default state.
     */
    private void applyTermsCheckedState(CheckableImageView termsCheckBox) {
        if (updateTermsVisibility()) {
            if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getCountryConfig() != null) {
                termsCheckBox
                        .setChecked(SessionStorage.getCountryData().getCountryConfig().isTermsPreChecked());
            }
        }
    }

    /**
     * With no country config the row is shown (true), and the config's isTermsEnabled decides when
     * one exists; a null termsView yields false without touching any view.
     */
    private boolean updateTermsVisibility() {
        boolean visibile = false;
        if (termsView != null) {
            visibile = true;
            if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getCountryConfig() != null) {
                visibile = SessionStorage.getCountryData().getCountryConfig().isTermsEnabled();
            }
            if (visibile) {
                termsView.setVisibility(View.VISIBLE);
            } else {
                termsView.setVisibility(View.GONE);
            }
        }
        return visibile;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hidePassword) {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Changing the transformation resets the cursor, so it is moved back to the end of the
            // text.
            passwordField.setSelection(passwordField.length());
            hidePasswordView.setVisibility(View.GONE);
            showPasswordView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.showPassword) {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordField.setSelection(passwordField.length());
            showPasswordView.setVisibility(View.GONE);
            hidePasswordView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.buttonRegister) {
            register();
        }
    }
    /**
     * Stores the OAuth data and updates the session before tracking the signup. The listener is
     * notified even when the response is null; errors are only tracked.
     */
    private ResponseListener<OAuthData> registerCallback = new ResponseListener<OAuthData>() {

        @Override
        public void onSuccess(OAuthData oAuthData) {
            if (oAuthData != null) {
                AppSession.setOauthData(oAuthData);
                updateUserSession("checkout", SessionStorage.getCustomerData(), false);
                AnalyticsTracker2.trackSignup(SessionStorage.getCustomerData(), "signup", true);
            }
            if (listener != null) {
                listener.onLoginFinished();
            }

        }

        @Override
        public void onError(ApiError error) {
            AnalyticsTracker2.trackSignup(null, "signup", false);
        }
    };
    /**
     * In registration mode a successful save is followed by an OAuth login using the email from
     * the returned fields and the typed password. No login is attempted when the returned data has
     * no fields.
     */
    private ResponseListener<UserData> userDataCallback = new ResponseListener<UserData>() {

        @Override
        public void onSuccess(UserData userData) {
            if (userData != null) {
                SessionStorage.saveCustomerData(userData);
                if (editMode) {
                    if (listener != null) {
                        listener.onLoginFinished();
                    }
                } else {
                    if (userData.fields != null) {
                        ApiRequest<OAuthData> oAuthLoginRequest = new OAuthLoginRequest(registerCallback, RegisterFragment.this,
                                userData.fields.get("email"),
                                passwordField.getText()
                                        .toString());
                        oAuthLoginRequest.flushCache().send();
                    }
                }
            }
        }

        @Override
        public void onError(ApiError error) {
            // Field-level customer errors are shown on the matching form fields. An "already
            // exists" exception type, compared case-insensitively, opens AlreadyRegisteredDialog,
            // and every error is tracked as a failed signup.
            if (error instanceof ApiErrorResponse) {
                ApiErrorResponse errorResponse = (ApiErrorResponse) error;
                if (errorResponse.getCustomerErrors() != null) {
                    AnalyticsTracker.trackSignUpError("checkout", errorResponse.getErrorMessages());
                    BaseAccountView.showFieldErrors(((ViewGroup) getView()),
                            errorResponse.getCustomerErrors());
                } else if (errorResponse.getMessage() != null) {
                    AnalyticsTracker.trackSignUpError("checkout", errorResponse.getMessage());
                }

                if (errorResponse.getExceptionType() != null
                        && "ApiCustomerAlreadyExistsException"
                        .equalsIgnoreCase(errorResponse.getExceptionType())) {
                    AlreadyRegisteredDialog dialog = AlreadyRegisteredDialog
                            .newInstance(false);
                    showDialogFragment(dialog, "AlreadyRegisteredDialogFragment",
                            getChildFragmentManager());
                }

            }
            AnalyticsTracker2.trackSignup(null, "signup", false);
        }
    };


    @Override
    public void showMessageAnimated(String message, boolean isError) {
        // Each message method does nothing when the parent fragment is not a MessageView.
        if (parentMessageView != null) {
            parentMessageView.showMessageAnimated(message, isError);
        }
    }

    @Override
    public void showMessage(String message) {
        if (parentMessageView != null) {
            parentMessageView.showMessage(message);
        }
    }

    @Override
    public void hideMessage() {
        if (parentMessageView != null) {
            parentMessageView.hideMessage();
        }
    }
}
