/*
 * Tests the ads built by FactoryAdv: a GOOGLE banner and interstitial that cannot load must reach
 * loadFailed with the SDK's own ad objects, and STANDARD ads that load a local image file must
 * reach loadSuccess with an ImageView. The shared callBack fails the test on any success and
 * collects failed ads in falliti. The polling loops sleep in real time and also move the main
 * looper's clock forward, so that delayed callbacks and timeouts posted there run.
 */
package it.taldalor.utility.adv.kotlin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Here the ads SDK has no Play services and sends nothing: its request times out and the code's loadFailed path runs. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the SDK keeps static state, and after earlier tests in the same sandbox its requests never time out
@Config(instrumentedPackages = "com.google.android.gms.ads")
public class GoogleAdvTest {

    /**
     * Objects handed to loadFailed, from either callback; JUnit creates a new instance for each
     * test, so the list starts empty.
     */
    private final ArrayList<Object> falliti = new ArrayList<>();
    private final AdvCallBack callBack = new AdvCallBack() {
        // Any success in the failing test is an error and names the ad that loaded.
        public <T> void loadSuccess(T adv) { throw new AssertionError("loaded " + adv); }
        public <T> void loadFailed(T adv) { falliti.add(adv); }
        public <T> void closed(T adv) { }
    };

    @Test
    public void adsThatCannotLoadTakeLoadFailed() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A banner allowed two sizes and an interstitial with no sizes, both answering to the same
        // callBack.
        FactoryAdv.getAdv(AdvType.GOOGLE, a, "/1234567/standin/splash", Arrays.asList(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER), callBack).loadBanner();
        FactoryAdv.getAdv(AdvType.GOOGLE, a, "/1234567/standin/intropage", new ArrayList<AdSize>(), callBack).loadInterstitial();
        for (int i = 0; i < 200 && falliti.size() < 2; i++) {
            Thread.sleep(50);
            // Each round moves the main looper clock 1 s ahead, so up to 200 rounds cover the SDK
            // timeout without waiting for it in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The failure order is not fixed, so the check is that exactly one of the two failed
        // objects is a PublisherAdView.
        assertTrue(falliti.get(0) instanceof PublisherAdView ^ falliti.get(1) instanceof PublisherAdView);
        assertTrue(falliti.get(0) instanceof PublisherInterstitialAd || falliti.get(1) instanceof PublisherInterstitialAd);
        assertFalse(GoogleAdv.getIsLoaded());
        Object banner = falliti.get(0) instanceof PublisherAdView ? falliti.get(0) : falliti.get(1);
        // The banner's view carries both requested sizes in the given order.
        assertArrayEquals(new AdSize[]{AdSize.MEDIUM_RECTANGLE, AdSize.BANNER}, ((PublisherAdView) banner).getAdSizes()); // every allowed size
    }

    /** A standard ad made without an image view loads its image into a view of its own and hands that on. */
    @Test
    public void standardAdWithoutAViewLoadsIntoItsOwn() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<ImageView> caricati = new ArrayList<>();
        AdvCallBack standard = new AdvCallBack() {
            public <T> void loadSuccess(T view) { caricati.add((ImageView) view); }
            public <T> void loadFailed(T view) { falliti.add(view); }
            public <T> void closed(T view) { }
        };
        // A file URI to an image under the working directory.
        String image = new File("stubs/data/files/SQ/20240105/NAZ/cover.jpg").toURI().toString();
        // Width and height of the ad, 300 by 250.
        FactoryAdv.getAdv(AdvType.STANDARD, a, image, Arrays.asList(300, 250), standard).loadBanner();
        FactoryAdv.getAdv(AdvType.STANDARD, a, image, Arrays.asList(300, 250), standard).loadInterstitial();
        // Waits until both ads have answered, whether with success or failure, in steps of 50 ms
        // of looper time.
        for (int i = 0; i < 200 && caricati.size() + falliti.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Both must have succeeded and each handed on view must hold the loaded image.
        assertEquals(2, caricati.size());
        assertNotNull(caricati.get(0).getDrawable());
        assertNotNull(caricati.get(1).getDrawable());
    }
}
