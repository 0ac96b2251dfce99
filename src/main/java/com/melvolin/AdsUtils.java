/*
 * Loads and shows Mobile Ads banner and interstitial ads that the caller owns, taking the
 * interstitial unit id from the Context passed in. A banner becomes visible only once its ad has
 * loaded. The interstitial must go through setupInterstitial before showInterstitial: that loads
 * an ad and reloads one after each close. showInterstitial shows it only when loaded, and
 * otherwise just logs.
 */
package com.melvolin;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.calculatorvault.hideapps.photosvideos.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsUtils extends AppCompatActivity {

    private Context context;

    public AdsUtils(Context context) {
        this.context = context;
    }

    public void showBannerAd(final AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Only onAdLoaded acts, so a banner that fails to load keeps whatever visibility it had.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int error) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

            }
        });

    }

    public void setupInterstitial(final InterstitialAd interstitialAd) {
        interstitialAd.setAdUnitId(context.getString(R.string.admob_full_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Loading again on close keeps a fresh ad ready, so the next showInterstitial call can
        // succeed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    public void showInterstitial(InterstitialAd mInterstitialAd) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

}
