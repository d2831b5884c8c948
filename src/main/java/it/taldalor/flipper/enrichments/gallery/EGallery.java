/*
 * Shows every item of an Enrichment as a swipeable page in an EGalleryPager, with pages built by
 * EGalleryAdapter. The close button and the back key both end the screen through chiudiMaschera,
 * which plays a slide-out transition.
 */
package it.taldalor.flipper.enrichments.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import it.taldalor.sfogliatore.R;
import it.telnomex.rest.model.arricchimenti.Enrichment;

public class EGallery extends Activity {

    private static final String TAG = "EGallery";

    private EGalleryPager eGalleryPager;
    private EGalleryAdapter galleryAdapter;
    private ImageView btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Enrichment enrichment = (Enrichment) getIntent().getSerializableExtra("enrichment");

        setContentView(R.layout.activity_egallery);

        // finish() does not stop onCreate, so the pager is still set up with zero pages before the
        // activity closes.
        if (enrichment.getItems().size() == 0)
            finish();

        btn_close = (ImageView) findViewById(R.id.btn_close);
        eGalleryPager = (EGalleryPager) findViewById(R.id.gallery_pager);

        // The adapter takes the item list as it is, one page per item, in list order.
        galleryAdapter = new EGalleryAdapter(enrichment.getItems());
        eGalleryPager.setAdapter(galleryAdapter);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in);
                view.startAnimation(myFadeInAnimation);
                chiudiMaschera();
            }
        });

        // The same slide-in animation is passed for both the entering and the exiting side of the
        // transition.
        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
    }

    @Override
    public void onBackPressed() {
        chiudiMaschera();
    }

    private void chiudiMaschera() {
        finish();
        overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
    }
}
