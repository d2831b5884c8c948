/*
 * Binds a list of Edition objects to rows of one of two kinds, fixed at construction: cover rows
 * with image, title and store badge for the main list, or text-only rows for the right list. Each
 * row stands for its edition's first issue. One selected position is kept and painted red. A
 * debounced click stores the new selection, then reports that issue and position to an
 * ItemClickListener, which is left to refresh the adapter, since the adapter does not notify on
 * click.
 */
package it.taldalor.edicola.edicola.list;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import it.taldalor.edicola.R;
import it.taldalor.edicola.views.DebouncedOnClickListener;
import it.taldalor.edicola.views.PercentageCropImageView;
import it.taldalor.utility.DSLog;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;

import java.util.List;

public class EdicolalistAdapterRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "EdicolaListAdapter";

    /**
     * Selected adapter position; it starts at 0, so the first row is highlighted before any click,
     * and it is not range-checked against items.
     */
    private int mSelected = 0;
    private boolean animate = false;
    private boolean isRightList = false;
    private Context context;
    /**
     * Screen density factor, read once and used to choose the cover resolution.
     */
    private float density;
    private List<Edition> items;
    private ItemClickListener onClickListener;

    /**
     * items may be null, and getItemCount then reports 0; isRightList fixes the row layout and the
     * views Holder looks up for the adapter's whole lifetime.
     */
    public EdicolalistAdapterRecycler(List<Edition> items, Context context, boolean animate, boolean isRightList) {
        this.items = items;
        this.animate = animate;
        this.isRightList = isRightList;
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnClickListener(ItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Replaces the list and redraws every row; mSelected is kept, so afterwards it may point at a
     * different edition.
     */
    public void setItems(List<Edition> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // viewType is ignored; every row uses the layout for this adapter's kind of list.
        View rowView;
        if (!isRightList)
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_edicola_item_list, parent, false);
        else
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_edicola_item_list_right_edizioni, parent, false);

        return new Holder(rowView);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderRecyclerView, final int position) {

        Holder holder = (Holder) holderRecyclerView;
        final Edition item = items.get(position);

        // Main rows need item_image, item_text and imgStore, which Holder looks up only when
        // isRightList is false. Every edition must have at least one issue, because issue 0
        // supplies both the cover and the click payload.
        if (!isRightList) {
            String coverImage;
            // density * DENSITY_DEFAULT (160) gives dpi; for density 2.0 that is DENSITY_XHIGH (320),
            // so the 2x cover is chosen at xhdpi and above.
            if (density * DisplayMetrics.DENSITY_DEFAULT >= DisplayMetrics.DENSITY_XHIGH) // HiDPI
                coverImage = it.telnomex.rest.Params.host("https://d36vc6avuw5zho.cloudfront.net/_deploy/telnomex/") + item.getIssues().get(0).getCoverLow2x();
             else  //LowDPI
                coverImage = it.telnomex.rest.Params.host("https://d36vc6avuw5zho.cloudfront.net/_deploy/telnomex/") + item.getIssues().get(0).getCoverLow();

            // Store
            if (this.items.get(position).getEdition().equals("link_store"))
                holder.imgStore.setVisibility(View.VISIBLE);
            else
                holder.imgStore.setVisibility(View.GONE);

            // The cover is fetched with a fixed User-Agent header, and DiskCacheStrategy.ALL keeps
            // both the source and the resized image on disk.
            GlideUrl glideUrl = new GlideUrl(coverImage,
                    new LazyHeaders.Builder()
                            .addHeader("User-Agent", "it.telnomex.corsportandr")
                            .build());

            Glide.with(holder.item_image.getContext()).load(glideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.item_image);

            holder.item_image.setCropYCenterOffsetPct(0.0f);
            holder.item_text.setText(item.getNewspaperDescription());

            // Every visual state is set both ways, the store badge above included, because rows
            // are recycled and would otherwise keep a stale highlight or badge.
            if (this.mSelected == position) {
                holder.item_image.setBackgroundResource(R.drawable.bg_itemlist_selected);
                holder.item_text.setTextColor(Color.RED);
            } else {
                holder.item_image.setBackgroundColor(Color.TRANSPARENT);
                holder.item_text.setTextColor(holder.itemView.getResources().getColor(R.color.default_text_color));
            }

            // getAdapterPosition is read at click time, so the reported index follows later shifts
            // of the row. The item, however, is the one captured at bind time.
            holder.itemView.setOnClickListener(new DebouncedOnClickListener(400) {
                @Override
                public void onDebouncedClick(View v) {
                    // Debounced logic
                    mSelected = holder.getAdapterPosition();
                    if (onClickListener != null)
                        onClickListener.onItemClick(item.getIssues().get(0), mSelected);

                }
            });

        } else {
            // Right rows show the edition description instead of the newspaper description, and
            // they have no image.
            holder.item_text.setText(item.getEditionDescription());

            // Selezionato
            if (this.mSelected == position) {
                holder.item_text.setTextColor(Color.RED);
            } else {
                holder.item_text.setTextColor(ContextCompat.getColor(this.context, R.color.default_text_color));
            }

            holder.itemView.setOnClickListener(new DebouncedOnClickListener(400) {
                @Override
                public void onDebouncedClick(View v) {
                    // Debounced logic

                    mSelected = holder.getAdapterPosition();
                    // Same order as in the main list: the selection is updated first, then
                    // reported, and the redraw is left to the listener.
                    if (onClickListener != null)
                        onClickListener.onItemClick(item.getIssues().get(0), mSelected);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return ((items == null) ? 0 : items.size());
    }

    /**
     * Returns null when position is out of range; otherwise the first issue of the edition at
     * position, as a click reports it.
     */
    public Issue getItem(int position) {
        if ((items == null) || (items.size() <= position))
            return null;
         else
            return this.items.get(position).getIssues().get(0);
    }

    public int getSelected() {
        return mSelected;
    }

    /**
     * Does not notify; the caller must refresh the adapter for the highlight to move.
     */
    public void setSelected(int selected) {
        this.mSelected = selected;
    }

    /**
     * Plays an entry animation once per Holder taken from the view's tag: the view is hidden, then
     * after a position-based delay it slides in and becomes visible. In landscape the delay is
     * (position + 2) * 125 ms, so position 0 waits 250 ms; otherwise it is position * 125 ms, so
     * position 3 waits 375 ms.
     */
    private void animateBouncing(final Context context, boolean animate, final View convertView, int position) {

        // Animate item
        final Holder holder = (Holder) convertView.getTag();

        if (holder != null && animate && !holder.animated) {

            // flag - animated fatto
            holder.animated = true;

            // Hide prima dell'animazione
            convertView.setVisibility(View.INVISIBLE);

            if (convertView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int deltaPosition = position + 2;
                final int delay = deltaPosition * 125;
                DSLog.d(TAG, "Bounce Right Position: " + position + " Delay: " + delay);
                // Animazione
                convertView.postDelayed(new Runnable() {
                    public void run() {
                        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.move_in_left);
                        convertView.startAnimation(animation);
                        convertView.setVisibility(View.VISIBLE);
                    }
                }, delay);

            } else {
                final int delay = position * 125;
                DSLog.d(TAG, "Bounce Top Position: " + position + " Delay: " + delay);
                // Animazione
                convertView.postDelayed(new Runnable() {
                    public void run() {
                        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.move_in_bottom);
                        convertView.startAnimation(animation);
                        convertView.setVisibility(View.VISIBLE);
                    }
                }, delay);
            }
        }
    }

    /**
     * In right-list mode only item_text is set, and item_image and imgStore stay null; animated
     * marks a holder that has already run animateBouncing.
     */
    private class Holder extends RecyclerView.ViewHolder {

        private PercentageCropImageView item_image;
        private TextView item_text;
        private ImageView imgStore;
        private boolean animated = false;

        public Holder(View rowView) {
            super(rowView);

            // get holder
            if (!isRightList) {
                item_image = (PercentageCropImageView) rowView.findViewById(R.id.item_image);
                item_text = (TextView) rowView.findViewById(R.id.item_text);
                imgStore = (ImageView) rowView.findViewById(R.id.img_store);
            } else {
                item_text = (TextView) rowView.findViewById(R.id.item_text);
            }
        }
    }

    /**
     * The id is the position itself, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface ItemClickListener {
        void onItemClick(Issue item, int position);
    }
}
