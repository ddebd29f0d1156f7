// Stand-in for Crashlytics Answers (Fabric analytics), which no registry serves: custom events
// go to the log only (tag "Answers"), nowhere else.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static Answers instance;

    private Answers() {
    }

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "custom event: " + event.getName());
    }
}
