package co.bririnix;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;

/**
 * The app on the test device, where Google Play is installed: binding its billing service hands out the billing
 * stand-in, as Android hands out the Play Store's binder. Set for every run in robolectric.properties.
 */
public class HostApplication extends AppApplication {
    @Override
    public void onCreate() {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new InAppBillingStandIn(this));
        super.onCreate();
    }
}
