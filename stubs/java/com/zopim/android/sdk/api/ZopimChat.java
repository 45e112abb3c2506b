// Stand-in for the Zopim chat SDK's com.zopim.android.sdk.api.ZopimChat: keeps the department and
// visitor that ZopimChatActivity shows; connects to no chat service.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {

    private static String department;
    private static VisitorInfo visitorInfo;

    public static DefaultConfig init(String key) {
        // The key is ignored here; the SDK uses it as the chat account key.
        return new DefaultConfig();
    }

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static String getDepartment() {
        return department;
    }

    public static class DefaultConfig {
        private String department;

        public DefaultConfig department(String department) {
            this.department = department;
            return this;
        }

        public void build() {
            ZopimChat.department = department;
        }
    }
}
