/* Stand-in for Google Play services' Play Games sign-in and game server (not served): connections, unlocks, scores and saves are kept in memory. */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
