/*
 * Background task that passes a vendor list to AppConfig.saveVendorList off the main thread. When
 * several lists are passed only the last one is saved, and a call with no list does nothing.
 */
package unnamed;

import android.os.AsyncTask;

import com.global.foodpanda.android.data.models.vendors.Vendor;

import java.util.ArrayList;

/*
 * Save Vendors on Background Thread
 */
public class SaveVendorsTask extends AsyncTask<ArrayList<Vendor>, Void, Void> {

    @Override
    protected Void doInBackground(ArrayList<Vendor>... params) {
        return saveVendors(params);
    }

    protected Void saveVendors(ArrayList<Vendor>... params) {
        if (params != null){
            if (params.length > 0) {
                ArrayList<Vendor> vendors = params[params.length - 1];
                AppConfig.saveVendorList(vendors);
            }
        }
        return null;
    }
}
