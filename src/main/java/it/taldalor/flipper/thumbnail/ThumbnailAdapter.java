/*
 * Feeds a horizontal RecyclerView with one cell per page of a Timone, showing each page's
 * thumbnail read from disk, its page number, a highlight for the selected position and an icon for
 * the bookmarked one. The selected and bookmark values are compared with adapter positions, and
 * their setters don't notify, so the caller must refresh the list after changing them. Cells
 * alternate between two layouts by position parity, and a tap is forwarded to an
 * AdapterView.OnItemClickListener with the adapter position.
 */
package it.taldalor.flipper.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Adapter position drawn with the selected background; it starts at 0, so the first cell is
     * highlighted until a caller changes it.
     */
    private int selected_page = 0;
    /**
     * Adapter position that shows the bookmark icon; -1 matches no position, so by default no icon
     * shows.
     */
    private int bookmark_page = -1;
    private String pathIssueFolder;
    private Timone timone;

    public ThumbnailAdapter(final Timone timone, Context context) {
        this.timone = timone;
        // The issue folder is resolved once here and reused as the base path for every thumbnail.
        this.pathIssueFolder = timone.getPathFolderVersion(context);
    }

    public void setSelected_page(int selected_page) {
        this.selected_page = selected_page;
    }

    public void setBookmark_page(int bookmark_page) {
        this.bookmark_page = bookmark_page;
    }

    public Object getItem(int position) {
        // Wraps the position by the page count, e.g. position 12 with 10 pages gives page index 2;
        // for positions below getItemCount the modulo leaves the value unchanged.
        return timone.getPages().get(position % timone.getPages().size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewHolderType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // Type 1 (even positions) uses the right-hand layout and type 2 (odd positions) the
        // left-hand one; getItemViewType returns nothing else, so this adapter never reaches
        // default.
        switch (viewHolderType) {
            case 1:
                view = layoutInflater.inflate(R.layout.activity_sfogliatore_thumbnail_right, parent, false);
                break;
            case 2:
                view = layoutInflater.inflate(R.layout.activity_sfogliatore_thumbnail_left, parent, false);
                break;
            default:
                view = layoutInflater.inflate(R.layout.activity_sfogliatore_thumbnail_left, parent, false);
                break;
        }

        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        TagHolder tholder = (TagHolder) holder;

        Page page = (Page) getItem(position);
        // The label shows the page's own number from the model, not the adapter position.
        tholder.textView.setText(String.valueOf(page.getPage().intValue()));

        String pathThumb = page.getPathThumbnail(pathIssueFolder, page.getPage());

        DSLog.v("NetworkUtility: ------", "Thumb " + position + " PATH: " + pathThumb);

        // Decoding runs synchronously on every bind; a missing or unreadable file gives null,
        // which clears the image view.
        Bitmap bitmap = BitmapFactory.decodeFile(pathThumb);
        tholder.imageView.setImageBitmap(bitmap);
        // Both branches set a color, so a recycled holder never keeps the highlight of the cell it
        // showed before.
        if (selected_page == position) {
            tholder.textView.setBackgroundColor(Color.parseColor("#5d82b0"));
        } else {
            tholder.textView.setBackgroundColor(Color.parseColor("#99333333"));
        }

        // Setting GONE explicitly matters for the same recycling reason: a reused holder may still
        // show an earlier bookmark icon.
        if (position == bookmark_page) {
            tholder.imagebookmark.setVisibility(View.VISIBLE);
        } else {
            tholder.imagebookmark.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Reads the adapter position at click time rather than the bound position, so
                    // the value stays current if items move; the parent argument is null and the
                    // id equals the position (see getItemId).
                    onItemClickListener.onItemClick(null, view, holder.getAdapterPosition(), holder.getItemId());
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Parity picks the layout type, e.g. position 3 is odd, gets type 2 and so the left-hand
        // layout.
        if (position % 2 == 0) {
            viewType = 1;
        } else {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        // Zero cells when no Timone is set.
        return timone != null ? timone.getPages().size() : 0;
    }
    /**
     * Caches the thumbnail image, page label and bookmark icon views once per holder, so binding
     * doesn't search the layout again.
     */
    private class TagHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;
        ImageView imagebookmark;

        public int orientation = 0;


        TagHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.thumbnail_image);
            textView = (TextView) itemView.findViewById(R.id.thumbnail_text);
            imagebookmark = (ImageView) itemView.findViewById(R.id.image_bookmark);
        }
    }

    /**
     * Replaces any earlier listener; when none is set, taps do nothing.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
