/*
 * Gathers device and user details for requests, plus small UI and package checks: cached device
 * identifiers, the current customer id from AppConfig, a rounded screen diagonal, a version tag
 * and version-specific config lookup. addDeviceParams fills a caller's parameter map from these
 * helpers and from AppConfig.getGoogleToken, which may start a background token refresh. The
 * static id fields are filled once and reused for the life of the process.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.hellofood.android.R;

import java.util.HashMap;

public class DeviceInfo {

    private static String androidId = null;
    private static String macAddress = null;


    public static boolean isTablet(){
        return FoodpandaApplication.getInstance().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Read once from Settings.Secure and cached; the context is used only on the first call.
     */
    public static String getAndroidId(Context context){
        if(androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }
    /**
     * Colons are removed from the Wi-Fi MAC address. A missing address or any exception caches an
     * empty string, so the lookup is not retried.
     */
    public static String getMacAddress(Context context){
        if(macAddress==null) {
            try {
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if(wifiInfo!=null&&wifiInfo.getMacAddress()!=null) {
                    macAddress = wifiInfo.getMacAddress().replace(":", "");
                }
                else{
                    macAddress = "";
                }
            }
            catch (Exception e){
                macAddress = "";
            }
        }
        return macAddress;
    }
    public static String fallbackUserId;
    public static boolean fallbackDisabled;
    /**
     * Returns fallbackUserId unless fallbackDisabled is set, in which case null.
     */
    public static String getFallbackUserId(){
        if(!fallbackDisabled) {
            return fallbackUserId;
        }

        return null;
    }

    /**
     * Returns the "id" entry of the current customer's data map, or null when there is no customer
     * or map; the first getCustomerData call may load from storage.
     */
    public static String getCurrentUserId(){
        return AppConfig.getCustomerData()!=null&&AppConfig.getCustomerData().data!=null?AppConfig.getCustomerData().data.get("id"):null;
        }
    /**
     * Adds entries to the given map and returns that same map. user_id and shop_country are added
     * only when shopCountry is non-null, and user_id only for a known customer. An exception stops
     * the remaining puts but keeps those already made.
     */
    public static HashMap<String, String> addDeviceParams(HashMap<String, String> params, String shopCountry) {
        try {
            if (shopCountry != null) {
                String fallbackUserId = getCurrentUserId();
                if (fallbackUserId != null) {
                    params.put("user_id", fallbackUserId);
                }
                params.put("shop_country", shopCountry);
            }
            String googleToken = AppConfig.getGoogleToken();
            if (googleToken != null) {
                params.put("google_web_token", googleToken);
            }
            params.put("display_size", "" + getDisplaySize());
            params.put("app_version", AppInfo.getAppVersionName());
            params.put("device_manufacturer", android.os.Build.MANUFACTURER);
            params.put("device_model",android.os.Build.MODEL);
            if(isTablet()){
                params.put("device","Tablet");
            }
            else{
                params.put("device","Phone");
            }
        }
        catch (Exception e){

        }
        return params;
    }

    /**
     * Diagonal in inches from pixel counts and per-axis density, rounded to one decimal. For
     * example, 1080 by 1920 pixels at 480 dpi gives 2.25 and 4.0 inches, a diagonal of about 4.59,
     * reported as 4.6.
     */
    private static float getDisplaySize(){
        DisplayMetrics metrics = FoodpandaApplication.getInstance().getResources().getDisplayMetrics();
        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(Math.pow(yInches, 2) + Math.pow(xInches, 2));
        return (float)Math.round(diagonalInches * 10) / 10;

    }

    /**
     * Prefixes the app version name with "And_", or gives an empty string when there is no
     * version.
     */
    public static String getAppVersionTag(){
        String version = AppInfo.getAppVersionName();
        String tag = "";

        if(!TextUtils.isEmpty(version)){
            tag = "And_"+version;
        }

        return tag;
    }

    /**
     * The dialog cannot be dismissed by back or outside touches. Yes opens the system location
     * settings, ignoring a missing settings screen, and no cancels the dialog.
     */
    public static void showLocationDisabledDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);

        builder.setMessage(LocalizedStrings.getInstance().getTextById(context,null,null,R.string.NEXTGEN_GPS_SWITCHED_OFF))
                .setCancelable(false)
                .setPositiveButton(LocalizedStrings.getInstance().getTextById(context, null, null, R.string.NEXTGEN_YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                        catch (ActivityNotFoundException e){

                        }

                    }
                })
                .setNegativeButton(LocalizedStrings.getInstance().getTextById(context, null, null, R.string.NEXTGEN_NO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Checks keys in a fixed order: the bare version tag, the tag with its fixed suffix, then the
     * tag plus "_" and the selected country code. For tag And_5.1 and country sg with only
     * And_5.1_sg present, that key's value is returned; with no match the result is null.
     */
    public static String getCountryValue(HashMap<String, String> configHashMap){
        String appTag = getAppVersionTag();
        String key="";
        String hellofoodKey="";
        String countryCode = PreferencesStore.getSelectedCountryCode();
        hellofoodKey = appTag+"_hellofood";
        if(configHashMap.containsKey(appTag)){
            key = appTag;
        }
        else if(configHashMap.containsKey(hellofoodKey)){
            key = hellofoodKey;
        }
        else if(countryCode!=null&&configHashMap.containsKey(getAppVersionTag()+"_"+countryCode)){
            key = appTag+"_"+ countryCode;
        }
        else{
            key=null;
        }

        return key!=null?configHashMap.get(key):key;
    }

    /**
     * True when the package manager finds the package; a NameNotFoundException means not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName){
        boolean found = true;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
}
