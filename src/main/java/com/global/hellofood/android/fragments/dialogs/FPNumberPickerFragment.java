package com.global.hellofood.android.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.global.hellofood.android.R;

import net.simonvt.numberpicker.NumberPicker;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Dialog fragment that lets the user pick a number from a range.
 */
public class FPNumberPickerFragment extends DialogFragment implements View.OnClickListener
{
	/**
	 * Callbacks to the host. onValueSelected fires only on the OK button; onDismiss fires on every
	 * dismissal, so after OK the listener gets onValueSelected and then onDismiss.
	 */
	public interface NumberPickerResultListener
	{

		public void onValueSelected(int value);

		public void onDismiss();
	}

	public static final String TAG = "FPNumberPicker";

	private static final String MAX_VALUE_KEY     = "maxValue";
	private static final String MIN_VALUE_KEY     = "minValue";
	private static final String CURRENT_VALUE_KEY = "currentValue";
	private static final String TITLE_KEY         = "title";
	private static final String DESCRIPTION_KEY   = "description";
	private static final String ADD_KEY      = "add";

	public static int DEFAULT_MIN_VALUE = 1;
	public static int DEFAULT_MAX_VALUE = 10;

	private String mTitle;
	private String mDescription;

	private boolean isAdd = false;
	private int mMinValue = DEFAULT_MIN_VALUE;
	private int mMaxValue = DEFAULT_MAX_VALUE;
	private int mCurrentValue = DEFAULT_MIN_VALUE;


	private NumberPicker mNumberPicker;

	private NumberPickerResultListener mListener;

	/**
	 * Creates a new instance of FPNumberPickerFragment with min value set to default
	 * min value, max value to default max value and initial value to default min
	 * value
	 *
	 * @return the FPNumberPickerFragment instance
	 */
	public static FPNumberPickerFragment getInstance(boolean add)
	{
		return getInstance(add, DEFAULT_MIN_VALUE);
	}


	/**
	 * Creates a new instance of FPNumberPickerFragment with min value set to default
	 * min value, max value to default max  value and initial value to the given value
	 *
	 * @param currentValue initial value
	 * @return the FPNumberPickerFragment instance
	 */
	public static FPNumberPickerFragment getInstance(boolean add, int currentValue)
	{
		return getInstance(add, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, currentValue, null, null);
	}

	/**
	 * Creates a new instance of FPNumberPickerFragment with min value set to default
	 * min value, max value to default max value, initial value to the given value and
	 * the given title
	 *
	 * @param currentValue initial value
	 * @param title picker title
	 * @return the FPNumberPickerFragment instance
	 */
	public static FPNumberPickerFragment getInstance(boolean add, int currentValue, String title)
	{
		return getInstance(add, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, currentValue, title, null);
	}

	/**
	 * Creates a new instance of FPNumberPickerFragment with min value set to default
	 * min value, max value to default max value, initial value to the given value,
	 * the given title and the given description
	 *
	 * @param currentValue initial value
	 * @param title picker title
	 * @param description picker description
	 * @return the FPNumberPickerFragment instance
	 */
	public static FPNumberPickerFragment getInstance(boolean add, int currentValue, String title, String description)
	{
		return getInstance(add, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, currentValue, title, description);
	}



	/**
	 * Creates a new instance of FPNumberPickerFragment with min value set to default
	 * min value, max value to default max value and initial value to default min
	 * value plus set the title to the given value
	 *
	 * @return the FPNumberPickerFragment instance
	 */
	public static FPNumberPickerFragment getInstance(boolean add, String title)
	{
		return getInstance(add, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, DEFAULT_MIN_VALUE, title, null);
	}

	/**
	 * Creates a new instance of FPNumberPickerFragment with min value set to default
	 * min value, max value to default max value and initial value to default min
	 * value plus set the title to the given value and set the description to the
	 * given value
	 *
	 * @return the FPNumberPickerFragment instance
	 */
	public static FPNumberPickerFragment getInstance(boolean add,String title, String description)
	{
		return getInstance(add, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, DEFAULT_MIN_VALUE, title, description);
	}



	/**
	 * Creates a new instance of FPNumberPickerFragment with given min value, max value
	 * and initial value
	 *
	 * @param minValue minimum value
	 * @param maxValue maximum value
	 * @param currentValue initial value
	 * @param title picker title
	 * @param description picker description
	 * @return the FPNumberPickerFragment instance
	 */
	public static FPNumberPickerFragment getInstance(boolean add, int minValue, int maxValue, int currentValue, String title, String description)
	{
		// Values travel in the arguments bundle rather than in fields, so onCreate can read them
		// back when the system recreates the fragment.
		FPNumberPickerFragment fr = new FPNumberPickerFragment();
		Bundle args = new Bundle();
		args.putBoolean(ADD_KEY, add);
		args.putInt(MIN_VALUE_KEY, minValue);
		args.putInt(MAX_VALUE_KEY, maxValue);
		args.putInt(CURRENT_VALUE_KEY, currentValue);
		args.putString(TITLE_KEY, title);
		args.putString(DESCRIPTION_KEY, description);
		fr.setArguments(args);

		return fr;
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		if(args != null)
		{
			// A missing key keeps the field's default, e.g. the range 1..10.
			mMinValue = args.getInt(MIN_VALUE_KEY, mMinValue);
			mMaxValue = args.getInt(MAX_VALUE_KEY, mMaxValue);
			mCurrentValue = args.getInt(CURRENT_VALUE_KEY, mCurrentValue);
			isAdd = args.getBoolean(ADD_KEY, isAdd);
			mTitle = args.getString(TITLE_KEY);
			// A null title becomes empty, so the header text view is never given null.
			if(mTitle == null)
			{
				mTitle = "";
			}
			mDescription = args.getString(DESCRIPTION_KEY);

			// widen the range so that the initial value is always selectable
			if(mCurrentValue > mMaxValue)
			{
				// Example: current 15 with the range 1..10 gives 1..15; current 0 would give
				// 0..10.
				mMaxValue = mCurrentValue;
			}
			if(mCurrentValue < mMinValue)
			{
				mMinValue = mCurrentValue;
			}

		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Runs after onCreate, so the range, title and description are already read from the
		// arguments.
		Dialog dialog = new Dialog(getActivity(), R.style.NumberPickerDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.generic_picker);
		dialog.findViewById(R.id.ok_button).setOnClickListener(this);
		dialog.findViewById(R.id.cancel_button).setOnClickListener(this);

		// Only the OK button's label changes; the cancel button keeps its layout text.
		if(isAdd)
		{
			((Button)dialog.findViewById(R.id.ok_button)).setText(WordUtils.capitalize(getResources().getString(R.string.STRING_ADD)));
		}

		((TextView)dialog.findViewById(R.id.pickerheader_text)).setText(mTitle);

		TextView descrTextView = (TextView)dialog.findViewById(R.id.pickerheader_description);


		// A null or empty description uses GONE rather than INVISIBLE, so the header takes no
		// space for it.
		if(mDescription != null && mDescription.length() != 0)
		{
			descrTextView.setVisibility(View.VISIBLE);
			descrTextView.setText(mDescription);
		}
		else
		{
			descrTextView.setVisibility(View.GONE);
		}

		mNumberPicker  = (NumberPicker)dialog.findViewById(R.id.numberPicker);

		// The range is set before the value so that the value lands inside the picker's range.
		mNumberPicker.setMinValue(mMinValue);
		mNumberPicker.setMaxValue(mMaxValue);
		mNumberPicker.setValue(mCurrentValue);

		return dialog;
	}

	/**
	 * The listener is kept only in this field, not in the arguments, so a recreated fragment has
	 * none until setListener is called again.
	 */
	public NumberPickerResultListener getListener()
	{
		return mListener;
	}

	public void setListener(NumberPickerResultListener listener)
	{
		this.mListener = listener;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Reached for OK, cancel and any other dismissal, so the listener's onDismiss is the one
		// place to learn that the dialog closed.
		super.onDismiss(dialog);

		if(mListener != null)
		{
			mListener.onDismiss();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v)
	{

		if(v.getId() == R.id.ok_button)
		{
			if(mListener != null)
			{
				// The value is read before dismiss, while the picker is still attached.
				mListener.onValueSelected(mNumberPicker.getValue());
			}
		}
		else if(v.getId() == R.id.cancel_button)
		{
			// NOOP
		}

		// Both buttons close the dialog, which in turn calls onDismiss and the listener's
		// onDismiss.
		dismiss();
	}
}
