// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity, the activity base the
// engine gives a game. Like the engine's, it makes itself UnityPlayer.currentActivity on create.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
