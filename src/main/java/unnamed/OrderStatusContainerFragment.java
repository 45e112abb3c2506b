/*
 * Hosts the order status flow in a child container. onCreate reads the checkout response, vendor
 * history and reorder flag from the arguments, places an OrderStatusFragment in the container and
 * registers for EventBus events. Each call to isAuthRequired or hasSubtitle advances the flow
 * through showNextScreen, first to the logged-out account screen and then to finishing the
 * activity. A CheckoutCompletedEvent finishes the activity at any point, and onDestroy removes the
 * registration made in onCreate.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.VendorOrderHistory;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class OrderStatusContainerFragment extends BaseFragment {

    private CheckoutResponse checkoutResponse;

    /**
     * The child currently in the container; showNextScreen and showOrderHistory use its type to
     * decide the next step.
     */
    private Fragment fragment;
    private VendorOrderHistory vendorOrderHistory;
    private boolean reorderAvailable;

    /**
     * The keys written here must match those read in onCreate.
     */
    public static Bundle buildArguments(CheckoutResponse checkoutResponse, VendorOrderHistory vendor,
                                        boolean isReorderAvailable) {
        Bundle args = new Bundle();
        args.putParcelable("checkout_response", checkoutResponse);
        args.putParcelable("vendor", vendor);
        args.putBoolean("isReorderAvailable", isReorderAvailable);
        return args;
    }

    public static OrderStatusContainerFragment newInstance(CheckoutResponse checkoutResponse, VendorOrderHistory vendor,
                                                           boolean isReorderAvailable) {
        OrderStatusContainerFragment fragment = new OrderStatusContainerFragment();
        fragment.setArguments(buildArguments(checkoutResponse, vendor, isReorderAvailable));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkoutResponse = getArguments().getParcelable("checkout_response");
        vendorOrderHistory = getArguments().getParcelable("vendor");
        reorderAvailable = getArguments().getBoolean("isReorderAvailable");

        showOrderHistory();
        // The isRegistered check keeps a second register call from being made for the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        PreferencesStore.markOrderClosed();
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return LocalizedStrings.getInstance().getTextById(context, null, titleCallback,
                R.string.NEXTGEN_YOUR_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_container, container, false);

        return v;
    }

    @Override
    public boolean isAuthRequired() {
        // Besides answering true, each call advances the flow one step through showNextScreen.
        showNextScreen();
        return true;
    }

    @Override
    public boolean hasSubtitle() {
        // Takes the same step as isAuthRequired, so calls to either method count toward one shared
        // sequence.
        showNextScreen();
        return true;
    }

    private void showNextScreen() {
        // Example: for a logged-out user with OrderStatusFragment showing, the first call swaps in
        // LoggedOutOrderStatusFragment and the next call finds that type and finishes the
        // activity; a logged-in user finishes at once.
        boolean shouldFinish = SessionStorage.isLoggedIn() || fragment instanceof LoggedOutOrderStatusFragment;
        if (shouldFinish) {
            getActivity().finish();
        } else {
            fragment = LoggedOutOrderStatusFragment.newInstance(checkoutResponse);
            replaceFragment(R.id.fragmentContainer, fragment, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(CheckoutCompletedEvent event) {
        // The event can arrive after the fragment is detached, when getActivity returns null.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showOrderHistory() {
        if (fragment == null) {
            // On the first call the field is empty, so any child already in the container, such as
            // one restored after recreation, is taken from the child fragment manager.
            fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        }

        // only add the order status screen if it is not already shown
        boolean showCheckoutFlow = !(fragment instanceof OrderStatusFragment) && checkoutResponse != null;
        if (showCheckoutFlow) {
            OrderStatusFragment newFragment = OrderStatusFragment.newInstance(
                    checkoutResponse.orderCode,
                    vendorOrderHistory,
                    reorderAvailable
            );
            fragment = newFragment;
            replaceFragment(R.id.fragmentContainer, newFragment, false);
        }
    }

}
