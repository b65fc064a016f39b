/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
 * app calls. No ad ever loads, so every button that waits for an ad navigates at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view: the banner never loads. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Ignored; the SDK's view takes its banner size from this.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
