// Stand-in for Unity's UnityPlayer (the host engine, not to be had here): whoever plays Unity
// sets currentActivity; each message is printed as one line and kept in order.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
        messages.add(line);
        System.out.println(line);
    }
}
