/*
 * Lists orders in an AdapterView. addOrderStatuses appends responses to orderStatuses and clear
 * empties it; getView inflates or reuses a row and lets its OrderStatusViewHolder, stored as the
 * view tag, bind one entry. The holder shows the vendor's name and logo. It fills the time field
 * with a status label for ongoing orders, a relative time for other orders placed today, or a
 * locale date otherwise. Neither addOrderStatuses nor clear notifies the view, so callers must
 * call notifyDataSetChanged after changing the list.
 */
package unnamed;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusBaseResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDisplay;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusListResponse;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class OrderStatusAdapter extends BaseAdapter {

    protected ArrayList<OrderStatusListResponse> orderStatuses = new ArrayList<>();

    @Override
    public Object getItem(int i) {
        return getOrderStatus(i);
    }

    @Override
    public int getCount() {
        // The field is initialised at declaration, but it is protected and not final, so a
        // subclass could set it to null; the check then reports zero rows instead of throwing.
        if(orderStatuses != null){
            return orderStatuses.size();
        } else {
            return 0;
        }
    }

    public OrderStatusListResponse getOrderStatus(int i){
        return orderStatuses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when entries are cleared or reordered.
        return i;
    }

    public void clear() {
        orderStatuses.clear();
    }

    public void addOrderStatuses(Collection<? extends OrderStatusListResponse> collection) {
        // A null collection is ignored rather than passed to addAll.
        if(collection != null) {
            orderStatuses.addAll(collection);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderStatusViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ordered_item_layout, parent, false);
            holder = new OrderStatusViewHolder(convertView);
        } else {
            // A reused row always carries its holder, because the holder's constructor tags the
            // root view with itself.
            holder = (OrderStatusViewHolder) convertView.getTag();
        }
        holder.bind(getOrderStatus(position));
        return convertView;
    }

    public static class OrderStatusViewHolder {
        public final FoodPandaTextView vendorName;
        public final FoodPandaTextView orderTime;
        public final FPImageView vendorLogo;
        public final View root;

        public OrderStatusViewHolder(View root) {
            vendorName = (FoodPandaTextView) root.findViewById(R.id.vendorNameTextView);
            vendorLogo = (FPImageView) root.findViewById(R.id.vendorLogoImageView);
            orderTime = (FoodPandaTextView) root.findViewById(R.id.orderTimeTextView);
            root.setTag(this);
            this.root = root;
        }

        public void bind(OrderStatusBaseResponse order) {
            // A null order leaves a recycled row showing the previous entry's text and logo; a
            // missing vendor likewise keeps the old name and logo.
            if (order != null) {
                if (order.getVendor() != null) {
                    vendorName.setText(order.getVendor().name);
					/* vendor logo */
                    vendorLogo.loadImage(order.getVendor().getLogoUrl(),
                            R.drawable.placeholder,
                            FPImageView.getDefaultImageLoader());
                }

                if (order.date == null) {
                    orderTime.setText("");
                } else {
                    Calendar orderDate = order.date.getCalendar();
                    if (order.isOngoing()) {
                        // -1 marks that no fixed label was chosen; the test against zero below
                        // works because Android resource ids are positive.
                        int customText = -1;
                        OrderStatusDisplay display = order.getDisplay();
                        if (display != null) {
                            // A late report takes priority over any status value, and the
                            // remaining statuses are checked in order; e.g. a reportedLate order
                            // that is also PREPARING shows the reported-late label.
                            if (order.reportedLate) {
                                customText = R.string.NEXTGEN_REPORTED_LATE;
                            } else if (AppUtils.isEqualNullSafe(OrderStatusDisplay.PROCESSING, display.status) ||
                                    1 == display.status) {
                                customText = R.string.NEXTGEN_PROCESSING;
                            } else if (AppUtils.isEqualNullSafe(OrderStatusDisplay.PREPARING, display.status)) {
                                customText = R.string.NEXTGEN_PREPARING;
                            } else if (AppUtils.isEqualNullSafe(OrderStatusDisplay.DELIVERED, display.status)) {
                                customText = R.string.NEXTGEN_DELIVERED;
                            } else if (AppUtils.isEqualNullSafe(OrderStatusDisplay.CANCELED, display.status)) {
                                customText = R.string.NEXTGEN_CANCELED;
                            }
                        }

                        if (customText > 0) {
                            orderTime.setCustomText(customText);
                        } else if (display != null && !TextUtils.isEmpty(display.statusText)) {
                            // No known status matched, so the display's own statusText is shown;
                            // when that is empty or the display is missing, the field is cleared
                            // below.
                            orderTime.setCustomText(display.statusText);
                        } else {
                            orderTime.setText("");
                        }
                    } else if (DateUtils.isToday(orderDate.getTimeInMillis())) {
                        // For an order placed today this shows a span relative to now, such as a
                        // number of minutes or hours ago.
                        orderTime.setText(DateUtils.getRelativeTimeSpanString(orderDate.getTimeInMillis()));
                    } else {
                        //We use the context to feed getDateFormat() and format the order date with it
                        orderTime.setText(DateFormat.getDateFormat(orderTime.getContext()).format(orderDate.getTime()));
                    }
                }
            }
        }
    }
}
