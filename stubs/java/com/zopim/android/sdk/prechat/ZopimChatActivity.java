// Stand-in for the Zopim chat SDK's com.zopim.android.sdk.prechat.ZopimChatActivity: shows the
// department and the visitor it was given; no chat service is reached.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Live chat");
        StringBuilder text = new StringBuilder("Department: ").append(ZopimChat.getDepartment());
        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        if (visitor != null) {
            text.append("\nName: ").append(visitor.getName())
                    .append("\nEmail: ").append(visitor.getEmail())
                    .append("\nPhone: ").append(visitor.getPhoneNumber());
        }
        TextView view = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        setContentView(view);
    }
}
