/*
 * Turns OkHttp's callback into calls on a DisposeHandle. Failed connections and responses without
 * a success status become OkHttpException codes, and these are posted to the main thread. A
 * response with a success status is read on the thread OkHttp delivers it on, by handleResponse,
 * which subclasses override. The codes are -500 for the chain-failure message, -300 for other
 * failures, -301 for a status that is not successful, -302 when handleResponse throws, -400 for an
 * empty body, and the HTTP code for a missing body.
 */
package com.calvero.common.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.calvero.client.api.INetTool;
import com.calvero.client.api.CALVERO;
import com.calvero.common.utils.ContextUtils;
import com.calvero.common.utils.Logger;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class CommonCallback implements Callback {
    private static final String LOG_TAG = "[CommonCallback]";
    /**
     * Compared for exact equality with the IOException message; only a match yields -500 carrying
     * that message.
     */
    private static String chainFailureMessage = "Chain validation failed";
    /**
     * Bound to the main looper, so the posted failure callbacks run on the UI thread rather than
     * the network thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives every outcome; subclasses dispatch through this same handle.
     */
    protected DisposeHandle mDisposeHandle;

    public CommonCallback(DisposeHandle disposeHandler) {
        mDisposeHandle = disposeHandler;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        Logger.e(LOG_TAG, "onFailure connection error!", e.toString());
        // The listener is not called here; it is called later, when the main thread runs this
        // task.
        mHandler.post(() -> {
            Logger.e(LOG_TAG, "onFailure connection error or time out! begin to callback");
            String errorMessage = e.getMessage();
            // Calling equals on the constant means a null exception message falls to the -300
            // branch instead of throwing.
            if (chainFailureMessage.equals(errorMessage)) {
                mDisposeHandle.dispatchException(new OkHttpException(-500, errorMessage));
            } else {
                mDisposeHandle.dispatchException(new OkHttpException(-300, "Server Connection Error!"));
            }
            // The network check runs after the listener was notified, inside the same main-thread
            // task, and is skipped when no manager is set.
            INetTool netTool = CALVERO.getInstance().getNetToolManager();
            if (netTool != null) {
                netTool.checkNetSdkAuto(ContextUtils.getContext().getApplicationContext());
            }
        });
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        // When isSuccessful() is false the body is never read, and -301 is posted to the main
        // thread.
        if (!response.isSuccessful()) {
            Logger.e(LOG_TAG, "onResponse NOT success.");
            mHandler.post(() -> {
                Logger.e(LOG_TAG, "onResponse NOT success begin to callback.");
                mDisposeHandle.dispatchException(new OkHttpException(-301, "Server Connection Response Failure!"));
            });
        } else {
            // Runs before the body is read, so it happens even if reading then fails.
            INetTool netTool = CALVERO.getInstance().getNetToolManager();
            if (netTool != null) {
                netTool.uploadNextTime();
            }
            // Anything thrown inside handleResponse, including from the listener's onSuccess,
            // becomes -302. That -302 is dispatched right away on this thread, not posted.
            try {
                handleResponse(response);
            } catch (IOException io) {
                Logger.e(LOG_TAG, "io exception.", io.getMessage());
                mDisposeHandle.dispatchException(new OkHttpException(-302, "Response IO Error!"));
                io.printStackTrace();
            } catch (Exception e) {
                Logger.e(LOG_TAG, "exception.", e.toString());
                mDisposeHandle.dispatchException(new OkHttpException(-302, "Response IO Error!"));
                e.printStackTrace();
            }
        }
    }

    /**
     * A 200 response without a body yields code 200 and the message "The response data is
     * empty!200". string() reads and closes the body, so it can be read only once.
     */
    protected void handleResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        int code = response.code();
        if (body == null) {
            Logger.e(LOG_TAG, "handleResponse:" + code, " body is NULL!");
            mDisposeHandle.dispatchException(new OkHttpException(code, "The response data is empty!" + code));
            return;
        }
        String source = body.string();
        if (TextUtils.isEmpty(source)) {
            Logger.e(LOG_TAG, "handleResponse:", " body is Empty!", source);
            mDisposeHandle.dispatchException(new OkHttpException(-400, "The response data is empty!"));
            return;
        }
        mDisposeHandle.dispatchSuccess(source);
    }
}
