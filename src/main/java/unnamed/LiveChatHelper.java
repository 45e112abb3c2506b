/*
 * Sets up and opens a Zopim chat screen. startLiveChat first runs configureLiveChat, which
 * re-initializes the SDK only on the first call or when the department in the current country's
 * API configuration changes; two static fields remember this across calls. It then sends the
 * signed-in customer's details, or the guest's, as visitor info, and opens the chat activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

/**
 * Configures and launches Zopim Live Chat.
 */
public abstract class LiveChatHelper {
    private static String lastDepartment = null;
    /**
     * Starts true so the first configureLiveChat call always initializes, even when the department
     * is null and so equals lastDepartment.
     */
    private static boolean needsConfig = true;

    public static final String[] requiredPermissions = {
            "android.permission.SYSTEM_ALERT_WINDOW",
    };

    /**
     * Configures Live Chat; only re-initializes it on the first call or when the department changed.
     */
    public static void configureLiveChat(Context context) {
        String currentDepartment = null;
        if ((AppConfig.getCountryData() != null) && (AppConfig.getCountryData().getApiConfiguration() != null)
                && (AppConfig.getCountryData().getApiConfiguration().getLiveChatDepartment() != null)) {
            currentDepartment = AppConfig.getCountryData().getApiConfiguration().getLiveChatDepartment();
        }

        // Example: the department goes from null to "sales", so the SDK is initialized again; a
        // later call that still sees "sales" skips this block.
        if (!TextUtils.equals(lastDepartment, currentDepartment) || needsConfig) {
            ZopimChat.DefaultConfig config = ZopimChat.init(context.getString(R.string.zendesk_id));
            config.department(currentDepartment);
            config.build();

            lastDepartment = currentDepartment;
            needsConfig = false;
        }
    }

    private static void setVisitorDetails() {
        UserData customerData = AppConfig.getCustomerData();
        if (customerData == null) {
            customerData = AppConfig.getGuestCustomerData();
        }

        // Empty strings stay as the visitor values when there is no customer or guest data or it
        // has no attributes.
        String firstName = "";
        String emailAddress = "";
        String mobileNumber = "";
        if ((customerData != null) && (customerData.attributes != null)) {
            emailAddress = customerData.attributes.get("email");
            firstName = customerData.attributes.get("first_name");
            mobileNumber = customerData.attributes.get("mobile_number");
        }

        ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                .name(firstName)
                .email(emailAddress)
                .phoneNumber(mobileNumber)
                .build());
    }

    /**
     * Starts the Zopim {@link ZopimChatActivity}.
     *
     * @param activity The context.
     */
    public static void startLiveChat(Activity activity) {
        // Configuring comes first, so a first launch initializes chat before visitor info is set
        // and the activity starts.
        configureLiveChat(activity);
        setVisitorDetails();
        activity.startActivity(new Intent(activity, ZopimChatActivity.class));
    }
}
