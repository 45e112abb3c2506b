/*
 * Shows a dialog saying that a phone number or an email address is already registered. A boolean
 * carried in the arguments and in saved state picks which one. The localized message has its phone
 * or email word set in another typeface when that word occurs in the text. The main button
 * dismisses the dialog and then calls the parent fragment back as MessageView and/or
 * RetryListener. The underlined close link only dismisses.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

public class AlreadyRegisteredDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * True for the phone variant and false for the email variant. It picks both the analytics
     * screen key and the message strings.
     */
    private boolean isPhoneNumberPopup = false;
    private FoodPandaTextView titleTextView;
    private FoodPandaTextView useDifferentAuthTextView;
    /**
     * Set in onCreate only when the parent fragment implements MessageView, otherwise null.
     */
    private MessageView parentLoginCallback;
    /**
     * Set only when the parent fragment implements RetryListener. One parent may fill both fields.
     */
    private RetryListener parentAuthCallback;

    public static AlreadyRegisteredDialog newInstance(boolean isPhoneNumberPopup) {

        AlreadyRegisteredDialog fragment = new AlreadyRegisteredDialog();
        Bundle args = new Bundle();
        // The "popup_type" key is shared with onCreate and onSaveInstanceState.
        args.putBoolean("popup_type", isPhoneNumberPopup);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getScreenKey() {
        return isPhoneNumberPopup ?
                "Phone Number Already In Use Screen" :
                "Email Address Already In Use Screen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_dialog_already_registered_user_layout, container, false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.WhiteBackgroundCornerDialog);
        // Arguments take precedence. The saved-state value is read only when there are no
        // arguments, which newInstance always sets.
        if (getArguments() != null) {
            isPhoneNumberPopup = getArguments().getBoolean("popup_type");
        } else if (savedInstanceState != null) {
            isPhoneNumberPopup = savedInstanceState.getBoolean("popup_type");
        }

        if (getParentFragment() != null && getParentFragment() instanceof MessageView) {
            parentLoginCallback = (MessageView) getParentFragment();
        }

        if (getParentFragment() != null && getParentFragment() instanceof RetryListener) {
            parentAuthCallback = (RetryListener) getParentFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleTextView = (FoodPandaTextView) view.findViewById(R.id.alreadyRegisteredTextView);
        useDifferentAuthTextView = (FoodPandaTextView) view.findViewById(R.id.useDifferentAuthTextView);

        view.findViewById(R.id.gotAnAccountAlreadyButton).setOnClickListener(this);
        setupMessage();
        setupCloseLink();
    }

    private void setupCloseLink() {
        // The close link's text comes from a string resource, and taps on it go to
        // closeSpanListener.
        useDifferentAuthTextView.setClickableText(R.string.NEXTGEN_CLOSE);
        useDifferentAuthTextView.setClickSpanListener(closeSpanListener);
    }

    private void setupMessage() {
        String text;
        String boldSection;
        if (isPhoneNumberPopup) {
            text = LocalizedStrings.getInstance().getTextById(getContext(),
                    null, null, R.string.NEXTGEN_PHONE_ALREADY_REGISTERED);
            boldSection = LocalizedStrings.getInstance().getTextById(getContext(),
                    null, null,  R.string.NEXTGEN_PHONE_NUMBER);
        } else {
            text = LocalizedStrings.getInstance().getTextById(getContext(),
                    null, null, R.string.NEXTGEN_EMAIL_ALREADY_REGISTERED);
            boldSection = LocalizedStrings.getInstance().getTextById(getContext(),
                    null, null, R.string.NEXTGEN_EMAIL_LOWER_CASE);
        }

        StringBuilder temp = new StringBuilder(text);
        Spannable spannable = new SpannableString(temp);

        // indexOf finds the first, case-sensitive match. For example, in "This phone number is
        // already registered" with the bold part "phone number", the index is 5 and the span
        // covers 5 to 17.
        int indexOfBold = text.indexOf(boldSection);
        if (indexOfBold != -1) {
            spannable.setSpan(
                    new CustomTypefaceSpan(TypefaceCache.getTypeface(getContext(), 3)),
                    indexOfBold, indexOfBold + boldSection.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setCustomText(spannable);
        } else {
            // If the word is not in the localized text, the message is shown plain, without a
            // span.
            titleTextView.setCustomText(text);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super so that onCreate can read it back when there are no arguments.
        outState.putBoolean("popup_type", isPhoneNumberPopup);
    }

    @Override
    protected boolean shouldUseFullWidth() {
        return true;
    }

    private UnderlinedClickableSpan closeSpanListener = new UnderlinedClickableSpan(false) {
        @Override
        public void onClick(View v) {
            // Ignores taps once the dialog is detached or being removed. dismissAllowingStateLoss
            // still works after state has been saved.
            if (isAdded() && !isDetached() && !isRemoving()) {
                dismissAllowingStateLoss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gotAnAccountAlreadyButton:
                if (isAdded() && !isDetached() && !isRemoving()) {
                    // Dismisses first, then asks the parent to show the login screen animated with
                    // an empty message and/or to retry. A parent with neither interface gets no
                    // callback.
                    dismiss();

                    if (parentLoginCallback != null) {
                        parentLoginCallback.showMessageAnimated("", true);
                    }
                    if (parentAuthCallback != null) {
                        parentAuthCallback.onRetry();
                    }
                }
                break;
        }
    }
}
