/*
 * Shows one store-link entry: a title, an HTML description, a cover and a store button, all read
 * from the intent extras Edicola sets. The "link" extra is parsed as a URI whose "id" query
 * parameter names an app package. The button launches that app if it is installed, and otherwise
 * opens the link. The close button, the back key and the store button all set RESULT_OK, so
 * Edicola's onActivityResult re-selects its list.
 */
package it.taldalor.edicola.edicola;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import it.taldalor.edicola.R;
import it.taldalor.utility.Utility;

public class Magazine extends Activity {
    /**
     * Request code Edicola passes to startActivityForResult and checks in onActivityResult.
     */
    public static final int MAGAZINE_RESULT = 13;
    /**
     * Edition value that marks generated store-link entries in Edicola's list.
     */
    public static final String LINK_STORE_PARAM = "link_store";

    private String descrizioneTestata;
    private String link;
    private String cover;
    private String descrizione;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicola_magazine);

        // Normal-size screens are locked to portrait.
        if (Utility.isNormalScreen(this)){
            Utility.lockOrientationPortrait(this);
        }

        descrizioneTestata = getIntent().getStringExtra("descrizioneTestata");
        link = getIntent().getStringExtra("link");
        cover = getIntent().getStringExtra("cover");
        descrizione = getIntent().getStringExtra("descrizione");

        TextView title = findViewById(R.id.txt_titolo);
        title.setText(descrizioneTestata);


        TextView desc = findViewById(R.id.txt_descrizione);
        // The description is rendered as HTML and scrolls inside its TextView.
        desc.setText(Html.fromHtml(descrizione));
        desc.setMovementMethod(new ScrollingMovementMethod());

        findViewById(R.id.web_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.translate_out, R.anim.translate_out);
                setResult(RESULT_OK);
                finish();
            }
        });
        ImageView btn_googleplay = findViewById(R.id.btn_googleplay);
        final Uri uri = Uri.parse(link);
        // appPackageId is null when the link has no "id" query parameter.
        final String appPackageId = uri.getQueryParameter("id");

        btn_googleplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlight(v);
                // If the package is installed, it is launched through its launcher intent.
                // Otherwise the link itself is opened with ACTION_VIEW.
                boolean installed = Utility.isPackageInstalled(getApplicationContext(), appPackageId);
                if (!installed) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    setResult(RESULT_OK);

                }else{
                    Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage(appPackageId);
                    startActivity(i);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        ImageView img = findViewById(R.id.img_cover);
        // The cover extra is a path appended to the host's covers base URL.
        String url = it.telnomex.rest.Params.host("https://images.example/_deploy/covers/") + cover;
        GlideUrl glideUrl = new GlideUrl(url,
                new LazyHeaders
                        .Builder()
                        .addHeader("User-Agent", "it.telnomex.corsportandr")
                        .build());
        // The request carries a fixed User-Agent header. DiskCacheStrategy.ALL keeps both the
        // original and the resized image on disk.
        Glide.with(this).load(glideUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        overridePendingTransition(R.anim.translate_out, R.anim.translate_out);
        super.onBackPressed();
    }

    /**
     * Tap feedback: a 100 ms fade from half to full opacity.
     */
    private void highlight(View v){
        AlphaAnimation alpha = new AlphaAnimation(0.5F, 1F);
        alpha.setDuration(100);
        alpha.setFillEnabled(true);
        v.startAnimation(alpha);
    }
}
