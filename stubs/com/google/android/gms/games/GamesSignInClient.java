// Stand-in for Play Games' GamesSignInClient (a sign-in service, not to be had here): the player is
// not signed in until signIn(), which signs in at once; the state is kept in the app's preferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final SharedPreferences account;

    GamesSignInClient(Context context) {
        account = context.getSharedPreferences("play-games-account", Context.MODE_PRIVATE);
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(account.getBoolean("signedIn", false)));
    }

    public Task<AuthenticationResult> signIn() {
        account.edit().putBoolean("signedIn", true).apply();
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
