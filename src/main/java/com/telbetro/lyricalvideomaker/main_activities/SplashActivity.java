/*
 * Shows the splash layout full screen and, at start-up, downloads a JSON array from a URL that
 * AesDecryptor recovers from CipherClient.adtype(). Each entry with a non-empty "value" is
 * decrypted into a JSON object. Its per-network placement ids, click counter and ad-type codes are
 * written into AdSettings, which StartActivity later reads through MainApplication and AdSettings.
 * When that object carries an IronSource key other than "xxx", the IronSource SDK is started for
 * interstitials here, and onPause/onResume pass this activity's lifecycle to it.
 */
package com.telbetro.lyricalvideomaker.main_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.telbetro.lyricalvideomaker.Ads.AdSettings;
import com.telbetro.lyricalvideomaker.Ads.AesDecryptor;
import com.telbetro.lyricalvideomaker.R;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Set in onCreate to the newest splash instance; nothing in this class clears it.
     */
    public static SplashActivity instance;

    /**
     * Request URL decrypted in onCreate; it stays null if decryption throws, because that
     * exception is only printed.
     */
    private String configUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so the title bar is
        // dropped and full screen is requested ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        instance = this;

        try {
            // Failures here are printed and swallowed, so onCreate always goes on to queue the
            // request.
            configUrl = AesDecryptor.decrypt(CipherClient.adtype());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetch the remote ad configuration and store the placements and ad types
        Volley.newRequestQueue(this).add(new JsonArrayRequest(
                Request.Method.GET, configUrl, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Entries are handled in array order, and each non-empty one calls the same
                    // AdSettings setters again, so the last such entry is the one whose values
                    // were passed last. An entry whose "value" is an empty string is skipped.
                    for (int i = 0; i < response.length(); i++) {
                        final JSONObject entry = response.getJSONObject(i);
                        if (!entry.getString("value").equals("")) {

                            // The entry's value is itself encrypted text, and decrypting it yields
                            // the settings object. A missing key makes getJSONObject, getString or
                            // getInt throw. That jumps to the outer catch, which abandons this
                            // entry and all later ones, while setters already called stay applied.
                            JSONObject mainObject = new JSONObject(AesDecryptor.decrypt(entry.getString("value")));

                            // The three platform objects are each found under a
                            // CipherClient-supplied key and give their placements under the same
                            // placement_* keys. Only the adx object also supplies an app-open
                            // placement, and its native placement is passed to setAdmobNative.
                            JSONObject mediationObject = mainObject.getJSONObject(CipherClient.mediation_platform());
                            AdSettings.create(SplashActivity.this).setMediationFull(mediationObject.getString(CipherClient.placement_full()));
                            AdSettings.create(SplashActivity.this).setMediationBanner(mediationObject.getString(CipherClient.placement_banner()));
                            AdSettings.create(SplashActivity.this).setMediationNative(mediationObject.getString(CipherClient.placement_native()));

                            JSONObject fanObject = mainObject.getJSONObject(CipherClient.fan_platform());
                            AdSettings.create(SplashActivity.this).setFanFull(fanObject.getString(CipherClient.placement_full()));
                            AdSettings.create(SplashActivity.this).setFanBanner(fanObject.getString(CipherClient.placement_banner()));
                            AdSettings.create(SplashActivity.this).setFanNative(fanObject.getString(CipherClient.placement_native()));

                            JSONObject adxObject = mainObject.getJSONObject(CipherClient.adx_platform());
                            AdSettings.create(SplashActivity.this).setAdxFull(adxObject.getString(CipherClient.placement_full()));
                            AdSettings.create(SplashActivity.this).setAdxBanner(adxObject.getString(CipherClient.placement_banner()));
                            AdSettings.create(SplashActivity.this).setAdmobNative(adxObject.getString(CipherClient.placement_native()));
                            AdSettings.create(SplashActivity.this).setAdxAppOpen(adxObject.getString(CipherClient.placement_open()));

                            // getInt throws if res_click holds no number, which ends parsing as
                            // described above.
                            AdSettings.create(SplashActivity.this).setCounter(mainObject.getInt(CipherClient.res_click()));

                            // Ad types: index 0 full screen, 1 banner, 2 native
                            JSONArray adsTypeArray = mainObject.getJSONArray(CipherClient.ads_type());
                            // All three slots map codes the same way: 0 FAN_WATERFALL, 1
                            // ADX_WATERFALL, 2 MEDIATION_NETWORK, 3 MEDIATION_IRONSORCE. Any other
                            // code calls no setter for that slot. For example [1, 0, 3] gives
                            // full-screen ADX_WATERFALL, banner FAN_WATERFALL and native
                            // MEDIATION_IRONSORCE. An array shorter than three throws at the first
                            // missing index.
                            switch (adsTypeArray.getInt(0)) {
                                case 0:
                                    AdSettings.create(SplashActivity.this).setFullAdType(AdSettings.AdType.FAN_WATERFALL);
                                    break;
                                case 1:
                                    AdSettings.create(SplashActivity.this).setFullAdType(AdSettings.AdType.ADX_WATERFALL);
                                    break;
                                case 2:
                                    AdSettings.create(SplashActivity.this).setFullAdType(AdSettings.AdType.MEDIATION_NETWORK);
                                    break;
                                case 3:
                                    AdSettings.create(SplashActivity.this).setFullAdType(AdSettings.AdType.MEDIATION_IRONSORCE);
                                    break;
                            }

                            switch (adsTypeArray.getInt(1)) {
                                case 0:
                                    AdSettings.create(SplashActivity.this).setBannerAdType(AdSettings.AdType.FAN_WATERFALL);
                                    break;
                                case 1:
                                    AdSettings.create(SplashActivity.this).setBannerAdType(AdSettings.AdType.ADX_WATERFALL);
                                    break;
                                case 2:
                                    AdSettings.create(SplashActivity.this).setBannerAdType(AdSettings.AdType.MEDIATION_NETWORK);
                                    break;
                                case 3:
                                    AdSettings.create(SplashActivity.this).setBannerAdType(AdSettings.AdType.MEDIATION_IRONSORCE);
                                    break;
                            }

                            switch (adsTypeArray.getInt(2)) {
                                case 0:
                                    AdSettings.create(SplashActivity.this).setNativeAdType(AdSettings.AdType.FAN_WATERFALL);
                                    break;
                                case 1:
                                    AdSettings.create(SplashActivity.this).setNativeAdType(AdSettings.AdType.ADX_WATERFALL);
                                    break;
                                case 2:
                                    AdSettings.create(SplashActivity.this).setNativeAdType(AdSettings.AdType.MEDIATION_NETWORK);
                                    break;
                                case 3:
                                    AdSettings.create(SplashActivity.this).setNativeAdType(AdSettings.AdType.MEDIATION_IRONSORCE);
                                    break;
                            }

                            // The literal "xxx" means no IronSource key; any other value is stored
                            // and used to start IronSource. getString throws if is_key is absent.
                            if (!mainObject.getString("is_key").equals("xxx")) {
                                AdSettings.create(SplashActivity.this).setIronSourceAppKey(mainObject.getString("is_key"));

                                // The advertiser id is fetched first and passed as the user id.
                                // The metadata and client-side callback setting are set before
                                // IronSource.init, so they are in effect from the moment the SDK
                                // starts.
                                String advertisingId = IronSource.getAdvertiserId(SplashActivity.this);

                                IronSource.setMetaData("Facebook_IS_CacheFlag", "IMAGE");
                                SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

                                IronSource.setUserId(advertisingId);
                                // Only the interstitial unit is started here; StartActivity starts
                                // the banner unit itself when the banner type is
                                // MEDIATION_IRONSORCE.
                                IronSource.init(SplashActivity.this, mainObject.getString("is_key"),
                                        IronSource.AD_UNIT.INTERSTITIAL);

                                IronSource.getAdvertiserId(SplashActivity.this);
                                IronSource.shouldTrackNetworkState(SplashActivity.this, true);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so a failed request writes nothing to AdSettings.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Supplies one parameter named key, whose value comes from CipherClient.keypara().
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", CipherClient.keypara());
                return params;
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause to IronSource; onResume passes the matching resume.
        IronSource.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

}
