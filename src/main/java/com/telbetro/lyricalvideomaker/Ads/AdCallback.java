/*
 * Callback that showInterstitial runs when its caller may continue, whether or not an ad was
 * shown.
 */
package com.telbetro.lyricalvideomaker.Ads;

public interface AdCallback {

    void onAdClosed();
}
