/*
 * Static factories that build OkHttp Requests without executing them: a plain GET, a GET with a
 * query string, a JSON POST, a url-encoded form POST, and two multipart POSTs that mix form fields
 * with files. Every factory starts from newRequestBuilder, which attaches the caller's tag when
 * one is given. Both multipart factories first add the plain fields through buildFormParams and
 * then append file parts to the same builder.
 */
package com.calvero.common.okhttp;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.calvero.common.utils.JsonUtil;
import com.calvero.common.utils.UrlUtils;
import com.google.common.io.Files;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 公共Request请求
 */
public class CommonRequest {
    private static final String LOG_TAG = "[CommonRequest]";
    /**
     * Public so that callers can build their own JSON bodies with the same type that postJson
     * uses.
     */
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");
    /**
     * Every uploaded file is labelled with this type, whatever its real content.
     */
    private static final MediaType MULTIPART_MEDIA_TYPE =
            MediaType.parse("multipart/form-data; charset=utf-8");

    /**
     * A null map gives an empty form builder, and entries with a null key or value are dropped.
     * Other values go through String.valueOf, so an Integer 5 is sent as "5".
     */
    private static MultipartBody.Builder buildFormParams(Map<String, Object> params) {
        MultipartBody.Builder b = new MultipartBody.Builder();
        //设置类型
        b.setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object key = entry.getKey(), value = entry.getValue();
                if (key != null && value != null) {
                    b.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
        }
        return b;
    }
    public static Request get(@NotNull String url, Object tag) {
        return newRequestBuilder(tag)
                .url(url)
                .build();
    }

    public static Request getWithQuery(
            @NotNull String url, Object tag, @Nullable CommonRequestParams params) {
        // With params {a:"x", b:"y"} the builder holds url + "?a=x&b=y&", and trimming the last
        // character gives url + "?a=x&b=y". With null or empty params only "?" is added, and
        // trimming removes it again. Only the values are URL-encoded; keys are appended as they
        // are.
        StringBuilder urlQuery = new StringBuilder(url);
        urlQuery.append("?");
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
                urlQuery.append(entry.getKey()).append("=").append(UrlUtils.encode((String)entry.getValue())).append("&");
            }
        }
        return newRequestBuilder(tag)
                .get()
                .url(urlQuery.substring(0, urlQuery.length() - 1))
                .build();
    }

    public static Request postJson(
            @NotNull String url, Object tag,
            @NotNull CommonRequestParams params) {
        // The whole params map is serialized into one JSON object string as the body.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, JsonUtil.mapToJson(params.getParams()).toString());
        return newRequestBuilder(tag)
                .post(body)
                .url(url)
                .build();
    }

    public static Request postForm(
            @NotNull String url, Object tag,
            @NotNull CommonRequestParams params) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Each value goes through String.valueOf, so a null value is sent as the text "null".
        for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
            formBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        FormBody formBody = formBuilder.build();
        return newRequestBuilder(tag)
                .url(url)
                .post(formBody)
                .build();
    }

    public static Request postMultipart(
            @NotNull String url, Object tag,
            @Nullable Map<String, Object> params,
            @NotNull Map<String, List<File>> fileParams) {
        // Form fields are added before file parts. Null file lists and null files are skipped, and
        // each file part takes the map key as its part name and the file's own name as its file
        // name.
        MultipartBody.Builder b = buildFormParams(params);
        //添加文件
        for (Map.Entry<String, List<File>> entry : fileParams.entrySet()) {
            String key = entry.getKey();
            List<File> files = entry.getValue();
            if (files == null) continue;
            for (File file : files) {
                if (file == null) continue;
                // The body refers to the file on disk; OkHttp reads it when the request is
                // written.
                b.addFormDataPart(key, file.getName(), RequestBody.create(MULTIPART_MEDIA_TYPE, file));
            }
        }
        MultipartBody multipartBody = b.build();
        return newRequestBuilder(tag)
                .post(multipartBody)
                .url(url)
                .build();
    }

    /**
     * The outer key is the part name for every file under it. The inner key goes into the file
     * name as name_key.suffix, made from Files.getNameWithoutExtension and getFileExtension.
     */
    public static Request uploadFiles(
            @NotNull String url, Object tag,
            @Nullable Map<String, Object> params,
            @NotNull Map<String, Map<String, List<File>>> fileParams) {
        // For part "images", key "front" and file "photo.jpg", the part is named "images" and the
        // file is sent as "photo_front.jpg". A file with no extension, such as "readme", becomes
        // "readme_front.".
        MultipartBody.Builder b = buildFormParams(params);
        //添加文件
        for (Map.Entry<String, Map<String, List<File>>> partEntry : fileParams.entrySet()) {
            String partName = partEntry.getKey();
            Map<String, List<File>> subParams = partEntry.getValue();
            if (subParams == null) continue;
            for (Map.Entry<String, List<File>> entry : subParams.entrySet()) {
                String key = entry.getKey();
                List<File> files = entry.getValue();
                if (files == null) continue;
                for (File file : files) {
                    if (file == null) continue;
                    String suffix = Files.getFileExtension(file.getName());
                    String fileName = Files.getNameWithoutExtension(file.getName());
                    b.addFormDataPart(partName, fileName + "_" + key + "." + suffix, RequestBody.create(MULTIPART_MEDIA_TYPE, file));
                }
            }
        }
        MultipartBody multipartBody = b.build();
        return newRequestBuilder(tag)
                .post(multipartBody)
                .url(url)
                .build();
    }

    /**
     * A null tag leaves the builder untagged instead of passing null to tag().
     */
    private static Request.Builder newRequestBuilder(Object tag) {
        Request.Builder builder = new Request.Builder();
        if (tag != null) {
            builder.tag(tag);
        }
        return builder;
    }
}
