/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project). It keeps
 * the running activity for getContext() and makes the GL view that the game's Java code queues
 * script calls on. No GL surface and no JS engine are started.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        new Cocos2dxGLSurfaceView(this);
    }
}
