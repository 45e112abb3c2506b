/*
 * Checkout login with email and password. An initial email comes from the arguments and is
 * replaced by the saved email after recreation. attemptLogin validates both fields and sends
 * OAuthLoginRequest. On success OAuthCallback stores the OAuth data in AppSession and then
 * requests user data; LoginCallback updates the session, records analytics and asks the parent
 * MessageView to hideMessage. A failed user-data request logs out. Forgot-password opens
 * RecoverAccountFragment with the current email filled in.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;

public class LoginFragment extends ContainerFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private MessageView parentListener;
    private FoodPandaEditText emailField;
    private FoodPandaEditText passwordField;
    private View hidePasswordButton;
    private View showPasswordButton;
    private String initialEmail;

    /**
     * Stores the email under "email" in the arguments; onCreate reads it back.
     */
    public static LoginFragment newInstance(String initialEmail) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("email", initialEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialEmail = getArguments().getString("email");
        }
        if (savedInstanceState != null) {
            initialEmail = savedInstanceState.getString("email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_checkout_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField = (FoodPandaEditText) view.findViewById(R.id.emailEditText);
        emailField.setShouldKeepSpaceForHintAlways(true);
        if (initialEmail != null) {
            emailField.setText(initialEmail);
        }
        passwordField = (FoodPandaEditText) view.findViewById(R.id.editTextPassword);
        passwordField.setShouldKeepSpaceForHintAlways(true);
        // The keyboard's Done action on the password field starts a login.
        passwordField.setOnEditorActionListener(this);

        hidePasswordButton = view.findViewById(R.id.hidePassword);
        hidePasswordButton.setOnClickListener(this);

        showPasswordButton = view.findViewById(R.id.showPassword);
        showPasswordButton.setOnClickListener(this);

        view.findViewById(R.id.logIn).setOnClickListener(this);
        view.findViewById(R.id.forgotPassword).setOnClickListener(this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof MessageView) {
            parentListener = (MessageView) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentListener = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            attemptLogin();
        }
        return false;
    }

    private void attemptLogin() {
        if (validateInput()) {
            OAuthLoginRequest oAuthLoginRequest = new OAuthLoginRequest(new OAuthCallback(), this, emailField.getText().toString(),
                    passwordField.getText().toString());
            oAuthLoginRequest.flushCache().send();
        }
    }

    public boolean validateInput() {
        // Both fields are checked on every call so both errors can show at once. A bad email with
        // a good password gives valid = emailValid = false; a good email with a short password
        // leaves valid false.
        boolean valid = false;
        boolean emailValid = true;
        if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches())
        {
            // An existing error on the field is kept rather than replaced.
            if(emailField.getCustomError()==null){
                emailField.setCustomError(R.string.NEXTGEN_ERROR_EMAIL_INVALID);
            }
            emailValid = false;
        }
        if (!AppUtils.hasMinimumLength(passwordField.getText().toString()))
        {
            if(passwordField.getCustomError()==null){
                passwordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
            }
        } else {
            valid = emailValid;
        }
        return valid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because the view may not exist when state is saved.
        if (emailField != null && emailField.getText() != null){
            outState.putString("email", emailField.getText().toString());
        }
    }

    @Override
    public void onStop() {
        AppUtils.hideKeyboard(getActivity(), getView());
        super.onStop();
    }

    @Override
    protected String getScreenKey() {
        return "Login Screen";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hidePassword) {
            // Changing the transformation moves the cursor, so it is put back at the end; the two
            // buttons swap so exactly one toggle is visible.
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordField.setSelection(passwordField.length());
            hidePasswordButton.setVisibility(View.GONE);
            showPasswordButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.showPassword) {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordField.setSelection(passwordField.length());
            showPasswordButton.setVisibility(View.GONE);
            hidePasswordButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.logIn) {
            attemptLogin();
        } else if (v.getId() == R.id.forgotPassword) {

            // The dialog is filled with the field's current text and hosted on the child fragment
            // manager.
            showDialogFragment(RecoverAccountFragment.newInstance(emailField.getText().toString()),
                    "RecoverAccountDialogFragment",
                    getChildFragmentManager());
        }
    }

    class OAuthCallback implements ResponseListener<OAuthData> {
        private OAuthCallback() {

        }

        @Override
        public void onSuccess(OAuthData data) {
            // A null body stops the chain without feedback.
            if (data != null) {

                // The OAuth data is stored before the user-data request starts, so the second step
                // runs after the login result is kept.
                AppSession.setOauthData(data);
                UserDataRequest userDataRequest = new UserDataRequest(LoginFragment.this, new LoginCallback(), null);
                userDataRequest.flushCache().send();
            }
        }

        @Override
        public void onError(ApiError error) {
            // An OAuth failure only records analytics; no message is shown here.
            AnalyticsTracker2.trackSignup(null, "login", false);
            AnalyticsTracker2.trackEmailLogin("checkout");
        }
    }

    class LoginCallback implements ResponseListener<UserData> {
        private LoginCallback() {

        }

        @Override
        public void onSuccess(UserData data) {
            if (data != null) {
                // The session is updated before the parent is told to hide its message.
                updateUserSession("checkout", data, false);
                AnalyticsTracker2.trackSignup(data, "login", true);
                if(parentListener !=null)
                {
                    parentListener.hideMessage();

                }
            }
        }

        @Override
        public void onError(ApiError error) {
            AnalyticsTracker2.trackSignup(null, "login", false);
            SessionStorage.logout();

        }
    }
}
