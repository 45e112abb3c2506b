/*
 * Shows the live status of one placed order and keeps it current by polling the server. onCreate
 * reads the arguments and calls fetchOrderStatus, and the response callback then runs in order: it
 * tidies the status list, adds the product and message views, calls bindOrderStatus, and schedules
 * the next fetch. bindOrderStatus picks the title, decides between a delivery countdown, a
 * finished state or a cancelled layout, and then updates the buttons. statusResponse,
 * countdownTimer and the Runnables posted on handler hold state across polls, and onDetach and
 * onDestroy clear them.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.global.foodpanda.android.activities.OrderStatusActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.checkout.OrderStatusFinishedView;
import com.global.foodpanda.android.custom.views.checkout.OrderStatusMessageView;
import com.global.foodpanda.android.custom.views.checkout.OrderStatusProductsView;
import com.global.foodpanda.android.custom.views.checkout.OrderStatusTimeLeftView;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.checkout.LastOrder;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.MessageObject;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDate;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDisplay;
import com.global.foodpanda.android.data.models.checkout.orderStatus.VendorOrderHistory;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import de.greenrobot.event.EventBus;

public class OrderStatusFragment extends ContainerFragment implements View.OnClickListener, OrderStatusFinishedView.Listener, AddReviewDialogFragment.ReviewAddedListener {

    /**
     * Tags of children in messagesLayout that are not status messages; addStatusMessages skips
     * these while it matches children to statuses.
     */
    private static final String[] VIEW_TAGS = {"products_view", "expressDeliveryMessage"};
    private final Handler handler = new Handler();
    /**
     * Starts at -1. It is read from key "o" of the arguments or the saved state; Bundle.getInt
     * returns 0 when the key is absent. When it equals the orderId of a response that allows a
     * reorder, bindOrderStatus opens the reorder screen.
     */
    private int pendingOrderId = -1;
    /**
     * Latest response, set by bindOrderStatus and null until the first success. Its cart response
     * goes back to the server as old data on the next fetch.
     */
    private OrderStatusDetailsResponse statusResponse;
    private VendorOrderHistory vendorOrder;

    private FoodPandaTextView restaurantMenuButton;
    private FoodPandaTextView restaurantReorderButton;
    private FoodPandaTextView titleView;
    private FoodPandaTextView messageView;
    private FoodPandaTextView startOverButton;

    private OrderStatusTimeLeftView timeLeftView;
    private LinearLayout nonCollapsibleLayout;
    private LinearLayout messagesLayout;
    private OrderStatusFinishedView finishedView;

    private String orderCode;

    /**
     * Null when no countdown runs. cancelCountdown clears it, and so does the timer's own
     * onFinish, which lets startCountdown create a fresh timer later.
     */
    private OrderCountdownTimer countdownTimer;
    /**
     * True while the current status is not a cancelled one; bindOrderStatus can also set it false
     * in its fallback branch. It decides whether a finished countdown moves the screen to its
     * finished state.
     */
    private boolean orderInProgress;
    /**
     * From argument "isReorderAvailable". It sets the starting collapsed state, gates the
     * countdown branches of bindOrderStatus, and hides the reorder and menu buttons when true.
     */
    private boolean reorderAvailable;

    private View orderView;
    private View orderCanceledView;
    private View collapseButton;
    /**
     * Starts equal to reorderAvailable and is flipped by the collapse button; updateCollapse reads
     * it.
     */
    private boolean collapsed;
    private ExpandCollapseHelper layoutAnimator = new ExpandCollapseHelper();
    /**
     * Posted 5000 ms after the finished view is shown inside RestaurantActivity. The null check
     * covers a fragment that was detached before the delay ran out.
     */
    private Runnable backPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (OrderStatusFragment.this.getActivity() != null) {
                OrderStatusFragment.this.getActivity().onBackPressed();
            }
        }
    };
    /**
     * Posted once from onCreate with an 8000 ms delay to show the feedback dialog; the detach and
     * destroy callbacks remove it.
     */
    private Runnable reorderRunnable = new Runnable() {
        @Override
        public void run() {
            FeedbackUtils.showFeedbackDialog(OrderStatusFragment.this);
        }
    };
    /**
     * Polling step. Every response or error removes it and posts it again, so at most one refresh
     * is pending on handler.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            OrderStatusFragment.this.fetchOrderStatus();
        }
    };

    /**
     * Keys here match those onCreate reads back.
     */
    public static Bundle createArguments(String orderCode, VendorOrderHistory vendorOrder, boolean isReorder) {
        Bundle args = new Bundle();
        args.putString("orderCode", orderCode);
        args.putParcelable("vendor", vendorOrder);
        args.putBoolean("isReorderAvailable", isReorder);
        return args;
    }

    public static OrderStatusFragment newInstance(String orderCode, VendorOrderHistory vendorOrder, boolean isReorder) {
        OrderStatusFragment fragment = new OrderStatusFragment();
        fragment.setArguments(createArguments(orderCode, vendorOrder, isReorder));
        return fragment;
    }

    /**
     * Arguments are read before the rate-dialog check because that check uses reorderAvailable. A
     * saved state then overrides pendingOrderId and vendorOrder. The first fetch starts here,
     * before any view exists, which is why the bind code checks views for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            orderCode = getArguments().getString("orderCode");
            vendorOrder = getArguments().getParcelable("vendor");
            reorderAvailable = getArguments().getBoolean("isReorderAvailable");
        }

        if (PreferencesStore.canShowRateDialog() && reorderAvailable && getActivity() instanceof RestaurantActivity) {
            handler.postDelayed(reorderRunnable, 8000);
        }

        // A screen opened with reorderAvailable true starts collapsed.
        collapsed = reorderAvailable;

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                pendingOrderId = getArguments().getInt("o");
            }
        } else {
            pendingOrderId = savedInstanceState.getInt("o");
            vendorOrder = savedInstanceState.getParcelable("vendor");
        }

        fetchOrderStatus();
    }

    /**
     * Sends the previous cart response, if any, with the request, so the callback flag is true
     * only when no earlier cart response exists; that flag is what adds the products view.
     * cancelRequestsMatching is given the request class name first, and the same name is set as
     * the body.
     */
    private void fetchOrderStatus() {
        ShoppingCartResponse oldData = null;
        if (statusResponse != null) {
            oldData = statusResponse.getCartResponse();
        }

        AppUtils.cancelRequestsMatching(OrderStatusRequest.class.getCanonicalName());

        Area selectedArea = null;
        // Selected area stays null when no country data is stored.
        if (SessionStorage.getCountryData() != null) {
            selectedArea = SessionStorage.getCountryData().getSelectedArea();
        }

        OrderStatusRequest request = new OrderStatusRequest(oldData, orderCode, selectedArea, createStatusCallback(oldData == null), this);
        prepareTask(request.setBody((Object) OrderStatusRequest.class.getCanonicalName()).flushCache());
    }

    /**
     * Binds statusResponse straight away. It is null on first creation but holds the last response
     * when the view is rebuilt, for example after a configuration change. updateCollapse(false)
     * then applies the collapsed state without animation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.order_status_fragment_layout, container, false);

        restaurantMenuButton = (FoodPandaTextView) root.findViewById(R.id.restaurantMenuButton);
        restaurantReorderButton = (FoodPandaTextView) root.findViewById(R.id.restaurantReorder);
        restaurantMenuButton.setOnClickListener(this);
        restaurantReorderButton.setOnClickListener(this);

        titleView = (FoodPandaTextView) root.findViewById(R.id.title);
        messageView = (FoodPandaTextView) root.findViewById(R.id.message);
        timeLeftView = (OrderStatusTimeLeftView) root.findViewById(R.id.orderStatusStatusView);
        messagesLayout = (LinearLayout) root.findViewById(R.id.messagesLayout);
        nonCollapsibleLayout = (LinearLayout) root.findViewById(R.id.nonCollapsibleLayout);
        finishedView = (OrderStatusFinishedView) root.findViewById(R.id.finishedView);
        // finishedView is only initialised when a vendor order is known; its name is shown there.
        if (vendorOrder != null) {
            finishedView.init(this, vendorOrder.name);
        }
        orderCanceledView = root.findViewById(R.id.orderCanceled);
        orderView = root.findViewById(R.id.orderView);
        collapseButton = root.findViewById(R.id.collapseButton);
        startOverButton = (FoodPandaTextView) root.findViewById(R.id.startOverButton);

        collapseButton.setOnClickListener(this);

        bindOrderStatus(statusResponse);
        updateCollapse(false);

        return root;
    }

    /**
     * The collapse button is left alone once it is INVISIBLE, because collapseInstantly sets that
     * state and it must stick. The messages layout is measured so the expand animator runs from 0
     * to its full height. Example for the buttons: reorderPossible true but restaurantOpen false
     * gives a disabled reorder button showing reorderMessage, or the not-possible string, and a
     * disabled menu button showing the closed text.
     */
    private void updateButtonState() {
        if (collapseButton != null && collapseButton.getVisibility() != View.INVISIBLE) {
            collapseButton.setVisibility(reorderAvailable ? View.GONE : View.VISIBLE);
        }

        if (messagesLayout != null) {
            messagesLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int longestLayoutHeight = messagesLayout.getMeasuredHeight();
            layoutAnimator.configure(0, longestLayoutHeight, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }

        if (restaurantReorderButton != null) {
            // With no selected area, or when reorderAvailable is true, both buttons are hidden and
            // the method returns before they are made visible again.
            if (SessionStorage.getCountryData() == null ||
                        SessionStorage.getCountryData().getSelectedArea() == null ||
                        reorderAvailable) {
                restaurantReorderButton.setVisibility(View.GONE);
                restaurantMenuButton.setVisibility(View.GONE);
                return;
            }

            if (statusResponse != null) {
                boolean reorder = statusResponse.reorderPossible && statusResponse.restaurantOpen;
                restaurantReorderButton.setEnabled(reorder);
                restaurantMenuButton.setEnabled(statusResponse.restaurantOpen);

                if (reorder) {
                    restaurantReorderButton.setCustomText(R.string.NEXTGEN_ADD_TO_BASKET_REORDER);
                } else if (statusResponse.reorderMessage == null) {
                    restaurantReorderButton.setCustomText(R.string.NEXTGEN_REORDER_NOT_POSSIBLE);
                } else {
                    restaurantReorderButton.setCustomText(statusResponse.reorderMessage);
                }

                if (statusResponse.restaurantOpen) {
                    restaurantMenuButton.setCustomText(R.string.NEXTGEN_EXPLORE_MENU);
                } else {
                    restaurantMenuButton.setCustomText(R.string.NEXTGEN_RESTAURANT_CLOSED_BUTTON);
                }
            } else {
                // Before any response arrives, both buttons show as disabled with the not-possible
                // and closed texts.
                restaurantReorderButton.setEnabled(false);
                restaurantMenuButton.setEnabled(false);
                restaurantMenuButton.setCustomText(R.string.NEXTGEN_RESTAURANT_CLOSED_BUTTON);
                restaurantReorderButton.setCustomText(R.string.NEXTGEN_REORDER_NOT_POSSIBLE);
            }

            restaurantReorderButton.setVisibility(View.VISIBLE);
            restaurantMenuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a vendor order the screen cannot work, so a back press is posted for the next
     * message-loop turn. An IllegalStateException from that back press is swallowed.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        if (vendorOrder == null) {
            Handler mainHandler = new Handler();
            mainHandler.post(new Runnable() {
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

    /**
     * Safe to call repeatedly; it does nothing when no timer is set.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Needs both dates with a non-null date field. A positive UTC difference between the delivery
     * date and now starts or keeps a timer. Zero or negative cancels any timer and moves to the
     * finished status.
     */
    private void startCountdown(OrderStatusDetailsResponse statusResponse) {
        if (statusResponse.deliveryDate == null
                    || statusResponse.deliveryDate.date == null
                    || statusResponse.orderDate == null
                    || statusResponse.orderDate.date == null) {
            return;
        }

        long diff = CalendarUtils.getUtcDifference(statusResponse.deliveryDate.getCalendar(), Calendar.getInstance());
        if (diff > 0) {
            // The timer is only replaced when the dates changed, so a poll returning the same
            // dates leaves the running progress untouched.
            if (countdownTimer == null
                        || !countdownTimer.matchesDates(statusResponse.deliveryDate, statusResponse.orderDate)) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }

                // The delivery date is passed as the timer's start and the order date as its end.
                countdownTimer = new OrderCountdownTimer(statusResponse.deliveryDate, statusResponse.orderDate);
                countdownTimer.start();
            }
        } else {
            cancelCountdown();
            updateFinishedStatus();
        }
    }

    /**
     * Puts the screen into its finished state: the countdown stops, progress is set to 100, any
     * pending auto back press is dropped and the title for code 16 is shown. A rateable order gets
     * finished state 3 when showRating is true, otherwise 2, and passes on an existing review
     * rating. A non-rateable order gets -1. Nothing changes on finishedView while statusResponse
     * is null.
     */
    private void updateFinishedView(boolean showRating) {
        int type;
        int rating = 0;

        cancelCountdown();

        if (timeLeftView != null) {
            timeLeftView.setProgress(100f, -1);
        }

        handler.removeCallbacks(backPressRunnable);

        setStatusTitle(16, null);

        if (statusResponse != null) {
            if (statusResponse.rateable) {
                if (statusResponse.review != null) {
                    rating = statusResponse.review.rating;
                }

                if (showRating) {
                    type = 3;
                } else {
                    type = 2;
                }
            } else {
                type = -1;
            }

            finishedView.setState(type, null, rating);
            // leave the screen automatically unless the user is asked to rate
            if (type != 2 && getActivity() instanceof RestaurantActivity) {
                handler.postDelayed(backPressRunnable, 5000);
            }
        }
    }

    /**
     * Returns false for pickup orders (case-insensitive) or for any status with code 16 or 17. It
     * returns true otherwise, including when there is no response yet.
     */
    private boolean shouldShowProgress() {
        if (statusResponse != null) {
            if ("pickup".equalsIgnoreCase(statusResponse.expeditionType)) {
                return false;
            }
            if (statusResponse.statuses != null) {
                for (OrderStatusDisplay status : statusResponse.statuses) {
                    if (status.statusCode == 16 || status.statusCode == 17) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * A state-3 finished view keeps its rating state, because that is passed on as showRating.
     */
    private void updateFinishedStatus() {
        if (timeLeftView != null) {
            timeLeftView.setProgress(100f, -1);
        }

        if (finishedView != null) {
            if (shouldShowProgress()) {
                finishedView.setState(0, null, 0);
            } else {
                updateFinishedView(finishedView.getState() == 3);
            }
        }
    }

    /**
     * Adds nothing and returns null when parentLayout is null or the message has neither text nor
     * a positive icon resource; callers count only non-null results. The int tags that callers
     * pass are boxed to Integer, which addStatusMessages later casts back.
     */
    private View addMessageView(MessageObject messageObject, LinearLayout parentLayout, Object viewTag, int position) {
        OrderStatusMessageView messageView = null;
        if (parentLayout != null && (!TextUtils.isEmpty(messageObject.text) || messageObject.iconRes > 0)) {
            messageView = new OrderStatusMessageView(getActivity());
            messageView.setTag(viewTag);
            messageView.bind(messageObject, null);

            LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float offset = getResources().getDimension(R.dimen.padding_16);
            view_params.bottomMargin = (int) offset;

            parentLayout.addView(messageView, position, view_params);
        }

        return messageView;
    }

    /**
     * Reconciles message children with the status list in order, tagging each child with its
     * status hashCode. Example with children [A, C] and statuses [A, B, C, D]: A matches; at C, B
     * is inserted at index 1 and C matches; D is then appended at position 3. A child whose tag
     * matches no remaining status is removed.
     */
    private void addStatusMessages(OrderStatusDetailsResponse statusResponse) {
        if (messagesLayout == null
                    || statusResponse == null
                    || statusResponse.statuses == null
                    || statusResponse.statuses.size() <= 0) {
            return;
        }

        final ArrayList<OrderStatusDisplay> statusDisplays = statusResponse.statuses;
        final int statusSize = statusDisplays.size();
        int[] statusCodes = new int[statusSize];
        for (int i = 0; i < statusDisplays.size(); i++) {
            statusCodes[i] = statusDisplays.get(i).hashCode();
        }

        // The child count is read before the express message is added.
        int viewCount = messagesLayout.getChildCount();
        int statussesHandled = 0;
        int statusesAdded = 0;

        if (statusResponse.expressDelivery && messagesLayout.findViewWithTag("expressDeliveryMessage") == null) {
            addExpressDeliveryMessage(statusResponse);
        }

        // message views are tagged with the hash code of their status
        for (int i = 0; i < viewCount; i++) {
            View v = messagesLayout.getChildAt(i);
            if (v != null) {
                boolean normalView = true;
                for (String wrongTag : VIEW_TAGS) {
                    if (wrongTag.equalsIgnoreCase(v.getTag().toString())) {
                        normalView = false;
                        break;
                    }
                }

                if (!normalView) {
                    continue;
                }

                int viewCode = (Integer) v.getTag();
                // Inserts each status that comes before this child's match. i and viewCount move
                // forward so the loop steps over inserted views.
                while (statussesHandled < statusSize && viewCode != statusCodes[statussesHandled]) {
                    final OrderStatusDisplay status = statusDisplays.get(statussesHandled);
                    View newView = addMessageView(new MessageObject(false, false, -1, -1, status.message, status.date.getCalendar()), messagesLayout, statusCodes[statussesHandled], statussesHandled);
                    if (newView != null) {
                        statusesAdded++;
                        i++;
                        viewCount++;
                    }
                    statussesHandled++;
                }

                // The child matched a status. If every status is already handled, the child is
                // removed, and i and viewCount step back to keep the index aligned.
                if (statussesHandled < statusSize) {
                    statussesHandled++;
                    statusesAdded++;
                } else {
                    messagesLayout.removeView(v);
                    i--;
                    viewCount--;
                }
            }
        }

        // Statuses left after every child has been visited are appended, at position
        // statusesAdded.
        while (statussesHandled < statusSize) {
            final OrderStatusDisplay status = statusDisplays.get(statussesHandled);
            View newView = addMessageView(new MessageObject(false, false, -1, -1, status.message, status.date.getCalendar()), messagesLayout, statusCodes[statussesHandled], statusesAdded);
            if (newView != null) {
                ++statusesAdded;
            }
            statussesHandled++;
        }
    }

    /**
     * Minutes come from the difference between delivery and order date divided by 60000, so
     * 1,800,000 ms gives 30. The value is 0 if either date is missing. The message is inserted at
     * index 0 under the tag that VIEW_TAGS excludes.
     */
    private void addExpressDeliveryMessage(OrderStatusDetailsResponse statusResponse) {
        int timerFinishedInMinutes = 0;
        if (statusResponse.deliveryDate != null && statusResponse.orderDate != null) {
            timerFinishedInMinutes = (int) (CalendarUtils.getUtcDifference(statusResponse.deliveryDate.getCalendar(), statusResponse.orderDate.getCalendar()) / 60000);
        }
        addMessageView(new MessageObject(false, false, -1, R.drawable.foodpanda_express_checkout_delivery, LocalizedStrings.getInstance().getTextByIdFormatted(getContext(), null, null, R.string.NEXTGEN_EXP_STATUS_MESSAGE_EXPRESS_DELIVERY, new Object[] {String.valueOf(timerFinishedInMinutes)}), null), messagesLayout, "expressDeliveryMessage", 0);
    }

    /**
     * Known codes map to fixed title and message strings; codes 2 and 4 format the message with 5,
     * and 12 and 13 also label the start-over button. Any other code shows statusText as the title
     * and clears the message. Nothing happens before the view exists.
     */
    private void setStatusTitle(int statusCode, String statusText) {
        if (titleView != null) {
            switch (statusCode) {
                case 2:
                    titleView.setCustomText(R.string.NEXTGEN_PROCESSING_YOUR_ORDER);
                    messageView.setFormattedText(R.string.NEXTGEN_MAY_TAKE_PARAM, new Object[] {5});
                    break;
                case 3:
                    titleView.setCustomText(R.string.NEXTGEN_VERIFYING_PREORDER);
                    messageView.setCustomText(R.string.NEXTGEN_VERIFYING_PREORDER_MESSAGE);
                    break;
                case 4:
                    titleView.setCustomText(R.string.NEXTGEN_VERIFYING_YOUR_ORDER);
                    messageView.setFormattedText(R.string.NEXTGEN_MAY_TAKE_PARAM, new Object[] {5});
                    break;
                case 11:
                    titleView.setCustomText(R.string.NEXTGEN_ORDER_CONFIRMED);
                    if (vendorOrder != null) {
                        messageView.setFormattedText(R.string.NEXTGEN_VENDOR_IS_PREPARING_MEAL, new Object[] {vendorOrder.name});
                    }
                    break;
                case 12:
                    titleView.setCustomText(R.string.NEXTGEN_ORDER_CANCELED);
                    messageView.setCustomText(R.string.NEXTGEN_PLEASE_PLACE_NEW_ORDER);
                    startOverButton.setCustomText(R.string.NEXTGEN_START_OVER);
                    break;
                case 13:
                    titleView.setCustomText(R.string.NEXTGEN_ORDER_DECLINED_BY_RESTAURANT);
                    messageView.setCustomText(R.string.NEXTGEN_PLEASE_PLACE_NEW_ORDER);
                    startOverButton.setCustomText(R.string.NEXTGEN_START_OVER);
                    break;
                case 16:
                    titleView.setCustomText(R.string.NEXTGEN_THANKS_FOR_YOUR_ORDER);
                    messageView.setCustomText(R.string.NEXTGEN_ENJOY_YOUR_MEAL);
                    break;
                case 17:
                    titleView.setCustomText(R.string.NEXTGEN_SORRY_FOR_DELAY);
                    messageView.setCustomText(R.string.NEXTGEN_SORRY_FOR_DELAY_DETAIL);
                    break;
                default:
                    titleView.resetCustomText();
                    titleView.setText(statusText);
                    messageView.resetCustomText();
                    messageView.setText("");
                    break;
            }
        }
    }

    /**
     * Counts down for the remaining millis returned for start, ticking every 250 ms. Progress is
     * measured against the full span between the two dates.
     */
    class OrderCountdownTimer extends CountDownTimer {

        private final Calendar startTime;
        private final Calendar endTime;
        private final long totalDuration;

        public OrderCountdownTimer(OrderStatusDate start, OrderStatusDate end) {
            super(CalendarUtils.getRemainingMillis(start), 250);
            startTime = start.getCalendar();
            endTime = end.getCalendar();
            totalDuration = CalendarUtils.getUtcDifference(startTime, endTime);
        }

        /**
         * Compares both calendars with equals, so startCountdown keeps the timer only when both
         * dates are unchanged.
         */
        public boolean matchesDates(OrderStatusDate start, OrderStatusDate end) {
            return endTime.equals(end.getCalendar()) && startTime.equals(start.getCalendar());
        }

        /**
         * Example: totalDuration 2,400,000 and millisUntilFinished 600,000 give passed 0.75, so
         * progress 75 and 10 minutes left. Progress is clamped to 0..100, and under one minute
         * shows 1 rather than 0.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            float passed = 1f - ((float) millisUntilFinished / totalDuration);
            float progress = passed < 0 ? 0 : passed;
            progress = progress > 1 ? 1 : progress;
            progress *= 100f;
            long minutesLeft = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            minutesLeft = minutesLeft == 0 ? 1 : minutesLeft;
            timeLeftView.setProgress(progress, minutesLeft);
        }

        /**
         * Moves to the finished status only while the order is in progress, then clears the field
         * so a later response can start a new timer.
         */
        @Override
        public void onFinish() {
            timeLeftView.setProgress(100f, -1);
            if (orderInProgress) {
                updateFinishedStatus();
            }
            countdownTimer = null;
        }
    }

    /**
     * Stores the response and attaches the vendor, then picks the first matching branch: a
     * processing status with reorderAvailable, a timer status with reorderAvailable, a finished
     * status or an in-progress order without reorderAvailable, and otherwise a stopped order. The
     * status work needs the view to exist. The visibility and button updates at the end run even
     * for a null response.
     */
    private void bindOrderStatus(OrderStatusDetailsResponse statusDetails) {
        int newVisibilityState;
        int newNonCollapsibleState;

        newVisibilityState = newNonCollapsibleState = View.VISIBLE;

        statusResponse = statusDetails;
        if (statusResponse != null) {
            statusResponse.setVendor(vendorOrder);
        }

        if (statusDetails != null && statusDetails.getCurrentStatus() != null
                    && titleView != null) {
            final OrderStatusDisplay currentStatus = statusDetails.getCurrentStatus();
            setStatusTitle(currentStatus.statusCode, currentStatus.message);
            orderInProgress = !AppUtils.contains(OrderStatusDisplay.CANCELED_STATUSES, currentStatus.statusCode);

            if (reorderAvailable && AppUtils.contains(OrderStatusDisplay.PROCESSING_STATUSES, currentStatus.statusCode)) {
                cancelCountdown();
            } else if (reorderAvailable && AppUtils.contains(OrderStatusDisplay.TIMER_STATUSES, currentStatus.statusCode)) {
                // Code 17 shows finishedView state 1 with the status date in place of a countdown.
                if (currentStatus.statusCode == 17) {
                    cancelCountdown();
                    finishedView.setState(1, currentStatus.date.getCalendar(), 0);
                } else {
                    startCountdown(statusDetails);
                }
            } else if (AppUtils.contains(OrderStatusDisplay.FINISHED_STATUSES, currentStatus.statusCode) || (!reorderAvailable && orderInProgress)) {
                cancelCountdown();
                timeLeftView.setProgress(100f, -1);
                updateFinishedView(finishedView.getState() == 3);
            } else {
                // No branch matched, so the order is treated as not in progress and the finished
                // view is cleared to -1.
                orderInProgress = false;
                finishedView.setState(-1, null, 0);
                cancelCountdown();
            }

            if (orderInProgress) {
                if (AppUtils.contains(OrderStatusDisplay.FINISHED_STATUSES, currentStatus.statusCode)) {
                    // Finished orders keep the order layout but hide the time-left view.
                    newVisibilityState = View.GONE;
                }

                orderCanceledView.setVisibility(View.GONE);
                orderView.setVisibility(View.VISIBLE);
                startOverButton.setVisibility(View.GONE);
                messagesLayout.setVisibility(View.VISIBLE);
            } else {
                // Cancelled statuses swap to the cancelled layout, hide the time-left and
                // non-collapsible views, and enable start over.
                if (AppUtils.contains(OrderStatusDisplay.CANCELED_STATUSES, currentStatus.statusCode)) {
                    orderView.setVisibility(View.GONE);
                    orderCanceledView.setVisibility(View.VISIBLE);
                    newVisibilityState = View.GONE;
                    newNonCollapsibleState = View.GONE;
                    startOverButton.setVisibility(View.VISIBLE);
                    startOverButton.setOnClickListener(this);
                } else {
                    orderCanceledView.setVisibility(View.GONE);
                    orderView.setVisibility(View.VISIBLE);
                    cancelCountdown();
                    startOverButton.setVisibility(View.GONE);
                }

                messagesLayout.setVisibility(View.GONE);
            }

            // Code 1 sends the user to the screen that smsVerificationIntent builds. Otherwise a
            // pending order id that matches and allows a reorder opens the reorder screen.
            if (currentStatus.statusCode == 1) {
                openSupportScreen();
            } else if (pendingOrderId == statusDetails.orderId && statusDetails.reorderPossible) {
                openReorderScreen();
            }
        }

        if (timeLeftView != null) {
            // The time-left view is shown only when reorderAvailable is true and no branch above
            // hid it.
            timeLeftView.setVisibility(newVisibilityState == View.VISIBLE && reorderAvailable ? View.VISIBLE : View.GONE);
        }

        if (nonCollapsibleLayout != null) {
            nonCollapsibleLayout.setVisibility(newNonCollapsibleState);
        }

        updateButtonState();
    }

    /**
     * Passes the reorder info data, when present, to AnalyticsTracker.trackLogout, then sends the
     * whole response to the restaurant screen as extra "reorder_stuff".
     */
    private void openReorderScreen() {
        if (statusResponse != null && statusResponse.getReorderInfo() != null) {
            AnalyticsTracker.trackLogout(statusResponse.getReorderInfo().data);
        }

        Intent restaurantIntent = ActivityIntents.restaurantIntent(getActivity());
        restaurantIntent.putExtra("reorder_stuff", statusResponse);
        startActivity(restaurantIntent);
    }

    /**
     * Needs vendorOrder to be non-null; onClick checks this before calling.
     */
    private void openRestaurantMenu() {
        Intent restaurantIntent = ActivityIntents.restaurantIntent(getActivity());
        restaurantIntent.putExtra("v", new Vendor(vendorOrder));
        startActivity(restaurantIntent);
    }

    private void openSupportScreen() {
        startActivity(ActivityIntents.smsVerificationIntent(getActivity()));
    }

    /**
     * Stops the timer and removes all three handler Runnables so none of them runs against a
     * detached fragment; each call is harmless if repeated in onDestroy.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        cancelCountdown();
        releaseTracking();
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(backPressRunnable);
        handler.removeCallbacks(reorderRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelCountdown();
        releaseTracking();
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(backPressRunnable);
        handler.removeCallbacks(reorderRunnable);
    }

    /**
     * Creates the products view once, finding it again by tag on later calls, appends it at the
     * end of the container and rebinds it with each response.
     */
    private void addProductsView(ViewGroup container, OrderStatusDetailsResponse statusDetails) {
        if (container != null) {
            OrderStatusProductsView productsView = (OrderStatusProductsView) container.findViewWithTag("products_view");
            if (productsView == null) {
                productsView = new OrderStatusProductsView(getActivity());
                productsView.setTag("products_view");
                container.addView(productsView, container.getChildCount(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            productsView.bind(statusDetails, vendorOrder);
        }
    }

    /**
     * Once the view exists, finishedView decides the result: true only in state 3. Before that, a
     * response that is not rateable counts as finished.
     */
    private boolean isStatusFinished() {
        boolean isFinished = false;
        if (statusResponse != null) {
            isFinished = !statusResponse.rateable;
        }
        if (finishedView != null) {
            isFinished = finishedView.getState() == 3;
        }
        return isFinished;
    }

    /**
     * The expressDelivery flag only decides whether the products view is added. On error the next
     * fetch is scheduled after 300000 ms.
     */
    private ResponseListener<OrderStatusDetailsResponse> createStatusCallback(final boolean expressDelivery) {
        return new ResponseListener<OrderStatusDetailsResponse>() {
            @Override
            public void onError(ApiError error) {
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 300000);
            }

            @Override
            public void onSuccess(OrderStatusDetailsResponse response) {
                if (response != null) {
                    // A last order is saved only when none is stored yet, using the cart vendor
                    // and the order date, or the current time when the date is missing.
                    if (SessionStorage.getLastOrder() == null) {
                        final ShoppingCart cart = ShoppingCart.getInstance();
                        if (cart != null && cart.getVendor() != null) {
                            final Vendor v = cart.getVendor();
                            Calendar orderDate = response.orderDate == null ? Calendar.getInstance() : response.orderDate.getCalendar();
                            LastOrder lastOrder = new LastOrder(orderCode, v.name, v.getCode(), v.id, orderDate.getTimeInMillis());
                            SessionStorage.saveLastOrder(lastOrder);
                        }
                    }

                    // Reads the state from the previous bind, since this response is only bound
                    // further down.
                    if (isStatusFinished()) {
                        SessionStorage.saveLastOrder((LastOrder) null);
                    }

                    // The list changes and view updates run only while the fragment is attached;
                    // the refresh below is scheduled either way.
                    if (isAdded() && !isDetached()) {
                        if (response.statuses != null) {
                            ArrayList<OrderStatusDisplay> statusList = response.statuses;
                            // Sorts with OrderStatusDisplay's own ordering, which the rest of this
                            // block relies on for position 0.
                            Collections.sort(statusList);

                            int statusSize = statusList.size();
                            Calendar orderDate = response.orderDate == null ? Calendar.getInstance() : response.orderDate.getCalendar();

                            // a confirmed order older than six hours is shown as delivered
                            if (statusSize > 0 && CalendarUtils.getUtcDifference(Calendar.getInstance(), orderDate) > (60 * 60 * 1000 * 6)) {
                                // Only the first entry after sorting is checked. Six hours is
                                // 21,600,000 ms, and the added status 16 carries the current time
                                // and default time zone.
                                final OrderStatusDisplay latestStatus = statusList.get(0);
                                if (latestStatus.statusCode == 11) {
                                    OrderStatusDate date = new OrderStatusDate(Calendar.getInstance().getTime(), TimeZone.getDefault().getID());
                                    statusList.add(0, new OrderStatusDisplay(16, null, null, date));
                                }
                            }

                            // search for "order delayed" statusCode
                            for (int i = 0; i < statusSize; i++) {
                                OrderStatusDisplay order = statusList.get(i);
                                if (order.statusCode == 17) {
                                    // remove the earlier statusses, keeping 16 and canceled ones
                                    int index = 0;
                                    // index moves past entries that are kept. A removed entry
                                    // shifts the next one into the same index, so each of the i
                                    // entries before the 17 is checked once.
                                    for (int j = 0; j < i; j++) {
                                        final OrderStatusDisplay status = statusList.get(index);

                                        if (status.statusCode == 16 || AppUtils.contains(OrderStatusDisplay.CANCELED_STATUSES, status.statusCode)) {
                                            index++;
                                        } else {
                                            statusList.remove(index);
                                        }
                                    }

                                    // After trimming, the scan bound shrinks by i and the scan
                                    // starts again near the front.
                                    statusSize -= i;
                                    i = 0;
                                }
                            }
                        }

                        // Publishes the response on the default EventBus before the views are
                        // updated.
                        EventBus.getDefault().post(new OrderStatusHolder(response));
                        if (expressDelivery) {
                            addProductsView(nonCollapsibleLayout, response);
                        }
                        // Message views are added before binding, and binding then decides whether
                        // messagesLayout is visible.
                        addStatusMessages(response);
                        bindOrderStatus(response);
                    }

                    // Polls every minute while the response reports the order in progress,
                    // otherwise every five minutes.
                    int delay = 60000; // 1 min
                    if (!response.isInProgress()) {
                        delay *= 5;
                    }

                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, delay);
                }
            }
        };
    }

    /**
     * Keys match those onCreate restores when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("o", pendingOrderId);
        outState.putParcelable("vendor", vendorOrder);

        super.onSaveInstanceState(outState);
    }

    /**
     * After a cancel or refund request succeeds, fetches the status again so the screen shows the
     * new state; errors are ignored.
     */
    class ReloadCallback implements ResponseListener<Void> {
        private ReloadCallback() {
        }

        @Override
        public void onError(ApiError error) {

        }

        @Override
        public void onSuccess(Void object) {
            fetchOrderStatus();
        }
    }

    @Override
    protected String getScreenKey() {
        return "Order Status Screen";
    }


    /**
     * Sends a transition request with true for a cancel; requestRefund sends the same request with
     * false.
     */
    @Override
    public void cancelOrder() {
        prepareTask(new OrderStatusTransitionRequest(orderCode, true, new ReloadCallback(), this).flushCache());
    }


    @Override
    public void requestRefund() {
        prepareTask(new OrderStatusTransitionRequest(orderCode, false, new ReloadCallback(), this).flushCache());
    }


    /**
     * Uses vendorOrder's id and name, so it needs vendorOrder to be non-null. The dialog lives in
     * the child fragment manager, and its result returns through onReviewAdded.
     */
    @Override
    public void showRatingDialog(int rating) {
        AddReviewDialogFragment dialog = AddReviewDialogFragment.newInstance(vendorOrder.id, vendorOrder.name, rating, orderCode);
        showDialogFragment(dialog, AddReviewDialogFragment.TAG, getChildFragmentManager());
    }

    /**
     * Shows the finished view with showRating true, which puts a rateable order into state 3.
     */
    @Override
    public void onReviewAdded() {
        updateFinishedView(true);
    }


    /**
     * When collapsed is true, collapseInstantly runs. Otherwise the layout is collapsed, with
     * animation only when asked.
     */
    private void updateCollapse(boolean animated) {
        if (collapsed) {
            collapseInstantly();
        } else {
            layoutAnimator.setCollapsed(messagesLayout, null, animated);
        }
    }

    /**
     * INVISIBLE is the state updateButtonState leaves alone, so the button stays hidden while
     * layoutAnimator expands messagesLayout.
     */
    private void collapseInstantly() {
        collapseButton.setVisibility(View.INVISIBLE);
        layoutAnimator.setExpanded(messagesLayout, null, true);
    }

    /**
     * Start over opens the home screen with extra "s" only inside OrderStatusActivity, but
     * finishes the host activity in every case. The collapse button flips collapsed and animates
     * the change.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startOverButton) {
            if (getActivity() instanceof OrderStatusActivity) {
                Intent intent = ActivityIntents.homeIntent(getActivity());
                intent.putExtra("s", "s");
                startActivity(intent);
            }
            getActivity().finish();
        } else if (v.getId() == R.id.restaurantReorder) {
            openReorderScreen();
        } else if (v.getId() == R.id.restaurantMenuButton) {
            if (vendorOrder != null) {
                openRestaurantMenu();
            }
        } else if (v.getId() == R.id.collapseButton) {
            collapsed = !collapsed;
            updateCollapse(true);
        }
    }
}
