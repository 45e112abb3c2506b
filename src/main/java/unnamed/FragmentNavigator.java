package unnamed;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.FragmentData;
import com.global.hellofood.android.R;

import java.util.ArrayList;

/**
 * Provides functionality for
 * <ul>
 * <li> Safe {@link DialogFragment}s handling </li>
 * <li> Safe and fluent {@link Fragment}'s operations </li>
 * <li> Pending {@link Fragment} transactions </li>
 * </ul>
 *
 * <p>
 * Accepts {@link FoodPandaActivity} and {@link Fragment} as a host.
 * </p>
 *
 * <p>
 * Standard use case:
 * <li> create a FragmentNavigator </li>
 * <li> use queueing operations </li>
 *
 * </p>
 *
 */
public class FragmentNavigator {

    /**
     * Exactly one of activity and fragment is non-null, depending on which constructor was used.
     */
    private final FoodPandaActivity activity;
    private final Fragment fragment;

    private boolean queueing = true;
    /**
     * Each pending dialog records a flag for which manager to use, not the manager itself, so the
     * manager is fetched again when the dialog is replayed.
     */
    private ArrayList<PendingDialog> pendingDialogs = new ArrayList<PendingDialog>();
    /**
     * Flattened operations of queued transactions. A null entry marks the end of one committed
     * transaction.
     */
    private ArrayList<FragmentData> pendingData = new ArrayList<FragmentData>();



    public FragmentNavigator(FoodPandaActivity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    public FragmentNavigator(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * Show dialog safely
     *
     * @param dialogFragment DialogFragment instance
     * @param tag            tag name
     */
    public void showDialogSafely(DialogFragment dialogFragment, String tag, FragmentManager fm) {
        // With a null manager the dialog is dropped silently.
        if (fm != null) {

            try {
                if (queueing) {
                    // With an activity host, childFragmentManager() and fragmentManager() return
                    // the same manager, so this flag is true.
                    pendingDialogs.add(new PendingDialog(dialogFragment, tag, fm == childFragmentManager()));
                } else {
                    dialogFragment.show(fm, tag);
                }
            } catch (WindowManager.BadTokenException bte) {
                Logger.logMessage("SafeTransactionsHandler", "handled");
                Logger.logMessage("SafeTransactionsHandler", bte.getCause() != null ? bte.getCause().toString() : bte.toString());
                CrashReporter.logException(bte);
            }
        }

    }

    /**
     * Pops the back stack, or finishes the activity when at most one entry is left.
     *
     * @return true if the activity was finished and processing should stop
     */
    private boolean popBackStackOrFinish() {
        // For a fragment host this does nothing and returns false.
        if (activity != null) {
            if (fragmentManager().getBackStackEntryCount() > 1) {
                fragmentManager().popBackStackImmediate();
            } else {
                activity.finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Queueing must be switched off first. builder.commit() below would otherwise append to
     * pendingData while the loop iterates over it, causing a ConcurrentModificationException.
     */
    private void executePending() {
        queueing = false;

        if (pendingData.size() > 0) {

            TransactionBuilder builder = null;
            for (FragmentData data : pendingData) {
                // A null separator closes the current group and commits it as one
                // FragmentTransaction.
                if (data == null) {
                    if (builder != null) {
                        builder.commit();
                        builder = null;
                    }
                    continue;
                }

                // A pop runs immediately and is never part of a transaction. If it finished the
                // activity, no later entries are processed, though an unfinished group is still
                // committed below.
                if (data.operation == POP_BACK_STACK) {
                    if (popBackStackOrFinish())
                        break;
                    else
                        continue;
                }

                if (builder == null) {
                    // The group's manager is chosen by the first operation's flag; later
                    // operations in the same group use that manager whatever their own flag says.
                    builder = new TransactionBuilder(this, data.useChildManager);
                }
                builder.operations.add(data);
            }
            if (builder != null) {
                builder.commit();
            }
        }
        // Cleared even after an early break, so entries after a finishing pop are discarded.
        pendingData.clear();


        // Dialogs are shown only after all fragment transactions. A BadTokenException here is not
        // caught.
        if (pendingDialogs.size() > 0) {
            for (PendingDialog dialog : pendingDialogs) {
                if (dialog.dialog != null) {
                    FragmentManager fm = null;
                    if (dialog.useChildManager) {
                        fm = childFragmentManager();
                    } else {
                        fm = fragmentManager();
                    }
                    if (fm != null) {
                        dialog.dialog.show(fm, dialog.tag);
                    }
                }
            }
        }
        pendingDialogs.clear();
    }

    /**
     * For an activity host, the "child" manager is the activity's own support manager.
     */
    private FragmentManager childFragmentManager() {
        if (fragment == null) {
            if (activity != null) {
                return activity.getSupportFragmentManager();
            }
            return null;
        }
        return fragment.getChildFragmentManager();
    }

    public FragmentManager fragmentManager() {
        if (fragment == null) {
            if (activity != null) {
                return activity.getSupportFragmentManager();
            }
            return null;
        }
        return fragment.getFragmentManager();
    }

    /**
     * For a fragment host this can be null when the fragment is not attached.
     */
    private Context hostContext() {
        Context context = null;
        if (activity != null) {
            context = activity;
        } else if (fragment != null) {
            context = fragment.getActivity();
        }
        return context;
    }

    /**
     * Commit a Fragments replacement which exists in FragmentManager
     *
     * @param containerId           id of view
     * @param fragment              Fragment should be added
     * @param tag                   tag name
     * @param addToBackStackAllowed should be added to back stack
     */

    public void replaceFragment(int containerId, Fragment fragment, String tag,
                                boolean addToBackStackAllowed) {
        // Uses the host's own manager (false). A null tag goes through addFragment, which also
        // records a replace, just with no tag.
        if (fragmentManager() != null) {
            TransactionBuilder builder = new TransactionBuilder(this, false);
            if (tag != null) {
                builder.replace(containerId, fragment, tag);
            } else {
                builder.addFragment(containerId, fragment);
            }
            if (addToBackStackAllowed) {
                builder.addToBackStack(null);
            }
            builder.commit();
        }
    }

    public void replaceFragmentInBackStack(int containerId, Fragment fragment, boolean oqueue,
                                           String tag) {
        replaceFragmentNamed(containerId, fragment, oqueue, tag, null);
    }

    /**
     * Commit a Fragments replacement which exists in FragmentManager
     *
     * @param containerId           id of view
     * @param fragment              Fragment should be added
     * @param tag                   tag name
     * @param addToBackStackAllowed should be added to back stack
     */
    public void replaceFragmentNamed(int containerId, Fragment fragment, boolean addToBackStackAllowed,
                                     String tag, String stateName) {
        // Uses the child manager, unlike replaceFragment().
        if (childFragmentManager() != null) {
            TransactionBuilder builder = new TransactionBuilder(this, true);
            builder.replace(containerId, fragment, tag);
            if (addToBackStackAllowed) {
                builder.addToBackStack(stateName);
            }
            builder.commit();
        }
    }

    /**
     * Commit a Fragments replacement which exists in FragmentManager
     *
     * @param containerId           id of view
     * @param fragment              Fragment should be added
     * @param tag                   tag name
     * @param addToBackStackAllowed should be added to back stack
     */
    public void replaceFragmentAnimated(int containerId, Fragment fragment, boolean addToBackStackAllowed, String tag,
                                        String stateName, int anim1, int anim2, int anim3, int anim4) {
        if (childFragmentManager() != null) {
            TransactionBuilder builder = new TransactionBuilder(this, true);

            Context c = hostContext();
            // In right-to-left layouts, only these exact slide resources are mirrored; for
            // example, an enter of slide_in_right becomes slide_in_left. Other animation ids pass
            // through unchanged.
            if (c != null && c.getResources().getBoolean(R.bool.is_right_to_left)) {
                if (anim1 == R.anim.slide_in_right) {
                    anim1 = R.anim.slide_in_left;
                }
                if (anim2 == R.anim.slide_out_left) {
                    anim2 = R.anim.slide_out_right;
                }
                if (anim3 == R.anim.slide_in_left) {
                    anim3 = R.anim.slide_in_right;
                }
                if (anim4 == R.anim.slide_out_right) {
                    anim4 = R.anim.slide_out_left;
                }
            }

            // Must come before replace(), because animations are stored on the next recorded
            // operation and then reset. The back-stack entry therefore carries zeros.
            builder.setAnimations(anim1, anim2, anim3, anim4);
            builder.replace(containerId, fragment, tag);
            if (addToBackStackAllowed) {
                builder.addToBackStack(stateName);
            }
            builder.commit();
        }
    }

    /**
     * Commit a Fragments replacement which exists in FragmentManager
     *
     * @param containerId           id of view
     * @param fragment              Fragment should be added
     * @param tag                   tag name
     * @param addToBackStackAllowed should be added to back stack
     */
    public void replaceFragmentAnimatedInBackStack(int containerId, Fragment fragment, boolean addToBackStackAllowed,
                                                   String tag, int anim1, int anim2, int anim3, int anim4) {
        replaceFragmentAnimated(containerId, fragment, addToBackStackAllowed, tag, null, anim1, anim2, anim3, anim4);
    }

    public boolean isQueueing() {
        return queueing;
    }

    /**
     * switch on queue using
     */
    public void enableQueueing() {
        queueing = true;
    }

    /**
     * commit pending DialogFragments and Fragment
     */
    public void commitPending() {
        executePending();
    }

    /**
     * handles back press, calls activity.onBackPressed() if queue is disabled
     *
     */
    public void handleBackPress() {
        if (activity != null) {
            if (isQueueing()) {
                // Handled only for an activity host. The trailing null keeps the
                // one-null-per-transaction framing that executePending() expects.
                pendingData.add(new FragmentData(null, null, 0, POP_BACK_STACK));
                pendingData.add(null);
            } else {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Searches only queued dialogs and then queued operations, not the FragmentManager. Returns
     * null when nothing queued has the tag. tag must not be null.
     */
    public Fragment findFragmentByTag(String tag) {
        Fragment fragment = null;
        for (PendingDialog dialog: pendingDialogs) {
            if (tag.equals(dialog.tag)) {
                return dialog.dialog;
            }
        }

        for (FragmentData data: pendingData) {
            if (data != null && tag.equals(data.tag)) {
                return data.fragment;
            }
        }
        return fragment;
    }

    /**
     * Removes the first matching pending dialog and the last matching pending operation.
     * Separators and any other operations of that transaction stay in the queue.
     */
    public void removeFragment(Fragment fragment){
        if (fragment !=null ) {

            //remove pending dialogs
            PendingDialog myD = null;
            for (PendingDialog dialog: pendingDialogs) {
                if (fragment.equals(dialog.dialog)) {
                    myD = dialog;
                    break;
                }
            }
            if (myD!=null){
                pendingDialogs.remove(myD);
            }

            //remove pending transactions
            FragmentData myFragD = null;
            for (FragmentData fdata: pendingData) {
                if (fdata!=null && fragment.equals(fdata.fragment)) {
                    myFragD = fdata;
                }
            }
            if (myFragD!=null){
                pendingData.remove(myFragD);
            }

        }
    }

    class PendingDialog {

        private final DialogFragment dialog;
        private final String tag;
        private final boolean useChildManager;

        public PendingDialog(DialogFragment d, String tag, boolean useChild) {
            this.dialog = d;
            this.tag = tag;
            useChildManager = useChild;
        }
    }

    /**
     * Operation codes stored in FragmentData.operation and dispatched in
     * TransactionBuilder.commit().
     */
    public static final int ADDED = 1, REPLACED = 2, ATTACHED = 3, DETACHED = 4, REMOVED = 5, BACK_STACK = 6, POP_BACK_STACK = 7;

    public static class TransactionBuilder {

        private final boolean useChildManager;
        private int enterAnim, exitAnim, popEnterAnim, popExitAnim;

        private ArrayList<FragmentData> operations = new ArrayList<FragmentData>();
        private final FragmentNavigator owner;

        public TransactionBuilder(FragmentNavigator host) {
            this(host, false);
        }

        public TransactionBuilder(FragmentNavigator host, boolean childMngr) {
            owner = host;
            useChildManager = childMngr;
        }

        /**
         * use fragment custom animations
         * @param enter animation res id
         * @param exit animation res id
         * @param popEnter animation res id
         * @param popExit animation res id
         */
        public TransactionBuilder setAnimations(int enter, int exit, int popEnter, int popExit){
            enterAnim =enter;
            exitAnim =exit;
            popEnterAnim =popEnter;
            popExitAnim =popExit;
            return this;
        }

        /**
         * Animations apply only to the single operation recorded right after setAnimations().
         */
        private void resetAnimations(){
            enterAnim =exitAnim =popEnterAnim =popExitAnim =0;
        }

        /**
         * add Fragment to specified container
         * @param containerId id of view
         * @param f Fragment which should be added
         * @param tag tag name
         */
        public TransactionBuilder add(int containerId, Fragment f, String tag) {
            operations.add(new FragmentData(f, tag, containerId, ADDED, useChildManager, enterAnim, exitAnim, popEnterAnim,popExitAnim));
            resetAnimations();
            return this;
        }

        /**
         * Records REPLACED, not ADDED, so existing fragments in the container are removed.
         */
        public TransactionBuilder addFragment(int containerId, Fragment f) {
            return replace(containerId, f, null);
        }

        /**
         * replace Fragment which exists in specified container
         * @param containerId id of view
         * @param f Fragment to put into the container
         * @param tag tag name
         */
        public TransactionBuilder replace(int containerId, Fragment f, String tag) {
            operations.add(new FragmentData(f, tag, containerId, REPLACED, useChildManager, enterAnim, exitAnim, popEnterAnim,popExitAnim));
            resetAnimations();
            return this;
        }

        /**
         * attach Fragment
         * @param f Fragment which should be attached
         */
        public TransactionBuilder attach(Fragment f) {
            operations.add(new FragmentData(f, null, 0, ATTACHED, useChildManager, enterAnim, exitAnim, popEnterAnim,popExitAnim));
            resetAnimations();
            return this;
        }

        /**
         * detach Fragment
         * @param f Fragment which should be detached
         */
        public TransactionBuilder detach(Fragment f) {
            operations.add(new FragmentData(f, null, 0, DETACHED, useChildManager, enterAnim, exitAnim, popEnterAnim,popExitAnim));
            resetAnimations();
            return this;
        }

        /**
         * remove Fragment
         * @param f Fragment which should be removed
         */
        public TransactionBuilder remove(Fragment f) {
            operations.add(new FragmentData(f, null, 0, REMOVED, useChildManager, enterAnim, exitAnim, popEnterAnim,popExitAnim));
            resetAnimations();
            return this;
        }

        /**
         * add current operation to back stack
         * @param name name entry
         */
        public TransactionBuilder addToBackStack(String name) {
            operations.add(new FragmentData(null, name, 0, BACK_STACK, useChildManager,enterAnim, exitAnim, popEnterAnim,popExitAnim));
            resetAnimations();
            return this;
        }

        /**
         * commit all pending operations
         */
        public void commit() {

            // When queueing, the operations are copied plus a null terminator. The builder's own
            // list is not cleared, so a second commit() queues them again.
            if (owner.isQueueing()) {
                owner.pendingData.addAll(operations);
                owner.pendingData.add(null);
            } else {
                FragmentManager fm = null;
                if (useChildManager) {
                    fm = owner.childFragmentManager();
                } else {
                    fm = owner.fragmentManager();
                }


                if (fm != null) {

                    Fragment fr;
                    FragmentTransaction ft = fm.beginTransaction();
                    for (FragmentData data : operations) {

                        fr = data.fragment;
                        // With no stored instance, the fragment is created from className and
                        // arguments using the host context.
                        if (fr == null && data.className != null) {
                            fr = Fragment.instantiate(owner.hostContext(), data.className, data.arguments);
                        }

                        // Four-argument animations only when a pop-exit animation is set,
                        // otherwise two-argument animations when exit is set. With neither, no
                        // call is made here, so an operation may carry animations already set
                        // earlier in the same transaction.
                        if(data.popExitAnim != 0){
                            ft.setCustomAnimations(data.enterAnim, data.exitAnim, data.popEnterAnim, data.popExitAnim);
                        } else if(data.exitAnim != 0){
                            ft.setCustomAnimations(data.enterAnim, data.exitAnim);
                        }

                        switch (data.operation) {
                            case ADDED: {
                                ft.add(data.containerId, fr, data.tag);
                                break;
                            }
                            case REPLACED: {
                                ft.replace(data.containerId, fr, data.tag);
                                break;
                            }
                            case ATTACHED: {
                                ft.attach(fr);
                                break;
                            }
                            case DETACHED: {
                                ft.detach(fr);
                                break;
                            }
                            case REMOVED: {
                                ft.remove(fr);
                                break;
                            }
                            // The tag field holds the back-stack entry name for this operation.
                            case BACK_STACK: {
                                ft.addToBackStack(data.tag);
                            }
                        }
                    }
                    // Does not throw if the host state is already saved, but such a change may be
                    // lost when the state is restored.
                    ft.commitAllowingStateLoss();
                }
            }
        }

    }
}
