/*
 * Calls the engine's Poll every 33 ms, about 30 times a second, on a Handler bound to the thread
 * that creates the loop, so that thread needs a Looper. start and stop create and tear down one
 * static instance. pause and resume only toggle a static flag, so a paused loop keeps rescheduling
 * itself but skips Poll.
 */
package com.calvero.client.global.inner.gme;

import android.os.Handler;

import com.gme.TMG.ITMGContext;

public class GmePollLoop {

    private static GmePollLoop instance;
    private static boolean pollingEnabled = true;
    private Handler handler = new Handler();


    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (pollingEnabled && ITMGContext.GetInstance(null) != null)
                ITMGContext.GetInstance(null).Poll();
            handler.postDelayed(pollTask, 33);
        }
    };

    public static void start() {
        if (null == instance) {
            instance = new GmePollLoop();
            instance.schedulePoll();
        }
    }

    public static void stop() {
        if (null != instance) {
            instance.cancelPoll();
            instance = null;
        }
    }

    public static void pause() {
        pollingEnabled = false;
    }

    public static void resume() {
        pollingEnabled = true;
    }

    private void schedulePoll() {
        handler.postDelayed(pollTask, 33);
    }

    private void cancelPoll() {
        handler.removeCallbacks(pollTask);
    }

    GmePollLoop() {
    }
}
