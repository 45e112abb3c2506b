/*
 * Full-width dialog that asks the user to rate the app, send feedback by email, or be asked later.
 * All three buttons route to onClick, which does that button's work and then dismisses the dialog
 * whichever button was pressed.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

public class RateAppDialog extends BaseDialogFragment implements View.OnClickListener {

    public static RateAppDialog newInstance() {
        return new RateAppDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WhiteBackgroundDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_app_dialog_layout, container, false);

        FoodPandaTextView signature = (FoodPandaTextView) view.findViewById(R.id.messageSignature);
        // The team signature is formatted with the app's name.
        signature.setFormattedText(R.string.NEXTGEN_YOUR_TEAM, new Object[]{getString(R.string.NEXTGEN_APP_NAME)});

        View rateAppButton = view.findViewById(R.id.rateAppButton);
        rateAppButton.setOnClickListener(this);

        View emailButton = view.findViewById(R.id.sendFeedbackEmail);
        emailButton.setOnClickListener(this);

        View askLaterButton = view.findViewById(R.id.askMeLater);
        askLaterButton.setOnClickListener(this);

        return view;
    }

    @Override
    protected String getScreenKey() {
        return "Rate App Screen";
    }

    @Override
    protected boolean shouldUseFullWidth() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.rateAppButton:
            // The rate dialog is disabled before the store page opens; ask-later falls through to
            // default and leaves this setting untouched.
            PreferencesStore.disableRateDialog();
            FeedbackUtils.openPlayStore(FoodpandaApplication.getInstance().getPackageName(), getActivity());
            break;
        case R.id.sendFeedbackEmail: {
            // Subject and recipient come from Translator and the body from FeedbackUtils; a false
            // result from sending shows the feedback error message.
            final Translator translator = Translator.getInstance();
            String subject = translator.getTextById(getActivity(), null, null, R.string.NEXTGEN_HOW_TO_IMPROVE);
            String feedbackEmail = translator.getTextById(getActivity(), null, null, R.string.NEXTGEN_SUPPORT_EMAIL);
            String message = FeedbackUtils.buildFeedbackBody(getActivity());
            if (!FeedbackUtils.sendFeedbackEmail(getActivity(), subject, message, feedbackEmail)) {
                AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_FEEDBACK_ERROR);
            }
            break;
        }
        default:
            break;
        }
        // Reached after every click, including ask-later.
        dismissAllowingStateLoss();
    }
}
