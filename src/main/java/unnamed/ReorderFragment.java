/*
 * A container in the orders tab that picks one child fragment based on login and the last
 * checkout. A logged-in user gets the order history. A guest whose saved checkout is under six
 * hours old gets the guest order status screen. Any other guest gets the user details screen.
 * updateChildFragment makes that choice and runs on view creation, on each start, on dismiss, and
 * when a checkout completes while logged out. The cached childFragment field stops the same child
 * from being replaced again.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class ReorderFragment extends MenuFragment implements DismissListener {

    /**
     * Cache of the child in R.id.childFragmentReorder. It is loaded lazily by getInnerFragment and
     * reassigned whenever updateChildFragment swaps the child.
     */
    private Fragment childFragment;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        return inflater.inflate(R.layout.fragment_reorder, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateChildFragment();
        // Opening this tab counts as seeing the orders, so the unseen count is reset and the
        // activity badge is redrawn. This needs the host activity to be a HomeActivity.
        PreferencesStore.setOrdersNotSeen(0);
        ((HomeActivity) getActivity()).updateOrdersBadge();

        // The view can be created more than once for the same fragment, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so no events are delivered while there is
        // no view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Login state can change while the screen is stopped, so the child is chosen again on each
        // start.
        updateChildFragment();
    }

    @Override
    public String getTitle(Context context) {
        final Fragment childFragment = getChildFragmentManager().findFragmentById(R.id.childFragmentReorder);
        return (childFragment instanceof TitledFragment) ? ((TitledFragment) childFragment).getTitle(context) : null;
    }

    @Override
    public String getScreenKey() {
        return "Order History Screen";
    }

    /**
     * The event bus calls this method by its onEvent name. A guest's new checkout may now qualify
     * for the guest order status screen.
     */
    public void onEvent(final CheckoutCompletedEvent event) {
        if (!SessionStorage.isLoggedIn()) {
            updateChildFragment();
        }
    }

    @Override
    protected Fragment getInnerFragment() {
        // Reads the manager only while the cache is empty. After a swap, the field is the source
        // of truth.
        if (childFragment == null) {
            childFragment = getChildFragmentManager().findFragmentById(R.id.childFragmentReorder);
        }
        return childFragment;
    }

    private void updateChildFragment() {
        // Fills the cache so the instanceof checks below compare against the child that is really
        // shown.
        getInnerFragment();
        if (SessionStorage.isLoggedIn()) {
            if (!(childFragment instanceof OrderHistoryFragment)) {
                childFragment = OrderHistoryFragment.newInstance();
                // Passes this container's arguments on to the history screen.
                childFragment.setArguments(getArguments());

                replaceFragment(R.id.childFragmentReorder, childFragment, false);
            }
        } else {
            // Asks the activity to rebuild its options menu, since guest children may need
            // different items.
            getActivity().supportInvalidateOptionsMenu();

            final CheckoutResponse response = PreferencesStore
                    .getCheckoutResponse(PreferencesStore.getSelectedCountryCode());
            // The window is 6*60*60*1000 = 21,600,000 ms, which fits in an int. It is compared
            // against the saved checkout time of the selected country.
            final boolean newOrderTime = PreferencesStore.getCheckoutTime(PreferencesStore.getSelectedCountryCode())
                    + (6 * 60 * 60 * 1000) > System.currentTimeMillis();
            if (response != null && newOrderTime) {
                if (!(childFragment instanceof GuestOrderStatusFragment)) {
                    childFragment = GuestOrderStatusFragment.newInstance(
                            PreferencesStore.getCheckoutResponse(PreferencesStore.getSelectedCountryCode()));
                    replaceFragment(R.id.childFragmentReorder, childFragment, false);
                }
            } else {
                // This guest case covers two situations: no saved checkout, or a checkout older
                // than six hours.
                if (!(childFragment instanceof UserDetailsFragment)) {
                    childFragment = UserDetailsFragment.newInstance(R.string.NEXTGEN_ORDER_HISTORY);
                    replaceFragment(R.id.childFragmentReorder, childFragment, false);
                }
            }

        }
    }

    @Override
    public void dismiss() {
        // Closing a child, for example after login, triggers a fresh choice of child.
        updateChildFragment();
    }

    @Override
    public boolean hasSubtitle() {
        // Defers to the current child, and gives false when the child does not implement the
        // interface.
        final Fragment fragment = getInnerFragment();
        return (fragment instanceof TitledFragment) ? ((TitledFragment) fragment).hasSubtitle() : false;
    }

    @Override
    public boolean isAuthRequired() {
        final Fragment fragment = getInnerFragment();
        return fragment instanceof ContainerFragment ? ((ContainerFragment) fragment).isAuthRequired() : false;
    }

}
