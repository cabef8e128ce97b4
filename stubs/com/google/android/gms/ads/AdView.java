// Stand-in for the ad SDK's AdView: shows no ad; loadAd refuses a banner without an ad unit id or a
// size, and otherwise just tells the listener the banner loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(adSize.getWidth(), adSize.getHeight()));
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener == null) {
            return;
        }
        if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
            adListener.onAdFailedToLoad(1);
        } else {
            adListener.onAdLoaded();
        }
    }
}
