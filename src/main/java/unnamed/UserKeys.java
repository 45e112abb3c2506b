package unnamed;

import com.global.foodpanda.android.data.models.account.UserData;

public class UserKeys {


    // if current user logged in
    public static String currentUserKey() {
        UserData userData = SessionStorage.getCustomerData();
        if (userData != null) {
            // Reading the key also writes it to the preference, so later isCurrentUser calls match
            // it case-insensitively.
            return saveUserKey(userData);
        }
        return null;
    }

    public static boolean isCurrentUser() {
        UserData userData = SessionStorage.getCustomerData();
        if (userData != null) {
            return buildUserKey(userData).equalsIgnoreCase(PreferencesStore.getAppboyDeviceId());
        }
        return false;
    }

    private static String saveUserKey(UserData userData) {
        String userKey = buildUserKey(userData);
        PreferencesStore.setAppboyDeviceId(userKey);
        return userKey;
    }

    private static String buildUserKey(UserData userData) {
        return keyPrefix() + userData.email;
    }

    private static String keyPrefix() {
        return PreferencesStore.getSelectedCountryCode() + "" + "_";
    }
}
