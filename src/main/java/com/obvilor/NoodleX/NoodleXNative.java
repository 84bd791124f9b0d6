/*
 * Static helper that holds a weak reference to the host activity and does platform work for the
 * bridge: sharing, opening URLs, reading version info, showing dialogs and toasts, immersive
 * full-screen and runtime permission requests. init must run first, since most methods dereference
 * mActivity. init also starts a background thread that fills advertisingID, which reads "unknown"
 * until that thread finishes. In the permission flow, setPermissionCompleteCallback stores a
 * callback. requestPermission either calls it at once (unknown code or already granted) or records
 * pendingPermission and asks the system, after which the callback runs from
 * onRequestPermissionsResult or from onResume, each clearing pendingPermission first. The dialog
 * methods post their work to the UI thread and route each button to its own Callable, logging any
 * exception it throws.
 */
package com.obvilor.NoodleX;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class NoodleXNative {

	/**
	 * Weak so these statics do not keep the activity alive; each use calls get(), which returns
	 * null once the activity has been collected.
	 */
	private static WeakReference<Activity> mActivity;
	/**
	 * Shared by requestPermission, onRequestPermissionsResult and onResume; while it is null the
	 * permission flow finishes without notifying anyone.
	 */
	private static Callable<Void> permissionCompleteCallback;
	/**
	 * Request code of the system permission dialog in progress, or NoodleXBridge.NO_PERMISSION
	 * when none is pending.
	 */
	private static int pendingPermission;
	/**
	 * Written by the thread started in init and read by getAdvertisingID.
	 */
	private static String advertisingID;

	public static void init(WeakReference<Activity> activity) {
		Log.d("com/obvilor/NoodleX", "Initializing NoodleXNative...");

		mActivity = activity;
		// Reset here so getAdvertisingID returns "unknown" until the background lookup finishes.
		advertisingID = "unknown";
		pendingPermission = NoodleXBridge.NO_PERMISSION;

		// The advertising ID lookup blocks and must not run on the main thread, so it gets its own
		// thread.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays "unknown" if the lookup throws; it becomes "opt-out" when the user limits
				// ad tracking, and the real ID otherwise.
				String id = "unknown";
				AdvertisingIdClient.Info adInfo;
				try {
    				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.get());
    				if(!adInfo.isLimitAdTrackingEnabled()) {
    					id = adInfo.getId();
    				}
    				else {
    					id = "opt-out";
    				}
    			}
    			catch(Exception e) {
        			Log.e("com/obvilor/NoodleX", "Failed to obtain advertising identifier!");
        		}
    			// A single write at the end, so readers see either "unknown" or the final value,
    			// never a partial result.
    			advertisingID = id;
	        }
	    });
	    t.start();

		Log.d("com/obvilor/NoodleX", "NoodleXNative initialization complete!");
	}

	/**
	 * Call from the activity's onResume. A pendingPermission other than NO_PERMISSION means a system
	 * permission dialog was shown and its result has not arrived, so the flag is cleared before
	 * the callback runs.
	 */
	public static void onResume() {
		// Returning from a permission request.
		if(pendingPermission != NoodleXBridge.NO_PERMISSION) {
			pendingPermission = NoodleXBridge.NO_PERMISSION;
			if(NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Back from asking for permission!");
			if(permissionCompleteCallback != null) {
				try {
					permissionCompleteCallback.call();
				}
				catch(Exception e) {
					Log.e("com/obvilor/NoodleX", "Permission complete callback failed: " + e.toString());
				}
			}
		}

		// Runs on every resume, so immersive mode and the keep-screen-on flag are reapplied after
		// returning from other activities.
		onWindowFocusChanged(true);
	}

	/**
	 * hasFocus is ignored, so both settings are reapplied on gaining and on losing focus.
	 */
	public static void onWindowFocusChanged(boolean hasFocus) {
		setImmersiveMode();
		keepScreenOn();
	}

	public static void rateGame() {
		// Builds a market: URI from the package name and hands it to openURL.
		openURL("market://details?id=" + mActivity.get().getPackageName());
	}

	public static void shareText(String message) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Sharing text...");
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		// createChooser shows the app picker every time instead of using a default share target.
		mActivity.get().startActivity(Intent.createChooser(sharingIntent,"Share..."));
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Share intent started.");
	}

	public static void shareImageWithText(String imgPath, String message) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Sharing image...");
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri screenshotUri;
		if(!imgPath.startsWith("file://")) {
			screenshotUri = Uri.parse("file://" + imgPath);
		}
		else {
			screenshotUri = Uri.parse(imgPath);
		}
		sharingIntent.setType("image/png");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		// An empty message adds no text extra, so only the image is shared; a null message throws
		// here.
		if(!message.equals("")) sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		mActivity.get().startActivity(Intent.createChooser(sharingIntent,"Share..."));
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Share intent started.");
	}

	public static String getPhotosDirectory() {
		File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String directory = mediaStorageDir.getAbsolutePath();
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "External photos directory is " + directory);
		return directory;
	}

	public static void openURL(String url) {
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Opening URL " + url + "...");
		Uri addressUri = Uri.parse(url);
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(addressUri);
		// startActivity throws ActivityNotFoundException when no installed app handles the URI,
		// and nothing here catches it.
		mActivity.get().startActivity(webIntent);
		if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Web intent started.");
	}

	public static String getVersionNumber(){
		// Stays the empty string when the package info cannot be read.
		String versionName = "";
		try {
			PackageInfo pInfo = mActivity.get().getPackageManager().getPackageInfo(mActivity.get().getPackageName(), 0);
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Version number: " + pInfo.versionName);
			versionName = pInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	public static int getVersionCode(){
		// Falls back to 1 when the package info cannot be read.
		int versionCode = 1;
		try {
			PackageInfo pInfo = mActivity.get().getPackageManager().getPackageInfo(mActivity.get().getPackageName(), 0);
			if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Version code: " + pInfo.versionCode);
			versionCode = pInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	public static void showOneButtonPopup(String title, String message, String button1Text, final Callable<Void> button1Callback) {
		// The strings are copied on the calling thread and captured by the runnable that later
		// runs on the UI thread.
		final String uiTitle = new String(title);
		final String uiMessage = new String(message);
		final String uiButton1Text = new String(button1Text);
		// The Thread is used only as a Runnable: runOnUiThread calls its run on the UI thread, and
		// no new thread is started.
		mActivity.get().runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				// The callback runs on the UI thread when the button is tapped, and the dialog
				// then closes.
				new AlertDialog.Builder(mActivity.get(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(uiTitle).setMessage(uiMessage).setPositiveButton(uiButton1Text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(button1Callback != null) {
							try {
								button1Callback.call();
							}
							catch(Exception e) {
								Log.e("com/obvilor/NoodleX", "Error in button1callback: " + e.toString());
							}
						}
					}
				}).show();
			}
		}));

	}

	public static void showTwoButtonPopup(String title, String message, String button1Text, String button2Text, final Callable<Void> button1Callback, final Callable<Void> button2Callback) {
		final String uiTitle = new String(title);
		final String uiMessage = new String(message);
		final String uiButton1Text = new String(button1Text);
		final String uiButton2Text = new String(button2Text);
		mActivity.get().runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				// Button 1 is the positive button and button 2 the negative one.
				new AlertDialog.Builder(mActivity.get(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(uiTitle).setMessage(uiMessage).setPositiveButton(uiButton1Text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(button1Callback != null) {
							try {
								button1Callback.call();
							}
							catch(Exception e) {
								Log.e("com/obvilor/NoodleX", "Error in button1callback: " + e.toString());
							}
						}
					}
				}).setNegativeButton(uiButton2Text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(button2Callback != null) {
							try {
								button2Callback.call();
							}
							catch(Exception e) {
								Log.e("com/obvilor/NoodleX", "Error in button2callback: " + e.toString());
							}
						}
					}
				}).show();
			}
		}));
	}

	public static void showThreeButtonPopup(String title, String message, String button1Text, String button2Text, String button3Text, final Callable<Void> button1Callback, final Callable<Void> button2Callback, final Callable<Void> button3Callback) {
		final String uiTitle = new String(title);
		final String uiMessage = new String(message);
		final String uiButton1Text = new String(button1Text);
		final String uiButton2Text = new String(button2Text);
		final String uiButton3Text = new String(button3Text);
		mActivity.get().runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				// create() is used instead of show() so the show listener can be attached before
				// the dialog appears; the buttons map as 1 positive, 2 neutral, 3 negative.
				final AlertDialog dialog = new AlertDialog.Builder(mActivity.get(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(uiTitle).setMessage(uiMessage).setPositiveButton(uiButton1Text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(button1Callback != null) {
							try {
								button1Callback.call();
							}
							catch(Exception e) {
								Log.e("com/obvilor/NoodleX", "Error in button1callback: " + e.toString());
							}
						}
					}
				}).setNeutralButton(uiButton2Text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(button2Callback != null) {
							try {
								button2Callback.call();
							}
							catch(Exception e) {
								Log.e("com/obvilor/NoodleX", "Error in button2callback: " + e.toString());
							}
						}
					}
				}).setNegativeButton(uiButton3Text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(button3Callback != null) {
							try {
								button3Callback.call();
							}
							catch(Exception e) {
								Log.e("com/obvilor/NoodleX", "Error in button3callback: " + e.toString());
							}
						}
					}
				}).create();
				dialog.setOnShowListener( new DialogInterface.OnShowListener() {

				    @Override
				    public void onShow(DialogInterface arg0) {
				        // Only the positive button is passed, because verifyButtonWidths works on
				        // its parent, which holds all three buttons.
				        verifyButtonWidths(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
				    }
				});
				dialog.show();

				// Button views exist only after show(), so this has to follow it; any failure,
				// such as the parent not being a LinearLayout, is ignored and leaves the default
				// layout.
				try {
					// Stack the three buttons vertically
					final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					final LinearLayout linearLayout = (LinearLayout) button.getParent();
					linearLayout.setOrientation(LinearLayout.VERTICAL);
				} catch (Exception e) {

				}
				

			}
		}));
	}

	public static void showToast(String sentence) {
		Toast.makeText(mActivity.get(), sentence, Toast.LENGTH_LONG).show();
	}

	/**
	 * Registers a one-shot layout listener on the button bar, so the widths it compares are real
	 * measured sizes rather than zeros from before layout.
	 */
	public static void verifyButtonWidths(Button dialogButton) {
        // Stacks the dialog buttons vertically once laid out if they don't fit side by side
        if (dialogButton != null && dialogButton.getParent() instanceof LinearLayout) {
            final LinearLayout linearLayout = (LinearLayout) dialogButton.getParent();
            linearLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes with zero width are skipped and keep the listener attached
                    // until a measured pass arrives.
                    if ((right - left) > 0) {

                        int parentWidth = linearLayout.getWidth();
                        int childrenWidth = 0;

                        for (int i = 0; i < linearLayout.getChildCount(); i++) {

                            // Sums the widths of all children, spacers included; for example,
                            // buttons of 300, 280 and 260 px in a 700 px bar give 840 > 700, so
                            // the bar is stacked.
                            childrenWidth += linearLayout.getChildAt(i).getWidth();
                        }

                        if (childrenWidth > parentWidth) {

                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            // Top padding is dropped in the vertical layout, while left, right and
                            // bottom padding are kept.
                            linearLayout.setPadding(linearLayout.getPaddingLeft(),
                                    0, linearLayout.getPaddingRight(), linearLayout.getPaddingBottom());

                            for (int i = 0; i < linearLayout.getChildCount(); i++) {

                                if (linearLayout.getChildAt(i) instanceof Button) {

                                    Button child = (Button) linearLayout.getChildAt(i);
                                    child.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                                    // Full-width buttons with end gravity keep the labels aligned
                                    // to the end side in the stack.
                                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    params.gravity = Gravity.END;

                                    child.setLayoutParams(params);
                                } else if (linearLayout.getChildAt(i) instanceof Space) {

                                    // Spacers are removed in the vertical layout; i-- keeps the
                                    // loop on the next child, which has shifted into index i.
                                    linearLayout.removeViewAt(i);
                                    i--;
                                }
                            }
                        }

                        // Removed after the first measured layout whether or not stacking
                        // happened, so later layout passes never re-stack.
                        linearLayout.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }

    }

	public static void requestPermission(int requestedPermissionInt) {
		if(NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Requesting a permission...");

		// Null for any code other than NOODLEX_WRITE_EXTERNAL_STORAGE.
		String[] requestedPermission = getPermissionString(requestedPermissionInt);

		// Unknown codes finish the flow at once through the callback, without asking the user.
		if(requestedPermission == null) {
			if(permissionCompleteCallback != null) {
				try {
					permissionCompleteCallback.call();
				}
				catch(Exception e) {
					Log.e("com/obvilor/NoodleX", "Permission complete callback failed: " + e.toString());
				}
			}
			return;
		}
		else if(havePermission(requestedPermissionInt)) {
			Log.d("com/obvilor/NoodleX", "Permission has already been granted!");
			if(permissionCompleteCallback != null) {
				try {
					permissionCompleteCallback.call();
				}
				catch(Exception e) {
					Log.e("com/obvilor/NoodleX", "Permission complete callback failed: " + e.toString());
				}
			}
			return;
		}

		// Recorded before the request so onResume can tell that a system dialog was shown.
		pendingPermission = requestedPermissionInt;
		// The int code also serves as the request code, so it comes back as requestCode in
		// onRequestPermissionsResult.
		ActivityCompat.requestPermissions(mActivity.get(), requestedPermission, requestedPermissionInt);

		if(NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Permission successfully requested!");
	}
	
	/**
	 * Must be forwarded from the activity's own onRequestPermissionsResult; the result arrays are
	 * ignored, so the callback learns the outcome only by calling havePermission.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		pendingPermission = NoodleXBridge.NO_PERMISSION;
		if(permissionCompleteCallback != null) {
			try {
				permissionCompleteCallback.call();
			}
			catch(Exception e) {
				Log.e("com/obvilor/NoodleX", "Permission complete callback failed: " + e.toString());
			}
		}
	}

	public static boolean havePermission(int requestedPermissionInt) {
		if(NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Checking if we have a permission...");
		boolean returnBool = false;

		String[] requestedPermission = getPermissionString(requestedPermissionInt);

		if(requestedPermission == null) {
			// Unknown codes report false, even on versions where everything else counts as
			// granted.
			return false;
		}

		// Before Android 6.0 permissions are granted at install time, so any known code counts as
		// held.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			returnBool = true;
		}
		else {
			// Only the first entry of the permission array is checked.
			int permCheck = ContextCompat.checkSelfPermission(mActivity.get(), requestedPermission[0]);
			returnBool = (permCheck == PackageManager.PERMISSION_GRANTED);
		}

		return returnBool;
	}

	public static void setPermissionCompleteCallback(Callable<Void> callback) {
		permissionCompleteCallback = callback;
	}

	private static String[] getPermissionString(int requestedPermissionInt) {
		String[] permissions;
		// Maps NoodleXBridge codes to manifest permission arrays; a new case here is all that
		// requestPermission and havePermission need to accept another code.
		switch(requestedPermissionInt) {
			case NoodleXBridge.NOODLEX_WRITE_EXTERNAL_STORAGE:
				permissions = new String[1];
				permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				break;
			default:
				if (NoodleXBridge.debug) Log.d("com/obvilor/NoodleX", "Requested permission is not implemented!");
				permissions = null;
				break;
		}
		return permissions;
	}

	public static void setImmersiveMode() {
		// enable immersive mode
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mActivity.get().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		else {
			mActivity.get().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	public static void keepScreenOn() {
		// keep screen on
		mActivity.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static String getAdvertisingID() {
		// May still be "unknown" if called soon after init or if the lookup failed.
		return advertisingID;
	}

}
