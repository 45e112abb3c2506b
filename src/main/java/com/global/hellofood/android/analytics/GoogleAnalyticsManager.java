/*
 * Static helpers that send screen views, events and e-commerce hits to the default Google
 * Analytics tracker and turn an install referrer string into campaign fields. Each method gets the
 * tracker again from GoogleAnalytics.getInstance(context), and nothing is cached in the class.
 * Values put on the tracker with set, such as the country dimension and the campaign fields, stay
 * on it and go out with every later hit. setCampaign ends by calling trackView, so the referrer's
 * campaign data goes out with a screen view.
 */
package com.global.hellofood.android.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Map;

import pt.rocket.framework.Config;
import pt.rocket.framework.objects.ShoppingCartProduct;

/**
 * A generic Google Analytics wrappers
 */
public abstract class GoogleAnalyticsManager {

	private static final String CAMPAIGN_ID_PARAM = "utm_id";

	private static final String CAMPAIGN_KEYWORD_PARAM = "utm_keyword";

	private static final String CAMPAIGN_MEDIUM_PARAM = "utm_medium";

	private static final String CAMPAIGN_NAME_PARAM = "utm_campaign";

	/**
	 * Whether this key appears in the referrer decides which of the two parsing paths setCampaign
	 * takes.
	 */
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	
	public static void updateCountryCode(final Context context) {
		// Custom dimension 1 is set on the tracker, so it tags every later hit; call again after
		// Config.COUNTRY_ID changes or hits keep the old country.
		GoogleAnalytics.getInstance(context).getDefaultTracker().set(Fields.customDimension(1), Config.COUNTRY_ID);
	}

	/**
	 * Track a view using a default predefined parameters
	 * 
	 * @param context
	 *            Current context
	 * @param activityName
	 *            Current activity name if any
	 * @param params
	 *            Optional parameters to be added
	 */
	public static void trackView(Context context, String activityName, Map<String, String> params) {
	  // A null activityName sends nothing at all, and params are dropped with it.
	  if (activityName != null) {
    		// "&cd" is the screen name; params are applied after it, so a "&cd" entry in params
    		// replaces activityName.
    		MapBuilder builder = MapBuilder.createAppView().set("&cd", activityName);
    		if(params != null) {
    			builder.setAll(params);
    		}
    		GoogleAnalytics.getInstance(context).getDefaultTracker().send(builder.build());

		}
	}
	
	/**
	 * Triggers a google proprietary event
	 * @param context Current context
	 * @param category Category of the event
	 * @param action Action of the event
	 * @param label Optional parameter
	 * @param value Optional value of the event
	 */
	public static void triggerEvent(Context context, String category, String action, String label, Long value) {
		MapBuilder builder = MapBuilder.createEvent(category, action, label, value);
		GoogleAnalytics.getInstance(context).getDefaultTracker().send(builder.build());
		
	}

    public static void addTransaction(Context context, final String orderCode, final double revenue,
    		final double tax, final double shipping, final String restaurantCode,
    		ArrayList<ShoppingCartProduct> products) {

		// restaurantCode goes into the affiliation slot and the currency is left null; the
		// transaction hit goes first, and each item hit below reuses orderCode so the items join
		// it.
		MapBuilder transaction = MapBuilder.createTransaction(orderCode, restaurantCode, revenue, tax, shipping, null);
		Tracker tracker = GoogleAnalytics.getInstance(context).getDefaultTracker();
		
		tracker.send(transaction.build());
		if (products != null) {
			for (ShoppingCartProduct product : products) {
				String productNameStr = product.getProductName();
				String productVariationNameStr = product.getProductVariationName();
				String productMenuTitleStr = product.getMenuCategoryTitle();
				String realProductNameStr = null;
				// Builds the item name, e.g. "Pizza" with variation "Large" gives "Pizza (Large)",
				// and an empty variation gives just "Pizza"; neither name may be null, since
				// equals is called on both.
				if (productVariationNameStr.equals("")) {
					realProductNameStr = productNameStr;
				} else if (productNameStr.equals("")) {
					realProductNameStr = productVariationNameStr;
				} else {
					realProductNameStr = productNameStr + " (" + productVariationNameStr
							+ ")";
				}
				
				MapBuilder item = MapBuilder.createItem(orderCode, realProductNameStr,
						product.getProductVariationId() + "", productMenuTitleStr,
						product.getProductVariationPrice(), (long) product.getQuantity(), null);
				tracker.send(item.build());
			}
		}
	}

   /**
    * Finds the first occurrence of paramName and returns the text after it up to the next '&',
    * skipping one character for '='; e.g. "a=1&utm_medium=cpc&x=2" finds the name at 4, reads from
    * 4+10+1=15 to the '&' at 18, and returns "cpc".
    */
   private static String getParam(String referrerStr, String paramName) {
        String result = null;

        int nameIndex = referrerStr.indexOf(paramName);
        // Only an index above zero counts, so a name at the very start returns null just like an
        // absent one.
        if (nameIndex > 0) {
            // With no '&' after the name, the value runs to the end of the string.
            int valueIndex = referrerStr.indexOf("&", nameIndex);
            if(valueIndex < 0)
            	valueIndex = referrerStr.length();
            result = referrerStr.substring(nameIndex + paramName.length() + 1, valueIndex);
        }

        return result;
    }

    /**
     * Track a campaign with a given title
     * @param context Current context
     * @param activityName Activity name if any
     * @param referrerStr Referral string to be parsed and analyzed
     */
    public static void setCampaign(Context context, String activityName, String referrerStr) {
    	// Filled only on the library-parsing path; on the getParam path it stays empty, so
    	// trackView adds no extra fields.
    	MapBuilder params = new MapBuilder();
    	String name, medium, source, keyword, id, content;
    	name = medium = source = keyword = id = content = null;
        if (referrerStr != null) {
            if (referrerStr.contains(CAMPAIGN_SOURCE_PARAM)) {
                // Simply call the main breakdown method
            	params.setCampaignParamsFromUrl(referrerStr);
                name = params.get("&cn");
                medium = params.get("&cm");
                source = params.get("&cs");
                content = params.get("&cc");
                keyword = params.get("&ck");
                id = params.get("&ci");
            } else {
                // The fallback parses only five keys, so content stays null on this path.
                name = getParam(referrerStr, CAMPAIGN_NAME_PARAM);
            	medium = getParam(referrerStr, CAMPAIGN_MEDIUM_PARAM);
                source = getParam(referrerStr, CAMPAIGN_SOURCE_PARAM);
                keyword = getParam(referrerStr, CAMPAIGN_KEYWORD_PARAM);
                id = getParam(referrerStr, CAMPAIGN_ID_PARAM);
            }
        }
        // These fields are set on the tracker, so they also go out with later hits, not just the
        // view below.
        Tracker tracker = GoogleAnalytics.getInstance(context).getDefaultTracker();
        tracker.set("&cn", name);
        tracker.set("&cm", medium);
        tracker.set("&cs", source);
        tracker.set("&ck", keyword);
        tracker.set("&ci", id);
        tracker.set("&cc", content);
        // The view is sent only when activityName is not null.
        trackView(context, activityName, params.build());
    }
}
