/*
 * First checkout step: asks for an email, checks its format locally, then sends EmailCheckRequest,
 * whose result EmailCallback routes three ways. A registered email with a password goes to the
 * parent's showMessageAnimated, and an unregistered one goes to showMessage. A registered email
 * without a password stores savedEmail, fades in a welcome-back text and disables the next button.
 * savedEmail is shared between the callback and the text watcher: editing the field to another
 * address fades the text out and enables the button again. The value is kept across recreation
 * under "social_email", and the parent is reached only while attached and only when it is a
 * MessageView.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.EmailDetails;
import com.global.hellofood.android.R;

public class EmailEntryFragment extends ContainerFragment implements View.OnClickListener {

    private MessageView parentListener;
    private FoodPandaButton nextButton;
    private FoodPandaEditText emailEditText;
    private FoodPandaTextView welcomeBackView;
    /**
     * Non-null while the welcome-back state is active; the next button stays disabled as long as
     * it is set.
     */
    private String savedEmail;

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                      final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                                  final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            String email = s.toString();
            if (!TextUtils.isEmpty(savedEmail) && !savedEmail.equalsIgnoreCase(email)) {
                welcomeBackView.setAlpha(1);
                welcomeBackView.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        savedEmail = null;
                        welcomeBackView.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                    }
                });
            }
            // While a fade is running savedEmail is still set, so the button is enabled again only
            // by onAnimationEnd.
            nextButton.setEnabled(savedEmail == null);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the parent is not a MessageView, results for registered-with-password and
        // unregistered emails have no effect.
        if (getParentFragment() instanceof MessageView) {
            parentListener = (MessageView) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the remembered email so the watcher keeps comparing against it after
            // recreation.
            savedEmail = savedInstanceState.getString("social_email");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentListener = null;
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before super.onStop, while getView still returns the view.
        AppUtils.hideKeyboard(getActivity(), getView());
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enter_email_checkout_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEditText = (FoodPandaEditText) view.findViewById(R.id.emailEditText);
        emailEditText.setShouldKeepSpaceForHintAlways(true);

        welcomeBackView = (FoodPandaTextView) view.findViewById(R.id.welcomeBackTextView);
        nextButton = (FoodPandaButton) view.findViewById(R.id.nextStepButton);

        nextButton.setOnClickListener(this);
        setupWelcomeText();

    }

    private void setupWelcomeText() {
        // The watcher is attached here, once per view creation, before any text is typed.
        emailEditText.addTextChangedListener(emailWatcher);
        String welcomeBack = LocalizedStrings.getInstance().getTextById(getContext(), null, null, R.string.NEXTGEN_WELCOME_BACK);
        String welcomeBackLoggedInUser = LocalizedStrings.getInstance().getTextById(getContext(), null, null, R.string.NEXTGEN_WELCOME_BACK_FB_USER);
        StringBuilder builder = new StringBuilder(welcomeBackLoggedInUser);
        Spannable spannable = new SpannableString(builder);
        // Finds the plain welcome-back phrase inside the longer phrase. For example, at index 0
        // with length 12, characters 0 to 11 become bold; if it is not found, the longer phrase is
        // shown without styling.
        final int start = welcomeBackLoggedInUser.indexOf(welcomeBack);
        if (start != -1) {
            spannable.setSpan(new CustomTypefaceSpan(TypefaceCache.getTypeface(getContext(), Typeface.BOLD)),
                    start, start + welcomeBack.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            welcomeBackView.setCustomText(spannable);
        } else {
            welcomeBackView.setCustomText(welcomeBackLoggedInUser);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextStepButton:
                submitEmail();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("social_email", savedEmail);
    }

    private void submitEmail()
    {
        String emailString = emailEditText.getText().toString();
        // Uses the platform EMAIL_ADDRESS pattern. An error already on the field, such as a server
        // message, is not replaced.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches())
        {
            if(emailEditText.getCustomError()==null)
            {
                emailEditText.setCustomError(R.string.NEXTGEN_ERROR_EMAIL_INVALID);
            }

            return;
        }
        // Only emails with a valid format reach the network, and EmailCallback handles the reply.
        new EmailCheckRequest(emailEditText.getText().toString(), new EmailCallback(), this).flushCache().send();
    }

    @Override
    protected String getScreenKey() {
        return "Email Verification Screen";
    }

    class EmailCallback implements ResponseListener<EmailDetails> {
        private EmailCallback() {

        }

        @Override
        public void onSuccess(EmailDetails data) {
            // A null body is ignored and leaves the screen unchanged.
            if (data != null) {
                if (data.registered) {
                    if (data.hasPassword) {
                        if(parentListener !=null)
                        {
                            parentListener.showMessageAnimated(emailEditText.getText().toString(),true);
                        }
                    } else {
                        // The email is remembered so the watcher can detect when the user switches
                        // to another address.
                        savedEmail = emailEditText.getText().toString();
                        welcomeBackView.setAlpha(0);
                        welcomeBackView.setVisibility(View.VISIBLE);
                        // setListener(null) replaces any fade-out listener set earlier by the
                        // watcher on the same view animator, so a leftover onAnimationEnd cannot
                        // clear savedEmail or enable the button again.
                        welcomeBackView.animate().alpha(1).setDuration(400).setListener(null);
                        nextButton.setEnabled(false);
                    }

                } else {

                    if(parentListener !=null)
                    {
                        parentListener.showMessage(emailEditText.getText().toString());
                    }

                }
            }
        }

        @Override
        public void onError(ApiError error) {
            // Only ApiErrorResponse errors are shown, and only while the fragment is attached. The
            // plain message is preferred over the combined error messages, and other errors are
            // ignored.
            if (error instanceof ApiErrorResponse && isAdded() && !isDetached()) {
                if (!TextUtils.isEmpty(error.getMessage())) {
                    emailEditText.setCustomError(error.getMessage());
                } else if (!TextUtils.isEmpty(((ApiErrorResponse) error).getErrorMessages())) {
                    emailEditText.setCustomError(((ApiErrorResponse) error).getErrorMessages());
                }
            }
        }
    }
}
