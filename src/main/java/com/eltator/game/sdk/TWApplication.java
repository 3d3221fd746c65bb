package com.eltator.game.sdk;

import android.app.Application;

/**
 * Base application of the unified SDK. The game's application extends it and passes its callbacks to
 * TWSDK.
 */
public class TWApplication extends Application {

}
