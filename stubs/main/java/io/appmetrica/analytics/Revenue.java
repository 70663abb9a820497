/*
 * Stand-in for AppMetrica's Revenue (io.appmetrica.analytics:analytics).
 */
package io.appmetrica.analytics;

import java.util.Currency;

public class Revenue {
    public final long priceMicros;
    public final Currency currency;
    public final String productID;
    public final Integer quantity;
    public final String payload;

    private Revenue(Builder b) {
        priceMicros = b.priceMicros;
        currency = b.currency;
        productID = b.productID;
        quantity = b.quantity;
        payload = b.payload;
    }

    public static Builder newBuilder(long priceMicros, Currency currency) {
        return new Builder(priceMicros, currency);
    }

    @Override
    public String toString() {
        return "priceMicros " + priceMicros + " " + currency + ", product " + productID + ", quantity " + quantity
                + ", payload " + payload;
    }

    public static class Builder {
        private final long priceMicros;
        private final Currency currency;
        private String productID;
        private Integer quantity;
        private String payload;

        private Builder(long priceMicros, Currency currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public Builder withProductID(String value) {
            productID = value;
            return this;
        }

        public Builder withQuantity(int value) {
            quantity = value;
            return this;
        }

        public Builder withPayload(String value) {
            payload = value;
            return this;
        }

        public Revenue build() {
            return new Revenue(this);
        }
    }
}
