/*
 * Checks runtime permissions and, once the player has denied them, shows a dialog that either
 * opens the app's system settings page or reports the refusal back to the caller.
 */
package com.calvero.client.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.calvero.client.api.callback.RequestPermissionCallback;
import com.calvero.client.api.utils.RUtil;

public class PermissionHelper {

    /**
     * Stops at the first permission not granted; an empty array counts as all granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike hasPermissions, an empty result array counts as not granted, which is what a
     * cancelled permission request delivers.
     */
    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /**
     * Tells the player that the permissions were denied and offers the app's settings page. Cancel
     * runs onCancel when given, else answers the callback with 4010 for funcType.
     */
    public static void showPermissionDeniedDialog(final Activity activity, String[] permissions, DialogInterface.OnClickListener onCancel,
                                                  String message, final RequestPermissionCallback callback, final String funcType) {
        // Without a message, the default denied text is shown; the title and both button labels
        // also come from RUtil by string name.
        new AlertDialog.Builder(activity)
                .setTitle(RUtil.getString(activity, "nt_string_user_permission_tips"))
                .setMessage(TextUtils.isEmpty(message) ? RUtil.getString(activity, "nt_string_user_permission_denied_content") : message)
                .setPositiveButton(RUtil.getString(activity, "nt_string_user_permission_btn_setting"), (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(RUtil.getString(activity, "nt_string_user_permission_btn_cancel"), onCancel != null ? onCancel
                        : (dialog, which) -> {
                            if (callback != null) callback.onRequestPermissionResult(4010, funcType);
                        })
                .show();
    }
}
