// Stand-in for the Google Mobile Ads banner view: ads are not rebuilt; only the type is needed.
package com.google.android.gms.ads;

public class AdView {
}
