/*
 * Titleless dialog in the WhiteBackgroundCornerDialog style, whose window BaseDialogFragment's
 * onResume widens to nine tenths of the screen width.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.global.hellofood.android.R;

public abstract class CornerDialogFragment extends BaseDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WhiteBackgroundCornerDialog);
    }

    @Override
    protected boolean shouldUseFullWidth() {
        return true;
    }
}
