/*
 * Collects a new account's customer fields, address, password and consent choices, and registers
 * the account through a chain of requests. For a signed-out user, UpdateAccountRequest comes
 * first. Its callback logs in with OAuthLoginRequest using the returned email and the typed
 * password; the login callback stores the OAuth data and sends CreateAddressRequest; the address
 * callback then finishes the activity with RESULT_OK. A signed-in user goes straight to the
 * address request. The city arrives through EventBus events and, with the newsletter box ticked,
 * is sent with the email in an UpdateCityRequest.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.CheckableImageView;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.AddressFormView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.custom.views.address.AddressView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.hellofood.android.R;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;

public class RegisterFragment2 extends AnimatedFragment
		implements View.OnClickListener, AddressView.Listener, CountryDataPickerDialog.Listener {
	/**
	 * Tag from the arguments, passed on to session updates and to sign-up error tracking.
	 */
	private String screenTag;

	private UserFormView userDataForm;
	private AddressView addressView;
	private AddressFormView additionalAddressForm;
	private CountryAreaManager presenter;

	private FoodPandaEditText passwordField;
	private FoodPandaEditText confirmPasswordField;

	private CheckableImageView termsCheckBox;
	private View termsView;
	private CheckableImageView newsletterCheckBox;

	/**
	 * Last city reported by CityChangedEvent, seeded from the country data's city in onCreate; it
	 * stays null until either of these supplies one.
	 */
	private City selectedCity;

	/**
	 * Link span in the terms text; opens the help detail screen with the "terms-and-conditions"
	 * flag set.
	 */
	private UnderlinedClickableSpan termsSpanListener = new UnderlinedClickableSpan(false) {
		@Override
		public void onClick(View widget) {
			Intent intent = ActivityIntents.helpDetailIntent(getActivity());
			intent.putExtra("terms-and-conditions", true);
			startActivity(intent);
		}
	};

	/**
	 * Refreshes the terms error each time the box is toggled.
	 */
	private CheckableImageView.OnCheckedChangeListener termsCheckedListener = new CheckableImageView.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CheckableImageView view, boolean isChecked) {
			checkTermsAccepted();
		}
	};

	public static RegisterFragment2 newInstance(String screenTag) {
		RegisterFragment2 fragment = new RegisterFragment2();
		Bundle args = new Bundle();
		args.putString("screen_tag", screenTag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			screenTag = getArguments().getString("screen_tag");
		}

		CountryLocalData localData;
		// A fresh start takes country data from SessionStorage; after recreation the copy saved
		// under "local_data" is used instead, so a picker choice made here survives.
		if (savedInstanceState == null) {
			localData = SessionStorage.getCountryData() != null ? SessionStorage.getCountryData().getCountryLocalData() : null;
		} else {
			localData = savedInstanceState.getParcelable("local_data");
		}

		if (localData != null) {
			selectedCity = localData.getCity();
		}
		// presenter is built even when localData is null; onSaveInstanceState and
		// showCountryPicker call it without a null check.
		presenter = new CountryAreaManager(localData, this, false);

		// Checking first avoids a second EventBus registration of the same instance; onDestroy
		// removes it.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container, false);

		userDataForm = (UserFormView) view.findViewById(R.id.userDataFields);

		initViews(view);
		// Cart customer fields prefill the form only on a fresh view, not when one is being
		// restored.
		if (savedInstanceState == null && ShoppingCart.getInstance() != null &&
                ShoppingCart.getInstance().getCustomerFields() != null) {
			BaseAccountView.bindFields((ViewGroup) view, ShoppingCart.getInstance().getCustomerFields());
		}
		return view;
	}

	private void clearUserForm() {
        userDataForm.reset();
	}

	private void initViews(View view) {
		addressView = (AddressView) view.findViewById(R.id.areaFrame);
		addressView.init(this, null);

		additionalAddressForm = (AddressFormView) view.findViewById(R.id.additionalAddressForm);
		// Starts the extra address form from an empty map.
		additionalAddressForm.setValues(new TreeMap<String, String>());

		passwordField = (FoodPandaEditText) view.findViewById(R.id.editTextPassword);
        passwordField.setShouldKeepSpaceForHintAlways(true);
		confirmPasswordField = (FoodPandaEditText) view.findViewById(R.id.editTextConfirmPassword);
        confirmPasswordField.setShouldKeepSpaceForHintAlways(true);

		view.findViewById(R.id.buttonRegister).setOnClickListener(this);

		termsCheckBox = (CheckableImageView) view.findViewById(R.id.checkBoxTermsAndConditions);
		termsCheckBox.setOnCheckedChangeListener(termsCheckedListener);
		termsView = view.findViewById(R.id.viewTermsAndConditions);
		// Must run after termsView is found, because the visibility check does nothing while
		// termsView is null.
		syncTermsChecked(termsCheckBox);

		FoodPandaTextView buttonTermsAndConds = (FoodPandaTextView) view
				.findViewById(R.id.buttonTermsAndConditions);
        buttonTermsAndConds.setClickableText(R.string.NEXTGEN_I_HAVE_READ_CLICK);
		buttonTermsAndConds.setClickSpanListener(termsSpanListener);
		TextView errorText = (TextView) termsView.findViewById(R.id.errorView);
		buttonTermsAndConds.setErrorTextView(errorText);
		termsCheckBox.setErrorHandler(buttonTermsAndConds);

        // The newsletter box is optional for validation and starts ticked, so by default a
        // submission also sends the city update.
        newsletterCheckBox = (CheckableImageView) view.findViewById(R.id.checkBoxNewsletter);
        newsletterCheckBox.setNeedsToBeChecked(false);
        newsletterCheckBox.setChecked(true);
	}

	private void syncTermsChecked(CheckableImageView checkableImageView) {
		// The config's default tick is applied only when the terms are visible and a config
		// exists; otherwise the box keeps its current state.
		if (updateTermsVisibility()) {
			if (SessionStorage.getCountryData() != null &&
                    SessionStorage.getCountryData().getConfig() != null)
				checkableImageView.setChecked(SessionStorage.getCountryData().getConfig().isTermsCheckedByDefault());
		}
	}

	private boolean updateTermsVisibility() {
		boolean termsVisible = false;

		if (termsView != null) {
			// Terms show unless a config explicitly hides them, so missing country data or config
			// counts as visible. With termsView null nothing is touched and false is returned.
			if (SessionStorage.getCountryData() == null ||
                    SessionStorage.getCountryData().getConfig() == null ||
                    SessionStorage.getCountryData().getConfig().isTermsVisible()) {
				termsVisible = true;
			} else {
				termsVisible = false;
			}

			if (termsVisible) {
				termsView.setVisibility(View.VISIBLE);
			} else {
				termsView.setVisibility(View.GONE);
			}
		}

		return termsVisible;
	}

	private void checkTermsAccepted() {
		// Hidden terms never raise an error. When they are visible, a ticked box sets error
		// message 0 and an unticked one gets the not-checked message.
		if (termsView.getVisibility() == View.VISIBLE) {
			if (termsCheckBox.isChecked()) {
				termsCheckBox.setErrorMessage(0);
			} else {
				termsCheckBox.setErrorMessage(R.string.NEXTGEN_ERROR_TERMS_AND_CONDITIONS_NOT_CHECKED);
			}
		}
	}

	private boolean validatePasswords() {
		boolean valid = true;

		// Both checks run, so both fields can show errors at once. The length check's requestFocus
		// comes last, so if both fail, focus ends on the password field.
		if (!confirmPasswordField.getText().toString().equals(passwordField.getText().toString())) {
			confirmPasswordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORDS_DONT_MATCH);
			confirmPasswordField.requestFocus();
			valid = false;
		}

		if (!AppUtils.hasMinimumLength(passwordField.getText().toString())) {
			passwordField.setCustomError(R.string.NEXTGEN_PASSWORD_MIN_4_CHARACTERS);
			passwordField.requestFocus();
			valid = false;
		}

		return valid;
	}

	@Override
	protected String getScreenKey() {
		return "Register Screen";
	}

	@Override
	public String getTitle(Context ctx) {
		return LocalizedStrings.getInstance().getTextById(ctx, null,
                titleCallback,
                R.string.NEXTGEN_REGISTER);
	}

	private void submitRegistration() {
		// Both validations are computed before the test, so every field shows its errors in one
		// pass.
		boolean customerIsValid = BaseAccountView.validateFields((ViewGroup) getView());
		boolean passwordIsValid = validatePasswords();

		if (customerIsValid && passwordIsValid) {
			if (SessionStorage.isLoggedIn()) {
				// For a signed-in user only the address is created; addressCallback then closes
				// the activity.
				ApiRequest<Address> updateRequest = new CreateAddressRequest(new JSONObject(collectAddressParams()),
						this, addressCallback).flushCache();
                prepareTask(updateRequest);
			} else {
				// Customer values come from the user form; the password is added separately under
				// "password".
				JSONObject customerJson = new JSONObject(userDataForm.getValues((TreeMap<String, String>) null));

				if (passwordField != null) {
					try {
						customerJson.put("password", passwordField.getText().toString());
					} catch (JSONException e) {
						// ignore
					}
				}

				// The response goes to userDataCallback, which starts the login step.
				new UpdateAccountRequest(customerJson, userDataCallback, this).flushCache().send();
			}

            // The city update is sent now, alongside the account or address request, not after
            // that request succeeds.
            if (newsletterCheckBox.isChecked()) {
                updateCityAndEmail();
            }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonRegister:
				submitRegistration();
				break;

			default: /* Nothing */ break;
		}
	}

	/**
	 * Called by EventBus for the subscriber registered in onCreate; keeps the latest city for
	 * updateCityAndEmail.
	 */
	public void onEvent(CityChangedEvent event) {
		selectedCity = event.city;
	}

	@Override
	public void onStop() {
		if (getView() != null) {
			// Hides the keyboard before stopping; skipped when there is no view.
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onEnterAnimationEnd() {
		clearUserForm();
	}

	private void updateCityAndEmail() {
		JSONObject updateRequestJson = new JSONObject();
		try {
			updateRequestJson.put("email", userDataForm.getValues((TreeMap<String, String>) null).get("email"));
			// With no selected city, city_id is sent as an empty string.
			updateRequestJson.put("city_id", (selectedCity != null) ? selectedCity.getId() : "");

		} catch (JSONException e) {
			// ignore
		}
		UpdateCityRequest updateCityRequest = new UpdateCityRequest(updateRequestJson, cityUpdateCallback, this);
		updateCityRequest.send();
	}

	@Override
	public void showCountryPicker(int type) {
		// A dialog already attached under "countryPicker" is left as it is, so repeated taps don't
		// stack dialogs.
		CountryDataPickerDialog dialog = (CountryDataPickerDialog)
				getChildFragmentManager().findFragmentByTag("countryPicker");
		if (dialog == null) {
			dialog = CountryDataPickerDialog.newInstance(presenter.getLocalData(), type,
					new int[] { 2, 3, 4, 5 });
            showDialogFragment(dialog, "countryPicker", getChildFragmentManager());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "local_data" for onCreate to restore.
		outState.putParcelable("local_data", presenter.getLocalData());
	}

	@Override
	public boolean onPickerFinished(CountryLocalData localData, boolean fromKey) {
		// Pending presenter requests are cancelled only for a non-null, key-driven choice that is
		// a different object from the current data. The new data, even null, is stored either way.
		if (localData != null && fromKey) {
			if (localData != presenter.getLocalData()) {
				presenter.cancelRequests();
			}
		}
		presenter.setLocalData(localData);

		return true;
	}

	@Override
	public void onCountryPickerDismissed() {
	}

	@Override
	public CountryAreaManager getPresenter() {
		return presenter;
	}

	private ResponseListener<Address> addressCallback = new ResponseListener<Address>() {
		@Override
		public void onSuccess(Address successResponse) {
			// The activity may already be gone when the response arrives, in which case nothing
			// happens.
			if (getActivity() != null) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}

		@Override
		public void onError(ApiError errorData) {
			/* Don't handle errors */
		}
	};

	private ResponseListener<OAuthData> signupCallback = new ResponseListener<OAuthData>() {
		@Override
		public void onSuccess(OAuthData oauth) {

			// With no OAuth data the session is not updated, yet the sign-up is still tracked as
			// successful and the address is still sent.
			if (oauth != null) {
				// Store the authorization data
				AppSession.setOauthData(oauth);

				RegisterFragment2.this.updateUserSession(screenTag, SessionStorage.getCustomerData(),
                        false);
			}

			AnalyticsTracker2.trackSignup(SessionStorage.getCustomerData(), "signup",
					true);

			// collectAddressParams returns null once the view is gone, and then no address request
			// is sent.
			TreeMap<String, String> addressParams = collectAddressParams();
			if (addressParams != null) {
				ApiRequest<Address> updateRequest = new CreateAddressRequest(
						new JSONObject(addressParams), RegisterFragment2.this, addressCallback)
						.flushCache();
				prepareTask(updateRequest);
			}
		}

		@Override
		public void onError(ApiError errorData) {
			AnalyticsTracker2.trackSignup(null, "signup", false);
		}
	};

	private ResponseListener<UserData> userDataCallback = new ResponseListener<UserData>() {
		@Override
		public void onSuccess(UserData response) {
			// Responses without fields are ignored. The login uses the email from the server's
			// fields and the password still in the field. The customer data saved here is what
			// signupCallback reads back from SessionStorage.
			if (response != null && response.fields != null) {
				ApiRequest<OAuthData> oauthRequest = new OAuthLoginRequest(
						signupCallback,
						RegisterFragment2.this,
						response.fields.get("email"),
						passwordField.getText().toString()).flushCache();

                oauthRequest.send();
				SessionStorage.saveCustomerData(response);
			}
		}

		@Override
		public void onError(ApiError errorData) {
			// Field errors from the server are bound back onto the form; otherwise only the
			// message is tracked. Every error, of any type, is tracked as a failed sign-up.
			if (errorData instanceof ApiErrorResponse) {
				ApiErrorResponse apiError = (ApiErrorResponse) errorData;

				if (apiError.getCustomerErrors() != null) {
					AnalyticsTracker.trackSignUpError(screenTag, apiError.getErrorMessages());
					BaseAccountView.bindFields((ViewGroup) getView(),
                            apiError.getCustomerErrors());
				}
				else if (apiError.getMessage() != null) {
					AnalyticsTracker.trackSignUpError(screenTag, apiError.getMessage());
				}
			}
			AnalyticsTracker2.trackSignup(null, "signup", false);
		}
	};

	private ResponseListener<String> cityUpdateCallback = new ResponseListener<String>() {

		@Override
		public void onSuccess(String request) {
			// The response text is shown as a toast.
			AppUtils.showToast(getActivity(), request);
		}

		@Override
		public void onError(ApiError errorData) {
		}
	};

	/**
	 * Returns null when there is no view. Otherwise it returns the address view's params, or an
	 * empty map if it gives none, with the extra address form's values added.
	 */
	private TreeMap<String, String> collectAddressParams() {
		TreeMap<String, String> params = null;
		if (getView() != null) {
			if (addressView != null) {
				params = addressView.getParams();
			}
			if (params == null) {
				params = new TreeMap<String, String>();
			}
			additionalAddressForm.putValues(params);
		}
		return params;
	}
}
