/*
 * Stores vouchers that arrive in push notification bundles and announces each newly saved one on
 * the default EventBus as a VoucherHolder. Stored vouchers are read back for the selected country
 * after expired ones are pruned, and can be merged with vouchers held by the session order. Two
 * small helpers copy text to the clipboard and match the device model against a list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.PushVoucher;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.event.EventBus;

public abstract class VoucherUtils {
    public static void handlePushVoucher(Bundle bundle) {
        // Both the 'vc' and 'vt' keys must be present and the code must be non-empty. The type may
        // still be null, and a missing 'ed' reads as 0 because Bundle.getLong defaults to 0.
        if (bundle != null && bundle.containsKey("vc") && bundle.containsKey("vt")) {
            String code = bundle.getString("vc");
            String type = bundle.getString("vt");
            long expiry = bundle.getLong("ed");
            if (!TextUtils.isEmpty(code)) {
                PushVoucher pushVoucher = new PushVoucher(PreferencesStore.getSelectedCountryCode(), code, type, expiry, null);
                boolean saved = VoucherStorage.saveVoucher(pushVoucher);
                // Posting only after a successful save means subscribers hear only about vouchers
                // that were stored.
                if (saved) {
                    EventBus.getDefault().post(new VoucherHolder(pushVoucher));
                }
            }
        }
    }

    public static boolean isDeviceModelListed(List<String> models) {
        if(models != null && models.size() > 0) {
            for (String model: models) {
                // The comparison ignores case, and list entries must not be null.
                if (model.equalsIgnoreCase(Build.MODEL)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint({"NewApi"})
    public static void copyToClipboard(String text, String label) {
        // Below API 11 the older text clipboard is used, which takes no label.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) FoodpandaApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) FoodpandaApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static ArrayList<PushVoucher> loadVouchers() {
        ArrayList<PushVoucher> result = new ArrayList<>();

        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();

        // Pruning first keeps expired vouchers out of the result. Ids whose voucher no longer
        // loads are skipped.
        VoucherStorage.removeExpiredVouchers(selectedCountryCode);
        String[] savedVoucherIds = VoucherStorage.getSavedVoucherIds(selectedCountryCode);
        if (savedVoucherIds != null) {
            for (String voucherId : savedVoucherIds) {
                PushVoucher voucher = VoucherStorage.getVoucher(voucherId, selectedCountryCode);
                if (voucher != null) {
                    result.add(voucher);
                }
            }
        }

        return result;
    }

    public static ArrayList<PushVoucher> mergeVouchers(ArrayList<PushVoucher> sessionOrderVouchers) {
        ArrayList<PushVoucher> vouchers = loadVouchers();
        if (sessionOrderVouchers != null) {
            for (PushVoucher sessionVoucher : sessionOrderVouchers) {
                // contains relies on PushVoucher equality and checks the growing list. Stored
                // vouchers therefore come first, and a session voucher that repeats is added only
                // once.
                if (!vouchers.contains(sessionVoucher)) {
                    vouchers.add(sessionVoucher);
                }
            }
        }
        return vouchers;
    }
}
