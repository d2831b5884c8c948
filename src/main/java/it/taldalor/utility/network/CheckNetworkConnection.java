package it.taldalor.utility.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Controlla periodicamente la connessione e, quando cambia rispetto all'ultimo stato noto,
 * chiama online() o offline() sul thread principale. Parte da solo alla creazione; interrupt()
 * lo ferma.
 */
public class CheckNetworkConnection extends Thread {

    private static final long CHECK_INTERVAL = 1000;

    public interface OnConnectionChanged {
        void online();

        void offline();
    }

    private final ConnectivityManager connectivityManager;
    /**
     * Callbacks are posted to the main looper, so online() and offline() always run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnConnectionChanged listener;
    private volatile boolean running = true;
    /**
     * Read and written only by this thread.
     */
    private boolean isOnline;

    public CheckNetworkConnection(Context context, boolean isOnline) {
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.isOnline = isOnline;
        // As a daemon thread, it does not keep the process alive on its own.
        setDaemon(true);
        // The thread starts before any listener can be set, so no change is detected until
        // setOnConnectionChangedListener is called.
        start();
    }

    public void setOnConnectionChangedListener(OnConnectionChanged listener) {
        this.listener = listener;
    }

    @Override
    public void interrupt() {
        // The flag also stops the loop when the interrupt arrives outside sleep. An interrupt
        // during sleep exits at once.
        running = false;
        super.interrupt();
    }

    private boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void run() {
        while (running) {
            // Lo stato cambia solo quando c'e' qualcuno da avvisare.
            if (listener != null) {
                // A change that happens while no listener is set is reported on the first check
                // after one is set.
                boolean connected = isConnected();
                if (connected != isOnline) {
                    isOnline = connected;
                    notifyChange(connected);
                }
            }
            try {
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void notifyChange(final boolean connected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read once. Running is checked again because interrupt() or a
                // listener change can happen between the post and this run.
                OnConnectionChanged l = listener;
                if (!running || l == null) return;
                if (connected) {
                    l.online();
                } else {
                    l.offline();
                }
            }
        });
    }
}
