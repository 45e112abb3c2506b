/*
 * Dialog that lets a user set a new password for a reset code passed in its arguments. The code is
 * read in onCreate, and if there is none the dialog dismisses itself once started. The confirm
 * button checks a minimum length, then sends a ResetPasswordRequest whose success closes the
 * dialog. A toggle switches the field between hidden and visible text.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

public class ResetPasswordDialog extends CornerDialogFragment implements View.OnClickListener {

    /**
     * View references, set in onCreateView and cleared in onDestroyView.
     */
    private FoodPandaEditText passwordField;
    private FoodPandaTextView hidePasswordView;
    private String code;
    /**
     * Kept only on this instance and not written to saved state, so it starts hidden after
     * recreation.
     */
    private boolean passwordVisible;

    public static ResetPasswordDialog newInstance(String code) {
        Bundle args = new Bundle();
        ResetPasswordDialog dialog = new ResetPasswordDialog();
        args.putString("code", code);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            code = getArguments().getString("code");
        }
    }

    @Override
    protected String getScreenKey() {
        return "Reset Password Screen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reset_password_dialog, container, false);
        passwordField = (FoodPandaEditText) view.findViewById(R.id.passwordEditText);
        passwordField.setShouldKeepSpaceForHintAlways(true);
        passwordField.setErrorTextView((TextView) view.findViewById(R.id.errorView));
        hidePasswordView = (FoodPandaTextView) view.findViewById(R.id.hidePassword);
        hidePasswordView.setOnClickListener(this);
        // Applies the starting hidden state, so the field and the toggle label agree from the
        // start.
        updatePasswordVisibility();
        view.findViewById(R.id.confirmButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so updatePasswordVisibility does nothing while there is no view.
        passwordField = null;
        hidePasswordView = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (code == null) {
            // The dismissal is posted to the current thread's Handler, so it runs after onStart
            // returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    private void updatePasswordVisibility() {
        // Both branches move the cursor to the end after changing the input type. The label names
        // the opposite action: HIDE while visible, SHOW while hidden.
        if (passwordField != null && hidePasswordView != null) {
            if (passwordVisible) {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordField.setSelection(passwordField.length());
                hidePasswordView.setCustomText(R.string.NEXTGEN_HIDE);
            } else {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordField.setSelection(passwordField.length());
                hidePasswordView.setCustomText(R.string.NEXTGEN_SHOW);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hidePassword) {
            passwordVisible = !passwordVisible;
            updatePasswordVisibility();
        } else if (v.getId() == R.id.confirmButton) {
            // Too short a password only shows an error on the field, and no request is sent.
            if (!AppInfo.hasMinimumLength(passwordField.getText().toString())) {
                passwordField.setCustomError(R.string.NEXTGEN_PASSWORD_MIN_4_CHARACTERS);
            } else {
                ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(
                        code,
                        passwordField.getText().toString(),
                        createResultCallback(),
                        this
                );
                // The request's flushCache result is what prepareTask receives.
                prepareTask(resetPasswordRequest.flushCache());
            }
        }
    }

    private ResponseListener<Void> createResultCallback() {
        return new ResponseListener<Void>() {

            @Override
            public void onSuccess(Void data) {
                dismissAllowingStateLoss();
            }

            // Errors leave the dialog open with the typed password.
            @Override
            public void onError(ApiError error) {

            }
        };
    }
}
