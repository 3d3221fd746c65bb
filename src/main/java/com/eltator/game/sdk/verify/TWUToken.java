/*
 * Immutable login result. Failures are always built as (false, 0, null), so check isSuc before
 * reading the id or the token.
 */
package com.eltator.game.sdk.verify;

/**
 * A login result for the game: the platform's user id and session token.
 */
public class TWUToken {

	private boolean suc;
	private int userID;
	private String token;

	public TWUToken(boolean suc, int userID, String token) {
		this.suc = suc;
		this.userID = userID;
		this.token = token;
	}

	public boolean isSuc() {
		return suc;
	}

	public int getUserID() {
		return userID;
	}

	public String getToken() {
		return token;
	}

	// the session token stays out of the log
	@Override
	public String toString() {
		return "TWUToken{suc=" + suc + ", userID=" + userID + "}";
	}
}
