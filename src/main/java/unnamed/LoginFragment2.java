/*
 * An email and password login screen that signs in through OAuth and then loads the user's
 * profile. attemptLogin, reached from the login button or the keyboard Done action, validates both
 * fields and sends an OAuthLoginRequest. OAuthCallback stores the token in AppSession and chains a
 * UserDataRequest. LoginCallback then updates the session, tracks the login and finishes the
 * hosting activity with RESULT_OK. A guest email from the arguments prefills the email field. The
 * screen tag goes to analytics, to the session update and to the forgot-password dialog.
 */
package unnamed;

import android.app.Activity;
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
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;

public class LoginFragment2 extends AnimatedFragment implements View.OnClickListener, TextView.OnEditorActionListener
{
	private FoodPandaEditText emailField;
	private FoodPandaEditText passwordField;
	private View hidePasswordButton;
	private View showPasswordButton;
    private String screenTag;
    private String guestEmail;

    public static LoginFragment2 newInstance(String screenTag, String guestEmail)
    {
        LoginFragment2 fragment = new LoginFragment2();
        Bundle args = new Bundle();
        // The email key is written only when present; otherwise getString later returns null and
        // the field stays empty.
        if (guestEmail != null)
        {
            args.putString("email_guest", guestEmail);
        }
        args.putString("screen_tag", screenTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            screenTag = getArguments().getString("screen_tag");
            guestEmail = getArguments().getString("email_guest");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		bindViews(view);
		return view;
	}

	/**
	 * Called from onCreateView. The fields it assigns are used by every later handler, so they
	 * must be bound before any click or editor action.
	 */
	public void bindViews(View view)
	{
		FoodPandaTextView loginButton = (FoodPandaTextView) view.findViewById(R.id.buttonLogin);
		FoodPandaTextView forgotPasswordView = (FoodPandaTextView) view.findViewById(R.id.textViewForgotPassword);
		loginButton.setOnClickListener(this);
		forgotPasswordView.setOnClickListener(this);
		emailField = (FoodPandaEditText) view.findViewById(R.id.editTextEmail);
		emailField.requestFocus();
        if (guestEmail != null)
        {
            emailField.setText(guestEmail);
        }
		passwordField = (FoodPandaEditText) view.findViewById(R.id.editTextPassword);
		passwordField.setOnEditorActionListener(this);
		hidePasswordButton = view.findViewById(R.id.hidePassword);
		hidePasswordButton.setOnClickListener(this);
		showPasswordButton = view.findViewById(R.id.showPassword);
		showPasswordButton.setOnClickListener(this);
	}

	/**
	 * bindViews only requests focus; the keyboard is shown once the enter animation ends.
	 */
	@Override
	protected void onEnterAnimationEnd()
	{
		focusEmailField();
	}

	private void focusEmailField()
	{
		// Guards against the animation ending before the view, and so the field, has been bound.
		if (emailField != null)
		{
			emailField.requestFocus();
			AppUtils.showKeyboard(getActivity(), emailField);
		}
	}

	public boolean isInputValid()
	{
		// Both fields are always checked, so each can show its own error. The email result sets
		// isValid and the password check can only clear it. Example: a valid email with a password
		// failing hasMinimumLength gives true, then false. An error already on a field is kept
		// rather than replaced.
		boolean isValid = false;
		if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches())
		{
			if (emailField.getCustomError() == null)
			{
				emailField.setCustomError(R.string.NEXTGEN_ERROR_EMAIL_INVALID);
			}
		}
		else
			isValid = true;
		if (!AppUtils.hasMinimumLength(passwordField.getText().toString()))
		{
			if (passwordField.getCustomError() == null)
			{
				passwordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
			}
			isValid = false;
		}
		return isValid;
	}

	@Override
	protected String getScreenKey()
	{
		return "Login Screen";
	}

	@Override
	public String getTitle(Context context)
	{
		return LocalizedStrings.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_LOG_IN);
	}

	private void attemptLogin()
	{
		if (isInputValid())
		{
			new OAuthLoginRequest(new OAuthCallback(), this, emailField.getText().toString(), passwordField.getText().toString()).flushCache().send();
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.hidePassword)
		{
			// PasswordTransformationMethod masks the text again, and
			// HideReturnsTransformationMethod shows it plainly. After each swap the cursor goes
			// back to the end of the text, and the two buttons trade visibility so only the
			// applicable one shows.
			passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordField.setSelection(passwordField.length());
			hidePasswordButton.setVisibility(View.GONE);
			showPasswordButton.setVisibility(View.VISIBLE);
		}
		else if (view.getId() == R.id.showPassword)
		{
			passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			passwordField.setSelection(passwordField.length());
			showPasswordButton.setVisibility(View.GONE);
			hidePasswordButton.setVisibility(View.VISIBLE);
		}
		else if (view.getId() == R.id.buttonLogin)
		{
			AppUtils.hideKeyboard(getActivity(), getView());
			attemptLogin();
		}
		else if (view.getId() == R.id.textViewForgotPassword)
		{
            showForgotPassword();
		}
	}

    private void showForgotPassword()
    {
        // Shown through the child fragment manager, so the dialog belongs to this fragment, and it
        // receives the same screen tag.
        showDialogFragment(ForgotPasswordFragment.newInstance(screenTag), null, getChildFragmentManager());
    }

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			attemptLogin();
		}
		// Returning false leaves the Done action unconsumed, so the editor's default handling
		// still runs.
		return false;
	}

	@Override
	public void onStop()
	{
		// The keyboard is hidden before super.onStop, while getView still returns this fragment's
		// view.
		AppUtils.hideKeyboard(getActivity(), getView());
		super.onStop();
	}

	class OAuthCallback implements ResponseListener<OAuthData>
	{
		@Override
		public void onSuccess(OAuthData oAuthData)
		{
			if (oAuthData != null)
			{
				// Stored in AppSession before the UserDataRequest is sent.
				AppSession.setOauthData(oAuthData);
				new UserDataRequest(LoginFragment2.this, new LoginCallback(), null).flushCache().send();
			}
		}

		@Override
		public void onError(ApiError error)
        {
            // A failed token request is tracked as an email login and as an unsuccessful "login"
            // signup event.
            AnalyticsTracker2.trackEmailLogin(screenTag);
            AnalyticsTracker2.trackSignup(null, "login", false);
		}
	}

	class LoginCallback implements ResponseListener<UserData>
	{

		@Override
		public void onSuccess(UserData userData)
		{
			if (userData != null)
			{
                updateUserSession(screenTag, userData, false);
                AnalyticsTracker2.trackSignup(userData, "login", true);
				// The activity can be gone by the time the reply arrives, and then no result is
				// set.
				if (getActivity() != null)
				{
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		}

		@Override
		public void onError(ApiError error)
		{
			AnalyticsTracker2.trackSignup(null, "login", false);
			// If the profile cannot be loaded after the token was stored, the session is logged
			// out so the token is not kept without user data.
			SessionStorage.logout();
		}
	}
}
