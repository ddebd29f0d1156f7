// Stand-in for Google AdMob, which no registry serves here: the banner sizes the callers pick
// (the standard banner and the full-width "smart" banner). Nothing is ever drawn at either size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
