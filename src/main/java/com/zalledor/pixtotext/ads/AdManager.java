/*
 * Shows interstitial ads through one InterstitialAd, and each public call first checks the saved
 * free-ads flag. showFirstAd sets showOnLoad and starts a load, and onAdLoaded then shows that ad
 * through showSecondAd; after any ad closes, onAdClosed calls prepare so the next one loads.
 */
package com.zalledor.pixtotext.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalledor.pixtotext.helpers.GameConstants;
import com.zalledor.pixtotext.helpers.PrefsManager;

/**
 * Full-screen ads: one at start once loaded, one on request when ready, then the next is loaded.
 * None at all once ads are removed. One instance per application context.
 */
public class AdManager {
    // Google's sample interstitial unit, which serves test ads only.
    private static final String adUnitId = "ca-app-pub-3940256099942544/1033173712";

    private static AdManager instance;

    private final Context appContext;
    private final InterstitialAd interstitialAd;
    private boolean showOnLoad = false;

    private AdManager(Context context) {
        appContext = context.getApplicationContext();
        interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showOnLoad) {
                    // Cleared before showing, so ads loaded later by prepare wait for showSecondAd
                    // instead of appearing on load.
                    showOnLoad = false;
                    showSecondAd();
                }
            }

            @Override
            public void onAdClosed() {
                prepare();
            }
        });
    }

    public static AdManager getInstance(Context context) {
        // Compared by identity: a different application context replaces the instance and its ad.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AdManager(context);
        }
        return instance;
    }

    private boolean adsRemoved() {
        return PrefsManager.getInstance(appContext).getBoolean(GameConstants.freeAdsKey, false);
    }

    public void showFirstAd() {
        if (adsRemoved()) return;
        showOnLoad = true;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showSecondAd() {
        if (adsRemoved()) return;
        // Without a loaded ad nothing is shown and no load is started.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void prepare() {
        if (adsRemoved()) return;
        // A ready ad is kept; a load is requested only when none is loaded.
        if (!interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
