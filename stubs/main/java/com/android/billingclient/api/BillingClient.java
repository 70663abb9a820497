/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing). It connects
 * at once (billing supported) and answers on the main thread. Product details come from the
 * stand-in catalog /stub_catalog.tsv (columns sku type title price currency toman; a product is
 * answered when its id and type match a row). launchBillingFlow starts Google Play's purchase
 * screen for a result; the screen ends as USER_CANCELED unless it is closed with RESULT_OK and a
 * purchase in its result (extras INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE), which only test code
 * does. Purchases that came through the screen are held: queryPurchasesAsync answers them by type,
 * acknowledge and consume answer OK for a held token (consume drops it) and ITEM_NOT_OWNED
 * otherwise, and a held product cannot be bought again (ITEM_ALREADY_OWNED).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final String SCREEN_TAG = "com.android.billingclient.purchase_screen";
    private static Map<String, String[]> catalog;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    /** Held purchases and their product types. */
    private final Map<Purchase, String> owned = new LinkedHashMap<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub, so the client never reaches Google Play; the library's
     * client uses it to connect to the Play Store's billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This does nothing in this stub, unlike the library, where it lets the client receive
         * pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * In this stub, setup always succeeds with OK on the next main-loop turn, and
     * onBillingServiceDisconnected is never called; the library's connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Unlike the library, this stub does not check isReady(), so queries answer OK even before
     * startConnection or after endConnection, where the library answers SERVICE_DISCONNECTED.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String[] row = catalog().get(product.productId);
            if (row != null && row[1].equals(product.productType)) {
                found.add(new ProductDetails(row[0], row[1], row[2], row[3], row[4]));
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> found = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
            if (entry.getValue().equals(params.productType)) {
                found.add(entry.getKey());
            }
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Only the first product in the list is used, and readiness is not checked. The purchase
     * screen is started from a headless fragment added to the caller's activity, where the library
     * opens its own proxy activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        String productId = item.productDetails.getProductId();
        if (held(productId) != null) {
            final BillingResult owns = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            main.post(() -> listener.onPurchasesUpdated(owns, null));
            return owns;
        }
        PurchaseScreen screen = (PurchaseScreen) activity.getFragmentManager().findFragmentByTag(SCREEN_TAG);
        if (screen == null) {
            screen = new PurchaseScreen();
            activity.getFragmentManager().beginTransaction().add(screen, SCREEN_TAG).commitNow();
        }
        screen.client = this;
        screen.productType = item.productDetails.getProductType();
        screen.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("productId", productId)
                .putExtra("offerToken", item.offerToken), 0);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        final BillingResult result = answer(held(params.purchaseToken) != null);
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final BillingResult result = answer(owned.remove(held(params.purchaseToken)) != null);
        main.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static BillingResult answer(boolean held) {
        return held ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }

    /** The held purchase with this token or product id, or null. */
    private Purchase held(String tokenOrProduct) {
        for (Purchase purchase : owned.keySet()) {
            if (purchase.getPurchaseToken().equals(tokenOrProduct) || purchase.getProducts().contains(tokenOrProduct)) {
                return purchase;
            }
        }
        return null;
    }

    private void onScreenClosed(int resultCode, Intent data, String productType) {
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        List<Purchase> purchases = null;
        if (resultCode == Activity.RESULT_OK && json != null) {
            try {
                Purchase purchase = new Purchase(json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                owned.put(purchase, productType);
                purchases = Collections.singletonList(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
            } catch (JSONException e) {
                result = new BillingResult(BillingResponseCode.ERROR, e.toString());
            }
        }
        final BillingResult answer = result;
        final List<Purchase> answered = purchases;
        main.post(() -> listener.onPurchasesUpdated(answer, answered));
    }

    private static synchronized Map<String, String[]> catalog() {
        if (catalog == null) {
            catalog = new HashMap<>();
            try (InputStream in = BillingClient.class.getResourceAsStream("/stub_catalog.tsv")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                reader.readLine();
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] row = line.split("\t");
                    if (row.length >= 5) {
                        catalog.put(row[0], row);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return catalog;
    }

    /** Receives the purchase screen's result for the client that started it. */
    public static class PurchaseScreen extends Fragment {
        BillingClient client;
        String productType;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            client.onScreenClosed(resultCode, data, productType);
        }
    }
}
