/* Stand-in for Google Play services' Play Games sign-in and game server (not served): connections, unlocks, scores and saves are kept in memory. */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Snapshots {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    private final Map<String, byte[]> committed = new ConcurrentHashMap<>();

    /** Gives what was committed under name; no snapshot when there is none and createIfNotFound is false. */
    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound, int conflictPolicy) {
        byte[] data = committed.get(name);
        Snapshot snapshot = data == null && !createIfNotFound ? null : new Snapshot(name, data == null ? new byte[0] : data);
        return new PendingResult<>(new OpenSnapshotResult(snapshot));
    }

    public void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        committed.put(snapshot.name, snapshot.getSnapshotContents().readFully());
    }

    /** Drops the snapshot's changes; what was committed under its name stays. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
    }

    public static class OpenSnapshotResult {
        private final Snapshot snapshot;

        OpenSnapshotResult(Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Status getStatus() {
            return new Status(snapshot != null);
        }
    }
}
