/*
 * Forwards strings to the engine, addressed to one fixed game object.
 */
package com.zhwq.sstx;

import com.unity3d.player.UnityPlayer;

/**
 * Hands strings to the game's scripts through the engine.
 */
public class U3DInterface {

	/** The game object whose script receives the messages. */
	private static final String GAME_OBJECT = "SDKManager";

	/**
	 * The message type is the script method; a null text is sent as "".
	 */
	public static void SendMessage(MessageType type, String msg) {
		// For example, SendMessage(ON_LOGOUT, null) calls method "ON_LOGOUT" on that object with
		// "".
		Call(type.name(), msg);
	}

	public static void Call(String method, String msg) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, msg == null ? "" : msg);
	}
}
