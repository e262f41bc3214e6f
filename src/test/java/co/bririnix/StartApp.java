package co.bririnix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the stand-in servers on 127.0.0.1, then the app from its launcher under
 * Robolectric; prints the screen it shows. -Dstart.facebook.token=... logs in with that Facebook account
 * (one the data file knows) by the login screen's button, and prints the screen after it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        System.out.println("backend: " + Host.backend().getApiRoot());
        host.launch();
        print(host);
        String token = System.getProperty("start.facebook.token");
        if (token != null) {
            System.setProperty("bririnix.facebook.token", token);
            System.setProperty("bririnix.facebook.userid", System.getProperty("start.facebook.userid", ""));
            host.click(R.id.tv_get_started);
            host.click(R.id.tv_continue);
            print(host);
        }
    }

    private static void print(Host host) {
        System.out.println("== " + host.top().getClass().getSimpleName());
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
    }
}
