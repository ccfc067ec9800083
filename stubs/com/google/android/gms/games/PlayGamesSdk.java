// Stand-in for Play Games' PlayGamesSdk (a sign-in and cloud-save service, not to be had here).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
        // The stand-in's clients need no set-up.
    }
}
