/*
 * A mutable bean that flows both ways: stopRecordVoice takes one, and
 * ChatAudioRecordCallback.onRecordFinish hands one back.
 */
package com.calvero.client.api.entity;

/**
 * A finished voice recording: its local file, length and recognised text.
 */
public class RecordInfo {
    private String recordedPath;
    private int duration;
    private String convertText;

    public String getRecordedPath() { return recordedPath; }
    public void setRecordedPath(String recordedPath) { this.recordedPath = recordedPath; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getConvertText() { return convertText; }
    public void setConvertText(String convertText) { this.convertText = convertText; }
}
