package com.fenmero.voicechanger.display;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages with a VIEW intent; the store app takes these links where it is installed,
 * a browser otherwise.
 */
public final class StoreLinks {
    private StoreLinks() {
    }

    /**
     * The app's page, where the user rates it.
     */
    public static void goToStore(Activity activity, String packageName) {
        openAppPage(activity, packageName);
    }

    public static void openAppPage(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    public static void openDeveloperPage(Activity activity, String developerId) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + developerId)));
    }
}
