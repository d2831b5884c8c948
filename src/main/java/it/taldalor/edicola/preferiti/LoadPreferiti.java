/*
 * Shows one saved favorite in a WebView as its own screen. The Favorite arrives as the "favourite"
 * intent extra, which Preferiti puts in when a row is tapped. On normal screens the orientation is
 * locked to portrait before the layout is set. The close button and the back key both end in
 * chiudi, which finishes the activity with a slide-out transition.
 */
package it.taldalor.edicola.preferiti;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import it.db.ConfigurationDB;
import it.db.models.Favorite;
import it.taldalor.edicola.R;
import it.taldalor.flipper.Article.Article;
import it.taldalor.utility.Utility;

import org.json.JSONException;

public class LoadPreferiti extends Activity {
    private ConfigurationDB configurationDB;
    private Favorite favorite;
    private WebView article_webview;
    private static final String TAG = "Favourite";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utility.isNormalScreen(getApplicationContext())) {
            Utility.lockOrientationPortrait(this);
        }
        setContentView(R.layout.activity_load_preferiti);

        configurationDB = new ConfigurationDB(getApplicationContext());
        article_webview = (WebView) findViewById(it.taldalor.sfogliatore.R.id.article_webview);
        
        Bundle extras = getIntent().getExtras();
        // The extra key must match the one Preferiti uses when it starts this activity.
        this.favorite = (Favorite) extras.get("favourite");

        // The close listener is set before loading, so a JSONException from the load is only
        // printed and the button still closes the screen.
        try {
            View mBtnChiudi = findViewById(it.taldalor.sfogliatore.R.id.btn_chiudi);
            mBtnChiudi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), it.taldalor.sfogliatore.R.anim.abc_fade_in));
                    chiudi();
                }
            });
            //Loads Favorite
            article_webview.setVisibility(View.INVISIBLE);
            Article.loadWebView(article_webview, favorite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back goes through chiudi so it uses the same exit transition as the close button.
     */
    public void onBackPressed() {
        chiudi();
    }


    private void chiudi() {
        finish();
        // Called right after finish so the exit uses this animation; the same resource serves as
        // both enter and exit.
        overridePendingTransition(it.taldalor.sfogliatore.R.anim.move_out_left, it.taldalor.sfogliatore.R.anim.move_out_left);
    }
}
