/*
 * Covers the header's spark count and the two ways to buy sparks: SparkActivity opened from the
 * header and the sparks page of the store tab. Unpaid buys must show the not-completed dialog and
 * send no purchase request. A paid pack must be posted to spark/paid and then consumed, whether
 * bought on screen or already owned when the screen opens. InAppBillingStandIn keeps paid items
 * between calls, so the After method resets it.
 */
package co.bririnix.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.activities.SparkActivity;
import co.bririnix.standin.BackendServer;

/** The header's spark count and button (SparkActivity) and the store's sparks page (SparkFragment). */
@RunWith(RobolectricTestRunner.class)
public class SparkTest {

    private static final String NOT_COMPLETED = "The purchase was not completed.";

    /**
     * Without this, an item owned in one test would still be owned in the next.
     */
    @After
    public void forgetPaid() {
        InAppBillingStandIn.reset();
    }

    @Test
    public void sparkOffersShowAndAnUnpaidBuyIsTold() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        // The signed-in profile starts with 5 sparks.
        assertEquals("5", ((TextView) host.top().findViewById(R.id.spark_text)).getText().toString());

        host.click(R.id.layout_spark);
        assertTrue(host.top() instanceof SparkActivity);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Sparks unlock extras", "5 sparks", "Buy")));
        assertFalse(host.texts().contains("Pull down to load sparks"));
        // No answer was prepared with Shop.paid, so the buy must fail.
        Shop.tap(host, "Buy");
        assertTrue(host.texts().toString(), host.texts().contains(NOT_COMPLETED));
        Shop.tap(host, "OK");
        host.click(R.id.spark_exit);

        // Tab 1 is the store; its Sparks page must fail the same way.
        Shop.tab(host, 1);
        Shop.tap(host, "Sparks");
        Shop.tap(host, "Buy");
        assertTrue(host.texts().toString(), host.texts().contains(NOT_COMPLETED));
        assertEquals(Collections.emptyList(), Shop.purchaseRequests());
    }

    @Test
    public void sparkOfferThatFailedToLoadIsPulledAgain() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        int port = Host.backend().getPort();
        // With the backend down the spark offers cannot load, so the screen must ask for a pull.
        Host.backend().stop();
        BackendServer again = null;
        try {
            host.click(R.id.layout_spark);
            host.until("the spark screen", () -> host.top() instanceof SparkActivity);
            assertTrue(host.texts().toString(), host.texts().contains("Pull down to load sparks"));
            assertFalse(host.texts().contains("5 sparks"));

            // Restarted on the same port so the app's API root still reaches it; the finally block
            // stops it even when an assertion fails.
            again = BackendServer.start(port, Host.DATA);
            pull(host);
            host.until("the offers", () -> host.texts().containsAll(Arrays.asList("Sparks unlock extras", "5 sparks")));
            assertTrue(again.requests().contains("GET spark/configuration/p1"));
            assertFalse(host.texts().contains("Pull down to load sparks"));
        } finally {
            if (again != null) {
                again.stop();
            }
        }
    }

    @Test
    public void paidSparkPackIsUploadedThenConsumed() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        host.click(R.id.layout_spark);
        // Prepared before tapping Buy: paid swaps the helper's signing key and builds the signed
        // answer that answer later returns as the purchase screen's result.
        Intent answer = Shop.paid("inapp", "spark_5", "GPA.2001");
        Shop.tap(host, "Buy");
        Shop.answer(host, answer);
        host.until("the server's message", () -> host.texts().containsAll(Arrays.asList("Sparks added", "Your sparks are ready to use.")));
        assertEquals(Collections.singletonList("POST spark/paid/p1"), Shop.purchaseRequests());
        // The upload names purchasable ss1 for sku spark_5, and an empty owned list afterwards
        // shows the pack was consumed.
        JsonObject sent = Host.backend().data().getAsJsonObject("received").getAsJsonArray("sparkPurchases").get(0).getAsJsonObject();
        assertEquals("ss1", sent.get("purchasableID").getAsString());
        assertEquals(Collections.emptyList(), Shop.owned("inapp"));
        // Alice had 5; the pack adds its 5 and the main screen's header shows them.
        Shop.tap(host, "OK");
        // Back on the main screen, the header must show 5 + 5 = 10.
        host.top().onBackPressed();
        host.settle();
        assertEquals("10", ((TextView) host.top().findViewById(R.id.spark_text)).getText().toString());
    }

    @Test
    public void ownedPackNotYetSentIsSentAndConsumedWhenTheSparksOpen() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        // The pack is already owned when the spark screen opens, so the screen itself must find,
        // upload and consume it; until waits for the consume.
        Shop.paid("inapp", "spark_5", "GPA.2002");
        host.click(R.id.layout_spark);
        host.until("the pack consumed", () -> Shop.owned("inapp").isEmpty());
        assertEquals(Collections.singletonList("POST spark/paid/p1"), Shop.purchaseRequests());
    }

    /** The user drags the list down from its top and lets go. */
    private static void pull(Host host) {
        android.view.View list = host.top().findViewById(R.id.lv_spark_load);
        // 200 dp in pixels at the device density; the touch moves from y 0 down to this y before
        // lifting.
        float y = 200 * list.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y, 0));
        host.settle();
    }
}
