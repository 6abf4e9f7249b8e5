package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener of an ad's life; each call does nothing by default.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
