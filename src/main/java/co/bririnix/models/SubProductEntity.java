/*
 * A value holder filled once by its nine-argument constructor and read through getters. The
 * currencySymbol and the boxed available flag are stored, but this class offers no getter for
 * them.
 */
package co.bririnix.models;

/**
 * One purchasable option of a store product, built once through its constructor.
 */
public class SubProductEntity {
    private String purchasableID;
    private String name;
    private String price;
    private String currencySymbol;
    /**
     * Being a boxed Boolean, unlike a primitive, it can hold null when the caller passes none.
     */
    private Boolean available;
    private String storeID;
    private String currency;
    private String confirmDialogMessage;
    private String confirmDialogTitle;

    /**
     * The arguments are positional and mostly Strings, so swapping two of them (price and
     * currency, say) still compiles but stores the wrong values.
     */
    public SubProductEntity(String purchasableID, String name, String price, String currencySymbol,
            Boolean available, String storeID, String currency, String confirmDialogMessage,
            String confirmDialogTitle) {
        this.purchasableID = purchasableID;
        this.name = name;
        this.price = price;
        this.currencySymbol = currencySymbol;
        this.available = available;
        this.storeID = storeID;
        this.currency = currency;
        this.confirmDialogMessage = confirmDialogMessage;
        this.confirmDialogTitle = confirmDialogTitle;
    }

    /**
     * The server's own id of this option ("id"), not the Play store id.
     */
    public String getDatabaseID() {
        return purchasableID;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns storeID, which the constructor takes as its sixth argument.
     */
    public String getStore_ID() {
        return storeID;
    }

    public String getCurrency() {
        return currency;
    }

    public String getConfirmDialogMessage() {
        return confirmDialogMessage;
    }

    public String getConfirmDialogTitle() {
        return confirmDialogTitle;
    }
}
