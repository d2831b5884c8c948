/*
 * Tests helpers in Utility, NetworkUtility and CheckNetworkConnection: the screen-size check under
 * two resource qualifiers, the format of MD5, a download to a local HttpServer that goes through a
 * temp file, and the callbacks of the network watcher. The watcher test changes the active network
 * on the shadow ConnectivityManager and polls, idling the main looper, until the expected
 * callbacks have been recorded.
 */
package it.taldalor.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import it.taldalor.utility.network.CheckNetworkConnection;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

// A plain Application: these rules need none of the app's startup (crash reporting, analytics).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilityTest {

    /**
     * The Application of the running test, used as Context by every helper.
     */
    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    @Config(qualifiers = "normal-port")
    public void phoneIsNormalScreen() {
        assertTrue(Utility.isNormalScreen(context()));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletIsNotNormalScreen() {
        assertFalse(Utility.isNormalScreen(context()));
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        // Two fixed digests: the result has to be lowercase hex and keep its leading zeros, as the
        // second value shows.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utility.MD5("abc"));
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Utility.MD5("363"));
    }

    @Test
    public void downloadFileMovesToDestOnlyOnSuccess() throws Exception {
        final byte[] body = "contenuto".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only /file.pdf has a body; any other path gets 404, and a length of -1 tells
                // HttpExchange that no body follows.
                boolean found = exchange.getRequestURI().getPath().equals("/file.pdf");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (found) out.write(body);
                // Closing the response body ends the exchange, including the 404 one.
                out.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String temp = NetworkUtility.getPathFolderTemp(context());
            File dir = context().getFilesDir();

            File dest = new File(dir, "ok.pdf");
            // On success downloadFile returns true, the content reaches dest and the temp file is
            // gone.
            assertTrue(NetworkUtility.downloadFile(temp + "1_temp_ok.pdf", base + "/file.pdf", dest.getPath()));
            assertEquals("contenuto", FileUtility.readFromFile(dest));
            assertFalse(new File(temp + "1_temp_ok.pdf").exists());

            File missing = new File(dir, "missing.pdf");
            // On a 404 it returns false and leaves neither dest nor the temp file behind.
            assertFalse(NetworkUtility.downloadFile(temp + "2_temp_missing.pdf", base + "/missing.pdf", missing.getPath()));
            assertFalse(missing.exists());
            assertFalse(new File(temp + "2_temp_missing.pdf").exists());
        } finally {
            // Stops the server with no delay, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void checkNetworkConnectionReportsChangesOnMainThread() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The watcher starts with a connected Wi-Fi network, so its first state is online.
        shadowOf(cm).setActiveNetworkInfo(connected);

        final List<String> calls = new ArrayList<>();
        CheckNetworkConnection check = new CheckNetworkConnection(context(), true);
        check.setOnConnectionChangedListener(new CheckNetworkConnection.OnConnectionChanged() {
            @Override
            public void online() {
                calls.add("online@" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void offline() {
                calls.add("offline@" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        try {
            // For 1.5 s the connection does not change, and no callback may fire: only changes are
            // reported.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(calls.isEmpty());

            // A null active network counts as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            waitForCalls(calls, 1);
            shadowOf(cm).setActiveNetworkInfo(connected);
            waitForCalls(calls, 2);
            // Each entry records whether the callback ran on the main looper; both must be true
            // and come in this order.
            assertEquals("[offline@true, online@true]", calls.toString());
        } finally {
            // Stops the watcher thread so that it does not outlive the test.
            check.interrupt();
        }
    }

    /**
     * Waits at most 50 rounds of 100 ms, idling the main looper each time because the callbacks
     * run there; on timeout it returns and the assertion that follows fails.
     */
    private static void waitForCalls(List<String> calls, int count) throws InterruptedException {
        for (int i = 0; i < 50 && calls.size() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
