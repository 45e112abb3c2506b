/*
 * Static helpers that attach item data to an Adjust event as partner parameters. Each add method
 * writes "items" and then, through addCustomer, "customer_id". addTransactionItems builds on
 * addCartItems and adds "transaction_id".
 */
package unnamed;

import com.adjust.sdk.AdjustEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Puts viewed, carted and bought items on an Adjust event as partner parameters: "items" holds
 * the ids (or id, price and quantity objects), "customer_id" the user.
 */
public class AdjustItems {

    public static void addItemId(AdjustEvent event, String itemId, String userId) {
        event.addPartnerParameter("items", itemId);
        addCustomer(event, userId);
    }

    public static void addItemIds(AdjustEvent event, List<String> itemIds, String userId) {
        // The ids go as one JSON array string, e.g. ["12","34"].
        event.addPartnerParameter("items", new JSONArray(itemIds).toString());
        addCustomer(event, userId);
    }

    public static void addCartItems(AdjustEvent event, List<AdjustItem> items, String userId) {
        event.addPartnerParameter("items", toJson(items));
        addCustomer(event, userId);
    }

    public static void addTransactionItems(AdjustEvent event, List<AdjustItem> items, String transactionId, String userId) {
        addCartItems(event, items, userId);
        // A null transaction id, like a null user id, leaves that parameter off.
        if (transactionId != null) {
            event.addPartnerParameter("transaction_id", transactionId);
        }
    }

    private static void addCustomer(AdjustEvent event, String userId) {
        if (userId != null) {
            event.addPartnerParameter("customer_id", userId);
        }
    }

    private static String toJson(List<AdjustItem> items) {
        JSONArray array = new JSONArray();
        for (AdjustItem item : items) {
            try {
                // One item gives {"i":"42","pr":2.5,"q":3}; the float price is widened to double,
                // so 0.1f prints as 0.10000000149011612.
                array.put(new JSONObject().put("i", item.id).put("pr", (double) item.price).put("q", item.quantity));
            } catch (JSONException ignored) {
                // only non-finite prices are rejected; such an item is left out
            }
        }
        return array.toString();
    }
}
