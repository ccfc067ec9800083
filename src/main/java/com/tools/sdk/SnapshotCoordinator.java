/*
 * Hands out one shared instance whose open passes the snapshot name and create flag unchanged to
 * the given SnapshotsClient and returns that client's pending task.
 */
package com.tools.sdk;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;

// Opens saved games for GoogleSdk through one shared instance.
public class SnapshotCoordinator {
    private static final SnapshotCoordinator _instance = new SnapshotCoordinator();

    public static SnapshotCoordinator getInstance() {
        return _instance;
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient snapshotsClient, String name, boolean createIfNotFound) {
        return snapshotsClient.open(name, createIfNotFound);
    }
}
