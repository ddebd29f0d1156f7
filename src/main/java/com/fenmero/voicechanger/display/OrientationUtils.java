package com.fenmero.voicechanger.display;

import android.app.Activity;
import android.content.res.Configuration;

public class OrientationUtils {
    public OrientationUtils() {
    }

    public static boolean isPortrait(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        // Only undefined and landscape count as not portrait; any other value returns true.
        return orientation != Configuration.ORIENTATION_UNDEFINED && orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
