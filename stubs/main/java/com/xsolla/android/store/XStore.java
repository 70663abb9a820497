/*
 * Stand-in for Xsolla Store SDK's XStore (com.xsolla.android:store). init takes the project id and
 * the user's Login token; the virtual items are the "inapp" rows of the shared catalog
 * /stub_catalog.tsv, answered in pages (limit/offset as asked); createOrderByItemSku keeps a new
 * order (status NEW, with its item, total and payment options) in the order book below and hands
 * out its id and a payment token; getOrder reports an order's status. The stand-in never pays an
 * order: only test code, acting as the pay station, may set another status in the order book.
 * Callbacks arrive on the main thread, as the SDK delivers them. The country, locale and currency
 * each request carries are logged.
 */
package com.xsolla.android.store;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xsolla.android.store.callbacks.CreateOrderCallback;
import com.xsolla.android.store.callbacks.GetOrderCallback;
import com.xsolla.android.store.callbacks.GetVirtualItemsCallback;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;
import com.xsolla.android.store.entity.response.common.Price;
import com.xsolla.android.store.entity.response.items.VirtualItemsResponse;
import com.xsolla.android.store.entity.response.order.OrderResponse;
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class XStore {
    private static int projectId;
    private static String token;
    private static final AtomicInteger lastOrderId = new AtomicInteger(100000);
    /** The order book by order id. The stand-in sets only NEW; test code may change a status. */
    public static final Map<Integer, Order> orders = new ConcurrentHashMap<>();

    public static class Order {
        public final OrderResponse.Item item;
        public final PaymentOptions options;
        public volatile OrderResponse.Status status = OrderResponse.Status.NEW;

        Order(OrderResponse.Item item, PaymentOptions options) {
            this.item = item;
            this.options = options;
        }
    }

    public static void init(int projectId, String token) {
        XStore.projectId = projectId;
        XStore.token = token;
    }

    public static void getVirtualItems(GetVirtualItemsCallback callback, int limit, int offset, String locale,
                                       List<String> additionalFields, String country) {
        Log.i("XStore", "getVirtualItems(limit: " + limit + ", offset: " + offset + ", locale: " + locale + ", country: " + country + ")");
        String error = checkInit();
        List<VirtualItemsResponse.Item> page = new ArrayList<>();
        if (error == null) {
            List<VirtualItemsResponse.Item> all = readCatalog();
            for (int i = Math.max(offset, 0); i < all.size() && page.size() < limit; i++)
                page.add(all.get(i));
        }
        post(() -> {
            if (error != null)
                callback.onError(new IllegalStateException(error), error);
            else
                callback.onSuccess(new VirtualItemsResponse(page));
        });
    }

    public static void createOrderByItemSku(CreateOrderCallback callback, String sku, PaymentOptions options, long quantity) {
        Log.i("XStore", "createOrderByItemSku(sku: " + sku + ", currency: " + options.currency + ", locale: " + options.locale + ")");
        String error = checkInit();
        Price price = null;
        if (error == null) {
            for (VirtualItemsResponse.Item item : readCatalog())
                if (item.getSku().equals(sku))
                    price = item.getPrice();
            if (price == null)
                error = "Item not found: " + sku;
            else if (quantity < 1)
                error = "Quantity must be positive";
        }
        final String err = error;
        final int orderId = err == null ? lastOrderId.incrementAndGet() : 0;
        if (err == null) {
            String total = new BigDecimal(price.getAmountRaw()).multiply(BigDecimal.valueOf(quantity)).toPlainString();
            orders.put(orderId, new Order(new OrderResponse.Item(sku, quantity, false, new Price(total, price.getCurrency())), options));
        }
        post(() -> {
            if (err != null)
                callback.onError(new IllegalArgumentException(err), err);
            else
                callback.onSuccess(new CreateOrderResponse(orderId, UUID.randomUUID().toString()));
        });
    }

    public static void getOrder(GetOrderCallback callback, String orderId) {
        String error = checkInit();
        OrderResponse response = null;
        if (error == null) {
            try {
                int id = Integer.parseInt(orderId);
                Order order = orders.get(id);
                if (order != null)
                    response = new OrderResponse(id, order.status, new OrderResponse.Content(
                            order.item.getPrice(), null, false, Collections.singletonList(order.item)));
            } catch (NumberFormatException e) {
                // not an order id: not found
            }
            if (response == null)
                error = "Order not found: " + orderId;
        }
        final String err = error;
        final OrderResponse resp = response;
        post(() -> {
            if (err != null)
                callback.onError(new IllegalArgumentException(err), err);
            else
                callback.onSuccess(resp);
        });
    }

    private static String checkInit() {
        if (token == null)
            return "XStore is not initialised";
        if (projectId <= 0)
            return "Project not found: " + projectId;
        return null;
    }

    private static List<VirtualItemsResponse.Item> readCatalog() {
        List<VirtualItemsResponse.Item> items = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                XStore.class.getResourceAsStream("/stub_catalog.tsv"), StandardCharsets.UTF_8))) {
            r.readLine();
            for (String line; (line = r.readLine()) != null; ) {
                String[] col = line.split("\t");
                if (col.length >= 5 && col[1].equals("inapp"))
                    items.add(new VirtualItemsResponse.Item(col[0], new Price(col[3], col[4])));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub_catalog.tsv unreadable", e);
        }
        return items;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
