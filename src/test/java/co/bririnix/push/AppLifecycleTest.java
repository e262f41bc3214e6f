/*
 * Drives one signed-in host through two background-and-return cycles, each away longer than the
 * sync gate, to check what resuming does. The first return must send both the profile and the
 * match fetch, found by slicing the backend's request log from a size taken just before resuming.
 * The second return, after the session is cleared while backgrounded, must end on the login
 * screen.
 */
package co.bririnix.push;

import static co.bririnix.push.Pushes.background;
import static co.bririnix.push.Pushes.foreground;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bririnix.Host;
import co.bririnix.UserSession;
import co.bririnix.activities.LoginActivity;

/** Job 5: the app goes to the background and comes back. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    /** Longer than the sync service's 5 s gate between two match fetches. */
    private static void awayForAWhile() throws InterruptedException {
        Thread.sleep(5100);
    }

    @Test
    public void comingBackRefreshesTheDataOrGoesToLoginWhenTheSessionIsGone() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        background(host);
        awayForAWhile();
        // Taken after the wait, so only requests caused by resuming fall in the slice.
        int before = Host.backend().requests().size();

        foreground(host);
        List<String> sent = Host.backend().requests().subList(before, Host.backend().requests().size());
        assertTrue(sent.toString(), sent.contains("GET profile/p1") && sent.contains("GET profileMatches/p1"));

        background(host);
        UserSession.getSession().clear();
        awayForAWhile();
        foreground(host);
        host.until("the login screen", () -> host.top() instanceof LoginActivity);
    }
}
