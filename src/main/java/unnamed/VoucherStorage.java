/*
 * Keeps push vouchers per country in the default preferences through PreferencesStore. Each
 * voucher's serialized form lives under saved_voucher_<id>_<country>, while
 * saved_vouchers_<country> and used_vouchers_<country> are single strings listing ids wrapped as
 * _id_ back to back, e.g. _A__B_. Saving, deleting and marking as used keep the entries and these
 * lists in step, and public methods fall back to the selected country when the given or voucher
 * country code is null.
 */
package unnamed;

import com.global.foodpanda.android.data.models.PushVoucher;

import java.util.Calendar;
import java.util.Date;
import de.greenrobot.event.EventBus;

public class VoucherStorage {
    private static final String VOUCHER_PREFIX = "saved_voucher";
    private static final String SAVED_VOUCHERS = "saved_vouchers";
    private static final String USED_VOUCHERS = "used_vouchers";

    /**
     * Wrapping in underscores lets contains and indexOf match whole ids, so _1_ is not found
     * inside _11_.
     */
    private static String wrapVoucherId(String voucherId) {
        return "_" + voucherId + "_";
    }

    public static boolean saveVoucher(PushVoucher v) {
        // Vouchers with no id or an expiry already past are refused with false; one with no expiry
        // date counts as unexpired.
        if (v != null && v.getVoucherId() != null && !isVoucherExpired(v)) {
            String countryCode = v.getCountryCode();
            if (countryCode == null) countryCode = PreferencesStore.getSelectedCountryCode();

            final String vKey = String.format("%1$s_%2$s_%3$s", VOUCHER_PREFIX, v.getVoucherId(), countryCode);
            // The serialized voucher is rewritten on every save, but its id joins the saved list
            // only once.
            PreferencesStore.setString(vKey, v.serialize());
            final String savedVouchersKey = String.format("%1$s_%2$s", SAVED_VOUCHERS, countryCode);
            String saved = PreferencesStore.getStringOrDefault(savedVouchersKey, "");
            final String voucherIdWrapped = wrapVoucherId(v.getVoucherId());
            if (!saved.contains(voucherIdWrapped)) {
                saved += voucherIdWrapped;
                PreferencesStore.setString(savedVouchersKey, saved);
            }
            return true;
        } else {
            return false;
        }
    }

    public static void deleteVoucher(PushVoucher v) {
        if (v != null && v.getVoucherId() != null) {
            String countryCode = v.getCountryCode();
            if (countryCode == null) countryCode = PreferencesStore.getSelectedCountryCode();
            final String vKey = String.format("%1$s_%2$s_%3$s", VOUCHER_PREFIX, v.getVoucherId(), countryCode);

            // A null value removes the entry through the preferences editor.
            PreferencesStore.setString(vKey, null);
            removeVoucherFromList(v.getVoucherId(), countryCode);
        }
    }

    private static void removeVoucherFromList(String voucherId, String countryCode) {
        voucherId = wrapVoucherId(voucherId);
        final String savedVouchersKey = String.format("%1$s_%2$s", SAVED_VOUCHERS, countryCode);
        String saved = PreferencesStore.getStringOrDefault(savedVouchersKey, "");
        // Only the first occurrence is cut out, e.g. removing B from _A__B__C_ leaves _A__C_.
        final int index = saved.indexOf(voucherId);

        if (index >= 0) {
            PreferencesStore.setString(savedVouchersKey, saved.substring(0, index) + saved.substring(index + voucherId.length(), saved.length()));
        }
    }

    /**
     * The id joins the used list for the selected country and leaves that country's saved list;
     * the stored voucher entry itself stays.
     */
    public static void markVoucherUsed(String voucherId) {
        if (voucherId != null) {
            String countryCode = PreferencesStore.getSelectedCountryCode();
            final String usedVouchersKey = String.format("%1$s_%2$s", USED_VOUCHERS, countryCode);
            String used = PreferencesStore.getStringOrDefault(usedVouchersKey, "");
            final String voucherIdWrapped = wrapVoucherId(voucherId);
            if (!used.contains(voucherIdWrapped)) {
                used += voucherIdWrapped;
                PreferencesStore.setString(usedVouchersKey, used);
            }
            removeVoucherFromList(voucherId, countryCode);
        }
    }

    public static boolean isVoucherSaved(String voucherId, String countryCode) {
        if (voucherId != null) {
            if (countryCode == null) countryCode = PreferencesStore.getSelectedCountryCode();
            final String savedVouchersKey = String.format("%1$s_%2$s", SAVED_VOUCHERS, countryCode);
            final String saved = PreferencesStore.getStringOrDefault(savedVouchersKey, "");
            voucherId = wrapVoucherId(voucherId);
            return saved.contains(voucherId);
        } else {
            return false;
        }
    }

    public static boolean isVoucherUsed(String voucherId, String countryCode) {
        if (voucherId != null) {
            if (countryCode == null) countryCode = PreferencesStore.getSelectedCountryCode();
            final String usedVouchersKey = String.format("%1$s_%2$s", USED_VOUCHERS, countryCode);
            final String used = PreferencesStore.getStringOrDefault(usedVouchersKey, "");
            voucherId = wrapVoucherId(voucherId);
            return used.contains(voucherId);
        } else {
            return false;
        }
    }

    public static String[] getSavedVoucherIds(String countryCode) {
        if (countryCode == null) countryCode = PreferencesStore.getSelectedCountryCode();
        final String savedVouchersKey = String.format("%1$s_%2$s", SAVED_VOUCHERS, countryCode);
        final String vouchersAsString = PreferencesStore.getStringOrDefault(savedVouchersKey, "");
        return splitVoucherIds(vouchersAsString);
    }

    /**
     * Splitting _A__B__C_ on __ gives _A, B and C_, and trimming the outer underscores gives A, B,
     * C; with one id both trims hit the same piece, so _A_ becomes A. An empty list yields null.
     */
    private static String[] splitVoucherIds(String vouchersAsString) {
        String[] vouchers = null;

        if (vouchersAsString.length() > 0){
            vouchers = vouchersAsString.split("__");

            if (vouchers != null && vouchers.length > 0 && vouchers[0].length() > 0){
                vouchers[0] = vouchers[0].substring(1);
                vouchers[vouchers.length -1] = vouchers[vouchers.length -1].substring(0, vouchers[vouchers.length -1].length() -1);
            }
        }

        return vouchers;
    }

    private static boolean isVoucherExpired(PushVoucher pv) {
        boolean expired = false;

        if (pv != null){
            final Date expiryDate = pv.getExpiryDate();

            if (expiryDate != null){
                final Calendar calendar = Calendar.getInstance();
                final Date now = calendar.getTime();
                // The check is strict, so an expiry equal to the current instant is not yet
                // expired.
                expired = expiryDate.before(now);
            }
        }
        return expired;
    }

    /**
     * Deletes each saved voucher whose stored copy has expired and posts one CartUpdateEvent on
     * the default EventBus only if any was removed; a null voucher counts as unexpired.
     */
    public static void removeExpiredVouchers(String countryCode) {
        boolean changed = false;
        final String[] vouchers = getSavedVoucherIds(countryCode);
        
        if (vouchers != null){
            for (String voucherId : vouchers) {
                final PushVoucher pv = getVoucher(voucherId, countryCode);
                if (isVoucherExpired(pv)) {
                    changed = true;
                    deleteVoucher(pv);
                }
            }
        }
        if (changed) {
            EventBus.getDefault().post(new CartUpdateEvent());
        }
    }

    public static PushVoucher getVoucher(String voucherId, String countryCode) {
        if (countryCode == null) countryCode = PreferencesStore.getSelectedCountryCode();
        final String vKey = String.format("%1$s_%2$s_%3$s", VOUCHER_PREFIX, voucherId, countryCode);
        final String xml = PreferencesStore.getStringOrDefault(vKey, null);
        // When no entry exists for the key, PushVoucher.deserialize receives null.
        return PushVoucher.deserialize(xml);
    }
}
