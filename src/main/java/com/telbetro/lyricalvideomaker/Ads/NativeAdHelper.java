package com.telbetro.lyricalvideomaker.Ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads the native ad of the configured network: FAN into the NativeAdLayout, the others into the
 * LinearLayout. A failure falls back to the AdX native unit, which has no further fallback.
 */
public class NativeAdHelper {

    public static void loadNativeAd(final Activity activity, final LinearLayout admobContainer, final NativeAdLayout fanContainer) {
        switch (MainApplication.getSettings().getNativeAdType()) {
            case FAN_WATERFALL:
                final NativeAd nativeAd = new NativeAd(activity, MainApplication.getSettings().getFanNative());
                NativeAdListener listener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAdmobNative(activity, admobContainer, MainApplication.getSettings().getAdmobNative(), false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        fanContainer.removeAllViews();
                        fanContainer.setVisibility(View.VISIBLE);
                        fanContainer.addView(NativeAdView.render(activity, nativeAd));
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build());
                break;
            case MEDIATION_NETWORK:
                loadAdmobNative(activity, admobContainer, MainApplication.getSettings().getMediationNative(), true);
                break;
            default:
                // ADX_WATERFALL, and MEDIATION_IRONSORCE, which has no native unit of its own.
                loadAdmobNative(activity, admobContainer, MainApplication.getSettings().getAdmobNative(), false);
                break;
        }
    }

    private static void loadAdmobNative(final Activity activity, final LinearLayout container, String unitId, final boolean fallbackToAdx) {
        AdLoader adLoader = new AdLoader.Builder(activity, unitId)
                .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                        com.google.android.gms.ads.nativead.NativeAdView adView = new com.google.android.gms.ads.nativead.NativeAdView(activity);
                        adView.setNativeAd(nativeAd);
                        container.removeAllViews();
                        container.setVisibility(View.VISIBLE);
                        container.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (fallbackToAdx) {
                            loadAdmobNative(activity, container, MainApplication.getSettings().getAdmobNative(), false);
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
