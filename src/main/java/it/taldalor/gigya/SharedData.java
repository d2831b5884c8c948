/*
 * Lazily created, process-wide holder for the current User: getInstance builds it on the first
 * call, every later call returns that same instance, and its user starts as null.
 */
package it.taldalor.gigya;

import it.taldalor.gigya.model.User;

public class SharedData {

    private static SharedData sharedData;

    private User user;

    private SharedData() {
    }

    public static SharedData getInstance() {
        if (sharedData == null) {
            sharedData = new SharedData();
        }

        return sharedData;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
