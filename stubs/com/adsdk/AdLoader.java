// Stand-in for the com.adsdk ad service, which no registry serves: one loader per process that
// keeps its settings; init starts nothing, so no ad is ever shown and no event is sent.
package com.adsdk;

import android.content.Context;

public class AdLoader {
    private static AdLoader instance;

    private int sansaViewCount;
    private int sansaScrollCount;
    private int sansaInterval;
    private boolean hideAds;
    private boolean autoDisplayAds;
    private boolean disableShortVideo;
    private AdEventListener listener;

    private AdLoader() {
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public AdLoader setSansaViewCount(int count) {
        sansaViewCount = count;
        return this;
    }

    public AdLoader setSansaScrollCount(int count) {
        sansaScrollCount = count;
        return this;
    }

    public AdLoader setSansaInterval(int interval) {
        sansaInterval = interval;
        return this;
    }

    public AdLoader setHideAds(boolean hide) {
        hideAds = hide;
        return this;
    }

    public AdLoader setAutoDisplayAds(boolean autoDisplay) {
        autoDisplayAds = autoDisplay;
        return this;
    }

    public AdLoader setDisableShortVideo(boolean disable) {
        disableShortVideo = disable;
        return this;
    }

    public AdLoader setListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }

    public void init() {
    }
}
