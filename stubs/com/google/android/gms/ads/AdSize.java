// Stand-in for the ad SDK's AdSize: a banner's width and height in layout terms.
package com.google.android.gms.ads;

import android.view.ViewGroup;

public final class AdSize {
    /** Full width, wrap-content height. */
    public static final AdSize SMART_BANNER =
            new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
