package co.bririnix.models;

/**
 * One past purchase as the server lists it; date is already formatted for display.
 */
public class PurchaseHistoryEntity {
    private String date;
    private String id;
    private String purchaseName;
    private String priceDescription;
    private String storeID;
    private String imageUrl;

    public PurchaseHistoryEntity(String date, String id, String purchaseName, String priceDescription,
            String storeID, String imageUrl) {
        this.date = date;
        this.id = id;
        this.purchaseName = purchaseName;
        this.priceDescription = priceDescription;
        this.storeID = storeID;
        this.imageUrl = imageUrl;
    }
}
