/*
 * Untitled, non-cancelable loading dialog that shows a loading view and a message from a string
 * resource, falling back to a default loading text. The message id can be set before or after the
 * view exists: applyMessage always records it, and onCreateView applies a recorded positive id
 * once the layout is inflated. The id survives recreation through the saved-state bundle under the
 * key message, and onResume widens the dialog window to full width with wrapped height.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

public class ProgressDialogFragment extends DialogFragment {

    private int messageResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentBackgroundDialog);
        setCancelable(false);

        if (savedInstanceState != null) {
            messageResId = savedInstanceState.getInt("message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater primaryInflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.progress_dialog_orange, container, false);
        View imgLoading = view.findViewById(R.id.loadingView);
        imgLoading.setVisibility(View.VISIBLE);

        // A zero id means none was set, so the layout's own text is left alone.
        if (messageResId > 0) {
            applyMessage(messageResId, view);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            final Window window = getDialog().getWindow();

            // Copies the current attributes first, so only width and height change.
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(params);
        }
    }

    public void setMessage(int messageResId) {
        // getView is null before onCreateView; the id is then only stored and applied when the
        // view is built.
        applyMessage(messageResId, getView());
    }

    private void applyMessage(int messageResId, View rootView) {
        this.messageResId = messageResId;

        if (rootView != null) {
            FoodPandaTextView txtMessage = (FoodPandaTextView) rootView.findViewById(R.id.loadingText);

            if (txtMessage != null) {
                // Ids of 0 or below fall back to the NEXTGEN_LOADING text.
                if (messageResId > 0) {
                    txtMessage.setCustomText(messageResId);
                } else {
                    txtMessage.setCustomText(R.string.NEXTGEN_LOADING);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate when the fragment is recreated.
        outState.putInt("message", messageResId);
        super.onSaveInstanceState(outState);
    }
}
