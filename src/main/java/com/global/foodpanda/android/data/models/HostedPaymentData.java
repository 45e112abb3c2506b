/*
 * A Gson-filled, parcelable description of the hosted payment request: the target URL, the method
 * string, and a string-to-string parameter map. All three are read-only.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;

import java.util.HashMap;

/**
 * Where the hosted payment page of an order is opened: its URL, the HTTP method ("POST" or "GET")
 * and the parameters to send.
 */
public class HostedPaymentData extends GsonParcelable {
    private String url;
    private String method;
    private HashMap<String, String> parameters;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the same method field as getMethod, so both give the HTTP method string, not a
     * PaymentType.
     */
    public String getPaymentMethod() {
        return method;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public static final Creator<HostedPaymentData> CREATOR = new GsonCreator<HostedPaymentData>(HostedPaymentData.class);
}
