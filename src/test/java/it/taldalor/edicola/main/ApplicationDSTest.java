/*
 * Checks two pieces of app state on their own: the background reload threshold in
 * ApplicationDS.checkReload and PrefUtil's first-run flag.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import it.taldalor.utility.PrefUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationDSTest {

    @Test
    public void exactlyTheReloadTimeIsNoReload() {
        ApplicationDS app = new ApplicationDS();
        long reload = it.taldalor.edicola.main.Config.RELOAD_BACKGROUND_TIME;
        long now;
        boolean reloaded;
        // The threshold is strict: an age equal to RELOAD_BACKGROUND_TIME gives false, and one
        // millisecond more, below, gives true.
        do { // until the check ran within the same millisecond
            now = System.currentTimeMillis();
            app.setStarting_background_time(now - reload);
            reloaded = app.checkReload();
        } while (System.currentTimeMillis() != now);
        assertFalse(reloaded);
        app.setStarting_background_time(System.currentTimeMillis() - reload - 1);
        assertTrue(app.checkReload());
    }

    @Test
    public void firstRunFlagHoldsUntilCleared() throws Exception {
        Field instance = PrefUtil.class.getDeclaredField("instance"); // set by earlier tests' apps
        instance.setAccessible(true);
        // Clearing the static singleton lets init create a new instance on this test's
        // application, so isFirstRun reads fresh preferences and starts true.
        instance.set(null, null);
        PrefUtil.init(RuntimeEnvironment.getApplication());
        assertTrue(PrefUtil.getInstance().isFirstRun());
        PrefUtil.getInstance().setFirstRun(false);
        assertFalse(PrefUtil.getInstance().isFirstRun());
    }
}
