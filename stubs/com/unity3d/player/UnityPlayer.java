package com.unity3d.player;

import android.util.Log;

/** Stand-in for Unity's player: a message to the game is logged under tag "Unity" instead. */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
