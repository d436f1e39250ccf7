/*
 * Stand-in for the cocos2d-x bridge from Java to the game's scripts. There is no JS engine here:
 * each script is logged under the tag "Cocos2dxJavascriptJavaBridge", so a run shows what the
 * scripts were told.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 1;
    }
}
