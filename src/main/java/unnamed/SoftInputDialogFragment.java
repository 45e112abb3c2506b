/*
 * Dialog fragment that forces the soft keyboard to show while it is up, and puts the window's
 * previous soft input mode back when it is dismissed.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

public class SoftInputDialogFragment extends DialogFragment {
    private int savedSoftInputMode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The previous mode is read before it is overwritten, so onDismiss can restore it.
        savedSoftInputMode = getDialog().getWindow().getAttributes().softInputMode;
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The mode is restored before super.onDismiss, and only when the dialog and its window are
        // still present.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(savedSoftInputMode);
        }
        super.onDismiss(dialog);
    }
}
