/*
 * A value holder set once by its thirteen-argument constructor. Only id, picture, name, sale info,
 * store id, availability and button label have getters. The type, times, description, price and
 * currency fields are kept without one.
 */
package co.bririnix.models;

/**
 * One spark pack. Only an available pack can be bought; buttonName is the label of its buy
 * button.
 */
public class SubSparkModel {
    private String id;
    private String type;
    private String imageUrl;
    private String times;
    private String name;
    private String description;
    private String price;
    private String currencySymbol;
    private String currency;
    private String saleInfo;
    private String storeId;
    /**
     * Being primitive, it cannot be null, so isAvailable never needs a null check.
     */
    private boolean available;
    private String buttonName;

    /**
     * The positional String arguments are easy to swap: price, currencySymbol and currency sit
     * side by side, and storeId comes just before available and buttonName.
     */
    public SubSparkModel(String id, String type, String imageUrl, String times, String name,
            String description, String price, String currencySymbol, String currency,
            String saleInfo, String storeId, boolean available, String buttonName) {
        this.id = id;
        this.type = type;
        this.imageUrl = imageUrl;
        this.times = times;
        this.name = name;
        this.description = description;
        this.price = price;
        this.currencySymbol = currencySymbol;
        this.currency = currency;
        this.saleInfo = saleInfo;
        this.storeId = storeId;
        this.available = available;
        this.buttonName = buttonName;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getSaleInfo() {
        return saleInfo;
    }

    public String getStoreId() {
        return storeId;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getButtonName() {
        return buttonName;
    }
}
