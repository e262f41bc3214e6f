/*
 * Wraps the billing service in a fixed order: startSetup binds it and records what is supported,
 * and only then can launchPurchaseFlow, queryInventory and consume use mService. A purchase spans
 * two calls: launchPurchaseFlow stores the request code, item type and listener, and
 * handleActivityResult, which the Activity must pass its result to, matches the answer against
 * them. Each receipt, bought or listed, passes verifyPurchase before a Purchase is built from it.
 * Failures reach callers as an IabResult through a listener or as an IabException, carrying the
 * service's code or one of the negative codes here.
 */
package co.bririnix.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import co.bririnix.utils.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3): checks that billing is supported,
 * lists the owned purchases, opens the purchase screen and consumes. A purchase is accepted only
 * when its signature verifies with the public key given here; any other is refused.
 */
public class IabHelper {
    /**
     * Item types sent to the service; queryPurchases tags each Purchase with the type it was
     * listed under.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Package-private so IabResult.isSuccess compares against it.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, so they cannot clash with the service's codes, which
     * start at 0.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    private static final int API_VERSION = 3;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * getPurchases pages its answer; a non-empty token in one page asks for the next.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * The application context is kept, so the binding is not tied to the Activity that built the
     * helper.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Null until setup finds in-app billing supported, and again after a disconnect.
     */
    private IInAppBillingService mService;
    /**
     * Read by queryInventory and launchPurchaseFlow; stays false if setup never connects.
     */
    private boolean mSubscriptionsSupported = false;

    /**
     * State of the one purchase in flight; a second launch overwrites it, so the first one's
     * answer is then matched against the second's request code.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds Google Play's billing service; once it is connected, billing support is asked and the
     * listener told. Without Google Play the listener is told at once that billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = mContext.getPackageName();
                IabResult result;
                try {
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    // mService is kept only when in-app billing is supported, and subscriptions
                    // are asked only then.
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mService = service;
                        mSubscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                                == BILLING_RESPONSE_RESULT_OK;
                    }
                    result = new IabResult(response, "Billing support of " + packageName);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service: " + e);
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // false means no service could be bound; the listener is then called before startSetup
        // returns, while a connection reports later.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    /**
     * Opens Google Play's purchase screen for sku; its answer comes back through
     * handleActivityResult. extraData goes into the signed receipt as developerPayload. A refusal
     * is told to the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Checked before the service is touched, so the listener gets the refusal with a null
        // purchase.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available"), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored just before the screen opens, so handleActivityResult can match its answer.
            mRequestCode = requestCode;
            mPurchasingItemType = itemType;
            mPurchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the listener makes handleActivityResult ignore any answer to this request.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Purchase screen: " + e), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service: " + e), null);
        }
    }

    /**
     * Ignores a result that is not the answer of the purchase screen opened last.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is taken and cleared before any call, so a repeated delivery of the same
        // result is ignored.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // A cancelled screen or missing data is reported as code 1, user cancelled.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not made"), null);
            return;
        }
        // A missing code counts as OK, see getResponseCode.
        int response = getResponseCode(data.getExtras());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not made"), null);
            return;
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Verified before parsing, so an unsigned receipt never becomes a Purchase.
        if (!verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
            return;
        }
        try {
            // The item type is the one saved at launch; JSON that cannot be parsed is reported as
            // -1002.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase made"),
                    new Purchase(mPurchasingItemType, purchaseData, signature));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data: " + e), null);
        }
    }

    /**
     * The owned purchases, in-app items and (where supported) subscriptions. Those whose
     * signature does not verify are left out.
     */
    public Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        queryPurchases(inventory, ITEM_TYPE_INAPP);
        // Subscriptions are listed only when setup found them supported.
        if (mSubscriptionsSupported) {
            queryPurchases(inventory, ITEM_TYPE_SUBS);
        }
        return inventory;
    }

    private void queryPurchases(Inventory inventory, String itemType) throws IabException {
        // Null asks for the first page.
        String continuationToken = null;
        do {
            Bundle ownedItems;
            try {
                ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continuationToken);
            } catch (RemoteException e) {
                throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Billing service: " + e);
            }
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Owned " + itemType + " items");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Entry i of one list pairs with entry i of the other, so both must be present and
            // equally long.
            if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Owned " + itemType + " items");
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                // An entry that fails verification is skipped, not fatal; a verified entry that
                // cannot be parsed fails the whole query.
                if (!verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    continue;
                }
                try {
                    inventory.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
                } catch (JSONException e) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Purchase data: " + e);
                }
            }
            // A missing or empty token ends the loop after this page.
            continuationToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
    }

    /**
     * Uses up an owned in-app item, so that it can be bought again.
     */
    public void consume(Purchase purchase) throws IabException {
        int response;
        try {
            // The token comes from the receipt's "token" or, failing that, "purchaseToken".
            response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Billing service: " + e);
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Consuming " + purchase.getSku());
        }
    }

    /**
     * A missing code means OK, as Google Play sometimes leaves it out.
     */
    private int getResponseCode(Bundle bundle) {
        // A null bundle is treated like a missing code.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Any Number is accepted, so an Integer or Long 0 gives 0; a code of any other type gives
        // -1002.
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * True only when signature is an RSA/SHA1 signature of signedData made with the private half
     * of the app's key. A key or signature that cannot be read verifies nothing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Empty data, signature or key fail before any crypto work.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The bytes must be the receipt string exactly as received; re-encoded JSON would not
            // verify.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(IabHelper.class, "Purchase key or signature: " + e);
        }
        // Reached both when verify returns false and after a caught exception.
        Log.e(IabHelper.class, "Purchase refused, signature does not verify: " + signedData);
        return false;
    }
}
