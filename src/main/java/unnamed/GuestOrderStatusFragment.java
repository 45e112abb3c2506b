/*
 * A screen for a guest who has just checked out. It shows the latest order status card next to a
 * create-account view, or an empty state with a find-restaurants button. onCreate reads the
 * checkout response from the arguments and the area from the session. onCreateView binds the
 * views. onViewCreated starts an order-status request. onSuccess stores the first returned order
 * and rebinds through bindOrderStatus. Tapping the card opens the full order status screen for
 * that order.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.checkout.CreateAccountGuestView;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDisplay;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusListResponse;
import com.global.hellofood.android.R;

import java.util.Calendar;

public class GuestOrderStatusFragment extends AreaAwareFragment
        implements View.OnClickListener, ResponseListener<PagedResponse<OrderStatusListResponse>> {

    /**
     * Most recent order from the last successful request. It is null until onSuccess runs, and it
     * survives view recreation while the fragment instance lives.
     */
    private OrderStatusListResponse orderStatusResponse;
    private CheckoutResponse checkoutResponse;
    private View emptyListView;
    private View createAccountLayout;
    private FoodPandaTextView titleTextView;
    private FoodPandaTextView descriptionTextView;
    private FoodPandaTextView findNearbyButton;

    /**
     * Holder for the order card. It is created in each onCreateView, so bindOrderStatus skips all
     * work before the first view exists.
     */
    private OrderStatusAdapter.OrderStatusViewHolder orderStatusHolder;

    public static GuestOrderStatusFragment newInstance(final CheckoutResponse checkoutResponse) {
        final GuestOrderStatusFragment guestOrderStatusFragment = new GuestOrderStatusFragment();
        Bundle args = new Bundle();
        args.putParcelable("checkout_response", checkoutResponse);
        guestOrderStatusFragment.setArguments(args);
        return guestOrderStatusFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a "checkout_response" entry, so create this fragment through
        // newInstance.
        checkoutResponse = getArguments().getParcelable("checkout_response");
        if (SessionStorage.getCountryData() != null) {
            // Without country data the area keeps its current value. A null area later sends the
            // nearby button to the location picker.
            area = SessionStorage.getCountryData().getArea();
        }
    }

    @Override
    protected void onAreaChanged() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The card view has two roles: this fragment listens for clicks on it, and it is wrapped
        // by orderStatusHolder.
        final View root = inflater.inflate(R.layout.reorder_create_account_guest, container, false);
        final View orderStatusLayout = root.findViewById(R.id.orderStatusView);
        orderStatusLayout.setOnClickListener(this);
        root.findViewById(R.id.orderStatusView).setBackgroundResource(R.color.grey_background);

        emptyListView = root.findViewById(R.id.emptyListView);
        titleTextView = (FoodPandaTextView) root.findViewById(R.id.titleTextView);

        descriptionTextView = (FoodPandaTextView) root.findViewById(R.id.descriptionTextView);

        findNearbyButton = (FoodPandaTextView) root.findViewById(R.id.findNearbyButton);
        findNearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no area must pick a location before restaurants can be listed.
                if (area == null) {
                    listener.showLocationPicker();
                } else {
                    listener.showRestaurants();
                }
            }
        });

        createAccountLayout = root.findViewById(R.id.createAccountViewLayout);

        orderStatusHolder = new OrderStatusAdapter.OrderStatusViewHolder(orderStatusLayout);

        ((CreateAccountGuestView) root.findViewById(R.id.createAccountView)).init(checkoutResponse, this, getScreenKey());
        // On a new fragment orderStatusResponse is still null, so this hides the card until data
        // arrives. On a recreated view it shows the last stored order again.
        bindOrderStatus(orderStatusHolder, orderStatusResponse);

        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the first item of the result is ever used, in onSuccess.
        prepareTask(new OrderStatusListRequest(0, 1, area, this, this));
    }

    /**
     * Picks one of three states. Shows the empty state for a delivered order older than the
     * cut-off. Shows the card for any other order. Hides both the card and the empty state while
     * no order is known. Nothing is done when the view is not built yet.
     */
    private void bindOrderStatus(
            final OrderStatusAdapter.OrderStatusViewHolder orderStatusHolder,
            final OrderStatusListResponse response) {
        if (orderStatusHolder != null && response != null) {
            // A missing customer time counts as now, so such an order never passes the age
            // cut-off. The cut-off is 6*60*60*1000 = 21,600,000 ms.
            final Calendar customerDatetime = (response.customerDatetime == null) ? Calendar.getInstance() : response.customerDatetime.toCalendar();
            // an order in this state that is more than six hours old is replaced by the empty view
            if (AppUtils.isEqualNullSafe(OrderStatusDisplay.DELIVERED, response.getStatus().display) && customerDatetime
                    .getTimeInMillis() < System.currentTimeMillis() - 6 * 60 * 60 * 1000L) {
                emptyListView.setVisibility(View.VISIBLE);
                createAccountLayout.setVisibility(View.GONE);
                titleTextView.setCustomText(R.string.NEXTGEN_NO_ORDERS_YET);
                descriptionTextView.setCustomText(R.string.NEXTGEN_PLACE_ORDER_SHOW);
                findNearbyButton.setCustomText(R.string.NEXTGEN_FIND_RESTAURANTS_NEARBY);
                orderStatusHolder.root.setVisibility(View.GONE);
            } else {
                emptyListView.setVisibility(View.GONE);
                createAccountLayout.setVisibility(View.VISIBLE);
                orderStatusHolder.root.setVisibility(View.VISIBLE);
                orderStatusHolder.bind(response);
            }
        } else if (orderStatusHolder != null) {
            orderStatusHolder.root.setVisibility(View.GONE);
            emptyListView.setVisibility(View.GONE);
            createAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTitle(final Context context) {
        return LocalizedStrings
                .getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_YOUR_RECENT_ORDERS);
    }

    @Override
    protected String getScreenKey() {
        // Returns null, and onCreateView passes this same value to the create-account view.
        return null;
    }

    /**
     * Failures are ignored, so the view stays in whatever state the last bind left it.
     */
    @Override
    public void onError(final ApiError error) {

    }

    private void openOrderStatus(final OrderStatusListResponse order) {
        // Both a click before any data arrives and an order without an id do nothing.
        if (order == null || order.getOrderId() == null) {
            return;
        }

        final Intent orderIntent = ActivityIntents.orderStatusIntent(getActivity());
        orderIntent.putExtras(OrderStatusFragment.createArguments(order.orderCode, order.getOrderId(), order.getStatusType()));
        startActivity(orderIntent);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.orderStatusView:
                openOrderStatus(this.orderStatusResponse);
                break;
        }
    }

    @Override
    public void onSuccess(final PagedResponse<OrderStatusListResponse> data) {
        // A null or empty page leaves the current order and view as they are.
        if (data != null && data.getItems() != null && data.getItems().size() > 0) {
            orderStatusResponse = data.getItems().get(0);
            bindOrderStatus(orderStatusHolder, orderStatusResponse);
        }
    }
}
