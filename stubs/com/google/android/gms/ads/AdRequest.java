// Stand-in for Google Mobile Ads' AdRequest (the ad service can't be had here).
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
