// Stand-in for Google AdMob, which no registry serves here: nothing is ever served. Start-up of
// the ad service; there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
