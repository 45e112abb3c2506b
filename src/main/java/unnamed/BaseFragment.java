/*
 * Base for container fragments that take part in the host's back and Up handling before the
 * activity acts.
 */
package unnamed;

/**
 * Titled container fragment that the hosting activity offers back and Up presses first.
 */
public abstract class BaseFragment extends TitledFragment {

    /**
     * The fragment's own back step (hasSubtitle), else pops its own back stack; false when there is
     * nothing to pop, so the activity navigates back itself.
     */
    public boolean handleBackPressed() {
        if (hasSubtitle()) {
            return true;
        }
        // isAdded guards getChildFragmentManager, which fails on a detached fragment.
        if (isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /** The fragment's own Up step (isAuthRequired), else back. */
    public boolean handleUpPressed() {
        // The or short-circuits, so handleBackPressed runs only when isAuthRequired() is false.
        return isAuthRequired() || handleBackPressed();
    }
}
