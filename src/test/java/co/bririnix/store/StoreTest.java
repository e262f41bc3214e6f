/*
 * Exercises the store tab's pages and the item, subscription, pick and reconnect purchase flows
 * against the backend and the billing side held by InAppBillingStandIn. Each test signs in, opens
 * a page through Shop, then leaves the purchase unpaid, answers it with a payload signed by
 * Shop.paid, or answers with Shop.unsigned. Outcomes are read from shown texts,
 * Shop.purchaseRequests, the backend's stored data and Shop.owned; storeLoads counts store
 * configuration fetches so a before/after pair proves a reload.
 */
package co.bririnix.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bririnix.Host;

/** MainActivity's tab 1: the store's pages, buying an item and subscribing, unpaid and paid. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static final String NOT_COMPLETED = "The purchase was not completed.";

    /**
     * reset clears what the billing side holds as paid, so no test sees another test's items.
     */
    @After
    public void forgetPaid() {
        InAppBillingStandIn.reset();
    }

    /**
     * Counts only exact matches of p1's configuration request.
     */
    private static int storeLoads() {
        return Collections.frequency(Host.backend().requests(), "GET store/configuration/p1");
    }

    @Test
    public void storeShowsOnePagePerProductShownInStore() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        int loads = storeLoads();
        Shop.tab(host, 1);
        // Opening the tab must fetch the configuration at least once more.
        assertTrue(storeLoads() > loads);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList(
                "Subscribe now", "Pick a match", "Choose your match", "Top matches", "1 week", "1 month")));
        // A product not shown in the store gets no page.
        assertFalse(host.texts().contains("Dating guide"));
    }

    @Test
    public void unpaidStoreItemIsToldAndNothingIsUploaded() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        Shop.tab(host, 1);
        Shop.tap(host, "1 month");
        assertTrue(host.texts().containsAll(Arrays.asList("Top matches", "Top matches for one month for $14.90?")));
        Shop.tap(host, "Continue");
        assertTrue(host.texts().toString(), host.texts().contains(NOT_COMPLETED));
        assertEquals(Collections.emptyList(), Shop.purchaseRequests());
    }

    @Test
    public void unpaidSubscriptionIsToldAndNothingIsUploaded() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        Shop.tab(host, 1);
        Shop.tap(host, "Subscribe now");
        assertTrue(host.texts().toString(), host.texts().contains(NOT_COMPLETED));
        assertEquals(Collections.emptyList(), Shop.purchaseRequests());
    }

    @Test
    public void premiumProfileSeesAlreadySubscribed() throws Exception {
        Host host = Host.start();
        // Signs in as the second profile, 1002, whose store shows it as already subscribed.
        host.signIn("fb-token-ben", "1002");
        Shop.tab(host, 1);
        assertFalse(host.texts().contains("Subscribe now"));
        // Tapping Subscribed must not start a purchase, so no failure dialog appears.
        Shop.tap(host, "Subscribed");
        assertFalse(host.texts().contains(NOT_COMPLETED));
    }

    @Test
    public void paidStoreItemIsUploadedThenConsumed() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        Shop.tab(host, 1);
        // sku top_matches_month must be uploaded as purchasable sub5 with the order id given here.
        Intent answer = Shop.paid("inapp", "top_matches_month", "GPA.1001");
        Shop.tap(host, "1 month");
        Shop.tap(host, "Continue");
        // Counted after Continue, so only the reload that follows the paid answer is measured.
        int loads = storeLoads();
        Shop.answer(host, answer);
        host.until("the server's message", () -> host.texts().containsAll(Arrays.asList("Thank you", "Your purchase is now active.")));
        // Settled once more after the message, so work queued behind it has run before the log and
        // data are read.
        host.settle();
        assertEquals(Collections.singletonList("POST store/paid/p1"), Shop.purchaseRequests());
        JsonObject sent = Host.backend().data().getAsJsonObject("received").getAsJsonArray("purchases").get(0).getAsJsonObject();
        assertEquals("sub5", sent.get("purchasableID").getAsString());
        assertEquals("GPA.1001", sent.getAsJsonObject("purchase").get("orderId").getAsString());
        assertTrue(storeLoads() > loads);
        // An empty owned list means the item was consumed after the upload.
        assertEquals(Collections.emptyList(), Shop.owned("inapp"));
    }

    @Test
    public void paidSubscriptionMakesTheUserPremium() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        Shop.tab(host, 1);
        // A subscription has type subs; unlike an item it stays owned, as the final count of 1
        // shows.
        Intent answer = Shop.paid("subs", "premium_monthly", "GPA.1002");
        Shop.tap(host, "Subscribe now");
        Shop.answer(host, answer);
        host.until("the server's message", () -> host.texts().containsAll(Arrays.asList("Thank you", "Your purchase is now active.")));
        host.until("the reloaded store", () -> host.texts().contains("Subscribed"));
        assertEquals(Collections.singletonList("POST store/paid/p1"), Shop.purchaseRequests());
        assertFalse(host.texts().contains("Subscribe now"));
        assertEquals(1, Shop.owned("subs").size());
        // The backend's own record of p1 must be premium, not only the screen.
        assertTrue(Host.backend().data().getAsJsonObject("profiles").getAsJsonObject("p1").get("isPremium").getAsBoolean());
    }

    /** Google Play is asked for their items (its screen opens) and refuses: the user is told. */
    @Test
    public void pickAndReconnectEndInTheSameAnswer() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        // Reached from the main screen without switching to the store tab.
        Shop.tap(host, "Give or pick");
        Shop.tap(host, "Pick match");
        assertTrue(host.texts().toString(), host.texts().contains("Pick this match?"));
        // Unsigned answers are refused, so both flows must end in the same not-completed dialog.
        Intent pick = Shop.unsigned("pick_match");
        Shop.tap(host, "Continue");
        Shop.answer(host, pick);
        assertTrue(host.texts().toString(), host.texts().contains(NOT_COMPLETED));
        Shop.tap(host, "OK");

        Shop.tap(host, "Past matches");
        // The past match is chosen by the text it shows.
        Shop.tap(host, "18/09/23");
        Shop.tap(host, "RECONNECT");
        assertTrue(host.texts().toString(), host.texts().contains("Reconnect with this match?"));
        Intent answer = Shop.unsigned("rematch");
        Shop.tap(host, "Continue");
        Shop.answer(host, answer);
        assertTrue(host.texts().toString(), host.texts().contains(NOT_COMPLETED));
        assertEquals(Collections.emptyList(), Shop.purchaseRequests());
    }

    @Test
    public void paidAnswerNotSignedWithTheAppsKeyIsRefused() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        Shop.tab(host, 1);
        Intent answer = Shop.unsigned("top_matches_month");
        Shop.tap(host, "1 month");
        Shop.tap(host, "Continue");
        Shop.answer(host, answer);
        assertTrue(host.texts().toString(), host.texts().contains(NOT_COMPLETED));
        assertEquals(Collections.emptyList(), Shop.purchaseRequests());
        // The refused item is neither uploaded nor consumed, so it stays owned.
        assertEquals(1, Shop.owned("inapp").size());
    }
}
