/*
 * Copies a GME event's result code and error text out of an Intent's extras into a plain holder
 * that callers read directly.
 */
package com.calvero.client.global.inner.gme;

import android.content.Intent;

import com.calvero.client.global.inner.GmeErrorCodes;

/**
 * GME事件结果：事件数据中的结果码("result")和错误信息("error_info")
 */
public class GmeEventResult {

    public int code = GmeErrorCodes.errorUnknown;
    public String message = "";

    /**
     * 解析事件数据，数据为空时返回未知错误
     */
    public static GmeEventResult parse(Intent data) {
        GmeEventResult result = new GmeEventResult();
        if (data != null) {
            result.code = data.getIntExtra("result", GmeErrorCodes.errorUnknown);
            // getStringExtra answers null when "error_info" is absent, so message can be null here
            // even though it starts as "".
            result.message = data.getStringExtra("error_info");
        }
        return result;
    }
}
