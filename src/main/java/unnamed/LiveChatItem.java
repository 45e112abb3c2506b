/*
 * Dialog-style drawer entry with id 8 that opens live chat from the activity rather than a
 * fragment, offered only when the country configuration enables live chat.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.hellofood.android.R;

public class LiveChatItem extends NavigationItem {
    public LiveChatItem(Context context, int position) {
        super(context, 8, position, R.string.NEXTGEN_LIVE_CHAT, R.drawable.chat_normal, R.drawable.chat_pressed, null, true);
    }

    @Override
    public void updateAvailability() {
        ApiConfiguration configuration = getApiConfiguration();
        // With no configuration loaded the item is hidden, and enablement is not read from a null
        // configuration.
        if (configuration == null) {
            available = false;
        } else {
            available = configuration.isLiveChatEnabled();
        }
    }

    @Override
    public void onActivate(Activity activity) {
        AnalyticsTracker.trackLiveChat();
        LiveChatHelper.startLiveChat(activity);
    }
}
