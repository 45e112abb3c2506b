/*
 * Shows an editable country code and phone number, seeded from the newInstance arguments or from
 * saved state, and sends them to the server through UpdatePhoneTask when the user submits. Clicks
 * do anything only while the parent fragment implements PhoneVerificationCallbacks; it is picked
 * up in onAttach and cleared in onDetach. On success, UpdateUserCallback stores the returned user
 * in whichever session slot is in use, resets the attempt counters when the number changed, and
 * asks the parent to resend the code. The country code field opens a picker only when the country
 * configuration allows changing it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.hellofood.android.R;

/**
 * Fragment for updating phone number
 */
public class EditPhoneNumberFragment extends ContainerFragment implements View.OnClickListener
{
	private FoodPandaEditText phoneInput;
	private FoodPandaEditText countryCodeInput;

	/**
	 * The parent fragment when it implements PhoneVerificationCallbacks, otherwise null; while
	 * null, onClick ignores every button.
	 */
	private PhoneVerificationCallbacks listener;
	/**
	 * Together with mobileNumber, compared in UpdateUserCallback against the number the server
	 * returns, to decide whether the attempt counters restart.
	 */
	private String countryCode;
	private String mobileNumber;



	/**
	 * Creates new Edit Phone Number Fragment
	 *
	 * @return Fragment
	 */
	public static EditPhoneNumberFragment newInstance(String countryCode, String mobileNumber)
	{
		EditPhoneNumberFragment fragment = new EditPhoneNumberFragment();
		Bundle args = new Bundle();
		// These keys are reused by onSaveInstanceState, so onCreateView reads arguments and saved
		// state the same way.
		args.putString("mobile_code", countryCode);
		args.putString("mobile_number", mobileNumber);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fields always hold the original values from the arguments; the field contents
		// written in onSaveInstanceState are restored in onCreateView.
		if (getArguments() != null)
		{
			countryCode = getArguments().getString("mobile_code");
			mobileNumber = getArguments().getString("mobile_number");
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
		View view = layoutInflater.inflate(R.layout.edit_phone_number_view, container, false);
		view.findViewById(R.id.buttonCancel).setOnClickListener(this);
		view.findViewById(R.id.submitPhoneNumber).setOnClickListener(this);
		phoneInput = (FoodPandaEditText) view.findViewById(R.id.editPhoneNumber);

		countryCodeInput = (FoodPandaEditText) view.findViewById(R.id.countryCode);
		// When either lookup is null, the code field gets no click listener, so the picker is
		// never opened from it.
		if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getConfiguration() != null)
		{
			if (SessionStorage.getCountryData().getConfiguration().isCountryCodeChangeable())
			{
				countryCodeInput.setOnClickListener(this);
			}
		}

		phoneInput.setDrawAtStartOfParent(false);
		phoneInput.setShouldKeepSpaceForHintAlways(true);

		// Saved state wins over the arguments, for example after a rotation. An empty value skips
		// setText below and leaves the field as inflated.
		String shownNumber = savedInstanceState != null ? savedInstanceState.getString("mobile_number") : mobileNumber;
		String shownCode = savedInstanceState != null ? savedInstanceState.getString("mobile_code") : countryCode;
		if(!TextUtils.isEmpty(shownNumber))
		{
			phoneInput.setText(shownNumber);
		}
		if(!TextUtils.isEmpty(shownCode))
		{
			countryCodeInput.setText(shownCode);
		}

		// Runs after the texts are set, so the cursor lands after a restored number.
		moveCursorToEnd();
		return view;
	}

	/**
	 * Places cursor to the end of phone edit field
	 */
	public void moveCursorToEnd()
	{
		if (phoneInput != null )
		{
			// For an empty field the selection goes to position 0.
			phoneInput.setSelection(phoneInput.getText().length());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the edited text rather than the original arguments, so onCreateView restores what
		// the user typed.
		outState.putString("mobile_code", countryCodeInput.getText().toString());
		outState.putString("mobile_number", phoneInput.getText().toString());
	}

	public void showCountryPicker()
	{
		ApiConfiguration config = SessionStorage.getCountryData().getConfiguration();
		if (config.isCountryCodeChangeable())
		{
			SelectionDialogs.createSelectionDialog(getActivity(), new ResultCallback2()
			{
				@Override
				public void onResult(Country selection)
				{
					// The dial code gets a leading plus, e.g. dial code 49 becomes "+49".
					countryCodeInput.setText(String.format("+%s", selection.getDialCode()));
				}
			}).show();
		}
	}

	@Override
	public void onClick(View view)
	{
		if (this.listener != null)
		{
			if (view.getId() == R.id.buttonCancel)
			{
				// Cancel hands off to the activity's back handling rather than closing the
				// fragment itself.
				getActivity().onBackPressed();
			}
			else if (view.getId() == R.id.submitPhoneNumber)
			{
				// Sends the current field texts, not the original values held in the fields of
				// this class.
				this.submitPhoneNumber(countryCodeInput.getText().toString(), phoneInput.getText().toString());
			}
			else if (view.getId() == R.id.countryCode)
			{
				showCountryPicker();
			}
		}
	}

	@Override
	protected String getScreenKey()
	{
		return "Edit Phone Number Screen";
	}

	/**
	 *
	 * @param countryCode Country Code String
	 * @param phoneNumber Phone Number String
	 */
	public void submitPhoneNumber(String countryCode, String phoneNumber)
	{
		// The result arrives in a new UpdateUserCallback; this fragment is also handed to the
		// task.
		new UpdatePhoneTask(countryCode, phoneNumber, new UpdateUserCallback(), this).flushCache().send();
	}


	/**
	 * An inner class, so it reads the fragment's countryCode, mobileNumber and listener directly.
	 */
	class UpdateUserCallback implements ResponseListener<UserData>
	{
		private UpdateUserCallback()
		{
		}

		@Override
		public void onSuccess(UserData data)
		{
			if (data != null)
			{
				// Customer data takes precedence; guest data is updated only when no customer is
				// stored. With neither, the user is not stored but is still identified for
				// analytics.
				if (SessionStorage.getCustomerData() != null)
				{
					SessionStorage.saveCustomerData(data);
				}
				else if (SessionStorage.getGuestCustomerData() != null)
				{
					SessionStorage.saveGuestCustomerData(data);
				}
				AnalyticsTracker2.identifyUser(data);

				// A changed number resets the stored SMS and code attempt counters
				if (data.mobileData != null)
				{
					// Compared ignoring case; e.g. original "5550100" against returned "5550101"
					// resets both counters, and so does a missing original value.
					if (mobileNumber == null || countryCode == null || !mobileNumber.equalsIgnoreCase(data.mobileData.get("mobile_number")) || !countryCode.equalsIgnoreCase(data.mobileData.get("mobile_country_code")))
					{
						PreferencesStore.setSmsAttempts(0);
						PreferencesStore.setCodeAttempts(0);
					}
				}
				// A new code is requested only for non-null data and an attached parent.
				if (listener != null) listener.resendCode();
			}
		}

		/**
		 * Errors are dropped: nothing is stored and no code is resent.
		 */
		@Override
		public void onError(ApiError error)
		{

		}
	}

}
