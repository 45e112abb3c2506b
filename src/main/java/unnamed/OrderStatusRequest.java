/*
 * Fetches the status details of one order and, on success, attaches the shopping cart it was given
 * before passing the result on. The URL flag is true when no cart is passed. deliverResponse is
 * routed through handleResponse so the cart is set first.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;
import com.google.gson.reflect.TypeToken;

import unnamed.LoadingEvents.LoadingListener;

public class OrderStatusRequest extends ApiRequest<OrderStatusDetailsResponse> {
    private String orderId;
    private ShoppingCartResponse cart;
    private Area area;

    @Override
    protected void deliverResponse(OrderStatusDetailsResponse response) {
        handleResponse(response);
    }

    public OrderStatusRequest(ShoppingCartResponse cart, String orderId, Area area, ResponseListener<OrderStatusDetailsResponse> responseListener, LoadingListener localeHost) {
        super(0, ApiUrls.orderInfoUrl(orderId, cart == null, area), null, responseListener, localeHost,
                new TypeToken<OrderStatusDetailsResponse>() {}.getType());
        // Volley's policy grows each timeout by 1.5 times itself, giving up to 3 retries at 30 s,
        // then 75 s, then 187.5 s.
        setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.5f));
        this.orderId = orderId;
        setDateFormat("yyyy-MM-dd HH:mm:ss");
        this.cart = cart;
        this.area = area;
    }

    protected void handleResponse(OrderStatusDetailsResponse response) {
        // A null response, or a request made without a cart, is passed on unchanged.
        if (response != null && cart != null) {
            response.setCart(cart);
        }

        super.deliverResponse(response);
    }

    @Override
    protected ApiRequest<OrderStatusDetailsResponse> newInstance() {
        return new OrderStatusRequest(cart, orderId, area, listener, localeHost);
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }


    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
