// Stand-in for the StartApp ad SDK: ads are not rebuilt, so showAd shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppAd {

    private StartAppAd() {
    }

    /** Ads are not rebuilt: this shows nothing. */
    public static void showAd(Context context) {
    }
}
