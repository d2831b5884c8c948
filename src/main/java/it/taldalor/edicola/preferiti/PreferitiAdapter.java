/*
 * Adapter that draws each Favorite as a row with its headline, subheading and image, and tracks
 * which rows are checked. The checkbox adds a favorite to favoriteArrayList or takes it out, and
 * Preferiti reads that list through getFavoriteArrayList to delete them. A row tap reports its
 * position through OnItemClickListener. The favorites list is the caller's own instance, so the
 * caller must notify the adapter after changing it.
 */
package it.taldalor.edicola.preferiti;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import it.db.models.Favorite;
import it.taldalor.edicola.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class PreferitiAdapter extends RecyclerView.Adapter<PreferitiAdapter.ViewHolder> {

    private Context mContext;
    private PreferitiInterface mStarListener;
    /**
     * Same list object as the fragment's; positions used here index it directly.
     */
    private LinkedList<Favorite> mFavorites;
    /**
     * Held by this adapter only, so it does not keep the fragment alive after the screen is left.
     */
    private OnItemClickListener mListener;
    /**
     * Favorites checked by the user; starts empty for each new adapter, and membership is tested
     * with equals.
     */
    private ArrayList<Favorite> favoriteArrayList;

    public PreferitiAdapter(Context context, LinkedList<Favorite> favorites, OnItemClickListener listener) {
        this.mContext = context;
        this.mFavorites = favorites;
        this.mListener = listener;
        this.favoriteArrayList = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PreferitiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_favourite_item, parent, false);

        return new ViewHolder(v);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        String headline = mFavorites.get(position).getHeadline();
        String subheading = mFavorites.get(position).getSubheading();

        // Html.fromHtml strips markup to plain text; a null field leaves the TextView untouched.
        if (headline != null)
            holder.favourite_item_title.setText(Html.fromHtml(headline).toString());
        if (subheading != null)
            holder.favourite_item_text.setText(Html.fromHtml(subheading).toString());


        try {
            // Requests carry a fixed User-Agent header; if the image path is null or empty,
            // building the GlideUrl throws and the catch shows the logo drawable instead.
            GlideUrl glideUrl = new GlideUrl(mFavorites.get(position).getPathImage(), new LazyHeaders.Builder()
                    .addHeader("User-Agent", "it.example.newsstand")
                    .build());
            // Preloads at the same 100x100 size as the request below, so that request can be
            // served from the cache.
            Glide.with(mContext).load(glideUrl).preload(100, 100);
            holder.favourite_item_image.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(glideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.logo)
                    .centerCrop()
                    .dontAnimate()
                    .override(100, 100)
                    .into(holder.favourite_item_image);
        } catch (Exception e) {
            Glide.with(mContext).load(R.drawable.logo)
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.logo)
                    .fitCenter()
                    .dontAnimate()
                    .override(100, 100)
                    .into(holder.favourite_item_image);
        }


        holder.bind(mListener, position);
        // Drops the old listener before the box shows this row's selection, so a recycled row's
        // old listener does not alter the selection.
        holder.mCheckbox.setOnCheckedChangeListener(null);
        // The checked state is rebuilt from the selection on each bind, so a recycled row shows
        // its own favorite's state.
        holder.mCheckbox.setChecked(favoriteArrayList.contains(mFavorites.get(position)));

        final Favorite savedFavorite = mFavorites.get(position);

        holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggles by membership rather than isChecked, so the list stays in step with the
                // box as long as each change is reported once.
                if (favoriteArrayList.contains(savedFavorite)) {
                    favoriteArrayList.remove(savedFavorite);
                } else {
                    favoriteArrayList.add(savedFavorite);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mFavorites.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView favourite_item_title;
        TextView favourite_item_text;
        CheckBox mCheckbox;
        ImageView favourite_item_image;
        ImageView star_favourite;

        public ViewHolder(View itemView) {
            super(itemView);
            favourite_item_title = (TextView) itemView.findViewById(R.id.favourite_item_title);
            favourite_item_text = (TextView) itemView.findViewById(R.id.favourite_item_text);
            favourite_item_image = (ImageView) itemView.findViewById(R.id.favourite_item_image);
            star_favourite = (ImageView) itemView.findViewById(R.id.is_favourite_item);
            mCheckbox = (CheckBox) itemView.findViewById(R.id.checkbox_favourite);

        }

        /**
         * The position is fixed when the row is bound and is reported unchanged on every tap.
         */
        public void bind(final OnItemClickListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ArrayList<Favorite> getFavoriteArrayList() {
        return this.favoriteArrayList;
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is simply its position.
        return position;
    }

}
