/*
 * Edit screen for the signed-in customer's profile: on the first onResume it looks up the form
 * fields, attaches one shared TextWatcher and fills them from the customer held by the customer
 * service. Each edit re-checks the required fields to enable or disable the save button. Saving
 * validates the country code, sends every field through updateUserData, and closes the screen on
 * success or shows a toast on failure. If the activity is restored from saved state it finishes at
 * once instead of building the form, and the action-bar logout also closes it.
 */
package com.global.hellofood.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.markupartist.android.widget.ActionBar;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Customer;
import pt.rocket.services.ServiceManager;

public class CustomerUserDataActivity extends MasterActivity {

	private TextView title;
	private View saveButton;
	private EditText firstName;
	private EditText lastName;
	private EditText countryCode;
	private EditText mobile;
	private EditText email;
	private EditText referenceCode;

	private Customer currCustomer;
	/**
	 * Set by onRestoreInstanceState, which Android calls before onResume, so onResume can skip
	 * building the form for an activity that is already finishing.
	 */
	private boolean applicationRecoveredFromBeingKilled;
	/**
	 * Created in setListeners and shared by every field, so it must exist before the
	 * addTextChangedListener calls in onResume.
	 */
	private android.text.TextWatcher textWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customer_userdata);

		applicationRecoveredFromBeingKilled = false;

	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onResume() {
		super.onResume();

		// A null firstName means the views have not been looked up yet; without this check every
		// return to the screen would add the watchers again and fillUserData would overwrite the
		// user's unsaved edits.
		if (!applicationRecoveredFromBeingKilled && firstName == null) {

			currCustomer = ServiceManager.CustomerService().getCustomer();

			title = (TextView) findViewById(R.id.profile_header);
			// toUpperCase without a Locale is why the method carries the DefaultLocale lint
			// suppression.
			title.setText(title.getText().toString().toUpperCase());
			saveButton = findViewById(R.id.profile_save_button);
			firstName = (EditText) findViewById(R.id.profile_edit_fname);
			lastName = (EditText) findViewById(R.id.profile_edit_lname);
			email = (EditText) findViewById(R.id.profile_edit_email);
			countryCode = (EditText) findViewById(R.id.profile_edit_country_code);
			referenceCode = (EditText) findViewById(R.id.profile_edit_reference_code);
			mobile = (EditText) findViewById(R.id.profile_edit_mobile);

			// The reference code field is shown only when COUNTRY_ID is "CO"; elsewhere it stays
			// hidden and its text is not sent.
			referenceCode.setVisibility("CO".equals(Config.COUNTRY_ID) ? View.VISIBLE : View.GONE);


			// Must run before the listener registrations below, because it is what creates
			// textWatcher.
			setListeners();

			firstName.addTextChangedListener(textWatcher);
			lastName.addTextChangedListener(textWatcher);
			email.addTextChangedListener(textWatcher);
			countryCode.addTextChangedListener(textWatcher);
			mobile.addTextChangedListener(textWatcher);
			if ("CO".equals(Config.COUNTRY_ID))
				referenceCode.addTextChangedListener(textWatcher);

			// Runs after the watchers are attached, so the setText calls fire onTextChanged and
			// the save button starts enabled or disabled to match the loaded data.
			fillUserData();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			applicationRecoveredFromBeingKilled = true;
			showLoading();
			finish();
		}

	}

	private void fillUserData() {
		// With no customer there is nothing to edit, so the screen closes and the fields stay
		// empty.
		if (currCustomer == null) {

			finish();

		} else {

			firstName.setText(currCustomer.getFirstName());
			lastName.setText(currCustomer.getLastName());
			email.setText(currCustomer.getEmail());

			referenceCode.setText(currCustomer.getReferenceCode());

			String code = currCustomer.getMobileCountryCode();

			// A stored code of "351" is shown as "+351", "+351" is left as is, and an empty code
			// skips the check, so charAt(0) is never reached on an empty string.
			if (code.length() > 0 && code.charAt(0) != '+') {
				code = '+' + code;

			}

			// The code is used as both hint and text, so clearing the field still shows the
			// original code as a hint.
			countryCode.setHint(code);

			countryCode.setText(code);

			mobile.setText(currCustomer.getMobileNumber());

		}

	}

	private void saveUserData() {

		String mobileCountryCode = UIUtils.parseCountryCode(countryCode.getText().toString());

		// An empty result from parseCountryCode counts as an invalid code; the toast is suppressed
		// while the inherited paused flag is set.
		if (mobileCountryCode.equals("")) {
			if (!paused)
				Toast.makeText(this, this.getResources().getString(R.string.STRING_ERROR_MOBILE_COUNTRY_INVALID), Toast.LENGTH_SHORT).show();
		} else {

			showLoading();

			// Outside "CO" the reference code is sent as an empty string.
			String code = "CO".equals(Config.COUNTRY_ID) ? referenceCode.getText().toString() : "";


			ServiceManager.CustomerService().updateUserData(firstName.getText().toString(),
					lastName.getText().toString(), mobileCountryCode, mobile.getText().toString(), email.getText().toString(), code,
					new BaseApiCaller.onCompletedListerner<Customer>() {

						@Override
						public void onSuccess(Customer t) {

							hideLoading();
							UATags.updateUserTags();
							finish();

						}

						@Override
						public void onFail(ApiError apiError) {

							// The generic message is replaced by the API's own message when one
							// exists; the screen stays open so the user can correct the data and
							// retry.
							String errorMessage = getString(R.string.STRING_ERROR_OCCURRED);

							if (apiError != null && apiError.getMessage() != null) {

								errorMessage = apiError.getMessage();

							}

							Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

							hideLoading();

						}
					});

		}

	}

	@Override
	protected void setActionBar(ActionBar actionBar) {

		actionBar.setTitle(getString(R.string.STRING_USER_DATA_TITLE));

		actionBar.setHomeLogo(R.drawable.btn_profile_active);

		actionBar.setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {

				finish();

			}

			@Override
			public int getDrawable() {

				return R.drawable.header_back;
			}

			@Override
			public String getContentDescription() {
				return getResources().getString(R.string.home_button_description);
			}
		});

		actionBar.addAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {

				// Success and failure both refresh the user tags and finish, so the screen closes
				// whatever the logout outcome.
				ServiceManager.CustomerService().logout(new BaseApiCaller.onCompletedListerner<Boolean>() {

					@Override
					public void onSuccess(Boolean t) {
						UATags.updateUserTags();
						finish();
					}

					@Override
					public void onFail(ApiError apiError) {
						Log.e("logout", "Error logging out the user");
						UATags.updateUserTags();
						finish();
					}
				});

			}

			@Override
			public int getDrawable() {

				return R.drawable.btn_signout;
			}

			@Override
			public String getContentDescription() {

				return getResources().getString(R.string.logout_button_description);
			}
		});

	}

	private void setListeners() {

		textWatcher = new android.text.TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Called on every keystroke in any watched field.
				saveButton.setEnabled(checkFieldsFilled());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				saveUserData();

			}
		});

	}

	// The save button is enabled only when first name, last name, mobile and e-mail are filled
	private boolean checkFieldsFilled() {

		boolean filled = true;

		// Each line ANDs in one non-empty check; with everything filled but the e-mail the result
		// is false. The country code is not checked here, since saveUserData validates it instead.
		filled &= firstName.getText().toString().length() > 0;
		filled &= lastName.getText().toString().length() > 0;
		filled &= mobile.getText().toString().length() > 0;
		filled &= email.getText().toString().length() > 0;
		

		return filled;
	}

	@Override
	protected String getActivityName() {

		return getString(R.string.customer_user_data_screen);
	}

	@Override
	protected void onPause() {
		super.onPause();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// the views are not looked up when the activity finishes right after a restore
		if (firstName != null)
			imm.hideSoftInputFromWindow(firstName.getWindowToken(), 0);
		// Hiding the loading indicator here keeps it from staying on screen after a save or a
		// restore-triggered finish.
		hideLoading();

	}

}
