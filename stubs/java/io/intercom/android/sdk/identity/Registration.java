// Stand-in for the Intercom SDK's Registration: the Intercom stand-in registers nobody.
package io.intercom.android.sdk.identity;

public class Registration {
    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        return this;
    }
}
