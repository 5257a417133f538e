// Stand-in for the cocos2d-x engine's activity: no native engine or GL thread here, only what the project calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    /** There is no GL thread in this stand-in, so the runnable runs on the caller's thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
