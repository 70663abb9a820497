/*
 * Stand-in for the EvtaTia payments SDK's product (package ru.evtatia.sdk.core_api): a sku with
 * its type ("inapp", "subs"), title, price and currency as the shop lists it.
 */
package ru.evtatia.sdk.core_api;

public class Product {
    private final String sku;
    private final String type;
    private final String title;
    private final float price;
    private final String currency;

    public Product(String sku, String type, String title, float price, String currency) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
