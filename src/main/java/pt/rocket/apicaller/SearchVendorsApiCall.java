/*
 * Searches vendors at "vendor/search" and builds a VendorList for display. isOpen() sorts each
 * vendor from the "data" array into an open or closed group, each non-empty group gets a header
 * Vendor in front, and the open group is placed before the closed one. GetVendorStatusApiCall
 * posts to the same path but reads only a delivery flag.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.framework.objects.VendorList;

public class SearchVendorsApiCall extends BaseApiCaller {

    public final static String API_URL = "vendor/search";
    /**
     * Codes set only on the header entries, never on vendors parsed from the response.
     */
    public final static String OPEN_VENDOR = "open_vendor";
    public final static String CLOSED_VENDOR = "closed_vendor";

    private static SearchVendorsApiCall singleton = null;

    protected SearchVendorsApiCall(String url) {
        super(url);
    }

    /** Parses the response */
    @Override
    protected Object getObject(JSONObject jsonObject) {

        VendorList vendorsInfo = null;
        try {
            final ArrayList<Vendor> openVendorsArray  = new ArrayList<Vendor>();
            final ArrayList<Vendor> closedVendorsArray = new ArrayList<Vendor>();
            // This is created before parsing, so after a JSONException it is still returned, with
            // neither setVendors nor setTotalVendors called.
            vendorsInfo = new VendorList(total);

            // Vendors
            final JSONArray vendorArray = jsonObject.getJSONArray("data");
            final int vendorArrayLength = vendorArray.length();
            Log.i("VENDOR ARRAY LENGTH"," = "+vendorArrayLength);

            for (int i = 0; i < vendorArrayLength; i++) {
                Vendor vendor = new Vendor();
                vendor.initialize(vendorArray.getJSONObject(i));
                Log.i("Vendor is open ", " == " + vendor.isOpen());
                if(vendor.isOpen()) {
                    openVendorsArray.add(vendor);
                } else {
                    closedVendorsArray.add(vendor);
                }
            }

            // if there are open vendor add a group item to the list
            if(openVendorsArray.size() > 0) {
                // The header's title holds its group's size as text and its description is
                // "vendor_group"; its minimum delivery time is 0.
                Vendor openVendor = new Vendor();
                openVendor.setCode(OPEN_VENDOR);
                openVendor.setTitle(""+openVendorsArray.size());
                openVendor.setDescription("vendor_group");
                openVendor.setMinimumDeliveryTime(0);
                // The title was filled in before this insert at index 0, so the count leaves out
                // the header itself.
                openVendorsArray.add(0, openVendor);
            }

            if(closedVendorsArray.size() > 0) {
                Vendor closedVendor = new Vendor();
                closedVendor.setCode(CLOSED_VENDOR);
                closedVendor.setTitle(""+closedVendorsArray.size());
                closedVendor.setDescription("vendor_group");
                closedVendor.setMinimumDeliveryTime(0);
                closedVendorsArray.add(0, closedVendor);
            }
            // With 3 open and 2 closed vendors, the list becomes [open header "3", o1, o2, o3,
            // closed header "2", c1, c2], seven entries in all.
            openVendorsArray.addAll(closedVendorsArray);

            vendorsInfo.setVendors(openVendorsArray);
            // The total counts only the vendors from the response, 5 in that example, not the 7
            // list entries that include headers.
            vendorsInfo.setTotalVendors(vendorArrayLength);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return vendorsInfo;

    }

    public static SearchVendorsApiCall getSingleton() {
        if (singleton == null) {
            singleton = new SearchVendorsApiCall(SearchVendorsApiCall.API_URL);
        }
        return singleton;
    }
}
