/* Stand-in for Google Play services' Play Games sign-in and game server (not served): connections, unlocks, scores and saves are kept in memory. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
