/*
 * Stand-in for the Unity player (com.unity3d.player.UnityPlayer), which cannot be had here: a plain
 * View on the game's activity, kept as currentActivity. UnitySendMessage prints each message to the
 * game and keeps it, in order, in messages ({gameObject, method, message}) for the host to read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    public static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
    }

    /**
     * These lifecycle calls do nothing here, where Unity's player shuts down, pauses or resumes
     * the game.
     */
    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration config) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * Always false, so no input reaches a game here, where Unity's player takes the event and
     * reports whether it used it.
     */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
