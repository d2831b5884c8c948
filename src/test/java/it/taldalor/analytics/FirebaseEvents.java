package it.taldalor.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Firebase Analytics, which records nothing here without an app id: the names of the events logged, in order. */
@Implements(FirebaseAnalytics.class)
public class FirebaseEvents {

    /**
     * Static and shared by every test in the run, so clear it before asserting on it or earlier
     * events remain.
     */
    public static final List<String> logged = new ArrayList<>();

    @Implementation
    protected void logEvent(String name, Bundle params) {
        // The params are dropped, so only event names and their order can be checked.
        logged.add(name);
    }
}
