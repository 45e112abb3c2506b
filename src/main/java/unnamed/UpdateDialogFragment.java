/*
 * A full-screen dialog telling the user that a new app version exists. show derives an update
 * parameter from the version info and adds the dialog only once per tag. That parameter, passed in
 * the arguments, decides in onCreateView whether the update is forced, which hides the skip area.
 * The main button opens the store page and finishes the activity. On dismissal, an UpdateListener
 * is notified if there is one; otherwise a forced update closes the activity and an optional one
 * clears SessionStorage's force-update value.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

import java.util.HashMap;

public class UpdateDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public interface UpdateListener {
        public void onUpdateDismissed(boolean forcedUpdate);
    }

    private static final String UPDATE_DIALOG_TAG = "update_dialog_tag";

    private static final String UPDATE_PARAM = "update_param";

    private String updateParam;

    private boolean forceUpdate; // false by default

    private UpdateListener listener;


    /**
     * Returns true only when a dialog was added. That requires version info, an activity that is
     * not finishing, a non-null parameter from DeviceInfo.getCountryValue, and no dialog already
     * under the tag.
     */
    public static boolean show(final HashMap<String, String> versionInfo, final FoodPandaActivity activity) {
        boolean isAdded = false;

        if (versionInfo != null && activity != null && !activity.isFinishing()) {
            final String updateParam = DeviceInfo.getCountryValue(versionInfo);

            if (updateParam != null && activity.getSupportFragmentManager().findFragmentByTag(UPDATE_DIALOG_TAG) == null) {
                isAdded = true;
                final UpdateDialogFragment updateDialog = new UpdateDialogFragment();
                updateDialog.setArguments(createArguments(updateParam));
                activity.showDialogFragment(updateDialog, UPDATE_DIALOG_TAG);
            }
        }

        return isAdded;
    }

    public static Bundle createArguments(String updateParam) {
        Bundle args = new Bundle();
        args.putString(UPDATE_PARAM, updateParam);
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment that implements UpdateListener takes precedence over the activity.
        if (getParentFragment() instanceof UpdateListener) {
            listener = (UpdateListener) getParentFragment();
        }

        else if (activity instanceof  UpdateListener) {
            listener = (UpdateListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(true);
        // Uses a full-screen theme without a title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        if (getArguments() != null) {
            updateParam = getArguments().getString(UPDATE_PARAM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.dialog_info, container, false);
        final FoodPandaButton okButton = (FoodPandaButton) rootView.findViewById(R.id.dialog_info_main_button);
        final FoodPandaTextView skipButton = (FoodPandaTextView) rootView.findViewById(R.id.force_update_skip_button);
        okButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        if (updateParam != null) {
            // Matched ignoring case. Any other value leaves forceUpdate unchanged, which is false
            // unless it was set earlier.
            if (updateParam.equalsIgnoreCase("force_update")) {
                forceUpdate = true;
            }
            else if (updateParam.equalsIgnoreCase("should_update")) {
                forceUpdate = false;
            }
        }

        final FoodPandaTextView titleTextView = (FoodPandaTextView) rootView.findViewById(R.id.dialog_info_title_text_view);
        final ImageView iconImageView = (ImageView) rootView.findViewById(R.id.dialog_info_icon_imageview);
        titleTextView.setCustomText(R.string.NEXTGEN_NEW_APP_SERVED);
        iconImageView.setImageResource(R.drawable.icon_message_force_update);
        okButton.setCustomText(R.string.NEXTGEN_UPDATE_THE_APP);

        // Must run after forceUpdate is settled above, because it picks the layout and text from
        // it.
        updateOptionalLayout(rootView);

        return rootView;
    }

    private void updateOptionalLayout(final View rootView) {
        final View optionalLayout = rootView.findViewById(R.id.force_update_optional_layout);
        final FoodPandaTextView descriptionTextView = (FoodPandaTextView) rootView.findViewById(R.id.dialog_info_description_text_view);
        if (forceUpdate) {
            optionalLayout.setVisibility(View.GONE);
            descriptionTextView.setCustomText(R.string.NEXTGEN_UPDATE_DESCRIPTION_ANDROID);
        } else {
            optionalLayout.setVisibility(View.VISIBLE);
            descriptionTextView.setCustomText(R.string.NEXTGEN_SHOULD_UPDATE_DESCRIPTION_ANDROID);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A listener takes over dismissal handling. Without one, a forced update closes the
        // activity so the outdated app cannot go on, and an optional one is not offered again
        // until the next start's check.
        if (listener != null) {
            listener.onUpdateDismissed(forceUpdate);
        }

        else if (forceUpdate && getActivity() != null) {
            getActivity().finish();
        }

        else if (!forceUpdate) {
            SessionStorage.setForceUpdate(null);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_info_main_button:
                // The activity finishes after opening the store, for both forced and optional
                // updates.
                FeedbackUtils.openPlayStore(FoodpandaApplication.getInstance().getPackageName(), getActivity());
                getActivity().finish();
                break;

            case R.id.force_update_skip_button:
                dismiss();
                break;
        }
    }
}
