package co.bririnix.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import co.bririnix.AppApplication;
import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.configs.Key;
import co.bririnix.iap.IabHelper;

/** What the store tests do as the user and as Google Play. */
final class Shop {

    private Shop() {
    }

    /** Taps the bottom bar's tab (1 = upgrades). */
    static void tab(Host host, int index) {
        TabLayout tabs = host.top().findViewById(R.id.tap_navigator);
        tabs.getTabAt(index).view.performClick();
        host.settle();
    }

    /** Taps the shown view (of the top activity or its dialogs) whose text is text. */
    static void tap(Host host, String text) {
        for (View root : Host.rootViews()) {
            View v = Host.withText(root, text);
            if (v != null && (root == host.top().getWindow().getDecorView() || host.texts().contains(text))) {
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + host.texts());
    }

    /** The requests for purchases the backend got: store/paid, spark/paid, consumePurchasables. */
    static List<String> purchaseRequests() {
        List<String> out = new ArrayList<>();
        for (String r : Host.backend().requests()) {
            if (r.contains("/paid/") || r.contains("consumePurchasables")) {
                out.add(r);
            }
        }
        return out;
    }

    /** What Google Play still holds as owned (not consumed) of this item type. */
    static List<String> owned(String itemType) {
        return new InAppBillingStandIn(Host.app()).getPurchases(3, Host.app().getPackageName(), itemType, null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    /**
     * Test only: Google Play answers that the user paid for sku, signed with a key made here, and the
     * app's helper is given that key in place of its placeholder. Returns the purchase screen's answer.
     */
    static Intent paid(String itemType, String sku, String orderId) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        IabHelper helper = AppApplication.get().getIabHelper();
        Field key = IabHelper.class.getDeclaredField("mSignatureBase64");
        key.setAccessible(true);
        key.set(helper, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        String json = new JSONObject().put("orderId", orderId).put("packageName", Host.app().getPackageName())
                .put("productId", sku).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                .put("purchaseToken", "token-" + orderId).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return InAppBillingStandIn.answerPaid(itemType, json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    /** Test only: Google Play answers paid for sku, but not signed with the app's key. */
    static Intent unsigned(String sku) throws Exception {
        String json = new JSONObject().put("orderId", "GPA." + sku).put("productId", sku)
                .put("purchaseToken", "token-" + sku).toString();
        return InAppBillingStandIn.answerPaid("inapp", json, Base64.encodeToString(new byte[128], Base64.NO_WRAP));
    }

    private static Object lastScreen;

    /** Google Play's purchase screen (opened since the last answer) closes with this answer. */
    static void answer(Host host, Intent answer) {
        Activity top = host.top();
        Object screen = shadowOf(top).getLastIntentSenderRequest();
        assertTrue("no purchase screen opened", screen != null && screen != lastScreen);
        lastScreen = screen;
        shadowOf(top).callOnActivityResult(Key.IAP_REQUEST_CODE, Activity.RESULT_OK, answer);
        host.settle();
    }
}
