/*
 * Exposes MiriRia SDK setup to React Native JavaScript and sends SDK activity back to JavaScript
 * as device events. initMiriRiaSDK and launchMiriRiaSDK read a JS map into InitParams and store
 * baseURL. launchMiriRiaSDK also stores the deeplink, plan and location. Both then build the
 * initializer through createMiriRiaInitializer, whose element properties read the stored plan and
 * location fields. The module itself receives analytics events because it is registered with
 * .u(this). MiriRiaCallbacks handles sharing, status events and ad requests. An interstitial ad
 * request goes through loadInterstitialAd, which shows the ad as soon as it loads and keeps it in
 * mInterstitialAd until it is dismissed or fails to show.
 */
package tv.garrorel.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import ck.b_2;

import com.app.usecase.config.UserInfoAutoSignIn;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.miriria.domain.entities.config.ShareData;
import com.miriria.domain.entities.feed.VideoInfo;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import dk.j0_2;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yb.q_2;

public class MiriRiaModule extends ReactContextBaseJavaModule implements j0_2 {

    /**
     * Set by both init and launch from the JS "baseUrl" key, which is separate from
     * "miririaBaseUrl". It is read only when building share text.
     */
    private String baseURL = "";
    /**
     * When this is null at launch, no Intent is passed to the SDK.
     */
    private String deeplinkContent = null;
    /**
     * This and userLocation stay empty until launchMiriRiaSDK sets them. An init call made before
     * any launch therefore sends empty strings in the element properties.
     */
    private String subscriptionPlan = "";
    private String userLocation = "";
    private ReactApplicationContext reactContext;
    /**
     * Holds a loaded interstitial until it is dismissed or fails to show, at which point the
     * full-screen callback clears it.
     */
    private InterstitialAd mInterstitialAd;
    private final Gson gson = new Gson();
    private boolean mAdIsLoading = false;
    private Intent intent;

    MiriRiaModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }
    /**
     * Returns an empty list for a null array. Otherwise each element is read with getString, so
     * the array is expected to hold strings.
     */
    private List<String> convertReadableArrayToList(ReadableArray readableArray) {
        List<String> list = new ArrayList<>();
        if (readableArray != null) {
            for (int i = 0; i < readableArray.size(); i++) {
                list.add(readableArray.getString(i));  // ReadableArray provides typed get methods
            }
        }
        return list;
    }

    /**
     * Builds a new initializer on every call. The element properties are read from the fields at
     * that moment, so launchMiriRiaSDK must set subscriptionPlan and userLocation before calling
     * this. Two separate MiriRiaCallbacks instances are passed to x and y.
     */
    private b_2.a_2 createMiriRiaInitializer(InitParams params) {
        HashMap<String, String> elementProperties = new HashMap<>();
        elementProperties.put("subscription_plan", subscriptionPlan);
        elementProperties.put("geography", userLocation);
        // Always "Android", whatever the JS side passes.
        elementProperties.put("device_type", "Android");

        return new b_2.a_2.a_3()
                .x(new MiriRiaCallbacks())
                .y(new MiriRiaCallbacks())
                .u(this)
                .q(params.getApiKey())
                .z(params.getApiSecret())
                .r(params.getMiririaBaseUrl())
                .t(b_2.a_2.b_3.VERTICAL)
                .w(true, 3)
                .v(true, 3)
                .b(true)
                .c(true)
                .p(elementProperties)
                .s(params.getSelectedRailContentId(), params.getRailContentIds(), params.getOnlyShortsSubFeed())
                .A(new UserInfoAutoSignIn(params.getUserID() + "@gmail.com", params.getUserID(),
                        params.getUserFirstName(), "https://cdn-icons-png.flaticon.com/128/2734/2734847.png", ""), true)
                .a();
    }

    /**
     * Every event reaches JavaScript under the single name "MiriRiaEventEmitter", with the real
     * name and a JSON string carried in the map. JS listeners must subscribe to that name and
     * switch on eventName.
     */
    private void emitEvent(String eventName, String eventData) {
        WritableMap params = Arguments.createMap();
        params.putString("eventName", eventName);
        params.putString("eventData", eventData);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("MiriRiaEventEmitter", params);
    }

    private void emitSdkExit() {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onSdkExit", null);
    }

    /**
     * Sends (errorJson, value) to the JS callback. Gson serialises a null throwable as the string
     * "null". Any exception thrown while invoking is logged instead of propagated, and Unit is
     * returned so this can end the Kotlin-typed lambdas below.
     */
    private Unit handleCallback(Callback callback, Throwable throwable, String value) {
        try {

            Object errorObj = GsonInstrumentation.toJson(gson, throwable);
            callback.invoke(errorObj, value);
        } catch (Exception e) {
            Log.e("MiriRiaModule", "Error in callback", e);
        }
        return Unit.INSTANCE;
    }


    /**
     * The same JS callback is handed to both repository calls. d, which receives the rail id and
     * true, runs only when a returns true.
     */
    @ReactMethod
    public void getHomePageCarousel(String railContentId, Callback callback) {
        try {
            q_2 bannerRepository = new q_2();
             if (bannerRepository.a((throwable, response, value) ->
                     handleCallback(callback, throwable, value))) {
                 bannerRepository.d(railContentId, true, (throwable, response, value) ->
                         handleCallback(callback, throwable, value));
             }

        } catch (Exception e) {
            Log.e("MiriRiaModule.", "getHomePageCarousel failed", e);
            // On a synchronous failure the JS callback gets the exception message as its first
            // argument and null as the value.
            callback.invoke(e.getMessage(), null);
        }
    }



    /**
     * Unlike launch, this runs on the thread React Native calls it from, and it does not read
     * deeplinkContent, "subscription_plan" or "userLocation" into the fields.
     */
    @ReactMethod
    public void initMiriRiaSDK(ReadableMap initParams) {
        InitParams params = new InitParams(
                initParams.getString("userID"),
                initParams.getString("apiKey"),
                initParams.getString("apiSecret"),
                initParams.getString("userFirstName"),
                initParams.getString("selectedRailContentId"),
                convertReadableArrayToList(initParams.getArray("railContentIds")),
                initParams.getBoolean("onlyShortsSubFeed"),
                initParams.getString("deeplinkContent"),
                initParams.getString("miririaBaseUrl")
        );
        // Share links built later use this value, so a later init or launch call replaces it.
        baseURL = initParams.getString("baseUrl");
        // Initialize the SDK
         b_2.a_2 initializer = createMiriRiaInitializer(params);
         initializer.d(reactContext, ub.b_2.c_2.APP);
    }

    @ReactMethod
    public void launchMiriRiaSDK(ReadableMap initParams) {
        InitParams params = new InitParams(
                initParams.getString("userID"),
                initParams.getString("apiKey"),
                initParams.getString("apiSecret"),
                initParams.getString("userFirstName"),
                initParams.getString("selectedRailContentId"),
                convertReadableArrayToList(initParams.getArray("railContentIds")),
                initParams.getBoolean("onlyShortsSubFeed"),
                initParams.getString("deeplinkContent"),
                initParams.getString("miririaBaseUrl")
        );
        baseURL = initParams.getString("baseUrl");
        deeplinkContent = initParams.getString("deeplinkContent");
        // This key is snake_case, unlike the other camelCase keys in the map, so the JS side must
        // send it exactly this way.
        subscriptionPlan = initParams.getString("subscription_plan");
        userLocation = initParams.getString("userLocation");
        // Launch the SDK
        UiThreadUtil.runOnUiThread(() -> {
            // Built inside the UI-thread task, so it reads the field values as they are when the
            // task runs rather than when the method was called.
            b_2.a_2 initializer = createMiriRiaInitializer(params);

            Intent intent;
            if (deeplinkContent != null) {
                intent = new Intent();
                intent.setData(Uri.parse(deeplinkContent));
            } else {
                intent = null;
            }
            initializer.c(reactContext, ub.b_2.c_2.APP, intent, ub.b_2.a_2.NONE, null, null, null, null);
        });
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through this registered name.
        return "MiriRiaModule";
    }

    @Override
    public void onAnalyticsEvent(rl.a_2 event) {
        String eventName = event.a().a();
        Map<String, Object> properties = event.b();
        emitEvent(eventName, GsonInstrumentation.toJson(gson, properties));
    }


    /**
     * Only b (sharing), g (status events) and d (ad views) do any work. The other overrides are
     * intentionally empty.
     */
    private class MiriRiaCallbacks implements lk.b_2, lk.a_2 {

        @Override
        public void a(String activityId, int position) {

        }


        @Override
        public void f() {

        }

        @Override
        public void b(ShareData shareData) {
            Activity activity = getCurrentActivity();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The share text is the stored base URL, then "/shorts?", then the SDK's deeplink. For
            // example, base "B" and deeplink "k=v" give "B/shorts?k=v".
            shareIntent.putExtra(Intent.EXTRA_TEXT, getBaseURL(MiriRiaModule.this) + "/shorts?" + shareData.getDeeplink());
            activity.startActivity(Intent.createChooser(shareIntent, "Share"));
        }


        @Override
        public void c(String deeplink) {

        }

        @Override
        public void e(lk.d_2 actionType, VideoInfo videoInfo) {

        }

        @Override
        public void g(lk.c_2 eventName, bn.b_2 errorResponse) {
            // Only a successful SDK_INIT is forwarded to JavaScript, as "SDK_INIT" with empty
            // data. A failed init, SDK_AUTH and SDK_EXIT are only logged, and errorResponse is
            // never read.
            switch (eventName) {
                case SDK_INIT:
                    if (eventName.b()) {
                        Log.d("MiriRiaModule", "MiriRiaSDK Launched Successfully");
                        emitEvent("SDK_INIT",""); // Emit SDK initialization event
                    } else {
                        Log.d("MiriRiaModule", "MiriRiaSDK Launch Failed");
                    }
                    break;
                case SDK_AUTH:
                    Log.d("MiriRiaModule", "SDK Authenticated");
                    break;
                case SDK_EXIT:
                    Log.d("MiriRiaModule", "SDK Exited");
                    break;
                default:
                    break;
            }
        }


        @Override
        public Fragment d(xm.b_2 adType, xm.a_2 adParams) {
            // Banner and native requests return a fragment for the SDK to host. An interstitial
            // request returns null and shows its ad separately once loading finishes.
            switch (adType) {
                case AD_MOB_BANNER:
                    return ads.BannerAdFragment.newInstance(adType, adParams);
                case AD_MOB_INTERSTITIAL:
                    loadInterstitialAd(adParams.b(), adParams); // Load the interstitial ad using GMA
                    break;
                case AD_MOB_NATIVE:
                case GAM_NATIVE:
                    return ads.NativeAdFragment.newInstance(adType, adParams);
                default:
                    return null;
            }
            return null;
        }
    }


    private void initializeAds() {
        if (mAdIsLoading) {
            return; // Prevent duplicate load requests
        }
        if (mInterstitialAd == null) {
            mAdIsLoading = true;
        }
    }

    /**
     * A null or blank unit id returns silently, with no load and no log entry.
     */
    private void loadInterstitialAd(String adUnitId, xm.a_2 adParams) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return;
        }

        Bundle requestOptions = new Bundle();
        // Each entry of adParams.c() is copied into the AdMob network-extras bundle. With no
        // params or a null map, the bundle stays empty.
        if (adParams != null && adParams.c() != null) {
            for (Map.Entry<String, String> entry : adParams.c().entrySet()) {
                requestOptions.putString(entry.getKey(), entry.getValue());
            }
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, requestOptions)
                .build();

        InterstitialAd.load(this.getReactApplicationContext(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mAdIsLoading = false;
                // The ad is shown as soon as it loads, so each interstitial request leads to at
                // most one display.
                showInterstitialAdFor(MiriRiaModule.this);

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the ad here lets the next request start from no ad.
                mInterstitialAd = null;
                mAdIsLoading = false;
                Log.d("AdError", "domain: " + loadAdError.getDomain() + ", code: " + loadAdError.getCode() + ", message: " + loadAdError.getMessage());
            }
        });
    }

    private void sendAnalyticsEvent(rl.a_2 event) {
        String eventName = event.a().a();
        String eventData = GsonInstrumentation.toJson(new Gson(), event.b());

        WritableMap eventParams = Arguments.createMap();
        eventParams.putString("eventName",eventName);
        eventParams.putString("eventData",eventData);

        this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("MiriRiaEventEmitter", eventParams);
    }

    private void onSdkExitCallback(){
        this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onSdkExit", null);
    }

    /**
     * Shows the stored ad on the current activity. The full-screen callback clears mInterstitialAd
     * after dismissal or a failed show, so a used ad is never shown twice.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                // Set full screen content callback to be notified when an ad is dismissed.
                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mInterstitialAd = null;
                }
            });
            // Show the ad if it's ready
            mInterstitialAd.show(this.getCurrentActivity());
        } else {
            initializeAds();
        }
    }

    /**
     * Static forms that take the module explicitly. The inner classes here use
     * showInterstitialAdFor (after a load) and getBaseURL (for share text).
     */
    static void emitModuleEvent(MiriRiaModule self, String eventName, String eventData) {
        self.emitEvent(eventName, eventData);
    }

    static void loadInterstitialAdFor(MiriRiaModule self, String adUnitId, xm.a_2 adParams) {
        self.loadInterstitialAd(adUnitId, adParams);
    }

    static void showInterstitialAdFor(MiriRiaModule self) {
        self.showInterstitial();
    }

    static void setInterstitialAd(MiriRiaModule self, InterstitialAd ad) {
        self.mInterstitialAd = ad;
    }

    static void setAdIsLoading(MiriRiaModule self, boolean loading) {
        self.mAdIsLoading = loading;
    }

    static String getBaseURL(MiriRiaModule self) {
        return self.baseURL;
    }

}
