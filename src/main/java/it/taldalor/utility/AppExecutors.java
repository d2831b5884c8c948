package it.taldalor.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executor condivisi: networkIO per le chiamate bloccanti, mainThread per tornare sul thread UI.
 */
public class AppExecutors {

    /**
     * At most three blocking tasks run at once. Further tasks wait in the pool's queue.
     */
    private static final int NETWORK_THREADS = 3;
    private static AppExecutors instance;

    private final Executor networkIO;
    private final Executor mainThread;

    private AppExecutors() {
        networkIO = Executors.newFixedThreadPool(NETWORK_THREADS);
        mainThread = new MainThreadExecutor();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one thread pool.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posts to the main looper, so the command runs later even when execute is called from
            // the main thread.
            mainThreadHandler.post(command);
        }
    }
}
