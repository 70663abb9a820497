/*
 * Stand-in for the EvtaTia payments SDK's product (package ru.evtatia.sdk.core_api): a sku with
 * its type ("inapp", "subs"), price and currency as the shop lists it.
 */
package ru.evtatia.sdk.core_api;

public class Product {
    private final String sku;
    private final String type;
    private final float price;
    private final String currency;

    public Product(String sku, String type, float price, String currency) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
