/*
 * Checks and requests the app's three runtime permissions: reading and writing external storage,
 * and recording audio. Below Android M both checks return true without asking, because permissions
 * are granted at install on those versions.
 */
package com.fenmero.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenmero.voicechanger.UI.main.MainActivity;

public final class Permissions {
    public static final Permissions instance = new Permissions();
    private static final String[] permissions;

    /**
     * The annotation does not guard the call, so callers must make sure the device runs M or
     * later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestPermissions(Activity activity) {
        // The -1 "message" extra is set on the activity's intent before the system dialog opens.
        // The request code comes from MainActivity so that its result callback can match it.
        activity.getIntent().putExtra("message", -1);
        activity.requestPermissions(permissions, MainActivity.Companion.getRequestCodeValue());
    }

    public final boolean hasPermissions(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stops at the first permission that is not granted, so one denial is enough to return
            // false.
            for(String perm : permissions) {
                if(context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    // checks only the first two entries, the storage permissions
    public final boolean hasStoragePermissions(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Indexes 0 and 1 depend on the array order below. Reordering that array changes which
            // permissions this checks.
            for(int i = 0; i <= 1; ++i) {
                String perm = permissions[i];
                if(context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    private Permissions() {
    }

    static {
        // Order matters: the two storage permissions must stay at indexes 0 and 1 for
        // hasStoragePermissions.
        permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
    }
}
