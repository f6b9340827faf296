// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (not served by Maven Central):
// an empty request built by AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code AdMob reports when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
