package co.bririnix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.LoginActivity;
import co.bririnix.activities.LoginByEmailActivity;
import co.bririnix.activities.LoginOTPActivity;
import co.bririnix.activities.MainActivity;
import co.bririnix.activities.SignUpCreateUserInfoActivity;
import co.bririnix.activities.SignUpEditPhotoActivity;
import co.bririnix.fragment.home.HomeFragment;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start, Facebook and e-mail login, the mobile number check and the end of a session. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Job 1: no session opens Login; a signed-in app, restarted, opens MainActivity from its disk cache. */
    @Test
    public void startRoutesBySavedSession() throws Exception {
        Host host = Host.start();
        assertTrue(host.launch() instanceof LoginActivity);
        host.signIn("fb-token-alice", "1001");
        int before = Host.backend().requests().size();

        host.restart();
        List<String> sent = Host.backend().requests().subList(before, Host.backend().requests().size());
        assertFalse(sent.contains("POST fblogin"));
        assertTrue(sent.contains("GET profile/p1"));
        assertTrue(host.stack.get(0).get() instanceof MainActivity);
        // The registered device is kept in memory only: the number check asks again, with the saved number.
        assertEquals("+6591234567", text(host, R.id.otp_mobile));
        verifyMobile(host);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(host.texts().contains("My profile"));
    }

    /** Job 2: a known Facebook account logs in, its data is fetched (sync 9) and the home tab opens. */
    @Test
    public void facebookLoginOpensHome() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        List<String> sent = Host.backend().requests();
        assertTrue(sent.indexOf("POST fblogin") < sent.indexOf("GET profile/p1"));
        assertEquals(0, main.getNavigatorTab().getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }

    /** Job 2's routing: refused permission, account without photo, new account, Facebook failing. */
    @Test
    public void facebookLoginRoutes() throws Exception {
        Host host = Host.start();
        System.setProperty("bririnix.facebook.declined", "email");
        facebook(host, "fb-token-grace", "1030");
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.layout_facebook).getVisibility());
        assertFalse(Host.backend().requests().contains("POST fblogin"));

        System.clearProperty("bririnix.facebook.declined");
        host.click(R.id.tv_login_facebook);
        assertTrue(host.top() instanceof SignUpEditPhotoActivity);

        facebook(host, "fb-token-chloe", "1009");
        assertTrue(host.top() instanceof SignUpCreateUserInfoActivity);
        assertEquals("Chloe", text(host, R.id.signup_first_name));

        System.setProperty("bririnix.facebook.error", "Facebook is not reachable");
        facebook(host, "fb-token-alice", "1001");
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals("Facebook is not reachable", ShadowToast.getTextOfLatestToast());
    }

    /** Job 3: five taps on the corner open e-mail login; a wrong password shows the server's message. */
    @Test
    public void emailLogin() throws Exception {
        Host host = Host.start();
        host.launch();
        for (int i = 0; i < 5; i++) {
            host.click(R.id.right_top_corner);
        }
        assertTrue(host.top() instanceof LoginByEmailActivity);
        type(host, R.id.email_login_email, "alice@example.com");
        type(host, R.id.email_login_password, "wrong");
        host.click(R.id.email_login_button);
        assertEquals("The e-mail address or password is wrong.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof LoginByEmailActivity);

        type(host, R.id.email_login_password, "alice-pass");
        host.click(R.id.email_login_button);
        host.until("the main screen", () -> host.stack.get(0).get() instanceof MainActivity);
        assertEquals("p1", UserSession.getSession().getProfileId());
        // The credentials go in the POST body, not in the URL that servers and proxies log.
        assertFalse(Host.backend().queries().toString().contains("alice-pass"));
    }

    /** Job 5: a wrong code shows the server's reason; the right one saves the number and registers the device. */
    @Test
    public void mobileNumberCheck() throws Exception {
        Host host = Host.start();
        facebook(host, "fb-token-alice", "1001");
        host.until("the number check", () -> host.top() instanceof LoginOTPActivity);
        // MainActivity asks for it in onCreate and onResume: one screen, the second start reaches it on top.
        assertEquals(1, host.stack.stream().filter(c -> c.get() instanceof LoginOTPActivity).count());
        type(host, R.id.otp_mobile, "+6580001234");
        host.click(R.id.otp_request);
        type(host, R.id.otp_code, Host.backend().lastOtp("+6580001234") + "1");
        host.click(R.id.otp_verify);
        assertEquals("The code does not match.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof LoginOTPActivity);

        verifyMobile(host);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("+6580001234", UserSession.getSession().getUserMobileNumber());
        assertEquals("+6580001234", Host.backend().data().getAsJsonObject("profiles").getAsJsonObject("p1")
                .get("mobileNumber").getAsString());
        // MainActivity no longer reopens the check when it comes back.
        host.stack.get(0).pause().resume();
        host.settle();
        assertEquals(1, host.stack.size());
    }

    /** Job 10: a token the server refuses (401) ends the session and opens Login; a failing server shows its toast, once. */
    @Test
    public void expiredSessionAndServerError() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        // The saved token is one the server no longer accepts.
        UserSession.getSession().setAuthenticate("p1|expired");
        main.getNavigatorTab().getTabAt(3).select();
        host.until("the login screen", () -> host.top() instanceof LoginActivity);
        assertTrue(UserSession.getSession().isEmpty());
        assertTrue(Host.backend().requests().contains("POST profileDevice/unregister/p1"));
        assertTrue(host.restart() instanceof LoginActivity);

        Host.backend().outage(500);
        facebook(host, "fb-token-alice", "1001");
        assertEquals(host.top().getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof LoginActivity);

        // A login reply that reports no success is not sent again.
        int logins = Collections.frequency(Host.backend().requests(), "POST fblogin");
        Host.backend().outage(200);
        facebook(host, "fb-token-alice", "1001");
        assertEquals(host.top().getString(R.string.message_server_error), ShadowToast.getTextOfLatestToast());
        assertEquals(logins + 1, Collections.frequency(Host.backend().requests(), "POST fblogin"));
    }

    /** From the launcher to the Facebook login of this account. */
    static void facebook(Host host, String token, String userId) {
        System.setProperty("bririnix.facebook.token", token);
        System.setProperty("bririnix.facebook.userid", userId);
        host.launch();
        host.click(R.id.tv_get_started);
        host.click(R.id.tv_continue);
    }

    /** On the mobile number check: asks for a code and enters the one the backend issued. */
    static void verifyMobile(Host host) {
        host.click(R.id.otp_request);
        String mobile = text(host, R.id.otp_mobile);
        host.until("the code", () -> Host.backend().lastOtp(mobile) != null);
        type(host, R.id.otp_code, Host.backend().lastOtp(mobile));
        host.click(R.id.otp_verify);
        host.until("the next screen", () -> !(host.top() instanceof LoginOTPActivity));
    }

    static String text(Host host, int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    static void type(Host host, int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }
}
