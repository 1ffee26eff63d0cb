/*
 * Gives each app start a new log file named by its start time, then sends the files left by
 * earlier starts to the server in one signed upload and removes them only after a successful
 * answer.
 */
package com.calvero.client.ui.uploadlog;

import android.content.Context;

import com.calvero.common.okhttp.HttpCallback;
import com.calvero.common.okhttp.HttpClient;
import com.calvero.common.utils.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import params.RequestParams;

/**
 * Keeps the platform log of each run in its own file and uploads the files of earlier runs to
 * the platform server, deleting them once it has them.
 */
public class LogUploadManager {
    private static final String UPLOAD_PATH = "log/upload";

    public static void init(Context context, Map<String, Object> appInfo) {
        File dir = new File(context.getFilesDir(), "calvero_logs");
        // The folder is listed before this start's file exists, so the new file is never uploaded
        // or deleted here; the list is null when the folder does not exist yet.
        File[] earlier = dir.listFiles();
        dir.mkdirs();
        Logger.setLogFile(new File(dir, System.currentTimeMillis() + ".log"));
        if (earlier == null || earlier.length == 0) {
            return;
        }
        final List<File> files = Arrays.asList(earlier);
        // A copy, so the base parameters and the signature are added without changing the caller's
        // appInfo.
        HashMap<String, Object> params = new HashMap<String, Object>(appInfo);
        RequestParams.addBaseParams(params);
        RequestParams.sign(params);
        // The files are grouped under the version code as text: 12 gives "12", and a missing
        // versionCode gives "null".
        Map<String, List<File>> byVersion = Collections.singletonMap(String.valueOf(appInfo.get("versionCode")), files);
        new HttpClient().upload(UPLOAD_PATH, params, Collections.singletonMap("logs", byVersion), new HttpCallback(context, false) {
            @Override
            protected void onSuccess(JSONObject data) {
                for (File file : files) {
                    // A failed upload leaves the files in place for the next start.
                    file.delete();
                }
            }
        });
    }
}
