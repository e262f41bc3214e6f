// Stand-in for the Intercom SDK: support is not rebuilt; it only keeps the launcher visibility.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    public enum Visibility {
        VISIBLE, GONE
    }

    private static final Intercom client = new Intercom();

    private Visibility launcherVisibility = Visibility.GONE;

    public static Intercom client() {
        return client;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    /** Not in the SDK: what the launcher shows now, for a test to read. */
    public Visibility getLauncherVisibility() {
        return launcherVisibility;
    }

    public void handlePushMessage() {
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void reset() {
    }
}
