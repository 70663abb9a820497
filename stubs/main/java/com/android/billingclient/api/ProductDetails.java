/*
 * Stand-in for Google Play Billing's ProductDetails (com.android.billingclient:billing): one product
 * as Google Play lists it, made by the BillingClient stand-in from a row of the stand-in catalog. An
 * in-app product has a one-time offer; a subscription has one base-plan offer with one pricing
 * phase. Prices are in micros, formatted for the device's locale; toString() carries the product's
 * JSON as jsonString='...'.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;
    private final String json;

    ProductDetails(String productId, String productType, String title, String price, String currency) {
        this.productId = productId;
        this.productType = productType;
        long micros = new BigDecimal(price).movePointRight(6).longValueExact();
        // The formatted price is built from the device's default locale and the catalog's currency
        // code, not taken from Google Play's own formatting.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        String formatted = format.format(new BigDecimal(price));
        PricingPhase phase = new PricingPhase(micros, currency);
        try {
            JSONObject priceJson = new JSONObject().put("priceAmountMicros", micros)
                    .put("priceCurrencyCode", currency).put("formattedPrice", formatted);
            JSONObject product = new JSONObject().put("productId", productId).put("type", productType)
                    .put("title", title).put("name", title);
            if (productType.equals(BillingClient.ProductType.SUBS)) {
                oneTimeOffer = null;
                // Each subscription gets exactly one base-plan offer here, whose token is "offer:"
                // plus the product id; Google Play gives opaque offer tokens and may list several
                // offers.
                subscriptionOffers = Collections.singletonList(
                        new SubscriptionOfferDetails("base", "offer:" + productId, phase));
                product.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject()
                        .put("basePlanId", "base").put("offerIdToken", "offer:" + productId)
                        .put("pricingPhases", new JSONArray().put(priceJson)).put("offerTags", new JSONArray())));
            } else {
                oneTimeOffer = new OneTimePurchaseOfferDetails(micros, currency);
                subscriptionOffers = null;
                product.put("oneTimePurchaseOfferDetails", priceJson);
            }
            json = product.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + json + "', productId='" + productId + "', productType='"
                + productType + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerToken, PricingPhase phase) {
            this.basePlanId = basePlanId;
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        /** null: a base plan's own offer has no offer id. */
        public String getOfferId() {
            return null;
        }

        public List<String> getOfferTags() {
            return Collections.emptyList();
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
