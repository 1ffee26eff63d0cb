/*
 * UI helpers that convert between dp and pixels from the screen density, send a broadcast carrying
 * a message to display, and build state-based backgrounds from colors or drawables.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

public final class UiUtils {
    public static float dpToPx(float dp, Context context) {
        // Scales by densityDpi over the 160 dpi baseline: at 480 dpi, 10 dp gives 10 * 3 = 30 px,
        // and the float result is not rounded.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float pxToDp(float px, Context context) {
        // The inverse of dpToPx: at 480 dpi, 30 px gives 10 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Broadcast action and extra used to pass a message to the UI.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.dalrolia.mGosuSDK.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";
    public static final String GCM_TAG = "GosuSDK GCM";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Goes to receivers registered for DISPLAY_MESSAGE_ACTION, which read the text under
        // EXTRA_MESSAGE.
        context.sendBroadcast(intent);
    }


    public static StateListDrawable createColorSelector(int defColor,
                                                        int pressedColor, int selectedColor) {
        // A StateListDrawable uses the first state set that matches, so the empty default set is
        // added last; if it were added first, it would match every state and hide the others.
        StateListDrawable bg = new StateListDrawable();
        ColorDrawable clrPressed = new ColorDrawable(selectedColor);
        // Checked first, so a view that is both selected and pressed shows selectedColor.
        bg.addState(new int[]{android.R.attr.state_selected}, clrPressed);
        clrPressed = new ColorDrawable(pressedColor);
        bg.addState(new int[]{android.R.attr.state_pressed}, clrPressed);
        clrPressed = new ColorDrawable(pressedColor);
        bg.addState(new int[]{android.R.attr.state_focused}, clrPressed);

        clrPressed = new ColorDrawable(defColor);
        bg.addState(new int[]{}, clrPressed);
        return bg;
    }

    public static StateListDrawable createDrawableSelector(Drawable defDrawable,
                                                           Drawable selectedDrawable) {
        StateListDrawable bg = new StateListDrawable();

        // The same order rule applies here: one drawable serves all three active states, and
        // defDrawable is added last as the fallback.
        bg.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        bg.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        bg.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);

        bg.addState(new int[]{}, defDrawable);
        return bg;
    }
}
