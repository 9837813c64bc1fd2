/*
 * Stand-in for Unity's player, which is not rebuilt here. The plug-in only calls
 * UnitySendMessage; this logs each call under the tag "Unity" (object, method and message on one
 * line), so that a run or a test can see what the game would have received.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + " " + methodName + " " + message);
    }
}
