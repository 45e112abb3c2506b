/*
 * Wraps vendor-related server requests: each public method packs its arguments into a string map,
 * hands it to that request type's shared singleton caller, and supplies an inner listener that
 * casts the untyped result and forwards it to the caller's typed listener. Every failure callback
 * stores the error in the inherited apiError field, forwards it, and clears the inherited
 * isRunning flag. Only getDiscounts raises isRunning before calling, and only discounts and
 * payment methods keep their latest result in fields. Each method returns makeCall's boolean
 * unchanged.
 */
package pt.rocket.services;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.apicaller.GetDiscountsApiCall;
import pt.rocket.apicaller.GetPaymentTypeApiCall;
import pt.rocket.apicaller.GetVendorRatingsApiCall;
import pt.rocket.apicaller.GetVendorStatusApiCall;
import pt.rocket.apicaller.RateVendorApiCall;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Payment;
import pt.rocket.framework.objects.ShoppingCartDiscount;
import pt.rocket.framework.objects.VendorRating;

public class ServiceVendor extends ServiceBase {
    /**
     * Map key for the customer code sent by rateVendor.
     */
    private static final String CUSTOMER_CODE = "customer_code";
    /**
     * Latest discount list from getDiscounts. The constructor makes it an empty list, but a failed
     * request sets it to null, so readers must handle null.
     */
    private ArrayList<ShoppingCartDiscount> lastGetDiscountsResult = null;
    /**
     * Payment list from the latest getVendorPaymentMethods response. It stays null until one
     * arrives and is not cleared on failure.
     */
    private ArrayList<Payment> vendorPayments = null;

    /* ***************** getters/setters ******************* */
    public ArrayList<ShoppingCartDiscount> getLastGetDiscountsResult() {
        return lastGetDiscountsResult;
    }
    public void setLastGetDiscountsResult(ArrayList<ShoppingCartDiscount> lastGetDiscountsResult) {
        this.lastGetDiscountsResult = lastGetDiscountsResult;
    }

    /**
     * Constructor
     */
    public ServiceVendor() {
        lastGetDiscountsResult = new ArrayList<>();
    }

    /* ************************** getDiscounts ********************************* */
    /**
     * @param vendorCode
     * @param resultListener
     * @Description This call retrieves the list of discounts of a specified vendor
     */
    public boolean getDiscounts(final String vendorCode, final onCompletedListerner<ArrayList<ShoppingCartDiscount>> resultListener) {
        HashMap<String, String> values = new HashMap<>();
        values.put("vendor_code", vendorCode);

        // Raised before the request and lowered in both callbacks, so it reads true while a
        // discounts request is pending.
        isRunning = true;
        boolean valid = GetDiscountsApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Cached before the listener runs, so a listener that calls
                // getLastGetDiscountsResult sees this new list.
                lastGetDiscountsResult = (ArrayList<ShoppingCartDiscount>) result;
                if (resultListener != null) {
                    resultListener.onSuccess(lastGetDiscountsResult);
                }
                isRunning = false;
            }

            @Override
            public void onFail(ApiError apiError) {
                ServiceVendor.this.apiError = apiError;
                // After a failure the getter returns null rather than the previously cached list.
                lastGetDiscountsResult = null;
                if (resultListener != null) {
                    resultListener.onFail(apiError);
                }
                isRunning = false;
            }
        });
        // The boolean from makeCall is passed back as is; the outcome of the request itself only
        // arrives through the listener.
        return valid;
    }

    /**
     * @param vendorCode
     * @param resultListener
     * @Description Call to obtain the payments method a specific vendor.
     */
    public boolean getVendorPaymentMethods(final String vendorCode, final onCompletedListerner<ArrayList<Payment>> resultListener) {
        HashMap<String, String> values = new HashMap<>();
        values.put("vendor_code", vendorCode);
        return GetPaymentTypeApiCall.getSingleton().makeCall(values, new BaseApiCaller.onCompletedListerner<Object>() {
            @Override
            public void onSuccess(Object result) {
                vendorPayments = (ArrayList<Payment>) result;

                // A null result is still stored, but then neither onSuccess nor onFail reaches the
                // caller's listener.
                if ((vendorPayments != null) && (resultListener != null)) {
                    resultListener.onSuccess(vendorPayments);
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                ServiceVendor.this.apiError = apiError;
                if (resultListener != null) {
                    resultListener.onFail(apiError);
                }
                isRunning = false;
            }
        });


    }

    /**
     * @param vendorCode
     * @param resultListener
     * @Description This call retrieves a value that indicates if the <vendor> is accepting or not orders
     */
    public boolean getVendorStatus(final String vendorCode, final onCompletedListerner<Boolean> resultListener) {
        HashMap<String, String> values = new HashMap<>();
        values.put("vendor_code", vendorCode);
        // Restricts the response to the delivering field, which onSuccess expects as a Boolean.
        values.put("fields", "delivering");
        return GetVendorStatusApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (resultListener != null) {
                    // The cast throws ClassCastException if the result is some other type; a null
                    // result passes through as null.
                    resultListener.onSuccess((Boolean) result);
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                ServiceVendor.this.apiError = apiError;
                if (resultListener != null) {
                    resultListener.onFail(apiError);
                }
                isRunning = false;
            }
        });
    }


    /**
     * @param vendorCode
     * @param customerCode
     * @param customerName
     * @param rating
     * @param ratingComment
     * @param resultListener
     * @Description This call sends a customer's rating and comment for a vendor
     */
    public boolean rateVendor(String vendorCode, String customerCode, String customerName, float rating, String ratingComment, final onCompletedListerner<Boolean> resultListener) {

        HashMap<String, String> values = new HashMap<>();
        values.put("vendor_code", vendorCode);
        values.put(CUSTOMER_CODE, customerCode);
        values.put("customer_name", customerName);
        // Float concatenation gives its decimal string, for example 4.5f becomes "4.5" and 4f
        // becomes "4.0".
        values.put("rating", rating + "");
        values.put("comment", ratingComment);

        return RateVendorApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (resultListener != null) {
                    // Same Boolean cast rule as getVendorStatus: a non-Boolean result throws, and
                    // null is forwarded as null.
                    resultListener.onSuccess((Boolean) result);
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                ServiceVendor.this.apiError = apiError;
                if (resultListener != null) {
                    resultListener.onFail(apiError);
                }
                isRunning = false;
            }
        });
    }

    /**
     * @param vendorCode
     * @param resultListener
     * @Description This call gets rate information about a vendor
     */
    public boolean getVendorRatings(String vendorCode, final onCompletedListerner<ArrayList<VendorRating>> resultListener) {

        HashMap<String, String> values = new HashMap<>();
        values.put("vendor_code", vendorCode);

        return GetVendorRatingsApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (resultListener != null) {
                    // Unchecked cast: the list elements are not checked here, so a wrong element
                    // type only fails when the listener reads an element.
                    resultListener.onSuccess((ArrayList<VendorRating>) result);
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                ServiceVendor.this.apiError = apiError;
                if (resultListener != null) {
                    resultListener.onFail(apiError);
                }
                isRunning = false;
            }
        });
    }

}
