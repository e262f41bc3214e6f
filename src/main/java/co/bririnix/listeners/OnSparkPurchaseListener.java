/*
 * Single callback invoked with the SubSparkModel chosen for purchase.
 */
package co.bririnix.listeners;

import co.bririnix.models.SubSparkModel;

public interface OnSparkPurchaseListener {
    void OnSparkPurchase(SubSparkModel i);
}
