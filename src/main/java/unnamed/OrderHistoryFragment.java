/*
 * Shows the user's orders in a paged list, fetching 30 at a time with OrderStatusListRequest and
 * an OrderPageCallback that remembers each request's offset. Each page goes through onPageLoaded,
 * which drops delivered orders older than six hours, appends the rest to the shared orders list
 * and refreshes the adapter. loadedCount and totalCount together decide whether more pages exist.
 * Reaching the list's end, or a page that leaves nothing to show, requests the next page at offset
 * loadedCount. An order code passed in the arguments is matched against the loaded orders and
 * opened in the order status screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDisplay;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusListResponse;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Calendar;

public class OrderHistoryFragment extends AreaAwareFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Page size for every request; with a total of 75 orders the offsets are 0, 30 and 60, and the
     * last page returns 15.
     */
    static private final int ITEMS_PAGE_SIZE = 30;

    private ArrayList<OrderStatusListResponse> orders;
    private OrderStatusAdapter ordersAdapter;
    /**
     * totalCount is the server's reported total. loadedCount counts raw items received, including
     * those later removed as expired, so it matches the next server offset.
     */
    private int totalCount = 0;
    private int loadedCount = 0;
    private ListView ordersList;

    private FoodPandaTextView loadingText;
    private View emptyView;
    private FoodPandaTextView titleView;
    private FoodPandaTextView descriptionView;
    private FoodPandaTextView findNearbyButton;

    /**
     * Code of an order to open automatically; it survives recreation through onSaveInstanceState
     * and is cleared after the first page is searched.
     */
    private String orderCode;

    public static OrderHistoryFragment newInstance() {
        OrderHistoryFragment f = new OrderHistoryFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orders = new ArrayList<>();
        ordersAdapter = new OrderStatusAdapter();

        // On a fresh start the code comes from the arguments under "oc", falling back to "o";
        // after recreation only the saved "oc" value is read.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                orderCode = getArguments().getString("oc");
                if (orderCode == null) {
                    // Fall back to the alternative order argument.
                    orderCode = getArguments().getString("o");
                }
            }
        } else {
            orderCode = savedInstanceState.getString("oc");
        }
    }

    @Override
    protected void onAreaChanged() {
        // Clears the adapter and passes it no orders; the orders list and the counters are left
        // unchanged.
        updateAdapter(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reorder_page, container, false);

        loadingText = (FoodPandaTextView) view.findViewById(R.id.textViewLoading);

        ordersList = (ListView) view.findViewById(R.id.orderedItemsListView);
        ordersList.setOnScrollListener(this);
        ordersList.setOnItemClickListener(this);
        ordersList.setAdapter(ordersAdapter);

        emptyView = view.findViewById(R.id.emptyListView);

        titleView = (FoodPandaTextView) view.findViewById(R.id.titleTextView);
        descriptionView = (FoodPandaTextView) view.findViewById(R.id.descriptionTextView);
        findNearbyButton = (FoodPandaTextView) view.findViewById(R.id.findNearbyButton);

        // Without an area the user is sent to pick a location first; otherwise straight to the
        // restaurant list.
        findNearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderHistoryFragment.this.area == null) {
                    OrderHistoryFragment.this.listener.showLocationPicker();
                } else {
                    OrderHistoryFragment.this.listener.showRestaurants();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VendorReviewDialog.show("orders", this);

        // Runs for every new view, so each fresh view restarts paging at offset 0.
        resetAndLoad();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openOrderAt(position);
    }

    private void resetAndLoad() {
        emptyView.setVisibility(View.GONE);
        ordersList.setVisibility(View.VISIBLE);

        loadedCount = 0;
        totalCount = 0;

        // Set to null rather than emptied: onScroll ignores the list until the first page has
        // arrived, and onPageLoaded creates a new list for it.
        orders = null;
        ordersAdapter.clear();
        ordersAdapter.notifyDataSetChanged();

        prepareTask(new OrderStatusListRequest(0, ITEMS_PAGE_SIZE, area, this, new OrderPageCallback(0)));
    }

    @Override
    public void onLoadingStarted(boolean showOverlay, int startId) {
        super.onLoadingStarted(showOverlay, startId);
        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingFinished(boolean showOverlay, int startId) {
        super.onLoadingFinished(showOverlay, startId);

        // The loading text stays visible while getBackStackCount() reports any entries.
        if (getBackStackCount() <= 0 && loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    /**
     * Callback for one page request; offset is the one the request was sent with, so the callback
     * can tell a first-page response from a later one.
     */
    class OrderPageCallback implements ResponseListener<PagedResponse<OrderStatusListResponse>> {
        private int offset;

        public OrderPageCallback(int requestOffset) {
            offset = requestOffset;
        }

        @Override
        public void onSuccess(PagedResponse<OrderStatusListResponse> response) {
            if (response != null) {
                // A first-page response that arrives while earlier pages are held drops the held
                // list, so that page starts a new list instead of being appended after the old
                // rows.
                if (offset <= 0 && orders != null && loadedCount > 0) {
                    orders = null;
                }

                // Set first, so onPageLoaded can tell whether the server has more pages.
                totalCount = response.getTotalCount();
                if (response.getItems() != null) {
                    // Example: with loadedCount 30 and a 30-item page, loadedCount becomes 60 and
                    // the next request uses offset 60.
                    loadedCount += response.getItems().size();

                    onPageLoaded(response.getItems());
                }
            }
        }

        /**
         * Errors are ignored: the counters keep their values and nothing on screen changes.
         */
        @Override
        public void onError(ApiError error) {
        }
    }

    /**
     * Replaces the adapter's contents in full; callers pass the whole accumulated list, not just
     * the new page.
     */
    private void updateAdapter(ArrayList<OrderStatusListResponse> newOrders) {
        if (ordersAdapter != null) {
            ordersAdapter.clear();
            ordersAdapter.addOrderStatuses(newOrders);
            ordersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list hides the list and shows the empty view with its texts set; any orders
     * show the list instead.
     */
    private void updateEmptyState(ArrayList<OrderStatusListResponse> orderList) {
        if (orderList != null && orderList.size() > 0) {
            ordersList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            ordersList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            titleView.setCustomText(R.string.NEXTGEN_NO_ORDERS_YET);
            descriptionView.setCustomText(R.string.NEXTGEN_PLACE_ORDER_SHOW);
            findNearbyButton.setCustomText(R.string.NEXTGEN_FIND_RESTAURANTS_NEARBY);
        }
    }

    /**
     * Compares codes case-insensitively and opens only the first match; orders without a code are
     * skipped.
     */
    private void openMatchingOrder(ArrayList<OrderStatusListResponse> orderList) {
        for (int i = 0; i < orderList.size(); ++i) {
            OrderStatusListResponse status = orderList.get(i);

            if (status.code != null) {
                if (status.code.equalsIgnoreCase(orderCode)) {
                    openOrderDetail(status);
                    break;
                }
            }
        }
    }

    private void openOrderAt(int position) {
        if (ordersAdapter != null) {
            OrderStatusListResponse status = ordersAdapter.getOrderStatus(position);

            openOrderDetail(status);
        }
    }

    /**
     * Orders without a hash are not opened. The fragment's own arguments are copied in first and
     * the order extras after, so on any shared key the order's values win.
     */
    private void openOrderDetail(OrderStatusListResponse status) {
        if (status != null && status.hash != null) {
            Intent intent = ActivityIntents.orderStatusIntent(getActivity());

            if (getArguments() != null) {
                intent.putExtras(getArguments());
            }

            Bundle extras = OrderStatusFragment.createArguments(status.code,
                    status.hash, status.getStatusType());
            intent.putExtras(extras);

            startActivity(intent);
        }
    }

    /**
     * Called for every successful page with that page's items, after the counters have been
     * updated.
     */
    private void onPageLoaded(ArrayList<OrderStatusListResponse> items) {
        if (items == null) {
            items = new ArrayList<>();
        }

        if (orders == null) {
            orders = new ArrayList<>();
        }

        // Filtering here means loadedCount can exceed the list size; for example, a 30-item first
        // page made up entirely of old delivered orders leaves the list empty.
        items = removeExpiredOrders(items);

        if (items != null) {
            orders.addAll(items);
        }

        updateAdapter(orders);

        // If filtering left nothing and the server has more (say loadedCount 30 of totalCount 50),
        // the next page is requested at once and the empty state is held back; otherwise the empty
        // state is settled from the list.
        if (orders.size() == 0 && loadedCount < totalCount) {
            // No or not enough orders loaded, load more.
            loadNextPage();
        } else {
            updateEmptyState(orders);
        }

        // Open the matching order if we have to.
        if (orderCode != null) {
            openMatchingOrder(orders);
            orderCode = null;
        }
    }

    @Override
    public String getTitle(Context ctx) {
        return LocalizedStrings.getInstance().getTextById(ctx, null,
                titleCallback,
                R.string.NEXTGEN_YOUR_RECENT_ORDERS);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void loadNextPage() {
        int offset = loadedCount;
        prepareTask(new OrderStatusListRequest(offset, ITEMS_PAGE_SIZE, area, this,
                new OrderPageCallback(offset)));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // reachedEnd is true when the last visible row is the last row, for example 20 first plus
        // 10 visible against 30 rows; an empty list counts as at its end.
        boolean reachedEnd = firstVisibleItem + visibleItemCount >= totalItemCount;

        // Loads only after the first page has created the list, while the server has more than
        // loadedCount and getBackStackCount() reports none.
        if (reachedEnd && orders != null && totalCount > loadedCount && getBackStackCount() <= 0) {
            loadNextPage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same "oc" key that onCreate reads back after recreation.
        outState.putString("oc", orderCode);

        super.onSaveInstanceState(outState);
    }

    /**
     * Edits the given page list in place and returns it; the parameter shadows the orders field.
     */
    private ArrayList<OrderStatusListResponse> removeExpiredOrders(
            ArrayList<OrderStatusListResponse> orders) {
        int orderCount = orders.size();
        for (int i = 0; i < orderCount; i++) {
            OrderStatusListResponse order = orders.get(i);

            // Only orders whose status display is DELIVERED and that have an order date are
            // checked; all others, including those without status info, are kept.
            if (order.statusInfo != null) {
                if (AppUtils.isEqualNullSafe(OrderStatusDisplay.DELIVERED, order.statusInfo.display)
                        && order.orderDate != null) {

                    Calendar now = Calendar.getInstance();
                    long difference = CalendarUtils.getUtcDifference(now,
                            order.orderDate.getCalendar());

                    // Drop such orders once they are older than six hours.
                    if (difference > 6 * 60 * 60 * 1000) {
                        orders.remove(order);
                        // After a removal the next element moves into slot i and the list shrinks
                        // by one, so i and orderCount both step back to avoid skipping it.
                        i--;
                        orderCount--;
                    }
                }
            }
        }

        return orders;
    }
}
