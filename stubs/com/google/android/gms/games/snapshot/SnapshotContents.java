/* Stand-in for Google Play services' Play Games sign-in and game server (not served): connections, unlocks, scores and saves are kept in memory. */
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public byte[] readFully() {
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
