/*
 * Feeds a RecyclerView list of paywall rows in one of two modes, set by which constructor built
 * it. In edition mode each row shows a PaywallObject's local edition name, and a click hands that
 * object back. In product mode each row shows a PaywallData title with its store price and is
 * coloured by regex rules read from a JSON string; a click reports the marketplace code, price and
 * buy type. getItemCount, bind and onClick each pick the mode by a different test: the object list
 * has items, the JSON is non-empty, or the data list has items. Rows slide in from the bottom the
 * first time a position further down is bound.
 */
package it.taldalor.edicola.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.R;
import it.telnomex.rest.model.auth.PaywallData;
import it.telnomex.rest.model.auth.PaywallObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaywallAdapter extends RecyclerView.Adapter<PaywallAdapter.PaywallViewHolder> {

    private static final String TAG = "PaywallAdapter";
    final private ListItemClickListener mOnClickListener;
    /**
     * Product-mode rows; stays an empty list when the edition constructor is used.
     */
    private ArrayList<PaywallData> arrayList = new ArrayList<>();
    /**
     * Edition-mode rows; stays an empty list when the product constructor is used.
     */
    private ArrayList<PaywallObject> arrayObjectList = new ArrayList<>();
    /**
     * Store prices keyed by marketplace code; a code with no entry shows its title with no price.
     */
    private HashMap<String, String> skuPrice = new HashMap<>();
    /**
     * Colour rules for product rows; when null or empty, bind takes the edition-name branch
     * instead.
     */
    private String paywallJson;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    private Context mContext;


    /**
     * Edition-mode constructor: no JSON is set, so bind shows edition names.
     */
    public PaywallAdapter(Context mContext, ArrayList<PaywallObject> arrayObjectList, ListItemClickListener listener) {
        this.mOnClickListener = listener;
        this.arrayObjectList = arrayObjectList;
        this.mContext = mContext;
    }

    /**
     * Product-mode constructor; json must be non-empty for bind to take the product branch,
     * because bind tests paywallJson rather than the list.
     */
    public PaywallAdapter(Context mContext, ArrayList<PaywallData> arrayList, HashMap <String, String> skuPrice, ListItemClickListener listener, String json) {
        this.mOnClickListener = listener;
        this.arrayList = arrayList;
        this.skuPrice = skuPrice;
        this.paywallJson = json;
        this.mContext = mContext;
    }


    @NonNull
    @Override
    public PaywallAdapter.PaywallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutIdForListItem = R.layout.activity_paywall_item;
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;

        View view = inflater.inflate(layoutIdForListItem, parent, shouldAttachToParentImmediately);


        return new PaywallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaywallAdapter.PaywallViewHolder holder,final int position) {
        Log.d(TAG,"#" + position);
        holder.bind(position);

        setAnimation(holder.itemView, position);



    }

    /**
     * lastPosition only grows, so rows bound again while scrolling back up do not animate: once
     * rows 0 to 5 have shown, lastPosition is 5, binding 3 again skips the animation and binding 6
     * plays it.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // The edition list wins whenever it has items; otherwise the count comes from the product
        // list, which is empty in edition mode and then gives 0 rows.
        if(arrayObjectList != null && arrayObjectList.size() > 0) {
            return arrayObjectList.size();
        }
        return arrayList.size();
    }


    /**
     * One callback per mode: the first for product rows, the second for edition rows.
     */
    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex, String sku, String price, int billingType);
        void onListItemClick(PaywallObject paywallObject);

    }

    /**
     * Cache of the children views for a list item.
     */
    class PaywallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Shows the paywall item's title and price, or the edition name
        TextView listItem;

        public PaywallViewHolder(View itemView) {
            super(itemView);
            listItem = itemView.findViewById(R.id.paywall_item_singola);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {

            // The mode here is chosen by the JSON, not by which list holds items.
            if(paywallJson!=null && !paywallJson.equals("")) {
                try {
                    JSONObject mainObject = new JSONObject(paywallJson);
                    JSONObject parameters = mainObject.getJSONObject("parameters");

                    Boolean selected = false;

                    // Every time_interval rule whose search regex is found anywhere in the row's
                    // time interval, and whose colour is non-empty, sets the background, so a
                    // later match overwrites an earlier one.
                    if (parameters.has("time_interval")) {
                        JSONArray arr = parameters.getJSONArray("time_interval");
                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject object = arr.getJSONObject(i);
                                String search = object.getString("search");
                                String color = object.getString("color");

                                Pattern pattern = Pattern.compile(search);
                                Matcher matcher = pattern.matcher(arrayList.get(position).getTimeInterval());

                                if (matcher.find()) {
                                    if (color != null && !color.equals("")) {
                                        listItem.setBackgroundColor(Color.parseColor(color));
                                        selected = true;
                                    }
                                }

                            }
                        }
                    }

                    // packageid rules run after the time_interval ones, so a matching package
                    // colour replaces a matching interval colour.
                    if (parameters.has("packageid")) {
                        JSONArray arr = parameters.getJSONArray("packageid");
                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject object = arr.getJSONObject(i);
                                String search = object.getString("search");
                                String color = object.getString("color");


                                Pattern pattern = Pattern.compile(search);
                                Matcher matcher = pattern.matcher(arrayList.get(position).getPackageid());

                                if (matcher.find()) {
                                    if (color != null && !color.equals("")) {
                                        listItem.setBackgroundColor(Color.parseColor(color));
                                        selected = true;
                                    }
                                }

                            }
                        }
                    }

                    // With no rule matched, the top-level default colour is used; a missing
                    // default key throws and skips setting the text below.
                    if (!selected) {
                        String color = mainObject.getString("default");
                        listItem.setBackgroundColor(Color.parseColor(color));
                    }

                    // Title and price are joined by one space, e.g. title Mensile and price 4,99
                    // give Mensile 4,99; without a price the text is the title followed by a
                    // space.
                    if (skuPrice.get(arrayList.get(position).getMarketplaceCode()) != null) {
                        listItem.setText(String.format(arrayList.get(position).getTitle() + " %1$s", skuPrice.get(arrayList.get(position).getMarketplaceCode())));
                    } else {
                        listItem.setText(String.format(arrayList.get(position).getTitle() + " %1$s", ""));
                    }
                }catch (JSONException error){
                    error.printStackTrace();
                }
            }else {
                // Edition mode: the row shows only the edition name, with no background set by the
                // adapter.
                listItem.setText(arrayObjectList.get(position).getLocalEdition().getLocalEditionName());
            }

        }

        @Override
        public void onClick(View v) {
            // Position at click time, used to index the same list that bind read for this row.
            int clickedPosition = getAdapterPosition();

            // Product click when the data list has items, otherwise edition click; the price
            // passed on is null if skuPrice has no entry for that code.
            if(arrayList!=null && arrayList.size() > 0) {
                mOnClickListener.onListItemClick(clickedPosition, arrayList.get(clickedPosition).getMarketplaceCode(), skuPrice.get(arrayList.get(clickedPosition).getMarketplaceCode()), arrayList.get(clickedPosition).getBuytypeId());
            }else{
                mOnClickListener.onListItemClick(arrayObjectList.get(clickedPosition));
            }
        }
    }
}
