/*
 * Shows a paywall dialog listing the purchase options of one paywall, plus an optional scalare row
 * and a login button. newInstance stores the PaywallData list and scalare data. The caller must
 * also supply the InAppPurchases object, the callback and an arguments bundle holding PACKAGE_NAME
 * and PAYWALLJSON before the dialog is created. onCreateDialog builds the view and collects the
 * marketplace codes, then a posted task asks InAppPurchases for in-app and subscription prices
 * and, 250 ms later, installs a product-mode PaywallAdapter. Row, scalare and login choices go to
 * PaywallCallback.
 */
package it.taldalor.edicola.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.R;
import it.taldalor.inapppurchase.InAppPurchases;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.model.auth.PaywallData;
import it.telnomex.rest.model.auth.PaywallObject;
import it.telnomex.rest.model.auth.ScalareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class PaywallDialog extends DialogFragment implements View.OnClickListener, PaywallAdapter.ListItemClickListener{

    /**
     * Used for the price lookup and released in onDestroy; must be set before the dialog is
     * created.
     */
    public InAppPurchases inAppPurchases;
    public static String TAG = "PaywallDialog";


    private RecyclerView recyclerView;

    private Handler handler;
    /**
     * Optional; when null the scalare row is neither filled nor given a click listener.
     */
    private ScalareData scalareData;

    private PaywallCallback paywallCallback;

    private PaywallAdapter paywallAdapter;

    private String packageName;

    private String paywallJson;

    /**
     * Marketplace codes of all rows, in row order, sent to the price lookup.
     */
    ArrayList<String> sku = new ArrayList<>();
    /**
     * Prices by marketplace code, handed to the adapter, which reads it each time a row is bound.
     */
    HashMap<String, String> skuPrice = new HashMap<>();

    private ArrayList<PaywallData> arrayList = new ArrayList<>();


    public static PaywallDialog newInstance(List<PaywallData> responsePaywaller, ScalareData scalareData) {
        PaywallDialog dialog = new PaywallDialog();
        dialog.setResponsePaywall(responsePaywaller);
        dialog.setScalareData(scalareData);
        return dialog;
    }

    private TextView paywall_item_scalare;

    @Override
    public void onClick(View v) {
        if(paywallCallback!=null) {
            if (v.getId() == R.id.paywall_item_scalare) {

                // Passes the scalare package id and its numeric id converted to text.
                paywallCallback.onScalareSelected(scalareData.getPackageid(), String.valueOf(scalareData.getId()));
            } else if (v.getId() == R.id.login_button) {
                    paywallCallback.onLoginSelected();
            }else if (v.getId() == R.id.paywall_close) {
                dismiss();
            }
        }
        // Every click ends by dismissing the dialog, even when no callback is set.
        dismiss();
    }



    @Override
    public void onListItemClick(int clickedItemIndex, String sku, String price, int billingType) {
                // Forwards the row's code, its price (null when none was found) and its buy type,
                // then closes the dialog.
                paywallCallback.onSingleCopySelected(getActivity(), sku, price, billingType);
                dismiss();
    }

    /**
     * Not reached from this dialog's list, which is only ever built in product mode and so reports
     * clicks through the other overload.
     */
    @Override
    public void onListItemClick(PaywallObject paywallObject) {

    }


    /**
     * Appends rather than replaces, so each call adds rows to those already held.
     */
    private void setResponsePaywall(List<PaywallData> response) {
        arrayList.addAll(response);
    }
    private void setScalareData(ScalareData scalareData) {
        this.scalareData = scalareData;
    }

    public void setInAppPurchaseObject(InAppPurchases inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    public void setPaywallCallback(PaywallCallback listener) {
        paywallCallback = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        handler = new Handler();
        Dialog materialDialog = super.onCreateDialog(savedInstanceState);
        // Keeps this instance across configuration changes, and with it the data, helper and
        // callback given through setters.
        setRetainInstance(true);
        materialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        materialDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_paywall, null);

        materialDialog.setContentView(view);
        recyclerView = (RecyclerView)view.findViewById(R.id.list_view_paywall);
        paywall_item_scalare = (TextView) view.findViewById(R.id.paywall_item_scalare);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Both values are read from the arguments bundle; a missing key gives null.
        packageName = getArguments().getString("PACKAGE_NAME");
        paywallJson = getArguments().getString("PAYWALLJSON");


        // Collects each row's marketplace code for the price lookup.
        for(int i=0; i < arrayList.size();i++){
            sku.add(arrayList.get(i).getMarketplaceCode());
        }

        // A logged-in user sees neither the footer text nor the login button.
        if(AppSettings.isLogged(getActivity())){
            view.findViewById(R.id.footerText).setVisibility(View.GONE);
            view.findViewById(R.id.login_button).setVisibility(View.GONE);

        }

        if(scalareData !=  null) {
            paywall_item_scalare.setVisibility(View.VISIBLE);
            paywall_item_scalare.setText(scalareData.getTitolo());
            paywall_item_scalare.setOnClickListener(this);
        }

        view.findViewById(R.id.paywall_close).setOnClickListener(this);
        view.findViewById(R.id.login_button).setOnClickListener(this);

        // The Handler was built on the main thread here, so this task runs there after
        // onCreateDialog returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both product types are queried; a code priced in both keeps the subs price
                    // because it is put second. A lookup error is only printed, leaving skuPrice
                    // partly filled or empty, and rows then show titles without a price.
                    skuPrice.putAll(inAppPurchases.getPrices(packageName, sku, "inapp"));
                    skuPrice.putAll(inAppPurchases.getPrices(packageName, sku, "subs"));
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is set 250 ms after the lookup, so rows bind with whatever prices
                // skuPrice holds by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        paywallAdapter = new PaywallAdapter(getContext(), arrayList, skuPrice, PaywallDialog.this, paywallJson);
                        recyclerView.setAdapter(paywallAdapter);

                    }
                }, 250);

            }
        });

        return materialDialog;
    }

    /**
     * Writes nothing, so state survives recreation only through the retained instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    // The activity that creates an instance of this dialog fragment must
    // implement this interface in order to receive event callbacks.
    public interface PaywallCallback  {
        /**
         * Receives the scalare package id and the scalare id as text.
         */
        void onScalareSelected(String sku, String buyType);

        void onSingleCopySelected(Activity activity, String sku, String price, int billingType);

        void onLoginSelected();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the purchase helper together with the fragment.
        inAppPurchases.onDestroy();
    }
}
