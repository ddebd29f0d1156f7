/*
 * Shows AdMob banner and interstitial ads through static methods that act on the most recently
 * constructed AdManager, kept in a static field. The constructor counts app opens in a
 * PreferenceStore and turns ads off for a purchased app or when too few opens were recorded before
 * this one. While ads are off, the load, show, attach and detach methods return early. The
 * interstitial asks for a new ad after each close. The banner methods build one AdView and then
 * move it into the container of whichever activity last called showBanner or showAdaptiveBanner.
 * Popup loads, popup shows and banner attach and detach are posted to a lazily created Handler.
 */
package com.fenmero.voicechanger.ads;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenmero.util.PreferenceStore;
import com.fenmero.voicechanger.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    /**
     * Assigned by every constructor call, so a second AdManager replaces the first for all static
     * methods; it is null until one is built, which most static methods check before doing
     * anything.
     */
    private static AdManager instance;

    private Activity activity;

    /**
     * Only the constructor can clear this flag, and nothing sets it back to true, so an instance
     * that starts with ads off keeps them off.
     */
    private boolean adsEnabled = true;
    private boolean purchased = false;
    private PreferenceStore prefs;

    /**
     * Holds the number of earlier constructions, read from preferences; the constructor saves it
     * plus one.
     */
    private int openTimes = 0;
    private int minOpenTimes = 1;
    /**
     * Set by onAdFailedToLoad and cleared only when loadPopup actually requests an ad; it is read
     * through hasPopupFailed.
     */
    private boolean popupFailed = false;

    /**
     * Created by the first getHandler call with the no-argument Handler constructor, so it posts
     * to the Looper of whichever thread made that first call.
     */
    private Handler handler;


    private String openTimesKey = "KEY_OPEN_TIMES";
    private String purchaseKey = "KEY_PURCHASE";

    public AdManager(Activity activity) {
        instance = this;

        this.activity = activity;
        prefs = PreferenceStore.factory.create(activity);

        openTimes = prefs.getInt(openTimesKey, 0);

        purchased = prefs.getBoolean(purchaseKey, false);

        // With minOpenTimes at 1, the first run reads a stored count of 0, and 0 < 1 turns ads
        // off; it writes 1, so the next run reads 1, keeps ads on and writes 2.
        if (purchased || openTimes < minOpenTimes) {
            adsEnabled = false;
        }
        // The count is incremented and saved even when ads are off, so a purchased install's count
        // still grows.
        openTimes++;
        prefs.putInt(openTimesKey, openTimes);


        // Returning here leaves popupAd null; the popup methods never reach it because they also
        // return while adsEnabled is false.
        if (!AdManager.instance.adsEnabled) {
            return;
        }

        //init popup ad
        popupAd = new InterstitialAd(activity);
        popupAd.setAdUnitId(activity.getString(R.string.popup_ad_id));
        // Each callback forwards to popupListener when one is set; the Answers logging calls sit
        // inside try blocks that swallow any exception they throw.
        popupAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AdManager.this.popupListener != null) {
                    AdManager.this.popupListener.onPopupLoaded();
                }
                try {
                    Answers.getInstance().logCustom(new CustomEvent("popup ads loaded!"));
                }catch (Exception e){

                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdManager.this.popupListener != null) {
                    AdManager.this.popupListener.onPopupFailed();
                }
                try {
                    Answers.getInstance().logCustom(new CustomEvent("popup ads load failed!"));
                }catch (Exception e){

                }
                // The flag is raised after the listener's onPopupFailed has run, so a listener
                // that calls hasPopupFailed from inside that callback still sees the old value.
                popupFailed = true;
            }

            @Override
            public void onAdClosed() {
                if (AdManager.this.popupListener != null) {
                    AdManager.this.popupListener.onPopupClosed();
                }
                // Requests the next interstitial after one is closed, subject to the same random
                // draw as any other loadPopup call.
                loadPopup();
            }
        });
        // First interstitial request, made only when ads are on.
        loadPopup();
    }

    /**
     * Drops only the stored Activity reference; banner and popup state stay as they are.
     */
    public static void clearActivity() {
        if (instance != null) {
            instance.activity = null;
        }
    }

    //BANNER
    LinearLayout bannerContainer;
    private AdView bannerView = null;

    public static void showBanner(Activity activity) {
        if (instance == null) {
            return;
        }
        if (!AdManager.instance.adsEnabled) {
            return;
        }
        // The container, a view with id ad_banner_container that must be a LinearLayout, is looked
        // up on every call, even when the AdView already exists. So onAdLoaded and attachBanner
        // target the layout of the latest activity passed in.
        instance.bannerContainer = activity.findViewById(R.id.ad_banner_container);
        // Only the first call, or the first call after destroyBanner, builds and loads the AdView;
        // later calls just retarget the container.
        if (instance.bannerView == null) {
            instance.bannerView = new AdView(activity);
            instance.bannerView.setAdUnitId(activity.getString(R.string.banner_ad_id));
            instance.bannerView.setAdSize(AdSize.BANNER);
            instance.bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdManager.instance.bannerLoaded = true;
                    // The view is added only if it has no parent yet, so a view that is already
                    // placed is not added a second time.
                    LinearLayout adsContainer = (LinearLayout) AdManager.instance.bannerView.getParent();
                    if (adsContainer == null) {
                        AdManager.instance.bannerContainer.addView(AdManager.instance.bannerView);
                    }
                }
            });
            instance.bannerView.loadAd(new AdRequest.Builder().build());
        }

    }

    //POPUP

    public interface PopupAdListener {
        void onPopupLoaded();
        void onPopupFailed();
        void onPopupClosed();

    }

    /**
     * Holds the result of the last draw in loadPopup; when it is false, that call makes no
     * interstitial request.
     */
    boolean popupShouldShow = false;
    private PopupAdListener popupListener = null;

    /**
     * Must follow construction of an AdManager, since instance is dereferenced without a check.
     */
    public static void setPopupListener(PopupAdListener listener) {
        instance.popupListener = listener;
    }

    public static void loadPopup() {
        if (instance == null) {
            return;
        }
        if (!AdManager.instance.adsEnabled) {
            return;
        }

        // Math.random() returns a value in [0,1), so a request goes out about 70 percent of the
        // time. A draw of 0.83, for example, returns here and leaves popupFailed unchanged, so
        // hasPopupFailed keeps its earlier value.
        instance.popupShouldShow = Math.random() <= 0.7;
        if (!instance.popupShouldShow) {
            return;
        }

        instance.popupFailed = false;

        // The loadAd call runs later on the handler's thread, not on the caller's.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                instance.popupAd.loadAd(new AdRequest.Builder().build());
            }
        };
        getHandler().post(runnable);
    }

    public static boolean isPopupReady() {
        if (instance == null) {
            return false;
        }
        if (!AdManager.instance.adsEnabled) {
            return false;
        }
        // Reads isLoaded directly on the caller's thread rather than through the handler.
        return instance.popupAd.isLoaded();
    }

    public static void showPopup() {
        if (instance == null) {
            return;
        }
        if (!AdManager.instance.adsEnabled) {
            return;
        }

        // isLoaded is checked again when the posted task runs, so a call made before any ad is
        // loaded shows nothing and queues nothing.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (instance.popupAd.isLoaded()) {
                    instance.popupAd.show();

                }
            }
        };
        getHandler().post(runnable);
    }

    /**
     * Returns false while ads are off, even if a load failed earlier.
     */
    public static boolean hasPopupFailed() {
        if (instance == null) {
            return false;
        }
        if (!AdManager.instance.adsEnabled) {
            return false;
        }

        return instance.popupFailed;
    }

    private InterstitialAd popupAd;


    /**
     * Works like showBanner but uses SMART_BANNER; both share bannerView, so whichever runs first
     * fixes the size until destroyBanner clears the view.
     */
    public static void showAdaptiveBanner(Activity activity) {
        if (instance == null) {
            return;
        }
        if (!AdManager.instance.adsEnabled) {
            return;
        }
        instance.bannerContainer = activity.findViewById(R.id.ad_banner_container);
        if (instance.bannerView == null) {
            instance.bannerView = new AdView(activity);
            instance.bannerView.setAdUnitId(activity.getString(R.string.banner_ad_id));
            instance.bannerView.setAdSize(AdSize.SMART_BANNER);
            instance.bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdManager.instance.bannerLoaded = true;
                    LinearLayout adsContainer = (LinearLayout) AdManager.instance.bannerView.getParent();
                    if (adsContainer == null) {
                        AdManager.instance.bannerContainer.addView(AdManager.instance.bannerView);
                    }
                }
            });
            instance.bannerView.loadAd(new AdRequest.Builder().build());
        }

    }

    /**
     * Set by the banner's onAdLoaded and cleared by destroyBanner; attachBanner does nothing until
     * it is true.
     */
    boolean bannerLoaded = false;

    public static void attachBanner() {
        if (instance == null) {
            return;
        }
        if (!AdManager.instance.adsEnabled) {
            return;
        }
        if (!instance.bannerLoaded) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (AdManager.instance.bannerView == null) {
                    return;
                }
                LinearLayout adsContainer = (LinearLayout) AdManager.instance.bannerView.getParent();
                // The view is moved only when its parent is not the current container. It is
                // removed from its old layout first, because Android refuses to add a View that
                // already has a parent.
                if (adsContainer == null || !adsContainer.equals(AdManager.instance.bannerContainer)) {
                    if (adsContainer != null) {
                        adsContainer.removeView(instance.bannerView);
                    }
                    instance.bannerContainer.addView(instance.bannerView);
                }
            }
        };
        getHandler().post(runnable);
    }

    public static void detachBanner() {
        if (instance == null) {
            return;
        }
        if (!AdManager.instance.adsEnabled) {
            return;
        }

        // Removes the banner from whatever parent it has but keeps the AdView for a later
        // attachBanner.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (instance.bannerView == null) {
                    return;
                }
                LinearLayout adsContainer = (LinearLayout) instance.bannerView.getParent();
                if (adsContainer != null) {
                    adsContainer.removeView(instance.bannerView);
                }
            }
        };
        getHandler().post(runnable);
    }

    public static void pauseBanner() {
        if (instance == null) {
            return;
        }
        // There is no adsEnabled check here; bannerView is only built while ads are on, so with
        // ads off this finds null and does nothing.
        if (instance.bannerView != null) {
            instance.bannerView.pause();

        }
    }

    public static void resumeBanner() {
        if (instance == null) {
            return;
        }
        if (instance.bannerView != null) {
            instance.bannerView.resume();
        }
    }

    /**
     * Clears the activity, listener and banner. A later showBanner on this instance builds and
     * loads a new view.
     */
    public static void destroyBanner() {
        if (instance == null) {
            return;
        }
        clearActivity();
        if (instance.bannerView != null) {
            instance.bannerView.destroy();
        }
        instance.bannerView = null;
        instance.bannerContainer = null;
        instance.bannerLoaded = false;
        instance.popupListener = null;
    }

    /**
     * Assumes instance is non-null; every caller checks that first.
     */
    static private Handler getHandler() {
        if (instance.handler == null) {
            instance.handler = new Handler();
        }
        return instance.handler;
    }
}
