/*
 * Acts as a checkout login container that swaps child screens (email entry, login, register) in
 * its login frame and handles Facebook login. A LoginResultHolder event from EventBus starts a
 * FacebookLoginRequest with the access token. On success the OAuth data is stored and completion
 * is reported to the parent LoginListener. EventBus registration spans onCreate to onDestroy, and
 * the parent listener spans onAttach to onDetach. Child screens call the MessageView methods to
 * switch between login and register.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.LoginResult;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class CheckoutLoginFragment extends TitledFragment implements View.OnClickListener, LoginListener, MessageView {

    /**
     * Non-null while a Facebook request is in flight. Both callbacks clear it, and until then new
     * login events are ignored.
     */
    private FacebookLoginRequest loginTask;
    /**
     * "go_to_login" opens on the login screen. Any other value, null included, opens on email
     * entry.
     */
    private String screenTag;
    private LoginListener listener;

    public CheckoutLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a second onCreate from registering the same subscriber
        // twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getArguments() != null) {
            screenTag = getArguments().getString("screen_tag");
        }

        // A saved tag overrides the argument.
        if (savedInstanceState != null) {
            screenTag = savedInstanceState.getString("screen_tag");
        }

        // The first child screen is added only on first creation. After recreation the child
        // fragment manager restores whatever was shown.
        if (savedInstanceState == null) {
            if ("go_to_login".equalsIgnoreCase(screenTag)) {
                showMessageAnimated("", false);
            } else {
                showLoggedOutScreen();
            }
        }
    }

    public static CheckoutLoginFragment newInstance(String screenTag) {
        CheckoutLoginFragment fragment = new CheckoutLoginFragment();

        Bundle args = new Bundle();
        args.putString("screen_tag", screenTag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_checkout_login_layout, container, false);
        // The Facebook button needs a configured Facebook app id and a user who is not logged in.
        boolean showFacebookLoginButton = SessionStorage.getCountryData() != null &&
                SessionStorage.getCountryData().getSettings() != null &&
                SessionStorage.getCountryData().getSettings().getFacebookAppId() != null &&
                !SessionStorage.isLoggedIn();

        view.findViewById(R.id.loginFacebook).setOnClickListener(this);

        if (!showFacebookLoginButton) {
            // Hides the "or" separator together with the button.
            view.findViewById(R.id.loginFacebook).setVisibility(View.GONE);
            view.findViewById(R.id.orLogin).setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the parent is not a LoginListener, listener stays null and login completion is not
        // forwarded.
        if (getParentFragment() instanceof LoginListener) {
            listener = (LoginListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late callbacks do not reach a parent this fragment has left.
        listener = null;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    public void showLoggedOutScreen() {
        // Not animated, because it is used for the first screen in onCreate.
        replaceFragmentAnimated(R.id.loginFrame, new EmailEntryFragment(), false,
                "NewBasketUserLoggedOutFragment",
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void showMessageAnimated(String text, boolean doAnimate) {
        // The text is handed to LoginFragment. doAnimate is false when this is called from
        // onCreate and true when AlreadyRegisteredDialog calls it.
        replaceFragmentAnimated(
                R.id.loginFrame,
                LoginFragment.newInstance(text),
                doAnimate,
                "NewBasketUserLoginFragment",
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void showMessage(String text) {
        // Always animated, and shows RegisterFragment with its flag false and the given text.
        replaceFragmentAnimated(
                R.id.loginFrame,
                RegisterFragment.newInstance(false, text),
                true,
                "NewBasketUserDataFragment",
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean hasSubtitle() {
        // Has the same logic as isAuthRequired. If the current child answers false and the back
        // stack has entries, one entry is popped at once and true is returned. So calling this can
        // change the screen shown.
        Fragment frag = getChildFragmentManager().findFragmentById(R.id.loginFrame);
        boolean hasSubtitle = false;

        if (frag instanceof ContainerFragment) {
            hasSubtitle = ((ContainerFragment) frag).isAuthRequired();
        }

        if (!hasSubtitle && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
            hasSubtitle = true;
        }

        return hasSubtitle;
    }

    @Override
    public boolean isAuthRequired() {
        Fragment frag = getChildFragmentManager().findFragmentById(R.id.loginFrame);
        boolean authRequired = false;

        if (frag instanceof ContainerFragment) {
            authRequired = ((ContainerFragment) frag).isAuthRequired();
        }

        // For example, with a register screen stacked over login whose child answers false, the
        // register screen is popped, login shows again, and the result is true.
        if (!authRequired && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
            authRequired = true;
        }

        return authRequired;
    }

    @Override
    public void hideMessage() {
        // A child hiding the message counts as login finished for the parent.
        if (listener != null) {
            listener.onLoginFinished();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginFacebook:
                ((FoodPandaActivity) getActivity()).loginWithFacebook((String) null);
                break;
        }
    }

    /**
     * EventBus finds this handler by the onEvent name and the LoginResultHolder parameter type.
     */
    public void onEvent(LoginResultHolder loginResultHolder) {
        performFacebookLogin(loginResultHolder.loginResult);
    }

    private void performFacebookLogin(LoginResult loginResult) {
        // A null result, or an event that arrives while a request is running, is ignored.
        if (loginTask == null && loginResult != null) {

            loginTask = new FacebookLoginRequest(
                    loginResult.getAccessToken().getToken(),
                    this,
                    new ResponseListener<UserData>() {
                        @Override
                        public void onError(ApiError error) {
                            // Cleared first so that the user can try again after any error.
                            loginTask = null;
                            AnalyticsTracker.trackFacebookSignUpError();

                            if (error instanceof ApiErrorResponse) {
                                // Only the unverified social account error shows a message; every
                                // error logs out and is tracked.
                                if (TextUtils.equals(
                                        error.getMessage(),
                                        "ApiSocialUnverifiedAccountException")) {
                                    AppUtils.showMessageById(
                                            getActivity(), R.string.NEXTGEN_VALIDATE_FB_ACCOUNT);
                                }
                            }
                            // Every error logs the user out and is tracked as a failed Facebook
                            // sign-up.
                            logOutUser();
                            AnalyticsTracker2.trackSignup(
                                    null, "fb-login", false);
                        }

                        @Override
                        public void onSuccess(UserData userData) {
                            loginTask = null;

                            // OAuth data is required. Without it the user is logged out, but
                            // hideMessage still runs, so the parent is told login finished either
                            // way.
                            if (userData != null && userData.oauthData != null) {
                                AppSession.setOauthData(userData.oauthData);
                                updateUserSession("checkout", userData, true);

                                AnalyticsTracker.trackFacebookSignUpSuccess();
                                AnalyticsTracker2.trackSignup(
                                        userData, "fb-login", true);
                            } else {
                                logOutUser();
                            }

                            hideMessage();
                        }
                    });

            // flushCache makes the token exchange skip any cached response.
            loginTask.flushCache().send();
        }
    }

    @Override
    public void onLoginFinished() {
        if (listener != null) {
            listener.onLoginFinished();
        }
    }
}
