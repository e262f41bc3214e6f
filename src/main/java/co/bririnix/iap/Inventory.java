package co.bririnix.iap;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns on Google Play whose signature verified.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchases);
    }
}
