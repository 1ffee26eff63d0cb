package com.calvero.common.okhttp;

import com.nt.okhttp3.Call;
import com.nt.okhttp3.Response;
import com.nt.okhttp3.ResponseBody;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class CommonDownloadCallback extends CommonCallback {
    private static final String LOG_TAG2 = "[CommonDownloadCallback]";
    private String saveDir;

    public CommonDownloadCallback(ResponseDisposeHandle handler, String stringsaveDir) {
        super(handler);
        this.saveDir = stringsaveDir;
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

    @Override
    protected void handleResponse(Response response) throws IOException {
        // The base handler reports a null body and dispatches the text, so a null body only needs
        // an early return here.
        super.handleResponse(response);
        ResponseBody body = response.body();
        // Skips the extra body calls when there is no body.
        if (body == null) return;
        body.k();
        body.u();
    }

}
