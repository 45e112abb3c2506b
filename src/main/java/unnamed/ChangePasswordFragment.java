/*
 * Asks for the current password and a new one typed twice, checks them locally and sends the
 * change to the server. The dialog has no title bar; its title view is widened to nine tenths of
 * the screen width, and focus and keyboard go to the current-password field once the view exists.
 * The OK button and the keyboard's done action on the confirm field both call
 * submitPasswordChange. That method validates the fields, builds a JSON body and sends an
 * UpdatePasswordRequest. isSubmitting blocks repeated sends until PasswordChangeCallback clears
 * it.
 */
package unnamed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends SoftInputDialogFragment implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private FoodPandaEditText currentPasswordField;
	private FoodPandaEditText newPasswordField;
	private FoodPandaEditText confirmPasswordField;

	/**
	 * True while a change request is in flight; both callback paths reset it.
	 */
	private boolean isSubmitting = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_fragment_change_password,
				container, false);

		final View dialogTitle = view.findViewById(R.id.dialogTitle);
		// Example: a 1080-pixel-wide screen gives 1080 * 9 / 10 = 972 pixels. The multiplication
		// comes first, so the integer division drops only the final fraction.
		final int maxWidth = (getActivity().getResources().getDisplayMetrics().widthPixels * 9) / 10;
		ViewGroup.LayoutParams params = dialogTitle.getLayoutParams();
		params.width = maxWidth;
		dialogTitle.setLayoutParams(params);

		currentPasswordField = (FoodPandaEditText) view.findViewById(R.id.editTextCurrentPassword);
		currentPasswordField.setShouldKeepSpaceForHintAlways(true);


		newPasswordField = (FoodPandaEditText) view.findViewById(R.id.editTextPassword);
		newPasswordField.setShouldKeepSpaceForHintAlways(true);


		confirmPasswordField = (FoodPandaEditText) view.findViewById(R.id.editTextConfirmPassword);
		confirmPasswordField.setShouldKeepSpaceForHintAlways(true);


		view.findViewById(R.id.buttonOk).setOnClickListener(this);
		view.findViewById(R.id.buttonCancel).setOnClickListener(this);

		confirmPasswordField.setOnEditorActionListener(this);
		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getTheme());
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		currentPasswordField.requestFocus();
		AppUtils.showKeyboard(getActivity(), currentPasswordField);
	}

	/**
	 * Checks the input fields for errors.
	 *
	 * @return true if all inputs are valid, false otherwise.
	 */
	public boolean validateInputs() {
		// Every check runs even after one fails, so all faulty fields get their errors in one
		// pass. An empty field gets both the invalid-password error and the mandatory-field error,
		// and the mandatory one is set last.
		boolean valid = true;

		if (!AppUtils.hasMinimumLength(currentPasswordField.getText().toString())) {
			currentPasswordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
			valid = false;
		}

		if (!AppUtils.hasMinimumLength(newPasswordField.getText().toString())) {
			newPasswordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
			valid = false;
		}

		if (!AppUtils.hasMinimumLength(confirmPasswordField.getText().toString())) {
			confirmPasswordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
			valid = false;
		}

		// A mismatch is reported on the confirm field only.
		if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString
				())) {
			confirmPasswordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORDS_DONT_MATCH);
			valid = false;
		}

		if (currentPasswordField.getText().length() == 0) {
			currentPasswordField.setCustomError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
			valid = false;
		}
		if (newPasswordField.getText().length() == 0) {
			newPasswordField.setCustomError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
			valid = false;
		}
		if (confirmPasswordField.getText().length() == 0) {
			confirmPasswordField.setCustomError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
			valid = false;
		}
		return valid;
	}

	private void submitPasswordChange() {
		// Validation runs before the isSubmitting check, so field errors still appear while a
		// request is pending.
		if (!validateInputs() || isSubmitting) {
			return;
		}

		JSONObject params = new JSONObject();
		try {
			params.put("old_password", currentPasswordField.getText().toString());
			params.put("new_password", newPasswordField.getText().toString());
		} catch (JSONException e) {
		}

		// Set only after the body is built, right before the request goes out.
		isSubmitting = true;

		final UpdatePasswordRequest request = new UpdatePasswordRequest(params, null,
				new PasswordChangeCallback());
		request.flushCache();
		request.setShowProgress(false);
		request.send();
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.buttonOk:
				submitPasswordChange();
				break;
			case R.id.buttonCancel:
				dismiss();
				break;
		}
	}

	@Override
	public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				submitPasswordChange();
				break;
		}
		// Returning false leaves the done action to the default handling as well, after the submit
		// attempt.
		return false;
	}

	class PasswordChangeCallback implements ResponseListener<UserData> {

		@Override
		public void onSuccess(final UserData response) {
			// A null response shows no message and keeps the dialog open, but still clears
			// isSubmitting so the user can try again.
			if (response != null) {
				AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_PASSWORD_CHANGED);
				// dismissAllowingStateLoss still closes the dialog when the response arrives after
				// the fragment state has been saved.
				if (isAdded() && !isDetached()) {
					dismissAllowingStateLoss();
				}
			}
			isSubmitting = false;
		}

		@Override
		public void onError(final ApiError response) {
			isSubmitting = false;
		}
	}
}
