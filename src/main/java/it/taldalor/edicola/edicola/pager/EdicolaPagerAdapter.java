/*
 * Feeds a ViewPager exactly one page showing a single edition's cover. currentIssueIndex picks a
 * NewsstandItem and currentEditionIndex picks one of its editions, whose first issue supplies the
 * cover, its size and the caption. Calling setCurrentIssueIndex with a refresh makes the pager
 * discard and rebuild the page, because getItemPosition always answers POSITION_NONE. The cover
 * loads through Glide; on arrival the spinner hides, and after the next layout pass the image view
 * is resized to the cover ratio. Tapping the cover asks the hosting EdicolaContainer to open that
 * issue.
 */
package it.taldalor.edicola.edicola.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
import it.taldalor.utility.adv.kotlin.GoogleAdv;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.edicola.NewsstandItem;

import java.util.List;

public class EdicolaPagerAdapter extends PagerAdapter {

    private static final String TAG = "EdicolaPagerAdapter";

    private List<NewsstandItem> mItems;
    private int currentIssueIndex = 0;
    private int currentEditionIndex = 0;
    private Context context;
    private float density;

    /**
     * Views of one page, captured by that page's Glide and click callbacks; it is never stored as
     * a view tag.
     */
    private class TagHolder {
        private ProgressBar progressBarCover;
        private ImageView image_cover;
        private TextView text_edizione;
        private View cover;
    }

    public EdicolaPagerAdapter(List<NewsstandItem> items, Context context) {
        this.mItems = items;
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        // This always logs 0, since no index has been set yet.
        DSLog.d(TAG, "Starting Position: " + currentIssueIndex);
    }

    public int getCurrentIssueIndex() {
        return this.currentIssueIndex;
    }

    public int getCurrentEditionIndex() {
        return this.currentEditionIndex;
    }

    /**
     * Both indices change together. Without refreshDrawingCache the current page keeps showing,
     * and opening, the edition it was built with.
     */
    public void setCurrentIssueIndex(int currentIssueIndex, int currentEditionIndex, boolean refreshDrawingCache) {
        this.currentIssueIndex = currentIssueIndex;
        this.currentEditionIndex = currentEditionIndex;
        if (refreshDrawingCache)
            notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is a single page; which cover it shows depends on the two indices, not on
        // position.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks the page stale on every notifyDataSetChanged, so it is destroyed and
        // rebuilt with the current indices.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // Inflate
        View view = LayoutInflater.from(collection.getContext()).inflate(R.layout.fragment_edicola_item_pager, null);
        final TagHolder holder = new TagHolder();

        // Find views
        holder.image_cover = (ImageView) view.findViewById(R.id.itempager_img_cover);
        holder.progressBarCover = (ProgressBar) view.findViewById(R.id.progress_bar_cover);
        holder.text_edizione = (TextView) view.findViewById(R.id.text_edizione_pager);

        // Only landscape positions the cover container; in portrait holder.cover stays null and
        // the layout's own placement applies.
        int orientation = Utility.getOrientation(context);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            holder.cover = (View) view.findViewById(R.id.coverPagerLand);

            final RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
            // With an ad loaded, the cover sits at the bottom with a 20 px margin, which
            // resizeImageCover subtracts on 4:3 and 3:4 screens. On those screens the image height
            // is also fixed at 500 dp. Without an ad, the cover is centered.
            if (GoogleAdv.getIsLoaded()) {
                coverLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                coverLayoutParams.setMargins(0, 0, 0, 20);
                if (Utility.getAspectRatio(context).equals("4:3") || Utility.getAspectRatio(context).equals("3:4")) {
                    RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.image_cover.getLayoutParams();
                    imageParams.height = Utility.convertDpToPixels(500, context);
                    holder.image_cover.setLayoutParams(imageParams);
                }
            } else {
                coverLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            holder.cover.setLayoutParams(coverLayoutParams);
        }

        String cover = it.telnomex.rest.Params.host("https://d36vc6avuw5zho.cloudfront.net/_deploy/telnomex/");

        // currentIssueIndex must be within mItems; it is not range-checked. The page and its click
        // keep the edition index of this instantiation along with the item.
        final NewsstandItem item = this.mItems.get(currentIssueIndex);
        final int editionIndex = currentEditionIndex;
        // Without editions the URL stays the bare base, and the page shows no size, description or
        // issue to open.
        if (item != null && item.getEditions() != null && item.getEditions().size() > 0) {
            // Density 1.5 gives 240 dpi, below 320, so the plain high cover is used; density 3.0
            // gives 480 dpi and picks the 2x cover.
            if (density * DisplayMetrics.DENSITY_DEFAULT >= DisplayMetrics.DENSITY_XHIGH) // HiDPI
                cover += item.getEditions().get(currentEditionIndex).getIssues().get(0).getCoverHigh2x();
             else  // LowDPI
                cover += item.getEditions().get(currentEditionIndex).getIssues().get(0).getCoverHigh();
        }

        // Only the ratio of these sizes matters; both are 0 when the item has no editions.
        final double coverWidth = item.getEditions().size() > 0 ? item.getEditions().get(currentEditionIndex).getIssues().get(0).getCoverWidth() : 0;
        final double coverHeight = item.getEditions().size() > 0 ? item.getEditions().get(currentEditionIndex).getIssues().get(0).getCoverHeight() : 0;

        GlideUrl glideUrl = new GlideUrl(cover,
                new LazyHeaders.Builder()
                        .addHeader("User-Agent", "it.telnomex.corsportandr")
                        .build());

        // Image cover
        Glide.with(collection.getContext()).load(glideUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                        // Both callbacks return false, which leaves Glide's default handling in
                        // place, so the image is still set into image_cover; the callbacks only
                        // hide the spinner and resize.
                        @Override
                        public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBarCover.setVisibility(View.GONE);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBarCover.setVisibility(View.GONE);
                            holder.image_cover.setBackgroundColor(Color.TRANSPARENT);
                            // Deferred to the next layout pass, where the view's final size is
                            // known.
                            resizeImageCover(holder.image_cover, coverWidth, coverHeight);
                            return false;
                        }
                    })
                    .into(holder.image_cover);

        // Click immagine
        holder.image_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Anim
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));

                // The edition shown on this page is opened, even after a setCurrentIssueIndex
                // without a refresh.
                if (item.getEditions().size() == 0)
                    return;
                // editionIndex is the value captured when the page was built, not the adapter's
                // current field.
                Edition edition = item.getEditions().get(editionIndex);
                // The page's context must be an EdicolaContainer for the cast below, which passes
                // on the edition's newspaper and edition and the issue's value, description and
                // position.
                Issue issue = edition.getIssues().get(0);

                ((EdicolaContainer)v.getContext()).apriIssue(
                    edition.getNewspaper(),
                    edition.getEdition(),
                    issue.getIssue(),
                    issue.getIssueDescription(),
                    issue.getPosition());
            }
        });

        // Nome edizione
        String issueDescr =
                ((item.getEditions() != null) && (item.getEditions().size() > 0) && (item.getEditions().get(currentEditionIndex).getIssues() != null))
                    ? item.getEditions().get(currentEditionIndex).getIssues().get(0).getIssueDescription()
                    : "";
        // The caption is empty when there are no editions or when the edition's issues list is
        // null.
        holder.text_edizione.setText(issueDescr);

        // Add view
        collection.addView(view);

        // The same view is both the pager's child and the page key, so destroyItem removes it by
        // casting the key back.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    /**
     * Runs once, on the first global layout after registration. On 4:3 and 3:4 screens, height
     * becomes the view height minus 20 and width follows the ratio: a view height of 1020 with a
     * 1000 x 1500 cover gives height 1000 and width 666. Otherwise portrait keeps the width and
     * sets the height, so width 720 gives 1080, while landscape keeps the height and sets the
     * width.
     */
    private void resizeImageCover(final ImageView imageCover, final double coverWidth, final double coverHeight) {

        imageCover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed first so the resize runs once; otherwise every later layout would
                // recompute and reapply the sizes.
                imageCover.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (Utility.getAspectRatio(context).equals("4:3") || Utility.getAspectRatio(context).equals("3:4")) {
                    // Bisogna considerare il margine utilizzato per effettuare il float
                    int height = imageCover.getHeight() - 20;
                    int width = (int) (((double) height) / coverHeight * coverWidth);
                    imageCover.requestLayout();

                    imageCover.getLayoutParams().width = width;
                    imageCover.getLayoutParams().height = height;
                } else {
                    // Calcolo sulla base del rapporto di aspetto
                    int orientation = Utility.getOrientation(context);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        int height = (int) ((imageCover.getWidth() / coverWidth) * coverHeight);
                        imageCover.requestLayout();
                        imageCover.getLayoutParams().height = height;
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        int width = (int) ((imageCover.getHeight() / coverHeight) * coverWidth);
                        imageCover.requestLayout();
                        imageCover.getLayoutParams().width = width;
                    }
                }
            }
        });

    }


}
