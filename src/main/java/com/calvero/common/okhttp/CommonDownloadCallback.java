package com.calvero.common.okhttp;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CommonDownloadCallback extends CommonCallback {
    private static final String LOG_TAG = "[CommonDownloadCallback]";
    private String saveDir;

    public CommonDownloadCallback(ResponseDisposeHandle handler, String saveDir) {
        super(handler);
        this.saveDir = saveDir;
    }

    public CommonDownloadCallback(DisposeHandle disposeHandler) {
        super(disposeHandler);
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        super.onFailure(call, e);
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        super.onResponse(call, response);
    }

    /**
     * Saves the body into saveDir under the last segment of the URL, then hands on the response
     * and the saved file's path. Without a saveDir or a body the base handler reports the text.
     */
    @Override
    protected void handleResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        if (saveDir == null || body == null) {
            super.handleResponse(response);
            return;
        }
        List<String> segments = response.request().url().pathSegments();
        File file = new File(saveDir, segments.get(segments.size() - 1));
        Files.asByteSink(file).writeFrom(body.byteStream());
        if (mDisposeHandle instanceof ResponseDisposeHandle) {
            ((ResponseDisposeHandle) mDisposeHandle).dispatchResponse(response);
        }
        mDisposeHandle.dispatchSuccess(file.getPath());
    }

}
