/*
 * Wraps the default shared preferences with typed reads and writes, and each write is applied
 * immediately. Factory.create builds a new store on every call; PlaybackQueue does this each time
 * it loads the play mode.
 */
package com.fenmero.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceStore {
    public static final Factory factory = new Factory();
    /**
     * A single editor is reused for the store's whole life. Each put applies its change right
     * away, so nothing waits for a later commit.
     */
    private final SharedPreferences.Editor editor;
    private final SharedPreferences preferences;


    public PreferenceStore(Context context) {
        // Uses the application context, so the store keeps no activity alive and every store reads
        // the same default file.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.editor = this.preferences.edit();
    }

    public final void putInt(String key, int value) {
        this.editor.putInt(key, value);
        // apply updates memory at once and writes to disk in the background, so a following read
        // sees the value immediately.
        this.editor.apply();
    }

    public final void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.apply();
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public final int getInt(String key, int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    public final String getString(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    public static final class Factory {
        private Factory() {
        }

        public final PreferenceStore create(Context context) {
            return new PreferenceStore(context);
        }
    }
}
