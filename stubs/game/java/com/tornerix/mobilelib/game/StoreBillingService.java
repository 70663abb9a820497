/*
 * Stand-in for a store app's billing service on the device (Myket's and Cafe Bazaar's in-app
 * billing v3 service): answers from the stand-in catalog /stub_catalog.tsv, writing prices as the
 * store does (Persian digits and the store's currency word: Myket in tomans, Bazaar in rials).
 * Its purchase screen, a PendingIntent, ends unpaid (whoever closes it answers RESULT_CANCELED). It
 * owns no purchase unless a test adds one to owned (purchase token to sku); it lists owned purchases
 * unsigned, and consuming answers OK only for an owned purchase token.
 * billingAvailable false makes it refuse billing, as the app does for a signed-out user.
 */
package com.tornerix.mobilelib.game;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    public volatile boolean billingAvailable = true;
    public final Map<String, String> owned = Collections.synchronizedMap(new HashMap<>());

    private final String storePackage;
    private final String currencyWord;
    private final int perToman;
    private final java.util.List<String[]> catalog = new ArrayList<>();

    /** perToman: how many of the store's currency units make one toman (1 for tomans, 10 for rials). */
    public StoreBillingService(String storePackage, String currencyWord, int perToman) {
        this.storePackage = storePackage;
        this.currencyWord = currencyWord;
        this.perToman = perToman;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StoreBillingService.class.getResourceAsStream("/stub_catalog.tsv"), StandardCharsets.UTF_8))) {
            in.readLine();
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty()) {
                    catalog.add(line.split("\t")); // sku type title price currency toman
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String[] product(String sku, String type) {
        for (String[] row : catalog) {
            if (row[0].equals(sku) && row[1].equals(type)) {
                return row;
            }
        }
        return null;
    }

    /** The price as the store writes it, e.g. "۴۹٬۰۰۰ تومان". */
    private String price(String[] row) {
        char[] text = String.format(Locale.ROOT, "%,d", Long.parseLong(row[5]) * perToman).toCharArray();
        for (int i = 0; i < text.length; i++) {
            text[i] = text[i] == ',' ? '\u066c' : (char) (text[i] - '0' + '\u06f0');
        }
        return new String(text) + " " + currencyWord;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && billingAvailable ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] row = product(sku, type);
            if (row != null) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price(row))
                            .put("title", row[2]).put("description", row[2]).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (product(sku, type) == null) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        Intent screen = new Intent().setClassName(storePackage, storePackage + ".PurchaseActivity")
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        synchronized (owned) {
            for (Map.Entry<String, String> purchase : owned.entrySet()) {
                if (product(purchase.getValue(), type) != null) {
                    skus.add(purchase.getValue());
                    data.add("{\"productId\":\"" + purchase.getValue() + "\",\"purchaseToken\":\"" + purchase.getKey() + "\",\"purchaseState\":0}");
                    signatures.add("");
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
