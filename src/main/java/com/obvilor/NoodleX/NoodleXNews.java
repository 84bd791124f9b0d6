/*
 * Connects the NoodleNews client to the game: init loads the native library, opens the activity's
 * private preferences, starts a session and registers one shared instance as the client's
 * delegate. A launch counter kept in those preferences gates creatives, so canShowCreative needs
 * both a pending creative and at least minLaunches recorded launches. When a creative is shown or
 * dismissed, the delegate records the mute flag and passes it to NoodleXBridge.handleCreative if
 * NoodleXBridge.jni is set, or runs the stored Callable otherwise. Dismissing a creative or the
 * more-games screen reapplies immersive mode.
 */
package com.obvilor.NoodleX;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obvilor.noodlenews.INoodleNewsClientDelegate;
import com.obvilor.noodlenews.NoodleNewsClient;
import com.obvilor.noodlenews.promotion.Creative;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class NoodleXNews implements INoodleNewsClientDelegate {

	private static NoodleXNews mInstance;
	private static WeakReference<Activity> mActivity;
	private static SharedPreferences.Editor prefEditor;
	private static SharedPreferences preferences;
	/**
	 * Preference key under which the launch count is stored, not the count itself.
	 */
	private static String launchCount = "NumberOfLaunches";
	/**
	 * At 0 the launch gate always passes, so only a pending creative matters.
	 */
	private static int minLaunches = 0;
	/**
	 * Read through noodlenewsMuteAudio; true only between a willShowCreative that asks for muting
	 * and the next didDismissCreative.
	 */
	private static boolean muteAudio = false;
	private static Callable<Void> creativeAudioCallable;

	public static void init(WeakReference<Activity> activity) {
		Log.d("com/obvilor/NoodleX", "NEWS~ Initializing NoodleXNews...");
		// Repeat calls are ignored, so the first activity's preferences stay in use.
		if (mInstance != null) {
			Log.d("com/obvilor/NoodleX", "NEWS~ NoodleXNews already initialized.");
			return;
		}
		mInstance = new NoodleXNews();
		mActivity = activity;
		// Loaded before any of the NoodleNewsClient calls below.
		System.loadLibrary("nativeNoodleNews");
		preferences = mActivity.get().getPreferences(Context.MODE_PRIVATE);
		prefEditor = preferences.edit();
		startNoodleNewsSession(mActivity.get());
		NoodleNewsClient.setDelegate(mInstance);
		Log.d("com/obvilor/NoodleX", "NEWS~ NoodleXNews initialization complete!");
	}

	public static void incrementLaunchCounter(){
		if (preferences == null) {
			Log.d("com/obvilor/NoodleX", "NEWS~ Cannot show increment launch counter, preferences not initialized..");
			return;
		}
		if (NoodleXBridge.debug) 
			Log.d("com/obvilor/NoodleX", "NEWS~ Incrementing launch counter");
	 	// A missing key reads as 0, so the first call stores 1.
	 	int currCount = preferences.getInt(launchCount, 0);
	 	prefEditor.putInt(launchCount, (currCount + 1));
	 	// apply writes to disk in the background, but the in-memory preferences already hold the
	 	// new value, so the log below reads it.
	 	prefEditor.apply();
	 	if (NoodleXBridge.debug) 
	 		Log.d("com/obvilor/NoodleX", "NEWS~ Number of launches: " + preferences.getInt(launchCount, 0));
	}

	public static void startNoodleNewsSession(Activity activity) {
		NoodleNewsClient.startSession(activity, "google");
	}

	public static boolean noodlenewsMuteAudio() {
		return muteAudio;
	}

	public static void setCreativesCallable(Callable<Void> callable) {
		creativeAudioCallable = callable;
	}

	public static boolean canShowCreative(){
		if (preferences == null) {
			Log.d("com/obvilor/NoodleX", "NEWS~ Cannot show exposure, preferences not initialized..");
			return false;
		}
		boolean showCreative = false;
		if(NoodleNewsClient.hasPendingCreative()){
			showCreative = true;
		}
		// For example, minLaunches 3 with 2 recorded launches blocks a pending creative.
		if (preferences.getInt(launchCount, 0) < minLaunches){
			showCreative = false;
		}
		return showCreative;
	}

	@Override
	public void willShowCreative(Creative creative, boolean shouldMuteAudio){
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "NEWS~ showing creative, shouldMute: " + shouldMuteAudio);
		// Stored before the callbacks run, so noodlenewsMuteAudio already returns the new value
		// inside them.
		muteAudio = shouldMuteAudio;
	    try{
	    	if (NoodleXBridge.jni){
	    		Log.d("com/obvilor/NoodleX", "NEWS~ will show creative JNI callback..");
	    		NoodleXBridge.handleCreative(muteAudio);
	    	}
	    	else {
	    		if (creativeAudioCallable != null){
	            	creativeAudioCallable.call();
	        	}
	    	}
	    } catch (Exception e){
	    	Log.d("com/obvilor/NoodleX", "NEWS~ Exception in dismiss creative callable: " + e.toString());
	    }
	}

	@Override
	public void didDismissCreative(Creative creative, boolean tookPositiveAction){

		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "NEWS~ dismissing creative: ");
		NoodleXBridge.setImmersiveMode();

		// Audio is always unmuted on dismiss, whatever shouldMuteAudio was when the creative was
		// shown.
		muteAudio = false;
	    try{
	    	if (NoodleXBridge.jni){
	    		Log.d("com/obvilor/NoodleX", "NEWS~ did dismiss creative JNI callback..");
	    		NoodleXBridge.handleCreative(muteAudio);
	    	}
	    	else {
	    		if (creativeAudioCallable != null){
	            	creativeAudioCallable.call();
	        	}
	    	}
	    } catch (Exception e){
	    	Log.d("com/obvilor/NoodleX", "NEWS~ Exception in dismiss creative callable: " + e.toString());
	    }
	}

	public static void showNoodleNewsCreative(){
		Log.d("com/obvilor/NoodleX", "NEWS~ Trying to show NoodleNews Creative");

		if (canShowCreative()){
			// canShowCreative returns false before init, so this does nothing until init has run.
			NoodleNewsClient.showCreative();
		}
	}


	@Override
	public void willShowMoreGames(){
  		Log.d("com/obvilor/NoodleX", "NEWS~ noodlenews ID: " + NoodleNewsClient.getSupportIdentifier());
  		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "NEWS~ WillShowMoreGames delegate called.");
	}

	@Override
	public void didDismissMoreGames(){
  		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "NEWS~ Dismissing More Games, and setting immersive mode");
  		NoodleXBridge.setImmersiveMode();
	}

	public static void showMoreGames(){
		NoodleNewsClient.showMoreGames();
	}
}
