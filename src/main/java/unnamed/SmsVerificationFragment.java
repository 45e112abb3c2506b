/*
 * Collects a four-character verification code typed after a fixed "FOOD-" prefix and passes it to
 * the parent PhoneVerificationCallbacks, counting submissions and resend requests against limits
 * from the country configuration. The counters are loaded from PreferencesStore in onStart and
 * written back in onStop, so other screens can read or reset them; refreshState turns them into
 * enabled inputs and visible resend, timer and need-help views. The parent drives the resend timer
 * through showResendTimer and showResendLink, and can push a code with fillCode, which submits
 * without counting an attempt. The text watcher keeps the prefix in place and submits as soon as
 * four characters follow it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.hellofood.android.R;

/**
 * Fragment for Phone Number Verification
 */
public class SmsVerificationFragment extends ContainerFragment implements TextWatcher, ActionMode.Callback, View.OnClickListener, View.OnFocusChangeListener
{

	private String fullNumber;
	private PhoneVerificationCallbacks listener;

	private FoodPandaTextView messageView;
	private FoodPandaTextView submitView;

	private FoodPandaEditText codeInput;
	private FoodPandaTextView resendView;
	private FoodPandaTextView needHelpView;
	private FoodPandaTextView timeLeftView;
	/**
	 * Persisted through PreferencesStore together with attemptCount; the max values come from the
	 * configuration and stay 0 when it is null.
	 */
	private int resendCount;
	/**
	 * Set once by fillCode and never cleared, so from then on no submission of this instance is
	 * counted.
	 */
	private boolean codeFilled;
	private int maxResends;
	private int attemptCount;
	private int maxAttempts;

	/**
	 * Creates new SMS Verification fragment
	 *
	 * @param fullNumber full phone number
	 *
	 * @return Fragment
	 */
	public static SmsVerificationFragment newInstance(String fullNumber)
	{
		SmsVerificationFragment fragment = new SmsVerificationFragment();
		Bundle args = new Bundle();
		args.putString("full_number", fullNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			this.fullNumber = getArguments().getString("full_number");
		}
		else
		{
			if (savedInstanceState != null)
			{
				this.fullNumber = savedInstanceState.getString("full_number");
			}
		}

		ApiConfiguration cfg = SessionStorage.getCountryData().getConfiguration();
		// With no configuration both limits stay 0, so the first typed code already exceeds
		// maxAttempts (1 > 0) and the first resend exceeds maxResends.
		if (cfg != null)
		{
			maxAttempts = cfg.getMaxAttempts();
			maxResends = cfg.getMaxResends();
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (getParentFragment() instanceof PhoneVerificationCallbacks)
		{
			this.listener = (PhoneVerificationCallbacks) getParentFragment();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		this.listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = layoutInflater.inflate(R.layout.sms_verification_code_view, container, false);
		submitView = (FoodPandaTextView) view.findViewById(R.id.submit);
		submitView.setOnClickListener(this);
		messageView = (FoodPandaTextView) view.findViewById(R.id.msg);
		resendView = (FoodPandaTextView) view.findViewById(R.id.resendCode);
		codeInput = (FoodPandaEditText) view.findViewById(R.id.confirmationCode);
		codeInput.addTextChangedListener(this);
		codeInput.setOnFocusChangeListener(this);
		// Blocking long-click and the selection action mode (its callbacks below return false)
		// keeps copy and paste from bypassing the prefix handling.
		codeInput.setLongClickable(false);
		codeInput.setCustomSelectionActionModeCallback(this);
		needHelpView = (FoodPandaTextView) view.findViewById(R.id.needHelp);
		needHelpView.setOnClickListener(this);
		resendView.setOnClickListener(this);
		timeLeftView = (FoodPandaTextView) view.findViewById(R.id.timeLeftView);

		// This setText fires afterTextChanged with "FOOD-": length 5 is not 9 and the prefix is
		// intact, so neither branch acts.
		codeInput.setText("FOOD-");
		codeInput.setSelection(codeInput.getText().length());

		FoodPandaTextView changePhoneView = (FoodPandaTextView) view.findViewById(R.id.buttonChangePhone);
		changePhoneView.setOnClickListener(this);

		showMessage();
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Read on every start, not once in onCreate, so values reset elsewhere, such as the
		// zeroing in EditPhoneNumberFragment after a number change, are picked up.
		resendCount = PreferencesStore.getSmsAttempts();
		attemptCount = PreferencesStore.getCodeAttempts();
		refreshState();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		PreferencesStore.setSmsAttempts(resendCount);
		PreferencesStore.setCodeAttempts(attemptCount);
	}

	private void refreshState()
	{
		// The link is shown only when the parent is not counting down; without a parent the resend
		// views are left as they are.
		if (listener != null && !listener.isCountingDown())
		{
			showResendLink();
		}

		// Example with maxAttempts 3: after three counted submissions input stays enabled; the
		// fourth makes attemptCount 4 and disables input, resend and the countdown.
		if (attemptCount <= maxAttempts)
		{
			codeInput.setEnabled(true);
			submitView.setEnabled(true);
		}
		else
		{
			codeInput.setEnabled(false);
			submitView.setEnabled(false);
			resendView.setVisibility(View.GONE);
			if(listener != null)
			{
				listener.cancelCountdown();
			}
			timeLeftView.setVisibility(View.GONE);
		}

		// Uses >= where the block above uses >, so with maxAttempts 3 need-help appears at three
		// attempts, one step before input is disabled.
		if( resendCount >= maxResends || attemptCount >= maxAttempts )
		{
			needHelpView.setVisibility(View.VISIBLE);
		}
		else
		{
			needHelpView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("full_number", this.fullNumber);
	}

	/**
	 * Shows / updates countdown before SMS code button will become available
	 */
	public void showResendTimer(String timeLeft)
	{
		// Null checks let the parent call this before onCreateView has set the views.
		if(resendView != null)
		{
			resendView.setVisibility(View.GONE);
		}

		if(timeLeftView != null)
		{
			timeLeftView.setVisibility(View.VISIBLE);
			// timeLeft is inserted as given into the localized format string.
			String timeLeftMsg = LocalizedStrings.getInstance().getTextByIdFormatted(getContext(), null, null, R.string.NEXTGEN_RESEND_CODE_IN_SECONDS_PARAM, timeLeft);
			timeLeftView.setText(timeLeftMsg);
		}
	}

	/**
	 * Shows Button to resend a code
	 */
	public void showResendLink()
	{
		if(resendView != null)
		{
			resendView.setVisibility(View.VISIBLE);
		}

		if(timeLeftView != null)
		{
			timeLeftView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows wrong verification code indication
	 */
	public void showWrongCode()
	{
		if (codeInput != null)
		{
			codeInput.setCustomError(R.string.NEXTGEN_INCORRECT_VERIFICATION_CODE);
		}
	}

	/**
	 * Fills the code input with the given code and marks it as filled
	 */
	public void fillCode(String code)
	{
		// Set before setText, because setText fires afterTextChanged at once, which submits the
		// code and reads this flag to skip counting the attempt.
		codeFilled = true;
		if (codeInput != null)
		{
			codeInput.setText(code);
		}
	}

	/**
	 * Shows the verification message with the phone number highlighted
	 */
	public void showMessage()
	{
		if (!TextUtils.isEmpty(this.fullNumber))
		{
			String text = LocalizedStrings.getInstance().getTextByIdFormatted(getContext(), null, null, R.string.NEXTGEN_VERIFICATION_MSG, fullNumber);
			SpannableString spanText = new SpannableString(text);
			// Same bolding as the IVR message: the first occurrence of the number is bolded, and
			// nothing is when it is missing from the text.
			int index = text.indexOf(fullNumber);
			if (index >= 0)
			{
				CustomTypefaceSpan spanBold = new CustomTypefaceSpan(TypefaceCache.getTypeface(getContext(), Typeface.BOLD));
				spanText.setSpan(spanBold, index, index + fullNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			messageView.setText(spanText);
		}
	}

	@Override
	protected String getScreenKey()
	{
		return "SMS Verification Screen";
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (s != null)
		{
			// 5 prefix characters plus 4 code characters, e.g. "FOOD-1234" submits "1234".
			if (s.length() == "FOOD-".length() + 4)
			{
				if (listener != null && codeInput != null)
				{
					submitCode(extractCode(codeInput.getText().toString()));
				}
			}
			else if ((s.length() <= "FOOD-".length() && !"FOOD-".equals(s.toString())) || !s.toString().startsWith("FOOD-"))
			{
				codeInput.setText("FOOD-");
				codeInput.setSelection(codeInput.getText().length());
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus && codeInput != null)
		{
			// On gaining focus a text shorter than the prefix is replaced by the bare prefix with
			// the cursor at its end.
			if (codeInput.getText().length() < "FOOD-".length())
			{
				codeInput.setText("FOOD-");
				codeInput.setSelection(codeInput.getText().length());
			}
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		// Returning false keeps the selection action mode from starting.
		return false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{

	}

	private String extractCode(String text)
	{
		// Everything after the first dash, e.g. "FOOD-1234" gives "1234"; without a dash indexOf
		// gives -1 and the whole text is returned.
		return text.substring(text.indexOf("-") + 1);
	}

	private void submitCode(String code)
	{
		if (!codeFilled)
		{
			// Codes from fillCode are never counted.
			attemptCount++;
		}

		// Example with maxAttempts 3: the fourth typed code makes attemptCount 4, so the form is
		// disabled via refreshState and the code is not sent.
		if (!codeFilled && attemptCount > maxAttempts)
		{
			refreshState();
		}
		else
		{
			// Callers must have checked listener for null; afterTextChanged and onClick both do.
			listener.submitCode(extractCode(codeInput.getText().toString()));
		}
	}


	@Override
	public void onClick(View v)
	{
		if (this.listener != null)
		{
			if (v.getId() == R.id.submit)
			{
				submitCode(extractCode(codeInput.getText().toString()));
			}
			else if (v.getId() == R.id.resendCode)
			{
				AnalyticsTracker.trackResendCode();
				// Counted and tracked before the limit check, e.g. with maxResends 2 the third tap
				// gives 3 > 2 and shows need-help instead of resending.
				resendCount++;
				if (resendCount > maxResends)
				{
					refreshState();
					listener.showNeedHelp();
				}
				else
				{
					listener.resendCode();
				}
			}
			else if (v.getId() == R.id.buttonChangePhone)
			{
				listener.showEditPhone();
			}
			else if (v.getId() == R.id.needHelp)
			{
				// The need-help view leads to the call verification screen.
				listener.showCallFragment();
			}

		}

	}
}
