// Stand-in for the com.adsdk ad service, which no registry serves: one loader per process that
// takes its settings and ignores them; init starts nothing, so no ad is ever shown and no event is
// sent.
package com.adsdk;

import android.content.Context;

public class AdLoader {
    private static AdLoader instance;

    private AdLoader() {
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public AdLoader setSansaViewCount(int count) {
        return this;
    }

    public AdLoader setSansaScrollCount(int count) {
        return this;
    }

    public AdLoader setSansaInterval(int interval) {
        return this;
    }

    public AdLoader setHideAds(boolean hide) {
        return this;
    }

    public AdLoader setAutoDisplayAds(boolean autoDisplay) {
        return this;
    }

    public AdLoader setDisableShortVideo(boolean disable) {
        return this;
    }

    public AdLoader setListener(AdEventListener listener) {
        return this;
    }

    public void init() {
    }
}
