/*
 * Groups rapid headset-hook key presses into one count. Each press raises the counter and pushes a
 * 750 ms delayed run back again. When no press arrives for 750 ms, run() reports the count to the
 * listener and resets it to zero. For example, three presses 300 ms apart give one callback with
 * 3, 750 ms after the last press.
 */
package com.cyvenor.insta360player.ui;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

public final class HeadsetHookHandler implements Runnable {

    /**
     * Used only as the monitor guarding hookCount.
     */
    private int[] lock = new int[1];
    private HeadsetHookListener activity;
    private Handler handler = new Handler();
    private int hookCount = 0;

    public HeadsetHookHandler(HeadsetHookListener activity) {
        this.activity = activity;
    }


    public final boolean handleHeadsetKey(int keyCode) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                synchronized (lock) {
                    Log.i("player", "onKeyUp KEYCODE_HEADSETHOOK");
                    hookCount++;
                    // Removing before posting keeps at most one pending run, timed from the latest
                    // press.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 750);
                }
                handled = true;
                break;
        }
        return handled;
    }

    public static boolean isHeadsetHookKey(int keyCode) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public final void run() {
        synchronized (lock) {
            if (activity != null) {
                activity.onHookPressed(hookCount);
            }
            Log.i("player", "mHookCounter:" + hookCount);
            hookCount = 0;
        }
    }

    public interface HeadsetHookListener
    {
        void onHookPressed(int count);
    }
}
