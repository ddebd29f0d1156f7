// Stand-in for Crashlytics Answers (Fabric analytics), which no registry serves: a named custom
// event for Answers.logCustom.
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
