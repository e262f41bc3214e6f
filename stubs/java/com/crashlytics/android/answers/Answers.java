// Stand-in for Crashlytics Answers: analytics are not rebuilt, it logs nothing.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logPurchase(PurchaseEvent event) {
    }
}
