/*
 * Shows a paywall dialog that may first offer a choice of editions, then the purchase options of
 * the chosen one. newInstance keeps only PaywallObjects whose paywall list has items. With one
 * left its products appear at once, with several a list of edition names appears, and with none
 * the given message replaces the list. Picking an edition runs initPaywall, which sets the title,
 * scalare row and codes, looks up prices on a posted task and, 450 ms later, installs a
 * product-mode PaywallAdapter. The back button swaps the edition list back in.
 */
package it.taldalor.edicola.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class PaywallDialogEdition extends DialogFragment implements View.OnClickListener, PaywallAdapter.ListItemClickListener{

    public InAppPurchases inAppPurchases;
    public static String TAG = "PaywallDialog";

    private RecyclerView recyclerView;

    private Handler handler;
    private ScalareData scalareData;

    private PaywallCallback paywallCallback;

    private PaywallAdapter paywallAdapter;

    private String packageName;
    /**
     * Colour rules passed to each product adapter; bind takes its product branch only when this is
     * non-empty.
     */
    private String paywallJson;

    private ImageView paywallBack;
    private TextView paywallTitle;
    private TextView paywallSubtitle;

    /**
     * Message shown in place of the list when no edition has any products.
     */
    private String paywallString;

    ArrayList<String> sku = new ArrayList<>();
    HashMap<String, String> skuPrice = new HashMap<>();

    /**
     * Products of the edition now shown; cleared and refilled by initPaywall.
     */
    private ArrayList<PaywallData> arrayDataList = new ArrayList<>();
    /**
     * Editions with at least one product, as filtered by setResponsePaywall.
     */
    private ArrayList<PaywallObject> arrayObjectList = new ArrayList<>();

    public static PaywallDialogEdition newInstance(List<PaywallObject> responsePaywall, String paywallString) {
        PaywallDialogEdition dialog = new PaywallDialogEdition();
        dialog.setResponsePaywall(responsePaywall);
        dialog.setPaywallString(paywallString);
        return dialog;
    }

    private TextView paywall_item_scalare;

    @Override
    public void onClick(View v) {
        // Every branch, close and back included, runs only when a callback is set; only scalare,
        // login and close dismiss the dialog.
        if(paywallCallback!=null) {
            if (v.getId() == R.id.paywall_item_scalare) {
                paywallCallback.onScalareSelected(scalareData.getPackageid(), String.valueOf(scalareData.getId()));
                dismiss();
            } else if (v.getId() == R.id.login_button) {
                paywallCallback.onLoginSelected();
                dismiss();
            }else if (v.getId() == R.id.paywall_close) {
                dismiss();
            }else if(v.getId() == R.id.paywall_back){
                // Back returns to the edition list with a fresh adapter, whose lastPosition
                // restarts at -1 so the rows slide in again, and hides itself.
                paywallBack.setVisibility(View.GONE);
                paywallTitle.setText(Html.fromHtml(getResources().getString(R.string.paywall_title_edizioni)));
                paywallAdapter = new PaywallAdapter(getContext(), arrayObjectList, PaywallDialogEdition.this);
                recyclerView.setAdapter(paywallAdapter);
            }
        }
    }

    @Override
    public void onListItemClick(int clickedItemIndex, String sku, String price, int billingType) {
                // Forwards the chosen product and closes the dialog.
                paywallCallback.onSingleCopySelected(getActivity(), sku, price, billingType);
                dismiss();
    }

    @Override
    public void onListItemClick(PaywallObject paywallObject) {


        // Reached from an edition row: loads that edition's products into the same dialog.
        initPaywall(paywallObject);

        // Posted after initPaywall's own price task, so the back button appears once that lookup
        // has run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                paywallBack.setVisibility(View.VISIBLE);
            }
        });
    }


    private void setResponsePaywall(List<PaywallObject> response) {
        // Editions with a null or empty product list are dropped; e.g. three editions with one
        // empty leave two, so the edition list is shown.
        for(int i = 0; i<response.size();i++){
            if(response.get(i).getPaywall()!=null && response.get(i).getPaywall().size() > 0) {
                arrayObjectList.add(response.get(i));
            }

        }
    }

    private void setPaywallString(String paywallString) {
        this.paywallString = paywallString;
    }

    public void setInAppPurchaseObject(InAppPurchases inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    public void setPaywallCallback(PaywallCallback listener) {
        paywallCallback = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        handler = new Handler();
        Dialog materialDialog = super.onCreateDialog(savedInstanceState);
        // Keeps this instance across configuration changes, along with the editions, helper and
        // callback given through setters.
        setRetainInstance(true);
        materialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        materialDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_paywall, null);

        materialDialog.setContentView(view);
        paywallTitle = view.findViewById(R.id.paywallTitle);
        paywallSubtitle = view.findViewById(R.id.paywall_subtitle);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view_paywall);
        paywall_item_scalare = (TextView) view.findViewById(R.id.paywall_item_scalare);
        paywallBack = view.findViewById(R.id.paywall_back);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        packageName = getArguments().getString("PACKAGE_NAME");
        paywallJson = getArguments().getString("PAYWALLJSON");

         view.findViewById(R.id.paywall_close).setOnClickListener(this);
        view.findViewById(R.id.login_button).setOnClickListener(this);
        // The scalare row gets its listener in initPaywall, only when the shown edition has
        // scalare data.
        paywallBack.setOnClickListener(this);

        // A logged-in user sees neither the footer text nor the login button.
        if(AppSettings.isLogged(getActivity())){
            view.findViewById(R.id.footerText).setVisibility(View.GONE);
            view.findViewById(R.id.login_button).setVisibility(View.GONE);
        }


        // One edition: its products are shown directly, and this path never makes the back button
        // visible.
        if(arrayObjectList.size() == 1) {
            initPaywall(arrayObjectList.get(0));



        }else if (arrayObjectList.size() > 1){

            paywallTitle.setText(Html.fromHtml(getResources().getString(R.string.paywall_title_edizioni)));
            paywallAdapter = new PaywallAdapter(getContext(), arrayObjectList, PaywallDialogEdition.this);
            recyclerView.setAdapter(paywallAdapter);
        }else{
            // No editions: the message replaces the list, unless it is null or empty.
            if(paywallString != null && !paywallString.equals("")) {
                paywallSubtitle.setVisibility(View.VISIBLE);
                paywallSubtitle.setText(paywallString);
                recyclerView.setVisibility(View.GONE);
            }
        }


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
        void onScalareSelected(String sku, String buyType);

        void onSingleCopySelected(Activity activity, String sku, String price, int billingType);

        void onLoginSelected();


    }

    @Override
    public void onDestroy() {
        // Only the superclass cleanup runs; inAppPurchases is not released here.
        super.onDestroy();
    }

    /**
     * Fills the dialog for one edition; called at creation when there is a single edition and on
     * each edition click.
     */
    private void initPaywall(PaywallObject paywall){

        // The edition name fills the placeholder in the paywall_title string, and the result is
        // read as HTML.
        paywallTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.paywall_title),paywall.getLocalEdition().getLocalEditionName())));

        // Replaces the previous edition's products with this one's.
        arrayDataList.clear();
        arrayDataList.addAll(paywall.getPaywall());
        for(int i=0; i < arrayDataList.size();i++){
            sku.add(arrayDataList.get(i).getMarketplaceCode());
        }

        scalareData = paywall.getScalare();
        // The row is hidden when this edition has no scalare, which also clears one shown for an
        // earlier edition.
        if(scalareData !=  null) {
            paywall_item_scalare.setVisibility(View.VISIBLE);
            paywall_item_scalare.setText(scalareData.getTitolo());
            paywall_item_scalare.setOnClickListener(this);
        } else {
            paywall_item_scalare.setVisibility(View.GONE);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Prices merge into skuPrice, so entries from earlier lookups stay; subs
                    // prices, put second, overwrite in-app ones for the same code.
                    skuPrice.putAll(inAppPurchases.getPrices(packageName, sku, "inapp"));
                    skuPrice.putAll(inAppPurchases.getPrices(packageName, sku, "subs"));
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The product adapter replaces the current list 450 ms after the lookup.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        paywallAdapter = new PaywallAdapter(getContext(), arrayDataList, skuPrice, PaywallDialogEdition.this, paywallJson);
                        recyclerView.setAdapter(paywallAdapter);

                    }
                }, 450);

            }
        });
    }


}
