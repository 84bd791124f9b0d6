/* Stand-in for Google Play services' Play Games sign-in and game server (not served): connections, unlocks, scores and saves are kept in memory. */
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
