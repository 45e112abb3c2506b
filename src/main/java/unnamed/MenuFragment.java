/*
 * Fragment base whose listener is the parent fragment, or else the activity, whichever implements
 * MenuListener, held from attach to detach. onStart asks the activity to rebuild its options menu,
 * and onRestore does nothing here.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public abstract class MenuFragment extends TitledFragment {
    protected MenuListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If neither one implements MenuListener, listener stays null.
        if (getParentFragment() instanceof MenuListener) {
            listener = (MenuListener) getParentFragment();
        } else if (getActivity() instanceof MenuListener) {
            this.listener = (MenuListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Invalidates the activity's options menu each time the fragment starts.
        getActivity().supportInvalidateOptionsMenu();
    }

    public void onRestore(Bundle savedInstanceState) {

    }

    /**
     * Contract for menu actions; it also receives loading events through LoadingListener.
     */
    public interface MenuListener extends LoadingEvents.LoadingListener {
        void onMenuOpened();

        void onMenuClosed();

        boolean shouldShowMenu();

        void showRestaurants();

        void showLocationPicker();

        void onCountryChanged();
    }
}
