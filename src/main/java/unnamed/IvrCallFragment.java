/*
 * Tells the user a verification call is on its way to the given number, with the number shown in
 * bold, and fires a SendCodeTask as soon as the fragment is created. The number comes from the
 * newInstance arguments, falling back to saved state, and is written back in onSaveInstanceState.
 * showSuccessIcon swaps the image for a tick once the view exists.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

/**
 * Fragment telling the user that a verification call will arrive shortly
 */
public class IvrCallFragment extends ContainerFragment
{

	private String phoneNumber;
	private FoodPandaTextView messageView;
	private ImageView imageView;

	/**
	 * Both outcomes are ignored, so the request's result never changes this screen.
	 */
	private ResponseListener<Void> callback = new ResponseListener<Void>()
	{
		@Override
		public void onSuccess(Void object) {

		}

		@Override
		public void onError(ApiError error) {

		}
	};

	/**
	 * Creates new IVR Verification fragment
	 *
	 * @param phone full phone number
	 *
	 * @return Fragment
	 */
	public static IvrCallFragment newInstance(String phone)
	{
		IvrCallFragment fragment = new IvrCallFragment();
		Bundle args = new Bundle();
		args.putString("phone_number", phone);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments take precedence; saved state is read only when there are none.
		if (getArguments() != null)
		{
			this.phoneNumber = getArguments().getString("phone_number");
		}
		else
		{
			if (savedInstanceState != null)
			{
				this.phoneNumber = savedInstanceState.getString("phone_number");
			}
		}

		// Runs on every onCreate, including recreation after a configuration change, so each
		// creation sends another request.
		new SendCodeTask(callback, this).flushCache().send();
	}

	@Override
	protected String getScreenKey()
	{
		return "IVR Call Me Screen";
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = layoutInflater.inflate(R.layout.call_fragment, container, false);
		messageView = (FoodPandaTextView) view.findViewById(R.id.msg);
		imageView = (ImageView) view.findViewById(in.juspay.godel.R.id.image);
		updateMessage();
		return view;
	}

	public void updateMessage()
	{
		if (!TextUtils.isEmpty(this.phoneNumber))
		{
			String text = LocalizedStrings.getInstance().getTextByIdFormatted(getContext(), null, null, R.string.NEXTGEN_WILL_SHORTLY_GET_A_CALL, phoneNumber);
			SpannableString spanText = new SpannableString(text);
			// Finds the first occurrence only; when the localized text does not contain the number
			// verbatim (index -1) it is shown without bold.
			int index = text.indexOf(phoneNumber);
			if (index >= 0)
			{
				CustomTypefaceSpan spanBold = new CustomTypefaceSpan(TypefaceCache.getTypeface(getContext(), Typeface.BOLD));
				// Example: text "We call 5550100 soon" with number "5550100" gives index 8 and a
				// bold span from 8 to 15.
				spanText.setSpan(spanBold, index, index + phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			messageView.setText(spanText);
		}
	}

	/**
	 * Shows check mark icon
	 */
	public void showSuccessIcon()
	{
		// Needs onCreateView to have run, because imageView is set there.
		imageView.setImageResource(R.drawable.tick_big);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("phone_number", this.phoneNumber);
	}
}
