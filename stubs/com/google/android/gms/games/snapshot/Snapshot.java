/* Stand-in for Google Play services' Play Games sign-in and game server (not served): connections, unlocks, scores and saves are kept in memory. */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    final String name;
    private final SnapshotContents contents;

    Snapshot(String name, byte[] data) {
        this.name = name;
        this.contents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
