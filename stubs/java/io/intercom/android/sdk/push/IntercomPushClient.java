// Stand-in for the Intercom SDK's IntercomPushClient: tells Intercom's pushes by their receiver key and drops them.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.os.Bundle;

public class IntercomPushClient {
    public boolean isIntercomPush(Bundle message) {
        return "intercom_sdk".equals(message.getString("receiver"));
    }

    public void handlePush(Application application, Bundle message) {
    }
}
