package backend;

import java.net.URI;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in for a test class on the port of the backend.host property, which the
 * build sets for every test run, and stops it afterwards.
 */
public class BackendRule extends ExternalResource {

    private BackendStandIn backend;

    @Override
    protected void before() throws Throwable {
        backend = BackendStandIn.start(URI.create(System.getProperty("backend.host")).getPort());
    }

    @Override
    protected void after() {
        backend.stop();
    }
}
