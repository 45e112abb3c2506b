/*
 * Fetches payment types and converts the response's "data" array into Payment objects in array
 * order. The shared instance comes from getSingleton.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.Payment;

public class GetPaymentTypeApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "vendor/getpaymenttypes";
    private static GetPaymentTypeApiCall singleton = null;

    /*
     * Constructor
     */
    protected GetPaymentTypeApiCall(String api_url) {
        super(api_url);
    }

    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<Payment> payments = new ArrayList<Payment>();
        try {
            JSONArray paymentArray = json_creations.getJSONArray("data");
            final int paymentArrayLength = paymentArray.length();
            // With zero elements the loop would not run anyway, so this check changes nothing; an
            // empty array gives an empty list.
            if (paymentArrayLength > 0) {
                for (int i = 0; i < paymentArrayLength; i++) {
                    Payment payment = new Payment();
                    payment.initialize(paymentArray.getJSONObject(i));
                    payments.add(payment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure discards the payments already parsed. Callers get either the full list
            // or null, so null signals a bad response and an empty list means none were offered.
            payments = null;
        }
        return payments;
    }

    public static GetPaymentTypeApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetPaymentTypeApiCall(API_URL);
        }
        return singleton;
    }

}
