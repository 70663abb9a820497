/*
 * Stand-in for Xsolla Store SDK's OrderResponse (com.xsolla.android:store): an order's id, status
 * and content (price and items).
 */
package com.xsolla.android.store.entity.response.order;

import com.xsolla.android.store.entity.response.common.Price;

import java.util.List;

public class OrderResponse {
    public enum Status {NEW, PAID, DONE, CANCELED}

    private final int orderId;
    private final Status status;
    private final Content content;

    public OrderResponse(int orderId, Status status, Content content) {
        this.orderId = orderId;
        this.status = status;
        this.content = content;
    }

    public int getOrderId() {
        return orderId;
    }

    public Status getStatus() {
        return status;
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        private final Price price;
        private final Price virtualPrice;
        private final boolean free;
        private final List<Item> items;

        public Content(Price price, Price virtualPrice, boolean free, List<Item> items) {
            this.price = price;
            this.virtualPrice = virtualPrice;
            this.free = free;
            this.items = items;
        }

        public Price getPrice() {
            return price;
        }

        public Price getVirtualPrice() {
            return virtualPrice;
        }

        public boolean isFree() {
            return free;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    public static class Item {
        private final String sku;
        private final long quantity;
        private final boolean free;
        private final Price price;

        public Item(String sku, long quantity, boolean free, Price price) {
            this.sku = sku;
            this.quantity = quantity;
            this.free = free;
            this.price = price;
        }

        public String getSku() {
            return sku;
        }

        public long getQuantity() {
            return quantity;
        }

        public boolean isFree() {
            return free;
        }

        public Price getPrice() {
            return price;
        }
    }
}
