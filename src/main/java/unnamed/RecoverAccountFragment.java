/*
 * Password-reset dialog: the email is taken from the arguments or saved state and put in the
 * field. The reset button records analytics and sends a BooleanRequest with the field's text. A
 * non-null reply shows a success message and dismisses the dialog if it is still attached.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.hellofood.android.R;

public class RecoverAccountFragment extends BaseDialogFragment implements View.OnClickListener {

    private FoodPandaEditText emailField;
    private String email;

    public static RecoverAccountFragment newInstance(String email) {
        RecoverAccountFragment f = new RecoverAccountFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.password_recovery_dialog, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WhiteBackgroundCornerDialog);
        // The arguments take precedence; saved state is read only when there are no arguments.
        if (getArguments() != null) {
            email = getArguments().getString("email");
        } else if (savedInstanceState != null) {
            email = savedInstanceState.getString("email");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emailField = (FoodPandaEditText) view.findViewById(R.id.emailEditText);
        if (email != null) {
            emailField.setText(email);
        }
        view.findViewById(R.id.resetPassword).setOnClickListener(this);
    }

    @Override
    protected String getScreenKey() {
        return "Recover Your Account Screen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the email received at creation, not the field's current text.
        outState.putString("email", email);
    }

    @Override
    protected boolean shouldUseFullWidth() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resetPassword) {
            AnalyticsTracker.trackPasswordChangeRequest();
            // The hosting activity is cast to FoodPandaActivity, so this dialog must be shown from
            // one.
            BooleanRequest callForRequest = new BooleanRequest(emailField.getText().toString(), (FoodPandaActivity)getActivity(), new RecoverAccountCallback());
            callForRequest.flushCache().send();
        }
    }

    class RecoverAccountCallback implements ResponseListener<Boolean> {
        private RecoverAccountCallback() {}
        @Override
        public void onSuccess(Boolean data) {
            // Any non-null Boolean counts as success here, including false.
            if (data != null) {
                AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_FORGOT_PASSWORD_SUCCESS);
                // Dismisses while allowing state loss because the reply may arrive after state was
                // saved, and skips dismissal once the dialog is no longer attached.
                if (isAdded() && !isDetached() && !isRemoving()) {
                    dismissAllowingStateLoss();
                }
            }
        }

        @Override
        public void onError(ApiError error) {

        }
    }
}
