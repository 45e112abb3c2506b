/*
 * Base fragment that shows a title and subtitle. It uses a TitleChangeListener found on the parent
 * fragment or the activity, or else writes straight to the support action bar. showTitles runs on
 * each onStart and raises updatingTitle while it writes. titleCallback applies translated titles
 * that arrive later by the same route, provided the fragment is added and visible. The class also
 * swaps the window background: onActivityCreated saves the current one, onStart applies a positive
 * backgroundRes, and onStop restores the saved drawable.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

public abstract class TitledFragment extends ContainerFragment {
    /**
     * Cleared in onDestroy so the fragment stops holding the drawable.
     */
    private Drawable savedBackground;
    private TitleChangeListener titleListener;
    private boolean updatingTitle = false;
    /**
     * Zero or negative leaves the window background unchanged in both onStart and onStop.
     */
    private int backgroundRes;
    protected Translator.UpdateListener titleCallback = new Translator.UpdateListener() {
        @Override
        public void onTextReady(String translatedText) {
            // Translated text arrives later. It is dropped when the fragment is not attached and
            // visible, or while showTitles is writing titles.
            if (isAdded() && isVisible() && !updatingTitle) {
                if (titleListener == null) {
                    // The cast requires an AppCompatActivity host; any other host throws
                    // ClassCastException.
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    ActionBar actionBar = activity.getSupportActionBar();

                    if (actionBar != null) {
                        actionBar.setTitle(translatedText);
                    }
                } else {
                    // getSubtitle is called again so the listener always receives both values.
                    titleListener.onTitleChanged(translatedText, getSubtitle(getActivity()));
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured before onStart can replace it, so onStop has the original to restore.
        savedBackground = getActivity().getWindow().getDecorView().getBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        savedBackground = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment takes precedence over the activity. If neither implements the
        // listener, titles go to the action bar.
        if (getParentFragment() instanceof TitleChangeListener)
            titleListener = (TitleChangeListener) getParentFragment();
        else if (getActivity() instanceof TitleChangeListener)
            titleListener = (TitleChangeListener) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        showTitles();

        if (backgroundRes > 0 && getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().getDecorView().setBackgroundResource(backgroundRes);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach isAdded() is false, so titleCallback ignores late text.
        titleListener = null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onStop() {
        super.onStop();
        // Restores only when a custom background was applied and an original was saved.
        if (savedBackground != null && backgroundRes > 0) {
            // setBackground arrived in API 16. Older versions use setBackgroundDrawable, and the
            // NewApi suppression covers that call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setBackgroundDrawable(savedBackground);
            } else {
                getActivity().getWindow().getDecorView().setBackground(savedBackground);
            }
        }
    }

    @SuppressLint("NewApi")
    protected void showTitles() {
        // Late translated text arriving while this flag is set is dropped, so it cannot overwrite
        // the titles being written.
        updatingTitle = true;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        String subtitle = getSubtitle(activity);
        String title = getTitle(activity);

        if (titleListener != null) {
            titleListener.onTitleChanged(title, subtitle);
        } else {
            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                // A null title keeps the current action bar title, but the subtitle is still set,
                // possibly to null.
                if (title != null) {
                    if (TextUtils.isEmpty(title)) {
                        // set a placeholder first so the empty title takes effect
                        actionBar.setTitle("just because of the bug");
                        actionBar.setTitle("");
                    } else {
                        actionBar.setTitle(title);
                    }
                }
                actionBar.setSubtitle(subtitle);
            }
        }
        updatingTitle = false;
    }

    /**
     * Returning null leaves the existing action bar title unchanged.
     */
    public abstract String getTitle(Context context);

    public boolean hasSubtitle() {
        return false;
    }

    /**
     * The default null clears any action bar subtitle whenever showTitles runs.
     */
    public String getSubtitle(Context context) {
        return null;
    }

    /**
     * Implemented by a parent fragment or activity that takes title display over from the action
     * bar.
     */
    public interface TitleChangeListener {
        void onTitleChanged(String title, String subtitle);
    }

}
