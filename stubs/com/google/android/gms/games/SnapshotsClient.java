// Stand-in for Play Games' SnapshotsClient (a cloud-save server, not to be had here): snapshots are
// kept by name in the app's preferences, one store that every client shares. One device raises no
// conflicts, and there is no saved-games screen. Open fails without a network, and gives a missing
// snapshot empty, as every caller asks it to create one.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient {
    private final SharedPreferences store;
    private final ConnectivityManager connectivity;

    SnapshotsClient(Context context) {
        store = context.getSharedPreferences("play-games-snapshots", Context.MODE_PRIVATE);
        connectivity = context.getSystemService(ConnectivityManager.class);
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return Tasks.forException(new IOException("no network"));
        }
        String saved = store.getString(name, "");
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, Base64.decode(saved, Base64.NO_WRAP))));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        return open(name, createIfNotFound);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        try {
            String data = Base64.encodeToString(snapshot.getSnapshotContents().readFully(), Base64.NO_WRAP);
            store.edit().putString(snapshot.getMetadata().getUniqueName(), data).apply();
            return Tasks.forResult(snapshot.getMetadata());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        // Nothing stays open here, and uncommitted contents are never kept, so nothing is left to drop.
        return Tasks.forResult(null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return commitAndClose(snapshot, null).continueWith(task -> new DataOrConflict<>(snapshot));
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forException(new UnsupportedOperationException("no saved-games screen in the stand-in"));
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public interface SnapshotConflict {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }
}
