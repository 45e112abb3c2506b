/*
 * Lets a signed-in customer change their password, with a logout action in the action bar. On
 * resume the header is upper-cased and the save button is bound to checkPasswordAndSave, which
 * validates the three fields in order. Once all checks pass, it calls changePassword, which sends
 * both passwords through UIUtils.encryptMD5 to CustomerService. A successful change closes the
 * screen; a refused or failed one shows the service's error and hides the loading state. An
 * instance recreated from saved state shows loading and finishes at once.
 */
package com.global.hellofood.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.markupartist.android.widget.ActionBar;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.services.ServiceManager;

public class ResetPasswordActivity_SG extends MasterActivity {

	private TextView title;

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		this.setContentView(R.layout.activity_reset_password);

		// Reset on every creation. onRestoreInstanceState sets it to true before onResume runs
		// when the activity is rebuilt, so a restored instance never binds the save button.
		this.applicationRecoveredFromBeingKilled = false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onResume() {
		super.onResume();

		if (!this.applicationRecoveredFromBeingKilled) {
			title = (TextView) this.findViewById(R.id.reset_password_header);

			// The header text comes from the layout and is upper-cased here at runtime.
			title.setText(title.getText().toString().toUpperCase());
			
			final View saveButton = this.findViewById(R.id.reset_password_save_password_button);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					checkPasswordAndSave();
				}
			});
		}
	}

	/**
	 * Written only by onCreate and onRestoreInstanceState; it decides whether onResume sets up the
	 * screen.
	 */
	private boolean applicationRecoveredFromBeingKilled;

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// A recreated instance is closed instead of shown, so no half-filled password form
		// survives a restore.
		if (savedInstanceState != null) {
			this.applicationRecoveredFromBeingKilled = true;
			this.showLoading();

			this.finish();
		}
	}

	private void checkPasswordAndSave() {
		final TextView currentPasswordTextView = (TextView) this
				.findViewById(R.id.reset_password_current_password);
		final TextView password1TextView = (TextView) this
				.findViewById(R.id.reset_password_new_password_1);
		final TextView password2TextView = (TextView) this
				.findViewById(R.id.reset_password_new_password_2);

		final String currentPassword = currentPasswordTextView
				.getText().toString();
		final String newPassword = password1TextView.getText().toString();
		final String newPasswordRetry = password2TextView.getText().toString();

		// The checks stop at the first failure and show one dialog. For example, an empty current
		// password shows its field hint followed by the "is mandatory" string, and the new
		// passwords are not looked at.
		if (currentPassword.length() == 0) {
			this.showErrorDialog((String) currentPasswordTextView.getHint() + " "
					+ this.getResources().getString(R.string.STRING_IS_MANDATORY));
		} else {
			// Both new fields must pass UIUtils.isPasswordValid before they are compared. Two
			// valid but different entries reach the mismatch message.
			boolean passValid = UIUtils.isPasswordValid(newPassword);
			if(!passValid) {
				this.showErrorDialog(this.getString(R.string.password_not_valid));
			} else if(!UIUtils.isPasswordValid(newPasswordRetry)) {
				this.showErrorDialog(this.getString(R.string.password_not_valid));
			} else if (!newPassword.equals(newPasswordRetry)) {
				this.showErrorDialog(this.getResources().getString(
						R.string.STRING_ERROR_PASSWORDS_NOT_MATCH));
			} else {
				// Loading is shown only once all checks pass. It is hidden on the failure paths;
				// success finishes the screen instead.
				this.showLoading();
				this.changePassword(currentPassword, newPassword);
			}
		}
	}

	private void showErrorDialog(final String message) {
		// While the screen is paused, the message is dropped and no dialog appears.
		if (!this.paused) {
			final Dialog dialog = UIUtils.createDialogMessage(this,
					false, false, false, "", message, "", "");
			dialog.show();
		}
		
	}

	private void changePassword(final String currentPassword,
			final String newPassword) {

		ServiceManager.CustomerService().changePassword(
				UIUtils.encryptMD5(currentPassword),
				UIUtils.encryptMD5(newPassword),
				new BaseApiCaller.onCompletedListerner<Boolean>() {
					
					@Override
					public void onSuccess(final Boolean obj) {
						// A false result counts as a refusal. The message is read from
						// CustomerService.getError, not from the callback.
						if (obj) {
							ResetPasswordActivity_SG.this.finish();
						} else {
							ResetPasswordActivity_SG.this
									.showErrorDialog(ServiceManager
											.CustomerService().getError()
											.getMessage());
							ResetPasswordActivity_SG.this.hideLoading();
						}
					}

					@Override
					public void onFail(final ApiError obj) {
						// A null ApiError falls back to the generic error string; otherwise the
						// service's stored error message is shown.
						if (obj != null) {
							ResetPasswordActivity_SG.this
									.showErrorDialog(ServiceManager
											.CustomerService().getError()
											.getMessage());
						} else {
							ResetPasswordActivity_SG.this
									.showErrorDialog(getString(R.string.STRING_ERROR_OCCURRED));
						}
						ResetPasswordActivity_SG.this.hideLoading();
					}

				});
	}

	@Override
	protected void setActionBar(ActionBar actionBar) {
		actionBar.setTitle(this.getResources().getString(
				R.string.STRING_PASS));
		actionBar.setHomeLogo(R.drawable.btn_profile_active);

		actionBar.setHomeAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				ResetPasswordActivity_SG.this.finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.header_back;
			}

			@Override
			public String getContentDescription() {

				return ResetPasswordActivity_SG.this.getResources().getString(
						R.string.home_button_description);
			}

		});

		// The logout action refreshes the user tags and closes the screen whether logout succeeds
		// or fails, so the user always leaves this screen.
		actionBar.addAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				ServiceManager.CustomerService().logout(
						new BaseApiCaller.onCompletedListerner<Boolean>() {

							@Override
							public void onSuccess(Boolean obj) {
		                		UATags.updateUserTags();
		                		ResetPasswordActivity_SG.this.finish();
							}

							@Override
							public void onFail(ApiError obj) {
		                		UATags.updateUserTags();
								Log.e("logout", "Error logging out the user");
								ResetPasswordActivity_SG.this.finish();
							}
						});
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_signout;
			}

			@Override
			public String getContentDescription() {

				return ResetPasswordActivity_SG.this.getResources().getString(
						R.string.logout_button_description);
			}

		});
	}

    @Override
    protected String getActivityName() {
        return getString(R.string.reset_password_screen);
    }
}
