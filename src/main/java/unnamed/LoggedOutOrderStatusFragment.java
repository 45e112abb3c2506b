/*
 * Shows the post-checkout screen for a guest user. The checkout response travels through the
 * fragment arguments into onCreate, and onCreateView hands it to the account-creation view. The
 * skip button then posts a back press to the hosting activity.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.checkout.CreateAccountGuestView;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.hellofood.android.R;

public class LoggedOutOrderStatusFragment extends ContainerFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate, so it is set before onCreateView binds it; null if the
     * arguments held no response.
     */
    private CheckoutResponse checkoutResponse;

    public static LoggedOutOrderStatusFragment newInstance(CheckoutResponse checkoutResponse) {
        LoggedOutOrderStatusFragment fragment = new LoggedOutOrderStatusFragment();

        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putParcelable("checkout_response", checkoutResponse);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkoutResponse = getArguments().getParcelable("checkout_response");
    }

    @Override
    protected String getScreenKey() {
        // This null is passed on unchanged as the current screen in onCreateView.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_status_logged_out, container, false);
        CreateAccountGuestView creatAccountView = (CreateAccountGuestView) rootView.findViewById(R.id.createAccountView);

        String currentScreen = getScreenKey();
        creatAccountView.bind(checkoutResponse, this, currentScreen);
        rootView.findViewById(R.id.skip).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.skip) {
            // The back press runs on a later turn of the main-thread message queue rather than
            // inside the click callback, and any IllegalStateException it throws is caught and
            // ignored.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getActivity().onBackPressed();
                    } catch (IllegalStateException e) {
                    }
                }
            });
        }
    }
}
