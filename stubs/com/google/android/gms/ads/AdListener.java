// Stand-in for the ad SDK's AdListener: callbacks for a banner's load result; empty bodies.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
