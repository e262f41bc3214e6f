/*
 * Describes one store product: its name, image, description, type, sub-product list, ids, click
 * link, and whether it shows in the store or on the home screen. All values arrive through the
 * constructor, which then runs setSubscribeId. For the "Subscription" type, that step replaces uid
 * with the first sub-product's database id and copies both that id and the store id into the
 * shared UserSession.
 */
package co.bririnix.models;

import co.bririnix.UserSession;

import java.util.List;

public class ProductEntity {
	private String productName = null;

	private String imageURL = null;
	private List<SubProductEntity> SubProduct = null;
	private String description = null;
	private String type;
	private String uid = null;
	private boolean isShowInStore = false;
	private boolean isShowInHome = false;
	private String storeId = null;
	private String clickUrl = null;

	public ProductEntity(String type, String productName, String imageURL,
			List<SubProductEntity> SubProduct, String description, String uid,
			boolean isShowInStore, boolean isShowInHome, String clickUrl,
			String storeId) {
		this.type = type;
		this.productName = productName;
		this.imageURL = imageURL;
		this.SubProduct = SubProduct;
		this.description = description;
		this.uid = uid;
		this.isShowInStore = isShowInStore;
		this.isShowInHome = isShowInHome;
		this.clickUrl = clickUrl;
		this.storeId = storeId;
		// This call must stay after every assignment above, because setSubscribeId reads type,
		// storeId and the sub-product list; calling it earlier would find those fields still null.
		setSubscribeId();
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public boolean isShowInStore() {
		return isShowInStore;
	}

	public void setShowInStore(boolean isShowInStore) {
		this.isShowInStore = isShowInStore;
	}

	public boolean isShowInHome() {
		return isShowInHome;
	}

	public void setShowInHome(boolean isShowInHome) {
		this.isShowInHome = isShowInHome;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	// For subscription products, remembers the store id and the first sub-product's database id in the session.
	private void setSubscribeId() {
		// type must be non-null here, and a Subscription needs at least one sub-product or get(0)
		// throws. The uid passed to the constructor is then discarded.
		if (type.equals("Subscription")) {
			UserSession.getSession().setSubscriptionStoreId(storeId);
			uid = getSubProduct().get(0).getDatabaseID();
			UserSession.getSession().setSubscriptionDateBaseId(uid);
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<SubProductEntity> getSubProduct() {
		return SubProduct;
	}

	public void setSubProduct(List<SubProductEntity> SubProduct) {
		this.SubProduct = SubProduct;
	}

	public String getType() {
		return type;
	}

	/**
	 * Changing type, storeId or the sub-products later does not rerun setSubscribeId, so the
	 * session keeps the values taken at construction.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

}
