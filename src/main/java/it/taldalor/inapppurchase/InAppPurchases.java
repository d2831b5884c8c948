/*
 * Wraps the Play Store in-app billing service, bound through AIDL in the constructor, to start
 * purchases, read owned items and purchase history, query prices and consume purchases. mService
 * is filled only when the asynchronous binding completes, so calls that use it need the connection
 * to be up first; onDestroy unbinds. When restoring, each owned purchase is sent to a backend
 * through CallAPI on a network thread, and the outcome is delivered to a listener on the main
 * thread. A restore counts finished backend calls in the shared counter field to decide when to
 * tell an OnRestoreListener it is done.
 */
package it.taldalor.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import it.taldalor.edicola.R;
import it.taldalor.utility.AppExecutors;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.paywall.PaywallResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchases {

    public static final String PURCHASE = "purchase";
    public static final String RESTORE = "restore";
    public static final String TAG = "InAppPurchases";
    public static final String TYPE_SUBSCRIPTION = "subs";
    public static final String TYPE_INAPP = "inapp";
    public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String ACTION_PURCHASE = "ACTION_PURCHASE";
    public static final String EXTRA_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Request code under which the result of the Play purchase screen returns to the activity's
     * onActivityResult.
     */
    public static final int RESPONSE_GOOGLE_PAYMENT = 1003;
    /**
     * Billing API version passed to each service call except consumePurchase, which passes the
     * literal 3.
     */
    public static final int API_BILLING_VESION = 3;
    
    private Context context;
    private IInAppBillingService mService;
    private ProgressDialog progressDialog;

    /**
     * Token of the last purchase handled by restorePurchases; it is overwritten for each matching
     * item.
     */
    String purchaseToken;

    /**
     * Backend replies received in the current restore; reset at the start of each restorePurchases
     * call and incremented only from main-thread callbacks.
     */
    private int counter= 0;

    /**
     * Response codes the billing service returns under RESPONSE_CODE.
     */
    public static class BILLING_RESPONSE_RESULT {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * Binding is asynchronous: mService stays null until onServiceConnected runs, and goes back to
     * null if the service disconnects.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    public InAppPurchases(Context context) {
        this.context = context;

        // The intent is restricted to the Play Store package, so only that app's billing service
        // is bound.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE );
    }

    public void onDestroy() {
        // Unbinds only when a connection was established; context is then cleared, so this
        // instance no longer holds the Context.
        if (mService != null && this.context != null && this.mServiceConn != null) {
            context.unbindService(mServiceConn);
        }
        this.context = null;
    }

    private void showProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context, R.style.CustomAlertDialog);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.progress));
        progressDialog.show();
    }

    private void dismissProgressDialog(Context context) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The cast requires the context to be an Activity; this undoes the orientation lock taken
        // in openPurchase.
        Utility.releaseOrientation((Activity) context);
    }

    /**
     * Returns the billing response code. It returns -1 if a caught exception occurred before a
     * response was read. The progress dialog and orientation lock are released on every path.
     */
    public int openPurchase(final Activity activity, String sku, boolean isSubscription) {

        // Stays -1 if getBuyIntent throws before a code is read.
        int response = -1;
        DSLog.e(TAG, "openPurchase: "+sku +" SUBSCRIPTION: "+isSubscription);
        showProgressDialog(activity);
        Utility.lockOrientation(activity);
        try {
            String type = (isSubscription ? TYPE_SUBSCRIPTION : TYPE_INAPP);
            // The developer payload carries the device id behind a DEVID: prefix.
            Bundle buyIntentBundle = mService.getBuyIntent(API_BILLING_VESION, activity.getPackageName(), sku,type, "DEVID:" + UUIDHandler.getDeviceId(activity));

            // A bundle without RESPONSE_CODE is treated as OK.
            response = buyIntentBundle.getInt(EXTRA_RESPONSE_CODE, BILLING_RESPONSE_RESULT.OK);
            DSLog.e(TAG,"RESPONSE_CODE = "+ response);
            if (response == BILLING_RESPONSE_RESULT.OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    // Launches the Play purchase screen; its result arrives later with request
                    // code RESPONSE_GOOGLE_PAYMENT.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(),RESPONSE_GOOGLE_PAYMENT, new Intent(), 0, 0, 0);
                }
            } else if (response == BILLING_RESPONSE_RESULT.ITEM_ALREADY_OWNED){
                // An already owned item goes through the restore path, limited to this sku; its
                // JSON and remote errors are caught below.
                restorePurchases(activity,sku);
            }

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dismissProgressDialog(activity);
        return response;
    }

    public void restorePurchases(Context context,String mSku) throws JSONException, RemoteException {
        // Restores with no completion listener.
        restorePurchases(context,mSku, null);
    }

    public void restorePurchases(Context context,String mSku, final OnRestoreListener restoreListener) throws JSONException, RemoteException {

        // Three index-aligned lists from getItems: element 0 holds the purchase data JSON strings,
        // element 1 the item ids, element 2 the signatures, and entry i in each describes one
        // purchase.
        final ArrayList[] arrays = getItems(context);
        ArrayList<String> ownedSkus = arrays[0];
        ArrayList<String> purchaseDataList = arrays[1];
        ArrayList<String> signatureList = arrays[2];

        counter = 0;
        // With nothing owned, the listener is told right away.
        if(ownedSkus.size() > 0){

            // size is the length of the signature list; each backend reply adds one to counter,
            // and the listener is told when counter equals size.
            final int size = signatureList.size();
            for (int i = 0; i < signatureList.size(); ++i) {
                String sku = purchaseDataList.get(i);
                // A null mSku restores every owned item; otherwise only the entries whose item id
                // equals mSku are restored.
                if(null==mSku || mSku.equals(sku)) {
                    final String signature = signatureList.get(i);
                    final String purchaseData = ownedSkus.get(i);

                    // Invalid JSON or a missing purchaseToken throws JSONException, which ends the
                    // loop and propagates to the caller.
                    JSONObject jo = new JSONObject(purchaseData);

                    purchaseToken = jo.getString("purchaseToken");
                    DSLog.d(TAG, "DATA SIGNATURE: " + signature);
                    DSLog.d(TAG, "PURCHASE DATA: " + purchaseData);
                    DSLog.d(TAG, "PURCHASE TOKEN " + purchaseToken);

                    // Each request is asynchronous, so the loop finishes before any reply arrives;
                    // success and failure both count toward completion.
                    sendAquistaAbbonamento(context, sku, purchaseToken, purchaseData, signature, new OnPurchaseListener() {
                        @Override
                        public void onSuccess() {
                            counter++;
                            if (counter == size) {
                                if (restoreListener != null) {
                                    restoreListener.onFinished();
                                }
                            }
                        }

                        @Override
                        public void onFailed() {
                            counter++;
                            if (counter == size) {
                                if (restoreListener != null) {
                                    restoreListener.onFinished();
                                }
                            }
                        }
                    });
                }
            }
        } else {
            if (restoreListener != null) {
                restoreListener.onFinished();
            }
        }
    }

    /**
     * Returns the three lists for one product type, or null when the response isn't OK or the
     * service call throws RemoteException.
     */
    private ArrayList[] getItemsRestore(Context context, String type){

        try {
            // A null continuation token asks only for the first batch of owned items.
            Bundle ownedItems = mService.getPurchases(API_BILLING_VESION, context.getPackageName(), type, null);

            // A missing RESPONSE_CODE reads as 0, the OK value.
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == BILLING_RESPONSE_RESULT.OK) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                return new ArrayList[]{ownedSkus, purchaseDataList, signatureList};
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    private ArrayList[] getItems(Context context) {

        ArrayList<String> combinerOwnedSkus = new ArrayList<>();
        ArrayList<String> combinerPurchaseDataList = new ArrayList<>();
        ArrayList<String> combinerSignatureList = new ArrayList<>();

        // Subscriptions are appended before one-time items in all three lists, which keeps index i
        // aligned across them.
        ArrayList[] for_subs = getItemsRestore(context, TYPE_SUBSCRIPTION);
        ArrayList[] for_inapp = getItemsRestore(context, TYPE_INAPP);
        // A type whose call failed or returned no data list contributes nothing.
        if(for_subs != null && for_subs[0] != null){

            combinerOwnedSkus.addAll(for_subs[0]);
            combinerPurchaseDataList.addAll(for_subs[1]);
            combinerSignatureList.addAll(for_subs[2]);
        }
        if(for_inapp != null && for_inapp[0] != null) {

            combinerOwnedSkus.addAll(for_inapp[0]);
            combinerPurchaseDataList.addAll(for_inapp[1]);
            combinerSignatureList.addAll(for_inapp[2]);
        }

        // Never null: if both calls fail, three empty lists are returned.
        return new ArrayList[]{combinerOwnedSkus, combinerPurchaseDataList, combinerSignatureList};
    }

    private ArrayList[] getPurchaseRestore(Context context, String type){

        try {
            // GET PURCHASE HISTORY
            Bundle ownedItems = mService.getPurchaseHistory(API_BILLING_VESION, context.getPackageName(), type, null, null);
            // As in getItemsRestore, a missing RESPONSE_CODE reads as 0, the OK value.
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == BILLING_RESPONSE_RESULT.OK) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> originalJsons = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                return new ArrayList[]{ownedSkus,originalJsons,signatureList};
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same merge as getItems but over purchase history, subscriptions first; returns three empty
     * lists if both calls fail.
     */
    public ArrayList[] getItemsHistory(Context context) {

        ArrayList<String> combinerOwnedSkus = new ArrayList<>();
        ArrayList<String> combinerOriginalJsons = new ArrayList<>();
        ArrayList<String> combinerSignatureList = new ArrayList<>();

        ArrayList[] for_subs = getPurchaseRestore(context, TYPE_SUBSCRIPTION);
        ArrayList[] for_inapp = getPurchaseRestore(context, TYPE_INAPP);
        if(for_subs != null && for_subs[0] != null){

            combinerOwnedSkus.addAll(for_subs[0]);
            combinerOriginalJsons.addAll(for_subs[1]);
            combinerSignatureList.addAll(for_subs[2]);
        }
        if(for_inapp != null && for_inapp[0] != null) {

            combinerOwnedSkus.addAll(for_inapp[0]);
            combinerOriginalJsons.addAll(for_inapp[1]);
            combinerSignatureList.addAll(for_inapp[2]);
        }

        return new ArrayList[]{combinerOwnedSkus, combinerOriginalJsons, combinerSignatureList};
    }

    /**
     * Maps each productId to its price string; returns an empty map when the service isn't
     * connected or the response code isn't 0.
     */
    public HashMap<String, String> getPrices(String packageName, ArrayList<String> skuList, String type) throws RemoteException, JSONException {

        HashMap<String, String> listProduct = new HashMap<>();
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        if(mService!=null) {
            Bundle skuDetails = mService.getSkuDetails( API_BILLING_VESION, packageName,type, querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                if (responseList != null) {
                    for (String thisResponse : responseList) {
                        // Malformed JSON or a missing productId or price throws JSONException to
                        // the caller, and the entries already read are discarded with the map.
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        listProduct.put(sku, price);
                    }
                }
            }
        }
        return listProduct;
    }

    public void sendAquistaAbbonamento(final Context context, final String sku, final String token, final String signed_data, final String signature, final OnPurchaseListener purchaseListener) {
        // The sku hash is computed on the calling thread before the network work starts.
        final String hash = UUIDHandler.getHashSku(sku,context);
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Blocking backend call on the network executor; the reply is then handed to the
                // main thread so listeners can touch the UI.
                final PaywallResponse response = CallAPI.getDeviceBuy(context,sku,hash,signed_data,signature);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if(response!=null) {
                            // Only a non-null status other than KO counts as success; a null
                            // response, a null status or KO all lead to onFailed.
                            if(response.getStatus() != null && !response.getStatus().equals("KO")){
                                if(purchaseListener!=null) {
                                    purchaseListener.onSuccess();
                                }
                            }else {
                                if(purchaseListener!=null) {
                                    purchaseListener.onFailed();
                                }
                            }
                        }else {
                            if(purchaseListener!=null) {
                                purchaseListener.onFailed();
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Returns the response code the billing service gives for the consume call.
     */
    public int consumePurchase(Context context, String purchaseToken) {
        try {
            int response = mService.consumePurchase(3, context.getPackageName(), purchaseToken);
            return response;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Called once a restore has finished, or immediately when nothing is owned.
     */
    public interface OnRestoreListener {
        void onFinished();
    }
    /**
     * Outcome of one backend purchase registration, delivered on the main thread.
     */
    public interface OnPurchaseListener{
        void onSuccess();
        void onFailed();
    }
}
