/*
 * Checks the device list the backend keeps per profile. Signing in must store exactly the
 * registration token saved in preferences, and both logout through the settings screens and an
 * uncaught exception must empty it.
 */
package co.bririnix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.activities.LoginActivity;
import co.bririnix.utils.preference.PreferenceUtil;

/** Job 1: the GCM registration id reaches the backend and is kept; logout and a crash unregister it. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * Fails with an exception if the backend data has no devices object or no entry for p1.
     */
    private static JsonArray devices() {
        return Host.backend().data().getAsJsonObject("devices").getAsJsonArray("p1");
    }

    @Test
    public void signInRegistersTheDeviceAndLogoutUnregistersIt() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        String token = PreferenceUtil.getInstance(Host.app()).getRegisterToken();
        assertEquals(1, devices().size());
        assertEquals(token, devices().get(0).getAsString());

        // Profile header, edit, preferences tab, then logout: the path that reaches the logout
        // button.
        host.click(R.id.header_profile);
        host.click(R.id.edit_profile);
        host.click(R.id.rbPreferences);
        host.click(R.id.settingBtnLogout);

        assertTrue(host.top() instanceof LoginActivity);
        assertEquals(0, devices().size());
    }

    @Test
    public void aCrashUnregistersTheDevice() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        // The runtime hands an exception nothing caught on the main thread to the default handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Polled with until rather than checked at once, so an unregister that completes after the
        // handler returns still passes.
        host.until("the device unregistered", () -> devices().size() == 0);
    }
}
