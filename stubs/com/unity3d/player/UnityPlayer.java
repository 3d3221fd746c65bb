// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine's Java side).
// UnitySendMessage would hand a string to a game object's script; here each message is printed and
// kept, so the start command and tests can read what the game would have received.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** The game's activity, set by UnityPlayerActivity.onCreate. */
	public static Activity currentActivity;

	private static final List<String> messages = new ArrayList<String>();

	/**
	 * Kept as "obj.method: msg".
	 */
	public static void UnitySendMessage(String obj, String method, String msg) {
		String line = obj + "." + method + ": " + msg;
		System.out.println("UnitySendMessage " + line);
		synchronized (messages) {
			messages.add(line);
		}
	}

	/** A copy of the messages sent so far, oldest first. */
	public static List<String> getMessages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	public static void clearMessages() {
		synchronized (messages) {
			messages.clear();
		}
	}
}
