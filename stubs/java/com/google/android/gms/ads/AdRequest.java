// Stand-in for the Google Mobile Ads SDK (no ad network here): a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code every load reports: no network, so no ad to fill the slot. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
