/*
 * Wraps the AppLovin SDK: setup creates and preloads one incentivized (rewarded) ad object, while
 * interstitials go through the SDK's static interstitial calls. init must run before any other
 * method, because they all read the stored activity and the ad object it creates. Interstitial and
 * incentivized shows write the same last-ad timestamp to the activity's private preferences, and
 * that timestamp paces later interstitials. The pollingForAd flag keeps load requests from
 * stacking. The listener fields turn load, playback, reward and hide events into retries, the next
 * preload and result codes sent to native code through NoodleXBridge.incentivizedComplete.
 */
package com.obvilor.NoodleX;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NoodleXAppLovin {
    private static WeakReference<Activity> mActivity;
    private static AppLovinIncentivizedInterstitial mIncentivizedAd;
    /**
     * True from the moment a preload is requested until the SDK reports an ad received, or until
     * 10 seconds after a failed load; while it is true, loadIncentivizedAd does nothing.
     */
    private static boolean pollingForAd;
    /**
     * Used only when no NoodleFreePasses value is stored yet; with 0, the free-pass branch runs
     * only if a positive count is already in preferences.
     */
    private static final int INTERSTITIAL_FREE_PASSES = 0;
    /**
     * Interstitials are withheld while numberOfLaunches is at or below this value, so the first
     * launch (count 1) never shows one and the second launch (count 2) can.
     */
    private static final int MIN_LAUNCHES = 1;
    /**
     * The gap check is strictly greater than, so a call exactly 90000 ms after the last ad is
     * refused and one at 90001 ms passes.
     */
    private static final int MILLIS_BETWEEN_INTERSTITIAL_ADS = 90000;

    public static void init(WeakReference<Activity> activity) {
        Log.d(NoodleXBridge.TAG, "Initializing NoodleXAppLovin...");

        mActivity = activity;
        pollingForAd = false;

        AppLovinSdk.initializeSdk(mActivity.get());

        // Create incentivized ad
        mIncentivizedAd = AppLovinIncentivizedInterstitial.create(mActivity.get());
        // Starts the first preload during setup, so a rewarded ad may already be ready when the
        // game first asks for one.
        loadIncentivizedAd();

        Log.d(NoodleXBridge.TAG, "NoodleXAppLovin initialization complete!");
    }

    // Shows an interstitial ad once enough time has passed, free passes are used up and the app has been launched more than MIN_LAUNCHES times
    public static void showInterstitialAd() {
        if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "showInterstitialAd called!");

        SharedPreferences sharedPref = mActivity.get().getPreferences(Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so the first call after install always passes the time
        // check.
        long lastAd = sharedPref.getLong("NoodleLastAd", 0);
        if(System.currentTimeMillis() - lastAd > MILLIS_BETWEEN_INTERSTITIAL_ADS) {
            if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "Long enough time since last ad.");

            int freePasses = sharedPref.getInt("NoodleFreePasses", INTERSTITIAL_FREE_PASSES);
            if (freePasses > 0) {
                if(NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "Still have " + freePasses + " free passes left!");
                // Example: with 2 stored passes this call stores 1 and shows nothing, but the time
                // is still recorded below, so the next pass can only be spent 90 seconds later.
                freePasses -= 1;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("NoodleFreePasses", freePasses);
                editor.commit();

            } else if (NoodleXBridge.numberOfLaunches <=  MIN_LAUNCHES) {
                // Reached only when no free passes remain; on the first launch numberOfLaunches is
                // 1, so the ad is skipped.
                if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "Will not show ad, minimum launches not met.");

            } else {
                if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "No more free passes, displaying ad.");

                // If AppLovin interstitial is ready then display it
                if (AppLovinInterstitialAd.isAdReadyToDisplay(mActivity.get())) {
                    if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "Showing AppLovin interstitial...");
                    AppLovinInterstitialAd.show(mActivity.get());
                } else {
                    // No interstitial load is requested here; the next call only checks readiness
                    // again.
                    if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "No available AppLovin interstitial.");
                }
            }

            // Record the last ad
            SharedPreferences.Editor editor = sharedPref.edit();
            // Every branch past the interval check reaches this write: a spent free pass, a launch
            // skip or an interstitial that was not ready. Each of these therefore restarts the
            // 90-second wait.
            editor.putLong("NoodleLastAd", System.currentTimeMillis());
            // commit writes synchronously, unlike the apply used for the launch count in
            // NoodleXBridge.
            editor.commit();
        } else {
            if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "Not long enough time since last ad!");
        }
    }

    // Attempts to get an incentivized ad ready for presenting
    public static void loadIncentivizedAd() {
        // If already polling then do not attempt to load another.
        if (pollingForAd) {
            if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "Already polling for AppLovin incentivized ad - skip it for now.");

        } else {
            // Attempt to load AppLovin incentivized ad
            if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "Loading AppLovin incentivized ad.");

            // The flag is set before preload is called. If the SDK reported adReceived
            // synchronously, that callback's reset to false still wins; setting the flag
            // afterwards would leave it stuck at true.
            pollingForAd = true;
            mIncentivizedAd.preload(noodleAdLoadListener);
        }
    }

    // Attempts to show current incentivized ad
    public static void showIncentivizedAd() {
        // If we have an available incentivized ad then show it
        if (mIncentivizedAd.isAdReadyToDisplay()) {
            if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "Showing AppLovin incentivized ad...");

            // A partial view is reported by the playback listener and every other outcome by the
            // reward listener. Hiding the ad triggers the next preload.
            mIncentivizedAd.show(mActivity.get(), noodleAdRewardListener, noodleAdVideoPlaybackListener, noodleAdDisplayListener, null);

        } else {
            if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "No available AppLovin incentivized ad.");

            // No ad is ready, so a load is requested (ignored while one is pending) and native
            // code is told at once that the show failed.
            loadIncentivizedAd();
            // incentivizedComplete is called only when jni is true; with it off, the caller gets
            // no result.
            if (NoodleXBridge.jni) NoodleXBridge.incentivizedComplete(NoodleXBridge.NOODLEX_ERROR);
        }

        // Record the last ad
        SharedPreferences sharedPref = mActivity.get().getPreferences(Context.MODE_PRIVATE);
        // The timestamp is written whether or not an ad was shown, so any incentivized attempt
        // also holds back interstitials for 90 seconds.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("NoodleLastAd", System.currentTimeMillis());
        editor.commit();
    }


    public static boolean hasInterstitialAd() {
        // Asks the SDK on each call; it needs only the activity, not the object created in init.
        boolean hasInterstial = AppLovinInterstitialAd.isAdReadyToDisplay(mActivity.get());
        if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "ADS~ Has interstitial Ad: " + hasInterstial);
        return hasInterstial;
    }

    public static boolean hasIncentivizedAd() {
        // Depends on init having created mIncentivizedAd.
        boolean hasIncentivized = mIncentivizedAd.isAdReadyToDisplay();
        if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "ADS~ Has incentivieze Ad: " + hasIncentivized);
        return hasIncentivized;
    }

// AppLovin Ad Callbacks (Display Listener, Video Playback Listener, Incentivized Interstitial Ad Listener (Reward Listener), Ad Load Listener)

    private static AppLovinAdDisplayListener noodleAdDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            // Occurs when an ad is displayed
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // Occurs when an ad is hidden
            loadIncentivizedAd();
        }
    };

    private static AppLovinAdVideoPlaybackListener noodleAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {}

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            // Any playback that ends short of a full watch reports CANCEL, whatever percentViewed
            // is; a full watch sends nothing here and leaves the outcome to the reward listener.
            if (!fullyWatched) {
                Log.d(NoodleXBridge.TAG,"AppLovin incentivized ad was not fully watched.");
                if (NoodleXBridge.jni) NoodleXBridge.incentivizedComplete(NoodleXBridge.NOODLEX_CANCEL);
            }
        }
    };

    private static AppLovinAdRewardListener noodleAdRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(final AppLovinAd appLovinAd, final Map map) {
            Log.d(NoodleXBridge.TAG,"AppLovin incentivized ad completed successfully.");
            // The only path in this file that reports NOODLEX_SUCCESS.
            if (NoodleXBridge.jni) NoodleXBridge.incentivizedComplete(NoodleXBridge.NOODLEX_SUCCESS);
        }

        // A reward that is over quota, rejected or not validated is reported as an error; a
        // declined ad as a cancel.
        @Override
        public void userOverQuota(final AppLovinAd appLovinAd, final Map map) {
            Log.d(NoodleXBridge.TAG,"AppLovin over quota!");
            if (NoodleXBridge.jni) NoodleXBridge.incentivizedComplete(NoodleXBridge.NOODLEX_ERROR);
        }

        @Override
        public void userRewardRejected(final AppLovinAd appLovinAd, final Map map) {
            Log.d(NoodleXBridge.TAG,"AppLovin user reward rejected!");
            if (NoodleXBridge.jni) NoodleXBridge.incentivizedComplete(NoodleXBridge.NOODLEX_ERROR);
        }

        @Override
        public void validationRequestFailed(final AppLovinAd appLovinAd, final int errorCode) {
            // The SDK's errorCode is not forwarded; native code sees only the generic error.
            Log.d(NoodleXBridge.TAG,"AppLovin validation request failed!");
            if (NoodleXBridge.jni) NoodleXBridge.incentivizedComplete(NoodleXBridge.NOODLEX_ERROR);
        }

        @Override
        public void userDeclinedToViewAd(final AppLovinAd appLovinAd) {
            Log.d(NoodleXBridge.TAG,"AppLovin user declined to view ad!");
            if (NoodleXBridge.jni) NoodleXBridge.incentivizedComplete(NoodleXBridge.NOODLEX_CANCEL);
        }
    };

    private static AppLovinAdLoadListener noodleAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(final AppLovinAd appLovinAd) {
            Log.d(NoodleXBridge.TAG,"AppLovin received ad!");
            // Clearing the flag lets the next loadIncentivizedAd call, such as the one made when
            // this ad is hidden, request another ad.
            pollingForAd = false;
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            // The flag stays true during the 10-second wait, so other load calls are skipped until
            // the retry runs.
            Log.d(NoodleXBridge.TAG, "Failed to receive ad with error code " + errorCode + ". Will try to load ad again in 10 seconds.");
            // Handler() binds to the Looper of the thread running this callback, so the retry runs
            // on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag must be cleared before the call, or the guard would skip the retry.
                    // Repeated failures keep rescheduling every 10 seconds with no limit.
                    pollingForAd = false;
                    loadIncentivizedAd();
                }
            }, 10000);
        }
    };

}
