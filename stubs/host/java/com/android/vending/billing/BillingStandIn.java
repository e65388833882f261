/*
 * Plain stand-in for the Play store's billing service (not rebuilt here), for runs under
 * Robolectric. It answers unpaid: nothing is owned and no purchase completes (getBuyIntent answers
 * BILLING_UNAVAILABLE); getSkuDetails answers with the prices it was given, or BILLING_UNAVAILABLE
 * when it has none. Only a test's own markOwned call makes an item owned. bind() maps it to the
 * Play store's bind intent, as the store would serve it.
 */
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStandIn extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final Map<String, String> prices = new LinkedHashMap<String, String>();
    private final ArrayList<String> owned = new ArrayList<String>();

    /** The price getSkuDetails answers for sku. */
    public void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /** Test only: getPurchases lists sku as bought. */
    public void markOwned(String sku) {
        owned.add(sku);
    }

    /** Serves this stand-in to bindService for the store's bind intent. */
    public void bind(Application app) {
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(STORE_PACKAGE, getClass().getName()), this);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        if (prices.isEmpty()) {
            reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return reply;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(sku)) {
                details.add(json("productId", sku, "price", prices.get(sku)));
            }
        }
        reply.putInt("RESPONSE_CODE", RESULT_OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        for (String sku : owned) {
            data.add(json("productId", sku, "purchaseTime", "1", "purchaseState", "0"));
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_OK);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return reply;
    }

    private static String json(String... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
