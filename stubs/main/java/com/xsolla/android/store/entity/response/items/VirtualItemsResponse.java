/*
 * Stand-in for Xsolla Store SDK's VirtualItemsResponse (com.xsolla.android:store): one page of the
 * project's virtual items, each with its sku and price.
 */
package com.xsolla.android.store.entity.response.items;

import com.xsolla.android.store.entity.response.common.Price;

import java.util.List;

public class VirtualItemsResponse {
    private final List<Item> items;

    public VirtualItemsResponse(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private final String sku;
        private final Price price;

        public Item(String sku, Price price) {
            this.sku = sku;
            this.price = price;
        }

        public String getSku() {
            return sku;
        }

        public Price getPrice() {
            return price;
        }
    }
}
