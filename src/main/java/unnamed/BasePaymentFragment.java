/*
 * Base for payment screens. In onCreate it reads the order cost, order, guest email and guest id
 * from the fragment arguments. It exposes paymentCallback, which subclasses pass to their payment
 * requests. On success the callback stores the subclass's payment method in the shopping cart,
 * then either pushes a web fragment with a 3-D Secure form or finishes the activity with a result
 * code. On error it first checks whether the user was logged out since creation and sends them to
 * login, and otherwise shows a failure dialog. A login started this way uses request code 1, and
 * any non-OK result for it finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.hellofood.android.R;

/**
 * performs the api call and handles response for any payment
 */
public abstract class BasePaymentFragment extends TitledFragment {
    protected double orderCost;
    protected String order;
    protected String guestEmail;
    protected int guestId;
    private boolean wasLoggedIn = false;
    /**
     * Shared listener for payment responses, so every subclass's request ends through the same
     * success and error handling.
     */
    protected ResponseListener<CustomerSecurityResponse> paymentCallback = new ResponseListener<CustomerSecurityResponse>() {

        @Override
        public void onSuccess(CustomerSecurityResponse response) {
            // Returns early when the fragment has no activity or the response is missing, so no
            // result is set and the screen stays open.
            if (getActivity() == null || response == null) {
                return;
            }

            if (ShoppingCart.getInstance() != null) {
                ShoppingCart.getInstance().setPaymentMethod(getPaymentMethod());
            }

            // The status decides the outcome: "3d-secure" shows the returned check form in a
            // WebPaymentFragment, "successful" finishes with RESULT_OK, and any other status, null
            // included, finishes with result code 88.
            if("3d-secure".equals(response.getStatus())) {
                final WebPaymentFragment f = WebPaymentFragment.newHtmlInstance(
                        null, response.getCustomerSecurityCheckForm());
                addFragment(f, true);
            } else if ("successful".equals(response.getStatus())) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                getActivity().setResult(88);
                getActivity().finish();
            }
        }

        @Override
        public void onError(ApiError apiError) {
            // A redirect is tried only while the fragment is attached and not being removed; when
            // it happens, the failure dialog is skipped and the user sees only the login screen.
            final boolean hadToRedirect = isAdded() && !isDetached() && !isRemoving()
                    && redirectIfLoggedOut();

            if (isAdded() && !isDetached() && !isRemoving()) {
                if (!hadToRedirect) {
                    final AlertDialog.Builder alertDialog
                            = new AlertDialog.Builder(getActivity());

                    final String title = getErrorText(R.string.NEXTGEN_PAYMENT_FAILED_TITLE);
                    final String message = getErrorText(R.string.NEXTGEN_PAYMENT_FAILED_MESSAGE);

                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);

                    alertDialog.setPositiveButton(android.R.string.ok, null);

                    alertDialog.show();
                }
            }
        }

        private String getErrorText(int id) {
            return Translator.getInstance().getTextById(getContext(), null, null, id);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            orderCost = getArguments().getDouble("cost");
            order = getArguments().getString("order");
            guestEmail = getArguments().getString("guest_email");
            guestId = getArguments().getInt("guest_id");
        }
        // Login state is captured here so that redirectIfLoggedOut can tell a logout during the
        // flow from a user who was never logged in.
        wasLoggedIn = AppConfig.isLoggedIn();

    }

    protected boolean redirectIfLoggedOut() {
        // Only a change from logged in at creation to logged out now triggers the redirect; a user
        // who started logged out gets false and the normal error handling.
        if (wasLoggedIn && !AppConfig.isLoggedIn()) {
            AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_LOGGED_OUT);
            final Intent intent = ActivityIntents.loginOrRegisterIntent(getActivity());
            intent.putExtra("screen_tag", "checkout");
            startActivityForResult(intent, 1);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the login started by redirectIfLoggedOut; any result other than OK,
        // such as backing out, finishes the activity.
        if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Value written to the shopping cart when a payment response arrives.
     */
    protected abstract String getPaymentMethod();
}
