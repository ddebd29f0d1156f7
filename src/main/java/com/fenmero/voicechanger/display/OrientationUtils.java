package com.fenmero.voicechanger.display;

import android.app.Activity;

public class OrientationUtils {
    public OrientationUtils() {
    }

    public static boolean isPortrait(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        // Only undefined (0) and landscape (2) count as not portrait; any other value, including
        // 1, returns true.
        return orientation != 0 && orientation != 2;
    }
}
