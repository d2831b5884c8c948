package com.gigya.socialize;

/**
 * Stand-in for the Gigya "socialize" SDK, which is not served: the callback GSAPI calls, on the
 * main thread, with the answer to a request or login.
 */
public interface GSResponseListener {

    void onGSResponse(String method, GSResponse response, Object context);
}
