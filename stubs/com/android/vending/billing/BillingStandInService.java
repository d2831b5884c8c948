/*
 * Answers the billing calls from a static in-memory purchase list shared by every bound instance
 * in the process, so recorded purchases outlive a single binding but not the process.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Play Store in-app billing service (API version 3), which is not served. It
 * answers unpaid: nothing is owned until a test's own call records a purchase
 * (recordPurchaseForTest), and every buy intent opens BillingStandInActivity, which ends without
 * a purchase. SKU details come from the catalogue file named by the system property
 * "billing.skus" (else stubs/data/skus.json under the working dir):
 * {"sku": {"type": "inapp" or "subs", "price": "...", "title": "..."}}; SKUs not in it have no
 * details. Purchases are signed SHA1withRSA, as the store signs, with a key made in this process.
 */
public class BillingStandInService extends Service {

    private static final String TAG = "BillingStandIn";

    private static final int OK = 0;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static final List<Purchase> purchases = new ArrayList<>();
    private static KeyPair signingKey;

    private static class Purchase {
        String packageName;
        String sku;
        String type;
        String token;
        String data;
        String signature;
        boolean consumed;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle bundle = new Bundle();
                if (owned(packageName, sku, type)) {
                    bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return bundle;
                }
                Intent buy = new Intent(BillingStandInService.this, BillingStandInActivity.class);
                bundle.putInt("RESPONSE_CODE", OK);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandInService.this, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // continuationToken is ignored: every matching purchase comes back in one bundle
                // with no INAPP_CONTINUATION_TOKEN, whereas the store may spread a long list over
                // several calls.
                return purchaseLists(packageName, type, false);
            }

            @Override
            public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
                // the store serves the purchase history from API version 6 on
                if (apiVersion < 6) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                    return bundle;
                }
                // Consumed purchases are included, but every recorded purchase is listed, whereas
                // the store gives only the latest purchase of each SKU.
                return purchaseLists(packageName, type, true);
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                JSONObject catalogue = readCatalogue();
                ArrayList<String> details = new ArrayList<>();
                ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
                if (skus != null) {
                    for (String sku : skus) {
                        JSONObject entry = catalogue.optJSONObject(sku);
                        if (entry != null && type.equals(entry.optString("type", "inapp"))) {
                            try {
                                // This sends fewer fields than the store does: there is no
                                // description, price_amount_micros or price_currency_code.
                                details.add(new JSONObject()
                                        .put("productId", sku)
                                        .put("type", type)
                                        .put("price", entry.optString("price"))
                                        .put("title", entry.optString("title"))
                                        .toString());
                            } catch (JSONException e) {
                                Log.e(TAG, "sku " + sku, e);
                            }
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", OK);
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (purchases) {
                    for (Purchase p : purchases) {
                        if (!p.consumed && "inapp".equals(p.type) && p.packageName.equals(packageName) && p.token.equals(purchaseToken)) {
                            p.consumed = true;
                            return OK;
                        }
                    }
                }
                return ITEM_NOT_OWNED;
            }
        };
    }

    /**
     * Records that this app's user bought sku (type "inapp" or "subs"), for tests only. Returns
     * the result data the store's purchase screen sends back for such a purchase.
     */
    public static Intent recordPurchaseForTest(Context context, String sku, String type) {
        Purchase p = new Purchase();
        p.packageName = context.getPackageName();
        p.sku = sku;
        p.type = type;
        p.token = UUID.randomUUID().toString();
        try {
            p.data = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", p.packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", p.token)
                    .put("autoRenewing", "subs".equals(type))
                    .toString();
            p.signature = sign(p.data);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        synchronized (purchases) {
            purchases.add(p);
        }
        return new Intent()
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", p.data)
                .putExtra("INAPP_DATA_SIGNATURE", p.signature);
    }

    private static boolean owned(String packageName, String sku, String type) {
        synchronized (purchases) {
            for (Purchase p : purchases) {
                if (!p.consumed && p.packageName.equals(packageName) && p.sku.equals(sku) && p.type.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Bundle purchaseLists(String packageName, String type, boolean withConsumed) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (purchases) {
            for (Purchase p : purchases) {
                if ((withConsumed || !p.consumed) && p.packageName.equals(packageName) && p.type.equals(type)) {
                    skus.add(p.sku);
                    data.add(p.data);
                    signatures.add(p.signature);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static JSONObject readCatalogue() {
        File file = new File(System.getProperty("billing.skus", "stubs/data/skus.json"));
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "no SKU catalogue at " + file.getAbsolutePath(), e);
            return new JSONObject();
        }
    }

    /**
     * The key pair is made on first use and lives only in this process, so these signatures never
     * verify against the app's Play Console public key, as store signatures do.
     */
    private static synchronized String sign(String data) throws GeneralSecurityException {
        if (signingKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKey = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signingKey.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
