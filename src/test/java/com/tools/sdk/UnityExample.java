package com.tools.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part: makes each call of the system property "calls" ("Method" or "Method:argument",
 * separated by spaces) on GoogleSdk.instance(), in order, and idles the main looper after each, so
 * that the UnityPlayer stand-in prints the answers. Run it with mvn -q test -Dtest=UnityExample -Dcalls="…".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void play() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleSdk sdk = GoogleSdk.instance();
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (call.isEmpty()) {
                continue;
            }
            int colon = call.indexOf(':');
            String name = colon < 0 ? call : call.substring(0, colon);
            if (colon < 0) {
                GoogleSdk.class.getMethod(name).invoke(sdk);
            } else if (name.equals("Save")) {
                sdk.Save(call.substring(colon + 1).getBytes(StandardCharsets.UTF_8));
            } else {
                GoogleSdk.class.getMethod(name, String.class).invoke(sdk, call.substring(colon + 1));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
