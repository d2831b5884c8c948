package com.gigya.socialize;

/**
 * Stand-in for the Gigya "socialize" SDK, which is not served: thrown by GSObject when a key is
 * missing, as GigyaHelper expects (it catches it).
 */
public class GSKeyNotFoundException extends Exception {

    public GSKeyNotFoundException(String message) {
        super(message);
    }
}
