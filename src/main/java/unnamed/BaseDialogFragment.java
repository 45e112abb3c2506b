/*
 * Base dialog fragment that passes loading events up to its parent fragment or activity, counts
 * them in an ItemTracker, and tags, sends and cancels API requests by its class name. onAttach
 * picks the DialogListener and LoadingListener. onCreateDialog and onDismiss notify the
 * DialogListener, and onDetach reports every loading event still counted as finished before
 * dropping the parent. The FragmentNavigator is switched to queueing in onSaveInstanceState and
 * onStop, and told to commit pending work in onResume, where the dialog may also be widened.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialogFragment extends DialogFragment implements
        LoadingEvents.LoadingListener {
    /**
     * Switched to queueing when state is saved or the fragment stops; its queueing flag is what
     * hasPendingActions reports.
     */
    private FragmentNavigator lifecycleHelper = new FragmentNavigator(this);
    private DialogListener listener;
    /**
     * Receives every forwarded loading event. It is cleared in onDetach, so events that arrive
     * later reach only pendingStack.
     */
    private LoadingEvents.LoadingListener parentListener;

    /**
     * Counts loading events started but not yet finished, so onDetach can close any still open.
     */
    protected ItemTracker pendingStack = new ItemTracker();
    /**
     * Dialog supplied through setDialog; while it is null, onCreateDialog builds the default one.
     */
    private Dialog dialog = null;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public interface DialogListener {
        void onDialogCreated(BaseDialogFragment dialog);

        void onDialogDismissed(BaseDialogFragment dialog);
    }

    /**
     * Null by default, which makes onStart skip screen tracking.
     */
    protected String getScreenKey() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listening parent fragment wins over the activity; if neither implements
        // DialogListener, listener stays null and both callbacks are skipped.
        if (getParentFragment() instanceof DialogListener) {
            this.listener = (DialogListener) getParentFragment();
        } else if (activity instanceof DialogListener) {
            this.listener = (DialogListener) activity;
        }

        // When the parent fragment is not a LoadingListener, the activity is cast without a type
        // check, so the activity must implement the interface.
        if (getParentFragment() instanceof LoadingEvents.LoadingListener) {
            this.parentListener = (LoadingEvents.LoadingListener) getParentFragment();
        } else {
            this.parentListener = (LoadingEvents.LoadingListener) getActivity();
        }
    }

    /**
     * Returning true makes onResume size the dialog window to nine tenths of the screen width.
     */
    protected boolean shouldUseFullWidth() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getScreenKey() != null) {
            AnalyticsTracker2.trackScreen(getScreenKey());
            AnalyticsTracker2.putParam("screen_key", getScreenKey());
        }
    }

    /**
     * The listener hears of creation before the dialog object exists. A dialog given to setDialog
     * is reused instead of the default, and in both cases touching outside cancels it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.listener != null) {
            this.listener.onDialogCreated(this);
        }
        Dialog dialog;
        if (this.dialog == null) {
            dialog = super.onCreateDialog(savedInstanceState);
        } else {
            dialog = this.dialog;
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.listener != null) {
            this.listener.onDialogDismissed(this);
        }
    }

    /**
     * Puts a fragment into the given container through this dialog's child manager, tagging it
     * only when a tag is given; commitAllowingStateLoss lets the commit go through even after
     * state was saved.
     */
    protected void replaceChildFragment(int container, Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        if (tag != null) {
            tx.replace(container, fragment, tag);
        } else {
            tx.replace(container, fragment);
        }
        if (addToBackStack) {
            tx.addToBackStack(null);
        }
        tx.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Queueing is turned on before the superclass saves state, and onResume commits whatever
        // was queued.
        this.lifecycleHelper.enableQueueing();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        this.lifecycleHelper.enableQueueing();
        super.onStop();
    }

    /**
     * Reports the navigator's queueing flag, which onSaveInstanceState and onStop turn on.
     */
    protected boolean hasPendingActions() {
        return this.lifecycleHelper.isQueueing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Commits navigation queued while the fragment was stopped or saving state.
        this.lifecycleHelper.commitPending();

        if (getDialog() != null && shouldUseFullWidth()) {
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            Window window = getDialog().getWindow();
            wlp.copyFrom(window.getAttributes());
            // Width is 90% of the screen in integer math, so a 1080 px wide display gives 1080 * 9
            // / 10 = 972 px; the height wraps the content and the other attributes are copied from
            // the current window.
            wlp.width = getActivity().getResources().getDisplayMetrics().widthPixels * 9 / 10;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
    }

    /**
     * Appends "_" and the runtime class name unless the tag already contains it, so repeated calls
     * add no second suffix; a null tag in a subclass named unnamed.X becomes "_unnamed.X".
     */
    protected String makeUniqueKey(String tag) {
        if (tag == null) {
            tag = "";
        }
        if (!tag.contains(this.getClass().getName())) {
            tag += "_" + this.getClass().getName();
        }
        return tag;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseTracking();

        // Each pass reports one remaining event as finished to the parent and then to the tracker,
        // ending when the total count reaches zero; the success flag is whether primary items
        // remain.
        if (pendingStack.getTotalCount() > 0) {
            //Purge queueing items
            while (pendingStack.getTotalCount() > 0) {
                boolean hasPrimary = pendingStack.getPrimaryCount() > 0;
                int lastItem = pendingStack.getSelectedItem();
                parentListener.onLoadingFinished(hasPrimary, pendingStack.getSelectedItem());
                pendingStack.onLoadingFinished(hasPrimary, lastItem);
            }
        }

        parentListener = null;
    }

    /**
     * Tags the request with makeUniqueKey before sending so releaseTracking can find it by class
     * name; a null task is ignored.
     */
    protected void prepareTask(ApiRequest<?> task) {
        if (task != null) {
            //Add proper tracing to task
            task.setTag(makeUniqueKey((String) task.getTag()));
            task.send();
        }
    }

    /**
     * Cancels requests matching this class name, the suffix that prepareTask adds to each tag.
     */
    protected void releaseTracking() {
        AppUtils.cancelRequestsMatching(this.getClass().getName());
    }

    @Override
    public void onLoadingStarted(boolean blocking, int eventId) {
        if (this.parentListener != null) {
            this.parentListener.onLoadingStarted(blocking, eventId);
        }
        pendingStack.onLoadingStarted(blocking, eventId);
    }

    /**
     * Updates the local count before forwarding, the reverse of the order used in
     * onLoadingStarted.
     */
    @Override
    public void onLoadingFinished(boolean success, int eventId) {
        pendingStack.onLoadingFinished(success, eventId);
        if (this.parentListener != null) {
            this.parentListener.onLoadingFinished(success, eventId);
        }
    }
}
