package it.taldalor.flipper.enrichments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendRule;
import it.taldalor.flipper.enrichments.gallery.EGallery;
import it.taldalor.flipper.enrichments.gallery.EGalleryPager;
import it.taldalor.sfogliatore.R;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.arricchimenti.Enrichment;
import it.telnomex.rest.model.arricchimenti.PageEnrichments;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnrichmentsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The enrichment of that type, as the Downloader gets it from the backend. */
    private Enrichment enrichment(String type) {
        for (PageEnrichments page : CallAPI.getEnrichments(app, "SQ", "NAZ", "20240105", "2").getPageEnrichments())
            for (Enrichment enrichment : page.getEnrichments())
                if (enrichment.getType().equals(type)) return enrichment;
        throw new AssertionError(type);
    }

    private <T extends Activity> T open(Class<T> viewer, Enrichment enrichment) {
        return Robolectric.buildActivity(viewer, new Intent(app, viewer).putExtra("enrichment", enrichment)).setup().get();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void linkOpensInTheWebViewWithItsControls() {
        Enrichment link = enrichment("link");
        ELink activity = open(ELink.class, link);
        WebView web = activity.findViewById(R.id.webchild);
        String url = link.getItems().get(0).getUrl();
        assertEquals(System.getProperty("backend.host") + "/_deploy/content/pages/link.html", url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(0.5f, activity.findViewById(R.id.btn_prev).getAlpha(), 0);

        shadowOf(web).pushEntryToHistory(url); // a link followed in the page
        shadowOf(web).pushEntryToHistory(url + "#seguito");
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "#seguito");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(1f, activity.findViewById(R.id.btn_prev).getAlpha(), 0);
        activity.findViewById(R.id.btn_prev).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.findViewById(R.id.btn_reload).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());

        Intent local = new Intent(app, ELink.class).putExtra("enrichment", link).putExtra("LOCAL_SITE", "/sdcard/sito/index.html");
        ELink site = Robolectric.buildActivity(ELink.class, local).setup().get();
        assertEquals("file:///sdcard/sito/index.html", shadowOf((WebView) site.findViewById(R.id.webchild)).getLastLoadedUrl());
    }

    @Test
    public void videoPlaysWithControlsAndAnErrorAlerts() throws Exception {
        Enrichment video = enrichment("video");
        EVideo activity = open(EVideo.class, video);
        final VideoView player = activity.findViewById(R.id.media_video);
        waitFor(() -> shadowOf(player).getOnPreparedListener() != null);
        assertEquals(Uri.parse(video.getItems().get(0).getUrl()), ReflectionHelpers.getField(player, "mUri"));
        assertNotNull(ReflectionHelpers.getField(player, "mMediaController"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryShowsEachImageWithItsCaption() throws Exception {
        EGallery activity = open(EGallery.class, enrichment("gallery"));
        EGalleryPager pager = activity.findViewById(R.id.gallery_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Prima foto", ((TextView) pager.getChildAt(0).findViewById(R.id.gallery_description)).getText().toString());
        final ImageView image = pager.getChildAt(0).findViewById(R.id.image_gallery);
        waitFor(() -> image.getDrawable() != null);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Seconda foto", ((TextView) pager.getChildAt(1).findViewById(R.id.gallery_description)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, so a long caption is cut at four lines
    public void onlyACutCaptionExpandsOnTap() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) text.append("Una didascalia molto lunga. ");
        Enrichment gallery = new Gson().fromJson("{\"type\":\"gallery\",\"items\":[{\"url\":\"" + System.getProperty("backend.host")
                + "/_deploy/content/media/foto1.jpg\",\"description\":\"" + text + "\"},{\"url\":\"" + System.getProperty("backend.host")
                + "/_deploy/content/media/foto2.jpg\",\"description\":\"Breve\"}]}", Enrichment.class);
        EGalleryPager pager = open(EGallery.class, gallery).findViewById(R.id.gallery_pager);
        TextView cut = pager.getChildAt(0).findViewById(R.id.gallery_description);
        TextView shortOne = pager.getChildAt(1).findViewById(R.id.gallery_description);
        cut.performClick();
        assertEquals(Integer.MAX_VALUE, cut.getMaxLines());
        cut.performClick();
        assertEquals(4, cut.getMaxLines());
        shortOne.performClick();
        assertEquals(false, shortOne.getTag());
    }
}
