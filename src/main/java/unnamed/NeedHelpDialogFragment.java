/*
 * Dialog that offers a callback to the given phone number, then either closes or asks the parent
 * PhoneVerificationCallbacks to show the call screen. The number comes from the arguments, falls
 * back to saved state, and is written back on save.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

public class NeedHelpDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private PhoneVerificationCallbacks listener;
    private String phoneNumber;

    public static NeedHelpDialogFragment newInstance(String phoneNumber) {
        NeedHelpDialogFragment fragment = new NeedHelpDialogFragment();
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenKey() {
        return "Need Help Screen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.need_help_dialog, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is built, so the title bar is dropped and the
        // rounded white style applies.
        setStyle(STYLE_NO_TITLE, R.style.WhiteBackgroundCornerDialog);
        // Arguments take priority over saved state; the saved value is read only for instances
        // created without arguments.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phone_number");
        } else if (savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phone_number");
        }
        // Looked up in onCreate, so a parent that does not implement the callbacks leaves listener
        // null.
        if (getParentFragment() != null && (getParentFragment() instanceof PhoneVerificationCallbacks)) {
            listener = (PhoneVerificationCallbacks) getParentFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FoodPandaTextView msg = (FoodPandaTextView) view.findViewById(R.id.msg);
        // The number is the single format argument of the callback-offer text.
        msg.setFormattedText(R.string.NEXTGEN_OFFER_CALLBACK, new Object[]{phoneNumber});
        view.findViewById(R.id.noThanks).setOnClickListener(this);
        view.findViewById(R.id.callMe).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("phone_number", phoneNumber);
    }

    // OnClickImplementation
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.noThanks) {
            // Allowing state loss lets the dismissal go through even when the click arrives after
            // state was saved.
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.callMe) {
            // Without a listener the call button does nothing and the dialog stays open.
            if (listener != null) {
                listener.showCallFragment();
                dismissAllowingStateLoss();
            }
        }
    }
}
