/*
 * Carries a Purchase together with the id of a purchasable item. Both start null, and nothing here
 * checks that they refer to the same item.
 */
package co.bririnix.models;

import co.bririnix.iap.Purchase;

public class UploadModel {

	private Purchase purchase;
	private String purchasableID = null;

	public Purchase getPurchase() {
		return purchase;
	}

	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}

	public String getPurchasableID() {
		return purchasableID;
	}

	public void setPurchasableID(String purchasableID) {
		this.purchasableID = purchasableID;
	}
	

}
