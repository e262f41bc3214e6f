// Stand-in for the Google Play billing service itself (there is no Play Store here), the binder its binding hands out: billing is supported, nothing is owned and every buy is refused as item unavailable. Only a test's own call to answerPaid makes it answer paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Purchases a test declared paid, as {item type, purchase JSON, signature}, until consumed. */
    private static final List<String[]> sPaid = new ArrayList<>();

    private final Context mContext;

    public InAppBillingStandIn(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Test code only. From now on the service answers that the user paid for this purchase: it
     * is owned until consumed, and buying its productId opens a purchase screen whose answer is
     * the returned intent (the test hands it to the activity's onActivityResult). The app still
     * checks the signature with its own key; nothing here makes a signature pass that check.
     */
    public static Intent answerPaid(String itemType, String purchaseJson, String signature) {
        sPaid.add(new String[]{itemType, purchaseJson, signature});
        return screenAnswer(purchaseJson, signature);
    }

    /** Test code only: forgets every paid answer. */
    public static void reset() {
        sPaid.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        String[] paid = find(type, "productId", sku);
        if (paid == null) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screenAnswer(paid[1], paid[2]),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] paid : sPaid) {
            if (paid[0].equals(type)) {
                data.add(paid[1]);
                signatures.add(paid[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String[] paid = find("inapp", "purchaseToken", purchaseToken);
        if (paid == null) {
            return RESULT_ITEM_NOT_OWNED;
        }
        sPaid.remove(paid);
        return RESULT_OK;
    }

    private static Intent screenAnswer(String purchaseJson, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchaseJson)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static String[] find(String type, String key, String value) {
        for (String[] paid : sPaid) {
            try {
                if (paid[0].equals(type) && new JSONObject(paid[1]).optString(key).equals(value)) {
                    return paid;
                }
            } catch (JSONException e) {
                // a test's purchase that is not JSON matches nothing
            }
        }
        return null;
    }
}
