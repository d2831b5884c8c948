/*
 * Builds one pager page per Item. Each page inflates a layout, loads the item's image with Glide
 * using a fixed User-Agent header and full disk caching, and shows a description that toggles
 * between four lines and full height when tapped. Each page's View is itself the key object, so
 * isViewFromObject compares identity and destroyItem detaches the view. isEllipsed lets a tap
 * expand only a description that is actually truncated.
 */
package it.taldalor.flipper.enrichments.gallery;

import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.sfogliatore.R;
import it.telnomex.rest.model.arricchimenti.Item;

import java.util.List;

public class EGalleryAdapter extends PagerAdapter {

    /**
     * getCount and instantiateItem read this list on every call, so changing its contents needs
     * notifyDataSetChanged on the pager.
     */
    private List<Item> items;

    public EGalleryAdapter(List<Item> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pager calls this when a page leaves its window of kept pages, so only pages near the
        // current one stay attached.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_egallery_item, null);

        ImageView image = (ImageView) v.findViewById(R.id.image_gallery);
        final TextView description = (TextView) v.findViewById(R.id.gallery_description);

        Item item = items.get(position);

        GlideUrl glideUrl = new GlideUrl(item.getUrl(), new LazyHeaders.Builder()
                .addHeader("User-Agent", "it.telnomex.corsportandr")
                .build());
        // DiskCacheStrategy.ALL caches both the downloaded and the resized image, so revisiting a
        // page can load from disk.
        Glide.with(container.getContext()).load(glideUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);

        description.setText(item.getDescription());
        // The tag tells whether the description is currently expanded
        description.setTag(false);
        // A tap acts only when the text is truncated or already expanded. For example, a ten-line
        // description shown as four lines with an ellipsis expands to full height, and the tag
        // becomes true. The next tap sees tag true and collapses it to four lines. A two-line
        // description is neither, so taps do nothing.
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TextView descrizione = (TextView) view;

                if (isEllipsed(descrizione) || (Boolean) descrizione.getTag()) {
                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in);
                    view.startAnimation(myFadeInAnimation);

                    if((Boolean) descrizione.getTag()) {
                        descrizione.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        descrizione.setMaxLines(4);
                        descrizione.setTag(false);
                    } else {
                        descrizione.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        descrizione.setMaxLines(Integer.MAX_VALUE);
                        descrizione.setTag(true);
                    }
                }
            }
        });

        // The page must be added to the container before it is returned, because the pager expects
        // instantiateItem to attach it.
        container.addView(v);

        // The event is logged each time the pager builds a page, including neighbours it builds
        // ahead, not only the page on screen.
        DSAnalyticsFirebase.openPhotoGallery(container.getContext());

        return v;
    }

    /**
     * Checks only the last laid-out line for elided characters. Before the first layout getLayout
     * is null, so the result is false and a tap that early does not expand.
     */
    private boolean isEllipsed(TextView tv) {
        Layout l = tv.getLayout();
        boolean ret = false;
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0) {
                if (l.getEllipsisCount(lines - 1) > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
