/*
 * Runs once when the process starts. It sets up crash reporting, the music library and the native
 * audio source, creates the app and records folders, and resets the shared play queue.
 */
package com.fenmero.voicechanger;

import android.app.Application;
import android.content.Context;

import com.fenmero.playback.PlaybackQueue;
import com.fenmero.voicechanger.media.sort.MusicLibrary;
import com.fenmero.voicechanger.util.AppConstants;
import com.crashlytics.android.Crashlytics;
import com.superpowered.mediaplayer.SuperpoweredSource;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public final class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = this;
        // Crash reporting starts first, so failures in the later setup steps can be reported.
        Fabric.with(context, new Crashlytics());
        MusicLibrary.init(context);
        // The native audio side receives the application context before any playback can use it.
        SuperpoweredSource.native_setup(context);
        (new File(AppConstants.INSTANCE.getAppPath())).mkdirs();
        (new File(AppConstants.INSTANCE.getRecordsPath())).mkdirs();
        // Clears any queue position and loads the saved play mode, so playback starts with no
        // current track.
        PlaybackQueue.INSTANCE.reset(context);
    }


}
