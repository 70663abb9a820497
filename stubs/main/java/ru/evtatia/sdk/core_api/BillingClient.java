/*
 * Stand-in for the EvtaTia payments SDK's billing client (package ru.evtatia.sdk.core_api, the
 * package whose R the project holds). startConnection opens the shop named by its id; the products
 * are the rows of the shared catalog /stub_catalog.tsv; launchPurchaseFlow keeps a new order
 * ("pending") in the order book below and starts the purchase screen for a result; the screen's
 * result settles the order by its status in the book: "paid" reports the purchase, anything else
 * cancels the order. The stand-in never pays an order: only test code, acting as the payment
 * screen, may set an order "paid". Listeners are called on the main thread.
 */
package ru.evtatia.sdk.core_api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ERROR = 6;
    public static final String PURCHASE_ACTIVITY = "ru.evtatia.sdk.core_api.PurchaseActivity";
    public static final String EXTRA_ORDER_ID = "order_id";

    /** The order book: order id to status. The stand-in writes "pending" and "canceled" only. */
    public static final Map<String, String> orderStatus = new ConcurrentHashMap<>();
    private static final AtomicInteger lastOrder = new AtomicInteger();

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(int code, String message);
    }

    public interface ProductsListener {
        void onProductsResult(int code, List<Product> products);
    }

    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onPurchaseFailed(int code, String message);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String shopId;
    private final boolean sandbox;
    private boolean connected;
    private int pendingRequestCode;
    private Purchase pending;
    private PurchaseListener pendingListener;

    public BillingClient(Context context, String shopId, boolean sandbox) {
        this.context = context;
        this.shopId = shopId;
        this.sandbox = sandbox;
    }

    public void startConnection(ConnectionListener listener) {
        main.post(() -> {
            connected = shopId != null && !shopId.isEmpty();
            if (connected)
                listener.onConnected();
            else
                listener.onConnectionFailed(RESULT_ERROR, "shop id is not set");
        });
    }

    public void queryProducts(List<String> skus, ProductsListener listener) {
        final List<String> wanted = new ArrayList<>(skus);
        main.post(() -> {
            if (!connected) {
                listener.onProductsResult(RESULT_ERROR, new ArrayList<>());
                return;
            }
            List<Product> found = new ArrayList<>();
            for (Product p : catalog())
                if (wanted.contains(p.getSku()))
                    found.add(p);
            listener.onProductsResult(RESULT_OK, found);
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        Product product = null;
        for (Product p : catalog())
            if (p.getSku().equals(sku))
                product = p;
        if (!connected || pending != null || product == null) {
            listener.onPurchaseFailed(product == null ? RESULT_ITEM_UNAVAILABLE : RESULT_ERROR,
                    !connected ? "not connected" : pending != null ? "purchase in progress" : "unknown sku " + sku);
            return;
        }
        String orderId = (sandbox ? "sandbox-" : "") + shopId + "-" + lastOrder.incrementAndGet();
        orderStatus.put(orderId, "pending");
        pending = new Purchase(orderId, sku);
        pendingListener = listener;
        pendingRequestCode = requestCode;
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), PURCHASE_ACTIVITY));
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pending == null || requestCode != pendingRequestCode)
            return false;
        Purchase purchase = pending;
        PurchaseListener listener = pendingListener;
        pending = null;
        pendingListener = null;
        if ("paid".equals(orderStatus.get(purchase.getOrderId()))) {
            listener.onPurchased(purchase);
        } else {
            orderStatus.put(purchase.getOrderId(), "canceled");
            listener.onPurchaseFailed(RESULT_USER_CANCELED, "canceled by user");
        }
        return true;
    }

    private static List<Product> catalog() {
        List<Product> items = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("/stub_catalog.tsv"), StandardCharsets.UTF_8))) {
            r.readLine();
            for (String line; (line = r.readLine()) != null; ) {
                String[] col = line.split("\t");
                if (col.length >= 5)
                    items.add(new Product(col[0], col[1], Float.parseFloat(col[3]), col[4]));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub_catalog.tsv unreadable", e);
        }
        return items;
    }
}
