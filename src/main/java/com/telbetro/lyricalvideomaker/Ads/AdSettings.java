/*
 * Keeps the ad configuration in the app's private SharedPreferences file named after the package:
 * unit IDs per network and format, the interstitial threshold, the IronSource app key and the
 * network chosen for each format. Each string getter returns the stored value, or a string
 * resource if the key was never written, so built-in IDs apply before any setter runs. Network
 * choices are stored as int codes and mapped back to AdType, and a missing or unknown code reads
 * as ADX_WATERFALL. Setters use apply(), which updates the in-memory values at once and writes to
 * disk in the background.
 */
package com.telbetro.lyricalvideomaker.Ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbetro.lyricalvideomaker.R;

import net.idik.lib.cipher.so.CipherClient;

public class AdSettings {

    /**
     * Wait in milliseconds between showing the loading dialog and showing the ad on
     * MainApplication's delayed paths; static and writable, so a change applies to the next
     * scheduled show anywhere in the process.
     */
    public static int adDelayMillis = 1250;
    private SharedPreferences prefs;
    private Context context;

    /**
     * Stored codes are FAN_WATERFALL 0, ADX_WATERFALL 1, MEDIATION_NETWORK 2 and
     * MEDIATION_IRONSORCE 3, which differ from ordinal() for FAN_WATERFALL and MEDIATION_NETWORK,
     * so every setter and getter switch must be changed together when constants change.
     */
    public enum AdType {

        MEDIATION_NETWORK, ADX_WATERFALL, FAN_WATERFALL,MEDIATION_IRONSORCE
    }

    public AdSettings(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Used only to look up the default string resources when a key has no stored value.
        this.context = context;

    }

    public static AdSettings create(Context context) {
        return new AdSettings(context);
    }

    public void setMediationNative(String unitId) {
        prefs.edit().putString("pref_mednat", unitId).apply();
    }

    public void setMediationBanner(String unitId) {
        prefs.edit().putString("MED_BANNER", unitId).apply();
    }

    public void setMediationFull(String unitId) {
        prefs.edit().putString("MED_FULL", unitId).apply();
    }

    public void setNativeAdType(AdType type) {
        int nativeAdType;

        // The default label shares the ADX_WATERFALL case, so a constant without its own case is
        // stored as 1; a null type throws NullPointerException at the switch before anything is
        // written.
        switch (type) {
            default:
            case ADX_WATERFALL:
                nativeAdType = 1;
                break;
            case FAN_WATERFALL:
                nativeAdType = 0;
                break;
            case MEDIATION_NETWORK:
                nativeAdType = 2;
                break;
            case MEDIATION_IRONSORCE:
                nativeAdType = 3;
                break;
        }

        prefs.edit().putInt("ad_type_native", nativeAdType).apply();
    }

    public void setAdmobNative(String unitId) {
        prefs.edit().putString("pref_nat", unitId).apply();
    }

    /**
     * Number of showInterstitial calls needed before an ad is shown, 0 when never set.
     * MainApplication increments its count before comparing, so a threshold of 3 returns false on
     * calls 1 and 2 and can show an ad on call 3, while 0 or 1 makes every call eligible. The key
     * comes from CipherClient.counternumber() and is shared with setCounter.
     */
    public int getCounter() {
        int counter = 0;
        counter = prefs.getInt(CipherClient.counternumber(), counter);
        return counter;
    }

    public String getAdxBanner() {
        return prefs.getString("ADX_BANNER", context.getResources().getString(R.string.am_banner));
    }


    /**
     * Read by MainApplication on every ADX interstitial request, fallbacks included, so a new unit
     * ID applies from the next request.
     */
    public String getAdxFull() {
        return prefs.getString("ADX_FULL", context.getResources().getString(R.string.am_interstitial));
    }

    public String getAdxAppOpen() {
        return prefs.getString("ADX_APPOPEN", context.getResources().getString(R.string.am_appopen));
    }

    public String getFanBanner() {
        return prefs.getString("WFAud_BANNER", context.getResources().getString(R.string.f_banner));
    }

    public String getFanFull() {
        return prefs.getString("WFAud_FULL", context.getResources().getString(R.string.f_interstitial));
    }

    public AdType getBannerAdType() {
        // A missing key yields 1, so a fresh install uses ADX_WATERFALL; any code outside 0 to 3
        // also falls to the default case.
        int adType = prefs.getInt("ad_type_banner", 1);
        switch (adType) {
            case 0:
                return AdType.FAN_WATERFALL;
            case 1:
                return AdType.ADX_WATERFALL;
            case 2:
                return AdType.MEDIATION_NETWORK;
            case 3:
                return AdType.MEDIATION_IRONSORCE;

            default:
                return AdType.ADX_WATERFALL;
        }
    }


    public String getFanNative() {
        return prefs.getString("pref_fannat", context.getResources().getString(R.string.f_native));
    }

    public AdType getFullAdType() {
        // Both loadInterstitials and showInterstitial read this on each call instead of caching
        // it, so they agree on the network only if it does not change between the load and the
        // show.
        int adType = prefs.getInt("ad_type_full", 1);

        switch (adType) {
            case 0:
                return AdType.FAN_WATERFALL;

            case 1:
                return AdType.ADX_WATERFALL;

            case 2:
                return AdType.MEDIATION_NETWORK;
            case 3:
                return AdType.MEDIATION_IRONSORCE;


            default:
                return AdType.ADX_WATERFALL;
        }
    }

    public String getIronSourceAppKey() {
        return prefs.getString("IS_Appkey", context.getResources().getString(R.string.irs_app_key));
    }

    public String getMediationNative() {
        return prefs.getString("pref_mednat", context.getResources().getString(R.string.med_native));
    }

    public String getMediationBanner() {

        return prefs.getString("MED_BANNER", context.getResources().getString(R.string.med_banner));


    }

    public String getMediationFull() {
        return prefs.getString("MED_FULL", context.getResources().getString(R.string.med_interstitial));
    }

    public AdType getNativeAdType() {
        int adType = prefs.getInt("ad_type_native", 1);
        switch (adType) {
            case 0:
                return AdType.FAN_WATERFALL;

            case 1:
                return AdType.ADX_WATERFALL;

            case 2:
                return AdType.MEDIATION_NETWORK;
            case 3:
                return AdType.MEDIATION_IRONSORCE;
            default:
                return AdType.ADX_WATERFALL;
        }
    }

    public String getAdmobNative() {
        return prefs.getString("pref_nat", context.getResources().getString(R.string.am_native));
    }

    /**
     * Writes under the same derived key getCounter reads; MainApplication's running count is not
     * reset here, so a lowered threshold can make the very next showInterstitial call eligible.
     */
    public void setCounter(int counter) {
        prefs.edit().putInt(CipherClient.counternumber(), counter).apply();
    }

    public void setAdxBanner(String unitId) {
        prefs.edit().putString("ADX_BANNER", unitId).apply();
    }

    public void setAdxFull(String unitId) {
        prefs.edit().putString("ADX_FULL", unitId).apply();
    }

    public void setAdxAppOpen(String unitId) {
        prefs.edit().putString("ADX_APPOPEN", unitId).apply();
    }

    public void setFanBanner(String unitId) {
        prefs.edit().putString("WFAud_BANNER", unitId).apply();
    }

    public void setFanFull(String unitId) {
        prefs.edit().putString("WFAud_FULL", unitId).apply();
    }

    public void setBannerAdType(AdType type) {
        int bannerAdType;

        switch (type) {
            default:
            case ADX_WATERFALL:
                bannerAdType = 1;
                break;
            case FAN_WATERFALL:
                bannerAdType = 0;
                break;
            case MEDIATION_NETWORK:
                bannerAdType = 2;
                break;
            case MEDIATION_IRONSORCE:
                bannerAdType = 3;
                break;
        }

        prefs.edit().putInt("ad_type_banner", bannerAdType).apply();
    }

    public void setFanNative(String unitId) {
        prefs.edit().putString("pref_fannat", unitId).apply();
    }

    public void setFullAdType(AdType type) {
        int prefValue;
        switch (type) {
            default:
            case ADX_WATERFALL:
                prefValue = 1;
                break;
            case FAN_WATERFALL:
                prefValue = 0;
                break;
            case MEDIATION_NETWORK:
                prefValue = 2;
                break;
            case MEDIATION_IRONSORCE:
                prefValue = 3;
                break;
        }

        prefs.edit().putInt("ad_type_full", prefValue).apply();
    }

    public void setIronSourceAppKey(String appKey){
        prefs.edit().putString("IS_Appkey",appKey).apply();
    }

}
