// Stand-in for Google AdMob, which no registry serves here: an ad request, which carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request that found no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
