/*
 * Stand-in for the EvtaTia payments SDK's purchase (package ru.evtatia.sdk.core_api): a paid
 * order's id and sku.
 */
package ru.evtatia.sdk.core_api;

public class Purchase {
    private final String orderId;
    private final String sku;

    public Purchase(String orderId, String sku) {
        this.orderId = orderId;
        this.sku = sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", sku=" + sku + "}";
    }
}
