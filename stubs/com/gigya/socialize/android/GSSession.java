package com.gigya.socialize.android;

/**
 * Stand-in for the Gigya "socialize" Android SDK, which is not served: the session GSAPI opens on
 * a successful login and drops on logout.
 */
public class GSSession {

    private final String sessionToken;

    public GSSession(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public boolean isValid() {
        return sessionToken != null && !sessionToken.isEmpty();
    }
}
