/*
 * Wraps Google Play Games sign-in, achievements, leaderboards and snapshot cloud saves behind
 * static methods that share one client, one activity reference and the activity's preferences.
 * init must run first; the host activity then forwards onResume, onPause, onStop and
 * onActivityResult. A connection drives the rest: onConnected reports to the authenticate callback
 * and the JNI bridge, opens any achievements or leaderboard window requested while signed out, and
 * resends every locally recorded unlock. Auto sign-in is on while one preference key is absent.
 * Cloud saves run on AsyncTasks and are throttled, with the latest deferred data written when the
 * activity pauses or stops.
 */
package com.obvilor.NoodleX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;

/**
 * The single instance exists only to be registered as the client's connection listener; every
 * other member is static, so all callers share one connection state.
 */
public class NoodleXGPGS implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
    // Client used to interact with Google APIs.
    private static GoogleApiClient mGoogleApiClient;
    
    /**
     * Non-null once init has run; init and onActivityResult use it as the "already initialized"
     * check.
     */
    public static NoodleXGPGS mInstance = null;
    /**
     * True while a sign-in resolution activity may be on screen. It stops onResume from
     * reconnecting and onConnectionFailed from starting a second resolution until onActivityResult
     * clears it.
     */
    private static boolean mResolvingConnectionFailure = false;
    /**
     * Held weakly, but most methods call get() without a null check, so they assume the activity
     * is still alive.
     */
    private static WeakReference<Activity> mActivity = null;
    
    /**
     * These are per-activity preferences from getPreferences, so a different activity passed to
     * init would see a separate store.
     */
    private static SharedPreferences preferences;
    /**
     * One editor is reused for every write; each write path ends with apply.
     */
    private static SharedPreferences.Editor prefEditor;
    
    /**
     * Run on every way authenticate can finish: a connection, an unresolvable failure, a cancelled
     * or failed sign-in, or no connect attempt at all.
     */
    private static Callable<Void> authenticateCompleteCallback = null;
    
    // Request code we use when invoking other Activities to complete the sign-in flow.
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request codes tell onActivityResult which window returned.
     */
    private static final int REQUEST_ACHIEVEMENTS = 9002;
    private static final int REQUEST_LEADERBOARD = 9003;
    
    /**
     * Set when a window is requested while signed out; onConnected clears the flag and opens the
     * window after the next connection.
     */
    public static boolean signInForAchievements = false;
    public static boolean signInForLeaderboards = false;
    /**
     * The leaderboard to open in onConnected when signInForLeaderboards is set.
     */
    public static String signInForleaderboardID = "";
    
    /**
     * Presence of this key disables auto sign-in; the stored value 1 is never read, only whether
     * the key exists.
     */
    private static String signInPref = "noodleXAutoLogin";
    
    private static final String RESOLVING_STATE = "resolving_error";
    
    /**
     * Name of the raw resource holding the achievement list, looked up by identifier at run time.
     */
    private static final String xmlFileName = "noodlexachievements";
    /**
     * Stays null until parseAchievements runs; GetAchievementID returns null while it is null.
     */
    private static ArrayList<Achievement> achievements;
    /**
     * Preference key for the string set of achievement IDs unlocked on this device.
     */
    private static final String achievementsRecord = "unlockedAchievements";
    
    /**
     * Pairs the name game code passes in with the ID the games API expects.
     */
    public static class Achievement {
    	String id;
    	String name;
    	public Achievement(String newName, String newId) {
    		name = newName;
    		id = newId;
    	}
    }

    /**
     * Builds the client but does not connect it; a connection starts later from authenticate,
     * onResume or handleSignInSignOut. A second call returns early, so the first activity passed
     * stays in use.
     */
    public static void init(WeakReference<Activity> activity) {
    	if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Initializing NoodleXGPGS...");
    	
    	if (mInstance != null) {
    		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ GPGS already initialized.");
    		return;
    	}
    	
		// mActivity must be assigned before parseAchievements, which reads resources through it.
		mActivity = activity;
		mInstance = new NoodleXGPGS();
		parseAchievements();
		
		// shouldAutoSignIn and the achievement record read this, so no sign-in or unlock call may
		// run before init.
		preferences = activity.get().getPreferences(Context.MODE_PRIVATE);
		prefEditor = preferences.edit();
				
		// The instance is registered as both listeners, which routes connection results into
		// onConnected and onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity.get())
			.addConnectionCallbacks(mInstance)
			.addOnConnectionFailedListener(mInstance)
			.addApi(Games.API)
			.addScope(Games.SCOPE_GAMES)
			.setViewForPopups(mActivity.get().getCurrentFocus())
			.build();
		
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ NoodleXGPGS initialization complete!");
    }
	
	/**
	 * Reconnects only when no resolution is in flight, auto sign-in is allowed and the client is
	 * not already connected.
	 */
	public static void onResume() {
    	if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ onResume called...");
    	
        if (!mResolvingConnectionFailure && mGoogleApiClient != null) {
        	// Not in the middle of resolving a failure, so try to reconnect
        	if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Handling reconnect...");
            
            if (shouldAutoSignIn() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }
    }
	
	/**
	 * onStop and onPause both flush any save that saveToCloud deferred.
	 */
	public static void onStop() {
		forceCloudSave();
	}
	
	public static void onPause() {
		forceCloudSave();
	}
	
	//***** CALLBACKS *****//
	
	// Here we get notified if we should immediately resolve
	// a failed connection, given an intent for an exception
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A failure seen while a resolution is already in flight is logged and otherwise ignored.
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Connection failed. Error: " + connectionResult.toString());
		
		// Let's try to resolve all connection errors by signing in.
	    if (!mResolvingConnectionFailure) {
	        // Should we attempt resolving the connection
	        if (shouldAutoSignIn())
	        	mResolvingConnectionFailure = true;
	        	        
	        // Is there a fix we can add to this connection?
	        if(connectionResult.hasResolution()) {
	        	if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Connection failed. Result has a solution: " + connectionResult.getErrorCode());
	            
	            // Launches the sign-in UI; its result comes back through onActivityResult with
	            // RC_SIGN_IN.
	            try {
	            	// Solve the intent
	                connectionResult.startResolutionForResult(mActivity.get(), RC_SIGN_IN);
	            } catch (IntentSender.SendIntentException e) {
	                // There was an error with the resolution intent. Try again.
	                if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Autoresolver did not work...: " + e.toString());
	                
	                // If the resolution intent cannot be sent, the client retries the connection
	                // and the flag is cleared so a later failure can be resolved again.
	                mGoogleApiClient.connect();
	                mResolvingConnectionFailure = false;
	            }
	        } else {
	        	// With no resolution the player stays signed out; the callback still runs so the
	        	// waiting caller is not left hanging.
	        	Log.e("com/obvilor/NoodleX", "GPGS~ Connection failed. Result does not have a solution...");
	            
	            try {
	                if (authenticateCompleteCallback != null)
		            	authenticateCompleteCallback.call();
	        	} catch (Exception e) { Log.e("com/obvilor/NoodleX", "GPGS~ Failed to call authenitcate callback"); }
	                   	            
	            // This problem could be anything, e.g. being offline or running
	            // where the API is unavailable. Treat it as unresolvable.
	            mResolvingConnectionFailure = false;
	        }
	    }
    }
	
	/**
	 * Order matters: the callback and JNI report come first, then the pending windows, then
	 * resending unlocks. The callback runs on every connection, not only after authenticate.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ API connected...");
		
		try {
			if (authenticateCompleteCallback != null)
				authenticateCompleteCallback.call();
			
			// isAuthenticated is read here, so the bridge receives the client's connected state at
			// this moment.
			if (NoodleXBridge.jni) {
				if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Calling JNI callback method");
				NoodleXBridge.authenticationComplete(isAuthenticated());
			}
		} catch (Exception e) { Log.e("com/obvilor/NoodleX", "GPGS~ Failed to call authenitcate callback"); }
		
		if (signInForAchievements) {
			// Each flag is cleared before its window opens, so a later reconnection does not
			// reopen it.
			signInForAchievements = false;
			openAchievementsWindow();
		}
		
		if (signInForLeaderboards) {
			signInForLeaderboards = false;
			requestLeaderboard(signInForleaderboardID);
		}
		
		// The record is never cleared here, so every connection resends all recorded IDs.
		submitTrackedAchievements();
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once unless the player opted out of auto sign-in.
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Connection suspended");
		if (shouldAutoSignIn()) mGoogleApiClient.connect();
	}
	
	//***** ACTIVITY RESULT *****//
	
	public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    // Results that arrive before init are ignored.
	    if (mInstance == null) {
	    	Log.e("com/obvilor/NoodleX", "GPGS~ onActivityResult NULL INSTANCE.");
	    	return;
	    }
	
	    if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ onActivityResult called...");
	    
	    if(requestCode == RC_SIGN_IN) {
	        // Cleared for any result code, so onResume and onConnectionFailed may try again
	        // afterwards.
	        mResolvingConnectionFailure = false;
	            
	        // A successful sign-in removes the opt-out key before connecting; onConnected then
	        // runs the authenticate callback.
	        if (responseCode == Activity.RESULT_OK) {
	        	if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Conecting via onActivityResult");
	        	saveAutoSignInPref(true);
	            mGoogleApiClient.connect();
	        } else {
	        	// Exit if the activity is gone
	            if(mActivity.get() == null)
	            	return;
	            
	            // Sign in was cancelled or failed; stop auto sign in and report back
	            if (responseCode == Activity.RESULT_CANCELED) {
	            	if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ The Player cancelled the sign in request.");
	                // Both a cancel and any other error code store the opt-out, so the sign-in UI
	                // will not appear again automatically.
	                saveAutoSignInPref(false);
	            } else {
	            	Log.e("com/obvilor/NoodleX", "GPGS~ Sign in error: " + responseCode);
	            	saveAutoSignInPref(false);
	            }
	            
	            try {
	            	if (authenticateCompleteCallback != null)
	            		authenticateCompleteCallback.call();
	            } catch (Exception e) { Log.e("com/obvilor/NoodleX", "GPGS~ Failed to call authenitcate callback"); }
	        }
	    }
	    
	    // Results from both windows are handled the same way.
	    if (requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARD) {
	    	if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Achievements/Leaderboards window was been requested.");
	    	
	    	// Signed out of play games
	    	if (responseCode == 10001) {
	    		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ The player logged out via Achievements/Leaderboards.");
	    		saveAutoSignInPref(false);

	    		mGoogleApiClient.disconnect();
	    		
				if (NoodleXBridge.jni) {
					if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Calling JNI callback method");
					NoodleXBridge.authenticationComplete(false);
				}
	    	}
	    }
	    
	    // Runs after every activity result, whatever the request code.
	    NoodleXBridge.setImmersiveMode();
	}
	
	//***** LOGIN FUNCTIONS *****//
    
    public static void setAuthenticateCompleteCallback(Callable<Void> callback) {
    	authenticateCompleteCallback = callback; 
    }
	
	/**
	 * Three outcomes: no client reports at once through the callback; auto sign-in allowed and not
	 * connected starts a connection, which reports later; any other case (already connected, or
	 * opted out) reports at once.
	 */
	public static void authenticate() {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Authenticating GPGS...");
		
		if (mGoogleApiClient == null) {
			Log.e("com/obvilor/NoodleX", "GPGS~ Client not initialized...");
			
			try {
				if (authenticateCompleteCallback != null)
					authenticateCompleteCallback.call();
			} catch (Exception e) { Log.e("com/obvilor/NoodleX", "GPGS~ Failed to call authenitcate callback"); }
			
		} else if (shouldAutoSignIn() && !mGoogleApiClient.isConnected())
			mGoogleApiClient.connect();
		else
			try {
				if (authenticateCompleteCallback != null)
					authenticateCompleteCallback.call();
			} catch (Exception e) { Log.e("com/obvilor/NoodleX", "GPGS~ Failed to call authenitcate callback"); }
	}
	
    /**
     * False before init as well as while disconnected.
     */
    public static boolean isAuthenticated() {
    	return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}
    
	// Returns true if the preference was not found
	// False means it should not auto signIn
	public static boolean shouldAutoSignIn() {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Checking if should autoSignIn");
		
		// Only the key's presence is tested; preferences is dereferenced, so this throws if called
		// before init.
		if (preferences.contains(signInPref)) {
        	if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Should NOT auto sign in.");
        	return false;
		} else {
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ SHOULD auto sign in");
			return true;
		}
	}
	
	/**
	 * Writes only when the stored state would change: true removes an existing key and false adds
	 * a missing one. apply is called in every case, even when nothing changed.
	 */
	public static void saveAutoSignInPref(boolean autoSignIn) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Saving Auto-Signin Pref: " + autoSignIn);
		
		// Auto signs in, delete preference
		if (preferences.contains(signInPref) && autoSignIn) {
			prefEditor.remove(signInPref);
			
		} else if (!preferences.contains(signInPref) && !autoSignIn) {
			// Should not autoSignIn, add preference
			prefEditor.putInt(signInPref, 1);
		}
		
		// Make sure we apply the changes
		prefEditor.apply();
	}
	
	//***** GPGS WINDOWS *****//
	
	// User pressed login / logout button
	public static void handleSignInSignOut() {
		// Acts as a toggle on the current connection state; signing in clears the opt-out and
		// signing out sets it.
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Sign in/out button pressed...");
		
		// Login with window
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Signing in!");
			
			saveAutoSignInPref(true);
			mGoogleApiClient.connect();
		}
		// Logout with window
		else if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Signing out!");
			
			saveAutoSignInPref(false);
			// Signs out of the games service before dropping the client connection, so the next
			// connect asks for an account again.
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
		else {
			Log.e("com/obvilor/NoodleX", "GPGS~ Something went wrong with sign in / sign out...");
		}
	}
	
	// Show achievements window, signing in first if needed
	public static void handleViewAchievements() {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Handling achievements call.");
		
		// When disconnected, the window is opened later by onConnected through
		// signInForAchievements.
		if (!mGoogleApiClient.isConnected()) {
			signInForAchievements = true;
			handleSignInSignOut();
		} else {
			openAchievementsWindow();
		}
	}
	
	public static void openAchievementsWindow() {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Opening achievements window.");
		// Uses the current activity to start the window; its result returns with
		// REQUEST_ACHIEVEMENTS.
		mActivity.get().startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
	}
	
	// Unlock achievement
	public static void handleUnlockAchievement(String achievementName) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Handling unlock achievements.");
		
		// Unknown names are logged and dropped. Known IDs are recorded even while disconnected so
		// submitTrackedAchievements can send them on the next connection.
		if (mGoogleApiClient != null) {
			String achievementID = GetAchievementID(achievementName);
			if (achievementID == null) {
				Log.e("com/obvilor/NoodleX", "GPGS~ Unable to find achievement ID for name " + achievementName);
			} else {
				// Recorded even while disconnected, so the ID is sent by
				// submitTrackedAchievements on the next connection.
				trackUnlockedAchievement(achievementID);
				
				if (mGoogleApiClient.isConnected()) {
					// Popups are pointed at the focused view before each unlock, since focus may
					// have moved since init.
					Games.setViewForPopups(mGoogleApiClient, mActivity.get().getCurrentFocus());
					Games.Achievements.unlock(mGoogleApiClient, achievementID);
				}
			}
		}
	}
	
	public static void handleIncrementAchievement(String achievementName, int numIncrements) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Handling increment achievement.");
		
		// Increments are not recorded, so any made while disconnected are lost.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			String achievementID = GetAchievementID(achievementName);
			if (achievementID == null) {
				Log.e("com/obvilor/NoodleX", "GPGS~ Unable to find achievement ID for name " + achievementName);
			} else {
				Games.setViewForPopups(mGoogleApiClient, mActivity.get().getCurrentFocus());
				Games.Achievements.increment(mGoogleApiClient, achievementID, numIncrements);
			}
		}
	}
	
	/**
	 * Reads the stored set, adds the ID and writes it back whole. A duplicate ID leaves the set
	 * unchanged, but it is still rewritten.
	 */
	public static void trackUnlockedAchievement(String id) {
		Set<String> unlockedAchievements = new HashSet<>();
		// The stored set is copied into a new HashSet so the instance held by the preferences is
		// not modified.
		if (preferences.contains(achievementsRecord))
			unlockedAchievements = new HashSet<>(preferences.getStringSet(achievementsRecord, new HashSet<String>()));
		
		if (!unlockedAchievements.contains(id)) {
			unlockedAchievements.add(id);
		}
		
		// Removing the key before putting it forces the new set to be written.
		prefEditor.remove(achievementsRecord);
		prefEditor.putStringSet(achievementsRecord, unlockedAchievements);
		prefEditor.apply();
	}
	
	public static void submitTrackedAchievements() {
		// Does nothing when no unlock has been recorded; it is called from onConnected, so the
		// client is connected when the unlocks are sent.
		if (preferences.contains(achievementsRecord)) {
			Set<String> unlockedAchievements = preferences.getStringSet(achievementsRecord, new HashSet<String>());
			for (String currID : unlockedAchievements) {
				Games.Achievements.unlock(mGoogleApiClient, currID);
			}
		}
	}
	
	//***** ACHIEVEMENTS ******//
	
	public static String GetAchievementID(String achievementName) {
		if (achievements == null)
			return null;
		
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Getting ID for: " + achievementName);
		for (int i = 0; i < achievements.size(); i++) {
			Achievement currAchievement = achievements.get(i);
			if (currAchievement.name.equals(achievementName)) {
				if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Found achievment!");
				return currAchievement.id;
			}
		}
		
		Log.e("com/obvilor/NoodleX", "GPGS~ Could not find achievement " + achievementName + ". Number of achievements: " + achievements.size());
		return null;
	}
	
	//***** XML PARSING *****//
	
	// Create achievements based off xml
	public static void parseAchievements() {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Making xml parser.");
		
		InputStream inStream = null;
		try {
			// The list is reset before anything can throw, so after a failure it holds whatever
			// entries were read before the error.
			achievements = new ArrayList<Achievement>();
			
			Resources res = mActivity.get().getResources();
			int resId = res.getIdentifier(xmlFileName, "raw", mActivity.get().getPackageName());
			inStream = res.openRawResource(resId);
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "resources");
			
			// Stops at the first END_TAG the loop sees, which is the root's closing tag, because
			// readAchievement consumes each entry's own end tag.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
	                
				String name = parser.getName();
	            // Starts by looking for the entry tag
	            if (name.equals("string")) {
	            	Achievement newAchievement = readAchievement(parser);
	            	if (newAchievement != null)
	            		achievements.add(newAchievement);
	            } else {
	                // Any other tag is passed over by one extra event.
	                parser.next();
	            }
			}
		} catch (Exception e) {
        	Log.e("com/obvilor/NoodleX", "GPGS~ Something went wrong parsing: " + e.toString());
		} finally {
			try {
				if (inStream != null) inStream.close();
			} catch (IOException e) { }
		}
	}
	
	// Make an achievement from an xml entry
	public static Achievement readAchievement(XmlPullParser parser) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Reading an achievement.");
		
		Achievement achievement = null;
		
		try {
			// Throws unless the parser is on a string start tag; the catch turns that into a null
			// result.
			parser.require(XmlPullParser.START_TAG, null, "string");
			String tag = parser.getName();
			String name = "";
			String id = "";
			
			if (tag.equals("string")) {
				// A missing name attribute leaves name null, so the equals check below throws and
				// the entry is skipped.
				name = parser.getAttributeValue(null, "name");
				// Only a text child sets the ID; an empty element leaves id as "" and the parser
				// already on its end tag.
				if (parser.next() == XmlPullParser.TEXT) {
					id = parser.getText();
					// Moves onto the closing tag so the caller's next() steps past this entry.
					parser.nextTag();
			    }
			}
			
			// Was this app information? Dont make a new achievement
			if (name.equals("app_id") || name.equals("package_name")) {
				if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Achievement was app information...");
				return null;
			}
			
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ New Achievement: " + name + ", " + id);
			achievement = new Achievement(name, id);
		} catch (Exception e) {
        	Log.e("com/obvilor/NoodleX", "GPGS~ Something went wrong reading achievement: " + e.toString());
		}
		
        return achievement;
	}
	
	//***** LEADERBOARDS ******//
		
	public static void submitScore(String leaderboardID, int score) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Submiting score: " + score + " to: " + leaderboardID);
		
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardID, score);
		} else {
			Log.d("com/obvilor/NoodleX", "GPGS~ Cannot submit score, client not initialized.");
		}
	}
	
	/**
	 * When disconnected, the ID is kept and onConnected opens the leaderboard after sign-in.
	 */
	public static void requestLeaderboard(String leaderboardID) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Requesting Leaderboard: " + leaderboardID);
		
		if (!mGoogleApiClient.isConnected()) {
	    	signInForLeaderboards = true;
	    	signInForleaderboardID = leaderboardID;
			handleSignInSignOut();
	    } else {
	    	mActivity.get().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardID), REQUEST_LEADERBOARD);
	    }
	}
	
	//***** CLOUD SAVE & LOAD *****//
	
	private static byte[] mLocalSaveData;
	/**
	 * Text of the last loaded snapshot, decoded as UTF-8; "" when no snapshot was found.
	 */
	private static String mCloudSaveString;
	private static byte[] mCloudSaveData;
	/**
	 * Latest data deferred by the throttle, with its snapshot index in the next field; only one
	 * pending save is kept.
	 */
	private static String mCloudSaveStored;
	private static Integer mCloudSaveStoredIndex = 1;
	private static Snapshot mSnapshot;
	
	/**
	 * Starting at 0 means the first save is never throttled, since the current time is far past
	 * 6000 ms.
	 */
	private static long mLastCloudSave = 0;
	private static long mCloudSaveLimit = 6000; // In milliseconds
	private static boolean mShouldForceSave = false;
	
	private static int resolveAttempts = 5;
	
	private static Callable<Void> cloudLoadGameCallback = null;
	
	/**
	 * Snapshot names are this prefix plus the index, so index 2 opens "snapshot_2".
	 */
	private static String mSnapshotKey = "snapshot_";
	
	/**
	 * Valid to read once the load callback has run.
	 */
	public static String getCloudSaveString() {
		return mCloudSaveString;
	}
	
	// Callback invoked once cloud data has been loaded
	public static void setCloudLoadCallback(Callable<Void> callback) {
		cloudLoadGameCallback = callback;
	}
	
	/**
	 * Runs on the load task's worker thread. The finally block runs the load callback on that same
	 * thread after success, a missing snapshot or an error. After an error, mCloudSaveString may
	 * still hold an earlier load's value.
	 */
	public static void setCloudLoadData(Snapshot snapshot) {
		try {
			if (snapshot != null) {
				mCloudSaveData = snapshot.getSnapshotContents().readFully();
				
				// Set the data to be our string
				mCloudSaveString = new String(mCloudSaveData, "UTF-8");
			} else {
				mCloudSaveString = "";
			}
			
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ CLOUD~ Snapshot data: " + mCloudSaveString);
			
		} catch (Exception e) {
			Log.e("com/obvilor/NoodleX", "GPGS~ CLOUD~ Getting snapshot data exception: " + e.toString());
			
		} finally {
			try {
				if (cloudLoadGameCallback != null)
					cloudLoadGameCallback.call();
		        else if (NoodleXBridge.debug) Log.w("com/obvilor/NoodleX", "GPGS~ CLOUD~ Callable not set correctly!");
			} catch (Exception e) {
				Log.e("com/obvilor/NoodleX", "GPGS~ CLOUD~ Callback exception: " + e.toString());
			}
		}
	}
		
	// Loading from the cloud
	public static void loadFromCloud(final Integer snapshotIndex) {
		if (mGoogleApiClient.isConnected()) {
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ CLOUD~ loadFromCloud start. index: " + snapshotIndex);
			
			final String snapShotName = mSnapshotKey + snapshotIndex;
			
			AsyncTask<Void, Void, Boolean> loadTask = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					// Open game snapshot
					Snapshots.OpenSnapshotResult open = Games.Snapshots.open(mGoogleApiClient, snapShotName, false, Snapshots.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).await();
					setCloudLoadData(open.getSnapshot());
					// The snapshot was only read, so it is discarded rather than committed.
					if (open.getSnapshot() != null) Games.Snapshots.discardAndClose(mGoogleApiClient, open.getSnapshot());
					return true;
				}
			};
			
			loadTask.execute();
		}
	}
	
	/**
	 * Sends the deferred data to the index of the throttled call, bypassing the throttle; with
	 * nothing pending it does nothing.
	 */
	public static void forceCloudSave() {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ CLOUD~ Force saving...");
		
		// Deferred data goes to the snapshot index of the throttled saveToCloud call. Only the
		// latest deferred string is kept.
		if (mShouldForceSave) {
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ CLOUD~ Should force save.");
				
			// Save with the last stored save data
			saveToCloud(mCloudSaveStoredIndex, mCloudSaveStored, true);
		} else {
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ CLOUD~ Should not force save.");
		}
	}
	
	// Saving to the cloud
	public static void saveToCloud(final Integer snapshotIndex, final String data, boolean forceSave) {
		if (mGoogleApiClient.isConnected()) {
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ CLOUD~ saveToCloud start, index: " + snapshotIndex + "  data: " + data);
			
			// Don't save too early...
			if ((System.currentTimeMillis() - mLastCloudSave) < mCloudSaveLimit && !forceSave) {
				if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ CLOUD~ Saving too soon, storing data.");
				
				// Store data that we're gonna wanna save later
				mCloudSaveStored = data;
				mCloudSaveStoredIndex = snapshotIndex;
				mShouldForceSave = true;
				return;
			}
			
			AsyncTask<Void, Void, Boolean> saveTask = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ CLOUD~ Getting snapshot! Creating if needed.");
					
					String snapShotName = mSnapshotKey + String.valueOf(snapshotIndex);
					// Opens with create set, so the first save to an index makes the snapshot.
					Snapshots.OpenSnapshotResult open = Games.Snapshots.open(mGoogleApiClient, snapShotName, true, Snapshots.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).await();
					
					Snapshot snapshot = open.getSnapshot();
					if (snapshot != null) {
						// The new bytes overwrite the snapshot's contents before the commit.
						snapshot.getSnapshotContents().writeBytes(data.getBytes());
						
						SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
								.setDescription("NoodleX Save")
								.build();
						
						Games.Snapshots.commitAndClose(mGoogleApiClient, snapshot, metadataChange);
						
						// Store some info about this save and clear any pending data
						mLastCloudSave = System.currentTimeMillis();
						mShouldForceSave = false;
						mCloudSaveStored = "";
						return true;
					}
					
					if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ CLOUD~ Could not resolve opening snapshot for saving...");
					
					// Reached only when no snapshot was returned; the result reflects the open
					// call's status.
					return open.getStatus().isSuccess();
				}

				// The result is only logged; callers get no save callback.
				@Override
				protected void onPostExecute(Boolean result) {
					if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "GPGS~ Async background save completed, status: " + result);
				}
			};
			
			saveTask.execute();
		}
	}
}
