package backend;

import it.taldalor.utility.network.CheckNetworkConnection;

import java.net.URI;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in for a test class on the port of the backend.host property, which the
 * build sets for every test run, and stops it afterwards, with the network checks the test's
 * containers left running.
 */
public class BackendRule extends ExternalResource {

    private BackendStandIn backend;

    @Override
    protected void before() throws Throwable {
        // backend.host must be a full URI with an explicit port. Without a port, getPort returns
        // -1; without the property, URI.create throws.
        backend = BackendStandIn.start(URI.create(System.getProperty("backend.host")).getPort());
    }

    @Override
    protected void after() {
        backend.stop();
        stopNetworkChecks();
    }

    /** A container's check outlives a test that does not destroy it and would act in the next one. */
    public static void stopNetworkChecks() {
        // getAllStackTraces takes a snapshot of live threads, so a check started after it is not
        // seen.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof CheckNetworkConnection) {
                // An interrupt only asks the check to stop; it ends only if its loop responds.
                t.interrupt();
            }
        }
    }
}
