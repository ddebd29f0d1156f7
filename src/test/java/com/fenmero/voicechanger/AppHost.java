package com.fenmero.voicechanger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenmero.stubs.media.MediaStoreProvider;
import com.fenmero.voicechanger.media.sort.MusicLibrary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric's part as the app's host, shared by the start example and the tests: the system's
 * MediaStore (the stand-in provider for authority "media") and the permissions a user grants.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // One JVM runs every test: the library singleton keeps the first application it was given,
        // so each run hands it this one.
        MusicLibrary.instance = null;
        MusicLibrary.init(app);
        return app;
    }

    /**
     * Launches the app's launcher activity, as named in the manifest.
     */
    public static Activity launch(Application app) throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs what background work posted to the main thread.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays the view out 480 pixels wide, as a frame would, so a list binds its rows.
     */
    public static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }
}
