package co.bririnix.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play answered it. It is sent to the server with Gson (UploadModel), so
 * the fields are what the server receives: the signed receipt (originalJson, whose
 * developerPayload holds the target profile id) and its signature, plus the values read from it.
 */
public class Purchase {
    private String itemType;
    private String orderId;
    private String sku;
    private String token;
    private String originalJson;
    private String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.token = json.optString("token", json.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
