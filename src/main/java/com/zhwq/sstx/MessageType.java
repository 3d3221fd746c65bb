/*
 * Lists the message names; each constant's name() becomes the script method that is called.
 */
package com.zhwq.sstx;

/**
 * Messages the activity sends to the game's scripts.
 */
public enum MessageType {
	ON_LOGIN, ON_CHANGE_USER, ON_LOGOUT
}
