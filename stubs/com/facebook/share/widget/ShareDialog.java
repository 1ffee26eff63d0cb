/*
 * Stand-in for the Facebook SDK's ShareDialog, which cannot reach Facebook here. Every content type
 * can be shown; show(content) posts it at once as the signed-in user (or the app when none is) and
 * reports success with the post id ("<owner>_<n>", n counting this process's posts) through the
 * registered callback, or an error when the content holds nothing to post. While userCancels is set
 * (only by a test's own call) the player closes the dialog instead and the callback gets onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static int posts;
    public static volatile boolean userCancels;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /**
     * The CallbackManager is ignored here; results come straight from show rather than through
     * onActivityResult as in the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        // Without a callback nothing is posted here, while the SDK's dialog still opens.
        if (callback == null) {
            return;
        }
        if (userCancels) {
            callback.onCancel();
            return;
        }
        if (content == null || content.isEmpty()) {
            callback.onError(new FacebookException("Nothing to share."));
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        String owner = token != null ? token.getUserId() : activity.getPackageName();
        int post;
        synchronized (ShareDialog.class) {
            post = ++posts;
        }
        callback.onSuccess(new Sharer.Result(owner + "_" + post));
    }
}
