/*
 * Acts as the single static entry point between native game code and the Java subsystems. onCreate
 * calls init, which keeps a weak activity reference, counts the launch, and then initialises
 * NoodleXFlurry, NoodleXNative, NoodleXGPGS, NoodleXIAP, NoodleXNews and finally NoodleXAppLovin
 * with that same reference. Lifecycle methods forward each event only to the subsystems that
 * handle it, and the rest are one-line pass-throughs. The native methods go the other way and
 * carry purchase, sign-in, news and rewarded-ad results back. The debug and jni flags and the
 * launch count are public fields read by NoodleXAppLovin.
 */
package com.obvilor.NoodleX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

public class NoodleXBridge {
    /**
     * Log tag used by every class in this document.
     */
    public static final String TAG = "com/obvilor/NoodleX";
    /**
     * Gates only the verbose logs in NoodleXAppLovin; its ad outcome and load messages are logged
     * regardless.
     */
    public static boolean debug = false;
    /**
     * When false, NoodleXAppLovin skips every incentivizedComplete call, so nothing in that class
     * calls native code.
     */
    public static boolean jni = true;
    /**
     * 0 until init runs, then the stored count plus one; NoodleXAppLovin compares it with
     * MIN_LAUNCHES before showing interstitials.
     */
    public static int numberOfLaunches = 0;

    /**
     * SUCCESS, ERROR and CANCEL are the values NoodleXAppLovin passes to incentivizedComplete: a
     * verified reward, a missing ad or failed reward, and a decline or partial view.
     */
    public static final int NOODLEX_SUCCESS = 0;
    public static final int NOODLEX_ERROR = 1;
    public static final int NOODLEX_CANCEL = 2;
    public static final int NOODLEX_STARTING = 3;
    public static final int NOODLEX_IN_PROGRESS = 4;
    public static final int NOODLEX_PAUSED = 5;
    public static final int NO_PERMISSION = -1;
    public static final int NOODLEX_WRITE_EXTERNAL_STORAGE = 0;

    /**
     * Preference key for the persisted launch count.
     */
    public static final String NUMBER_LAUNCHES = "NumberOfLaunches";

    private static WeakReference<Activity> mActivity;
    private static SharedPreferences preferences;
    /**
     * Kept in a field but written only inside init.
     */
    private static SharedPreferences.Editor prefEditor;

    public static void init(Activity activity) {
        // onCreate only calls this, so each onCreate counts another launch and initialises every
        // subsystem again.
        Log.d(TAG, "Initializing NoodleXBridge...");

        // Only a weak reference is held, so the bridge does not keep the activity alive; every
        // subsystem receives this same WeakReference object.
        mActivity = new WeakReference<Activity>(activity);

        // Count this launch first so that the other subsystems can use the number of launches
        preferences = mActivity.get().getPreferences(Context.MODE_PRIVATE);
        prefEditor = preferences.edit();
        // getPreferences keys the file to the activity's class, so this is the same store
        // NoodleXAppLovin uses for its ad timestamp. Example: a stored 4 becomes 5 for this
        // launch.
        numberOfLaunches = preferences.getInt(NUMBER_LAUNCHES, 0);
        numberOfLaunches++;
        prefEditor.putInt(NUMBER_LAUNCHES, numberOfLaunches);
        // apply writes in the background, but numberOfLaunches is already updated in memory, so
        // the subsystems initialised next read the new count.
        prefEditor.apply();

        // Do NoodleX init here
        NoodleXFlurry.init(mActivity);
        NoodleXNative.init(mActivity);
        NoodleXGPGS.init(mActivity);
        NoodleXIAP.init(mActivity);
        NoodleXNews.init(mActivity);

        // Initialize AppLovin last
        NoodleXAppLovin.init(mActivity);

        Log.d(TAG, "NoodleXBridge initialization complete!");
    }

    public static void setDebug(Boolean on) {
        // A null Boolean throws NullPointerException when unboxed into debug.
        debug = on;
    }

// Activity Callbacks

    public static void onCreate(Bundle savedInstanceState, Activity activity) { init(activity); }

    public static void onResume() {
        NoodleXNative.onResume();
        NoodleXGPGS.onResume();
    }

    public static void onPause() {
        NoodleXGPGS.onPause();
    }

    /**
     * Nothing is released here; subsystems keep their static state.
     */
    public static void onDestroy() {
    }

    public static void onStart() {
        NoodleXFlurry.onStart();
    }

    public static void onStop() {
        NoodleXFlurry.onStop();
        NoodleXGPGS.onStop();
    }

    public static void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Only NoodleXGPGS receives activity results; no other subsystem sees them.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NoodleXGPGS
        NoodleXGPGS.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to NoodleXNative.
        NoodleXNative.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        NoodleXNative.onWindowFocusChanged(hasFocus);
    }

// AppLovin Callbacks

    public static void showInterstitialAd() {
        NoodleXAppLovin.showInterstitialAd();
    }

    public static void showIncentivizedAd() {
        NoodleXAppLovin.showIncentivizedAd();
    }

    public static boolean hasInterstitialAd() {
        return NoodleXAppLovin.hasInterstitialAd();
    }

    public static boolean hasIncentivizedAd() {
        return NoodleXAppLovin.hasIncentivizedAd();
    }

// NoodleNative Callbacks

    public static void findAndSetUserID() {
        // The advertising ID from NoodleXNative becomes the Flurry user ID, so this can run only
        // after both subsystems are initialised.
        NoodleXFlurry.setUserId(NoodleXNative.getAdvertisingID());
    }

// Analytics callbacks

    public static void setUserProperty(String name, String value) {
        // Each property becomes its own UserProperty event with one parameter. Example: ("level",
        // "5") logs UserProperty with {level=5}.
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put(name, value);
        NoodleXFlurry.logEvent("UserProperty", hm);
    }

    public static void logEvent(String eventString, HashMap<String, String> params) {
        // A null params map is allowed; NoodleXFlurry then logs the event name alone.
        NoodleXFlurry.logEvent(eventString, params);
    }

// Billing callbacks

    public static native void purchaseComplete(String sku, int result);
    /**
     * Declared native, so the body is in the loaded native library; Java calls these to hand
     * billing results back.
     */
    public static native void nonConsumedListObtained(String[] nonConsumables);

    public static void purchaseItem(String sku, boolean consumable) {
        NoodleXIAP.purchaseItem(sku, consumable);
    }

    public static void requestNonConsumablePurchases() {
        NoodleXIAP.requestNonConsumablePurchases();
    }

    public static void consumeUnconsumedConsumables() {
        NoodleXIAP.consumeUnconsumedConsumables();
    }

// NoodleXNative Callbacks

    public static void shareText(String text) {
        NoodleXNative.shareText(text);
    }

    public static void shareImageWithText(String imageFilePath, String message) {
        NoodleXNative.shareImageWithText(imageFilePath, message);
    }

    public static String getPhotosDirectory() {
        return NoodleXNative.getPhotosDirectory();
    }

    public static void openURL(String url) {
        NoodleXNative.openURL(url);
    }

    public static String getLanguageCode() {
        // Example: a default locale of en_US gives "en" here, "US" from getCountryCode and "en_US"
        // from getLocalizationCode. A locale without a country gives an empty country code.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocalizationCode() {
        return Locale.getDefault().toString();
    }

    public static String getVersionNumber() {
        return NoodleXNative.getVersionNumber();
    }

    public static int getVersionCode() {
        return NoodleXNative.getVersionCode();
    }

    public static void showOneButtonPopup(String title, String message, String button1, Callable<Void> callback) {
        // The callables are passed through untouched; NoodleXNative decides when they run.
        NoodleXNative.showOneButtonPopup(title, message, button1, callback);
    }

    public static void showTwoButtonPopup(String title, String message, String button1, String button2, Callable<Void> callback1, Callable<Void> callback2) {
        NoodleXNative.showTwoButtonPopup(title, message, button1, button2, callback1, callback2);
    }

    public static void showThreeButtonPopup(String title, String message, String button1, String button2, String button3, Callable<Void> callback1, Callable<Void> callback2, Callable<Void> callback3) {
        NoodleXNative.showThreeButtonPopup(title, message, button1, button2, button3, callback1, callback2, callback3);
    }

    public static void requestPermission(int requestedPermissionInt) {
        NoodleXNative.requestPermission(requestedPermissionInt);
    }

    public static boolean havePermission(int requestedPermissionInt) {
        // The int code is passed to NoodleXNative without checks.
        return NoodleXNative.havePermission(requestedPermissionInt);
    }

    public static void setPermissionCompleteCallback(Callable<Void> callback) {
        NoodleXNative.setPermissionCompleteCallback(callback);
    }

    public static void setImmersiveMode() {
        NoodleXNative.setImmersiveMode();
    }

    public static void keepScreenOn() {
        NoodleXNative.keepScreenOn();
    }

// NoodleXGPGS callbacks

    public static native void authenticationComplete(boolean success);

    public static void setAuthenticateCompleteCallback(Callable<Void> callback) {
        // The callback is stored by NoodleXGPGS; authenticationComplete is the native-side
        // counterpart for the sign-in result.
        NoodleXGPGS.setAuthenticateCompleteCallback(callback);
    }

    public static void authenticateGPGS() {
        NoodleXGPGS.authenticate();
    }

    public static Boolean isAuthenticatedGPGS() {
        // Returns the boxed Boolean from NoodleXGPGS as it is.
        return NoodleXGPGS.isAuthenticated();
    }

    public static void handleSignInSignOutGPGS() {
        NoodleXGPGS.handleSignInSignOut();
    }

    public static void handleViewAchievements() {
        NoodleXGPGS.handleViewAchievements();
    }

    public static void handleUnlockAchievement(String achID) {
        NoodleXGPGS.handleUnlockAchievement(achID);
    }

    public static void handleIncrementAchievement(String achID, int stepsToIncrement) {
        NoodleXGPGS.handleIncrementAchievement(achID, stepsToIncrement);
    }

    public static void submitScoreGPGS(String leaderboardID, int score) {
        NoodleXGPGS.submitScore(leaderboardID, score);
    }

    public static void requestLeaderboardGPGS(String leaderboardID) {
        NoodleXGPGS.requestLeaderboard(leaderboardID);
    }

    public static String getCloudSaveString() {
        return NoodleXGPGS.getCloudSaveString();
    }

    public static void setCloudLoadCallback(Callable<Void> callback) {
        NoodleXGPGS.setCloudLoadCallback(callback);
    }

    public static void loadFromCloud(Integer stateKey) {
        // The same stateKey identifies the slot for saveToCloud and loadFromCloud, whose result
        // arrives through the cloud load callback.
        NoodleXGPGS.loadFromCloud(stateKey);
    }

    public static void saveToCloud(Integer stateKey, String stringData, boolean forceSave) {
        // forceSave is passed through; how it affects saving is up to NoodleXGPGS.
        NoodleXGPGS.saveToCloud(stateKey, stringData, forceSave);
    }

// NoodleNews Callbacks

    public static void showCreative() {
        NoodleXNews.showNoodleNewsCreative();
    }

    public static void showMoreGames() {
        NoodleXNews.showMoreGames();
    }

    public static boolean noodlenewsMuteAudio() {
        return NoodleXNews.noodlenewsMuteAudio();
    }

    /**
     * Native side of the news check: Java reports whether NoodleXNews has a creative to show.
     */
    public static native void handleCreative(boolean noodlenewsHasCreative);

    public static void setCreativesCallable(Callable<Void> creativesAvailableCallback) {
        // The callable is stored by NoodleXNews and run when it finds creatives.
        NoodleXNews.setCreativesCallable(creativesAvailableCallback);
    }

// AppLovin Callbacks

    public static native void incentivizedComplete(int result);

}
