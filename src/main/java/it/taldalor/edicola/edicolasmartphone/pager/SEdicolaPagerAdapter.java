/*
 * Supplies ViewPager pages for the issues of one edition. instantiateItem inflates a page, sets
 * its description text and click handler, and caches the view by position. initItem later loads
 * the cover image for a cached page through Glide and, once the image arrives, resizes the image
 * view to the cover's aspect ratio. At creation only the page at the starting position loads its
 * cover; any other page needs an explicit initItem call while its view is still cached, and
 * destroyItem drops that cache entry.
 */
package it.taldalor.edicola.edicolasmartphone.pager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;

import java.util.List;

public class SEdicolaPagerAdapter extends PagerAdapter {
    private static final String TAG = "EdicolaPagerAdapter";
    private static final String ROOT_URL_IMG = it.telnomex.rest.Params.host("https://covers.example/_deploy/newsstand/");
    /**
     * Pages currently attached, keyed by position. Entries are added in instantiateItem and
     * removed in destroyItem, so initItem does nothing for a position outside that window.
     */
    private SparseArray<View> mViews;
    private int mStartingPosition;
    private List<Issue> mItems;
    private Edition edition;
    /**
     * Display scale factor (1.0 at 160 dpi), read once here and used only to choose the cover
     * resolution.
     */
    private float density;
    private Context context;

    public SEdicolaPagerAdapter(Edition edition, Context context, int startingPosition) {

        this.edition = edition;
        this.mStartingPosition = startingPosition;
        this.mViews = new SparseArray<>();
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;


    }

    @Override
    public int getCount() {
        // The count is fixed at 1, so the pager only ever requests position 0, however many issues
        // the edition holds.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_edicola_item_pager, null);

        final Issue issue = edition.getIssues().get(position);
        // The holder is stored as the view's tag so that initItem can reach a cached page's
        // widgets without looking them up again.
        final SEdicolaPagerAdapter.TagHolder tag = new SEdicolaPagerAdapter.TagHolder();
        tag.img_cover = (ImageView) view.findViewById(R.id.itempager_img_cover);
        tag.progressBarCover = (ProgressBar) view.findViewById(R.id.progress_bar_cover);
        tag.text_edizione_pager = (TextView) view.findViewById(R.id.text_edizione_pager);
        tag.text_edizione_pager.setText(issue.getIssueDescription());

        tag.img_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be an EdicolaContainer activity, or the cast below
                // throws ClassCastException on tap.
                Animation a = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in);
                v.startAnimation(a);
                ((EdicolaContainer) v.getContext())
                        .apriIssue(issue.getNewspaper(), issue.getEdition(),
                                issue.getIssue(), issue.getIssueDescription(), issue.getPosition());
            }
        });
        view.setTag(tag);
        mViews.put(position, view);
        // Only the starting page loads its cover here; without this, a page would show just its
        // description and progress bar until initItem is called.
        if (mStartingPosition == position) {
            initItem(position);
        }
        container.addView(view);
        return view;
    }

    public void initItem(final int position) {
        final View view = mViews.get(position);
        final SEdicolaPagerAdapter.TagHolder holder;
        final Issue issue = edition.getIssues().get(position);
        if (view != null) {
            holder = (SEdicolaPagerAdapter.TagHolder) view.getTag();
            String img_url_cover = "";
            if (issue != null) {
                // Compares dpi, not the scale factor: a scale of 2.0 gives 320, which meets
                // DENSITY_XHIGH and selects the 2x cover; a scale of 1.5 gives 240 and selects the
                // regular cover.
                if (density * DisplayMetrics.DENSITY_DEFAULT >= DisplayMetrics.DENSITY_XHIGH) {
                    img_url_cover = ROOT_URL_IMG + issue.getCoverHigh2x();
                } else {
                    img_url_cover = ROOT_URL_IMG + issue.getCoverHigh();
                }
            } else {
                img_url_cover = ROOT_URL_IMG;
            }

            GlideUrl glideUrl = new GlideUrl(img_url_cover, new LazyHeaders.Builder()
                    .addHeader("User-Agent", "com.example.newsstandapp")
                    .build());

            final double width_image = issue.getCoverWidth();
            final double height_image = issue.getCoverHeight();

            // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on
            // disk.
            Glide.with(holder.img_cover.getContext()).load(glideUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBarCover.setVisibility(View.GONE);
                            // Returning false keeps Glide's default handling; the progress bar is
                            // hidden on failure as well as on success.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBarCover.setVisibility(View.GONE);
                            // The cover's own dimensions come from the issue data, not from the
                            // decoded drawable.
                            resizeImageCover(holder.img_cover, width_image, height_image);
                            return false;
                        }
                    }).into(holder.img_cover);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (mViews != null) {
            if (mViews.get(position) != null) {
                mViews.remove(position);
            }
        }
        container.removeView(view);
    }

    private class TagHolder {
        private TextView text_edizione_pager;
        private ImageView img_cover;
        private ProgressBar progressBarCover;
    }

    private void resizeImageCover(final ImageView imageCover, final double coverWidth, final double coverHeight){
        ViewTreeObserver vto = imageCover.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the resize runs on a single layout pass
                // only.
                imageCover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = imageCover.getWidth();
                // Keeps the view's width and derives its height from the cover's ratio: width 600
                // with a 1000 x 1400 cover gives 600 / 1000 * 1400 = 840.
                int height = (int) (width / coverWidth * coverHeight);
                imageCover.requestLayout();
                imageCover.getLayoutParams().height = height;
            }
        });
    }
}
