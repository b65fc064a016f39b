/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
 * app calls. No ad ever loads, so every button that waits for an ad navigates at once.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
