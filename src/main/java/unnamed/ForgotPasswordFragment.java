/*
 * A dialog that asks for an email address and requests a password reset for it. Both the OK button
 * and the keyboard Done action call submit. submit checks the text against the platform email
 * pattern, then either sends a BooleanRequest with a flushed cache or marks the field with an
 * error. A non-null reply shows a confirmation and closes the dialog, while an error reply leaves
 * it open.
 */
package unnamed;

import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.hellofood.android.R;

public class ForgotPasswordFragment extends SoftInputDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener
{
	private FoodPandaEditText emailField;


    public static ForgotPasswordFragment newInstance(String screenTag)
    {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putString("screen_tag", screenTag);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getTheme());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_fragment_forgot_password, container);
		emailField = (FoodPandaEditText) view.findViewById(R.id.editTextEmail);
		emailField.setShouldKeepSpaceForHintAlways(true);
		view.findViewById(R.id.buttonOk).setOnClickListener(this);
		view.findViewById(R.id.buttonCancel).setOnClickListener(this);
		emailField.setOnEditorActionListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Focus and keyboard are set once the view exists, so the address can be typed straight
		// away.
		emailField.requestFocus();
		AppUtils.showKeyboard(getActivity(), emailField);
	}

	private void submit()
	{
		// An empty field skips the pattern match and goes straight to the error.
		if (emailField.getText().length() != 0 && Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches())
		{
			new BooleanRequest(emailField.getText().toString(), (FoodPandaActivity) getActivity(), new ForgotPasswordCallback()).flushCache().send();
		}
		else
		{
			emailField.setCustomError(R.string.NEXTGEN_ERROR_EMAIL_INVALID);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.buttonOk:
				submit();
				break;
			case R.id.buttonCancel:
				dismiss();
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			submit();
		}
		// Returning false leaves the Done action unconsumed, so the editor's default handling
		// still runs after submit.
		return false;
	}

	class ForgotPasswordCallback implements ResponseListener<Boolean>
	{
		@Override
		public void onSuccess(Boolean status)
		{
			if (status != null)
			{
				AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_FORGOT_PASSWORD_SUCCESS);
				// The reply can arrive after the dialog was closed or its state saved. Dismissing
				// only while attached, and allowing state loss, keeps the fragment manager from
				// rejecting the dismissal.
				if (isAdded() && !isDetached() && !isRemoving())
				{
					dismissAllowingStateLoss();
				}
			}
		}

		@Override
		public void onError(ApiError error)
		{

		}
	}
}
