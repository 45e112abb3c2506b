/*
 * Checks a voucher at "voucher/validate", returns a Boolean verdict and records in validPaymentIds
 * the payment ids the voucher lists. The list lives on the single shared instance, so
 * getValidPaymentIds reflects only the most recent response.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateVoucherApiCall extends BaseApiCaller {
    public final static String API_URL = "voucher/validate";

    private static ValidateVoucherApiCall singleton = null;

    /**
     * getObject fills in the payment ids listed by the voucher validated last. An unrestricted
     * voucher lists none.
     */
    public ArrayList<Integer> validPaymentIds = new ArrayList<Integer>();

    protected ValidateVoucherApiCall() {
        super(API_URL);
    }

    public ArrayList<Integer> getValidPaymentIds() {
        return validPaymentIds;
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {
        Boolean result = false;
        // The list is cleared first so ids from an earlier voucher never mix into this result.
        validPaymentIds.clear();

        try {

            JSONObject voucher = (JSONObject) jsonObject.getJSONArray("data")
                    .get(0);

            String paymentIdsStringCsv = voucher.optString("payment_types", "");
            // An empty or missing "payment_types" returns true without reading the top-level
            // "status".
            if (paymentIdsStringCsv.equals("")) {
                result = true;
            } else {
                // parse the comma-separated payment ids into integers
                String[] paymentIds = paymentIdsStringCsv.split(",");
                for (int i = 0; i < paymentIds.length; i++) {
                    // "3,7" adds 3 and 7, and the result then comes from the top-level "status".
                    validPaymentIds.add(Integer.parseInt(paymentIds[i]));
                }
                result = jsonObject.getBoolean("status");

            }

        } catch (JSONException e) {
            // If "status" is missing after the ids were parsed, the ids stay filled while the
            // result is false.
            e.printStackTrace();
        }

        return result;
    }

    public static ValidateVoucherApiCall getSingleton() {
        if (singleton == null) {
            singleton = new ValidateVoucherApiCall();
        }
        return singleton;
    }

}
