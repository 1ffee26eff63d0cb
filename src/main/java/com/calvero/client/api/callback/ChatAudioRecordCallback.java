/*
 * Receives a recording's outcome: a status code, a message and the RecordInfo describing the file.
 */
package com.calvero.client.api.callback;

import com.calvero.client.api.entity.RecordInfo;

public interface ChatAudioRecordCallback {

    void onRecordFinish(int code, String msg, RecordInfo recordInfo);
}
