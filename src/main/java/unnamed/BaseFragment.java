package unnamed;

/**
 * Titled container fragment that the hosting activity offers back and Up presses first.
 */
public abstract class BaseFragment extends TitledFragment {

    /**
     * Pops this fragment's own back stack; false when there is nothing to pop, so the activity
     * navigates back itself.
     */
    public boolean handleBackPressed() {
        if (isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    public boolean handleUpPressed() {
        return handleBackPressed();
    }
}
