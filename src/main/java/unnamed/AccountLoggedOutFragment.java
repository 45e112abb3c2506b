/*
 * Shows the signed-out account screen and starts each way of signing in from it. onCreate reads
 * the arguments set by newInstance and registers the fragment on the default EventBus, and
 * onDestroy unregisters it. The register and login buttons open the login-or-register activity
 * with an action code; when that returns during checkout, the screen is left once the session is
 * logged in. The Facebook button asks the host activity to start Facebook login, and the result
 * comes back as a LoginResultHolder event. Its token is then sent to the server, and a success
 * stores the OAuth data and updates the user session.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.LoginResult;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class AccountLoggedOutFragment extends TitledFragment implements View.OnClickListener {


    /**
     * Passed on to the login-or-register activity as an extra; it stays null when the arguments
     * carry no email.
     */
    private String email;
    private String screenTag;
    private boolean isCheckout;
    /**
     * Non-null only while a Facebook login request is pending. Both callbacks reset it to null,
     * and loginWithFacebook ignores new results while it is set, so at most one request runs at a
     * time.
     */
    private FacebookLoginRequest loginPresenter;
    private boolean hideLogin;

    /**
     * The keys written here must match the ones onCreate reads. Arguments survive fragment
     * recreation, which the plain fields do not.
     */
    public static AccountLoggedOutFragment newInstance(final String screenTag, final String email, final boolean isCheckout, final boolean hideLogin) {
        final AccountLoggedOutFragment fragment = new AccountLoggedOutFragment();
        final Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("screen", screenTag);
        args.putBoolean("is_checkout", isCheckout);
        args.putBoolean("hide_login", hideLogin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: null strings and false flags.
        if (getArguments() != null) {
            this.email = getArguments().getString("email");
            this.screenTag = getArguments().getString("screen");
            this.isCheckout = getArguments().getBoolean("is_checkout");
            this.hideLogin = getArguments().getBoolean("hide_login");
        }

        // Calls register(this) only when isRegistered(this) is false, so a repeated onCreate does
        // not repeat it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.fragment_account_logged_out_facebook, container, false);

        content.findViewById(R.id.buttonRegister).setOnClickListener(this);
        content.findViewById(R.id.buttonLogin).setOnClickListener(this);
        content.findViewById(R.id.loginFacebook).setOnClickListener(this);
        // Visibility is set in both branches, so the login section shows exactly when hideLogin is
        // false, whatever the layout default is.
        if (hideLogin) {
            content.findViewById(R.id.loginSection).setVisibility(View.GONE);
        } else {
            content.findViewById(R.id.loginSection).setVisibility(View.VISIBLE);
        }

        // Facebook login counts as enabled only when the country data, its configuration and its
        // Facebook config are all present. A null at any level hides both the Facebook button and
        // the "or" separator.
        final boolean fbLoginEnabled = SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getConfiguration() != null &&
                SessionStorage.getCountryData().getConfiguration().getFacebookConfig() != null;
        if (!fbLoginEnabled) {
            content.findViewById(R.id.loginFacebook).setVisibility(View.GONE);
            content.findViewById(R.id.orLogin).setVisibility(View.GONE);
        }
        return content;
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    public String getTitle(final Context context) {
        return LocalizedStrings.getInstance().getTextById(context, null,
                titleCallback, R.string.NEXTGEN_LOGIN_OR_REGISTER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded like the registration in onCreate, so unregistering a fragment that never
        // registered does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.buttonRegister:
                startAuthActivity("r");
                break;
            case R.id.buttonLogin:
                startAuthActivity("l");
                break;
            case R.id.loginFacebook:
                ((FoodPandaActivity) getActivity()).startFacebookLogin(null);
                break;
        }
    }

    /**
     * Sends the action code chosen in onClick ("r" for the register button, "l" for the login
     * button), plus the screen tag and the email, as extras. It starts with request code 1, which
     * onActivityResult checks for.
     */
    private void startAuthActivity(final String action) {
        final Intent intent = ActivityIntents.loginOrRegisterIntent(getActivity());
        intent.putExtra("s", action);
        intent.putExtra("screen_tag", screenTag);
        intent.putExtra("email", email);

        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 counts. Outside checkout nothing happens; in checkout
        // the screen is left only if the session now reports a logged-in user.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (isCheckout) {
                if (SessionStorage.isLoggedIn()) {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    // Receives the Facebook login result posted on the event bus
    public void onEvent(final LoginResultHolder loginResultHolder) {
        loginWithFacebook(loginResultHolder.loginResult);
    }

    private void loginWithFacebook(final LoginResult loginResult) {
        // Skips the call when a request is already pending or the result is null, so repeated
        // events during a pending login do nothing.
        if (loginPresenter == null && loginResult != null) {
            loginPresenter = new FacebookLoginRequest(
                    loginResult.getAccessToken().getToken(), this, new ResponseListener<UserData>() {

                @Override
                public void onError(ApiError response) {
                    // Cleared first so that a later login event can start a new request.
                    loginPresenter = null;

                    AnalyticsTracker.trackFacebookSignUpError();

                    // Only the unverified-account message gets its own notice. Every error still
                    // ends in logOutUser.
                    if (response instanceof ApiErrorResponse
                            && TextUtils.equals(response.getMessage(), "ApiSocialUnverifiedAccountException")) {
                        AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_VALIDATE_FB_ACCOUNT);
                    }
                    logOutUser();

                    AnalyticsTracker2.trackSignup(null, "fb-login", false);
                }

                @Override
                public void onSuccess(UserData response) {
                    loginPresenter = null;

                    // A response without OAuth data is handled like a failure and logs the user
                    // out, with no analytics call.
                    if (response != null && response.oauthData != null) {
                        // Stored before updateUserSession runs, so the session already holds the new
                        // OAuth data then.
                        AppSession.setOauthData(response.oauthData);

                        updateUserSession(screenTag, response, true);

                        // getActivity can be null here if the fragment detached while the request
                        // was running.
                        if (isCheckout && getActivity() != null) {
                            getActivity().onBackPressed();
                        }

                        AnalyticsTracker.trackFacebookSignUpSuccess();

                        AnalyticsTracker2.trackSignup(response, "fb-login", true);
                    } else {
                        logOutUser();
                    }
                }
            });

            loginPresenter.flushCache().send();
        }
    }
}
