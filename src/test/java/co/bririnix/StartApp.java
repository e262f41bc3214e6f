package co.bririnix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the stand-in servers on 127.0.0.1, then the app from its launcher under
 * Robolectric; prints the screen it shows. -Dstart.facebook.token=... (and .userid) signs in with that
 * Facebook account of the data file, with the mobile number check, and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        System.out.println("backend: " + Host.backend().getApiRoot());
        String token = System.getProperty("start.facebook.token");
        if (token == null) {
            host.launch();
        } else {
            host.signIn(token, System.getProperty("start.facebook.userid", ""));
        }
        print(host);
    }

    private static void print(Host host) {
        System.out.println("== " + host.top().getClass().getSimpleName());
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
    }
}
