/*
 * Records voice messages with streaming speech recognition and reports each finished recording to
 * the callback given to startRecording, as a RecordInfo with path, duration and text. Results
 * arrive as engine events through TmgEventDispatcher after init. The recognition-complete event
 * either finishes the record at once or starts upload and speech-to-text requests whose completion
 * events finish it later. lastRecord carries the state between these events and gives playRecord
 * its default file. Public calls reach the engine without catching, so init must come first.
 */
package com.calvero.client.global.inner.gme;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.gme.TMG.ITMGContext;
import com.calvero.client.api.callback.ChatAudioRecordCallback;
import com.calvero.client.api.entity.RecordInfo;
import com.calvero.client.global.inner.GmeErrorCodes;
import com.calvero.common.utils.LanguageUtil;
import com.calvero.common.utils.Logger;

public class VoiceMessageMgr implements GmeEventListener {

    private static final String TAG = "[VoiceMassageMgr]";

    /**
     * Set by init; before that, the public engine calls throw NullPointerException.
     */
    private ITMGContext engine;
    private ChatAudioRecordCallback callback;
    /**
     * Chosen in startRecording and reused by the speech-to-text requests sent from later events.
     */
    private String speechLanguage;
    /**
     * Appended to default file names so that two names made in the same millisecond still differ.
     */
    private int fileCounter = 0;
    /**
     * The latest finished recording, or null while a recording is going through upload or
     * speech-to-text.
     */
    private RecordInfo lastRecord;

    /**
     * 单例模式的内部类实现
     */
    private static final class InstanceHolder {
        private static final VoiceMessageMgr instance = new VoiceMessageMgr();
    }

    private VoiceMessageMgr() {
    }

    /**
     * 获取实例
     */
    public static VoiceMessageMgr getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 通知录音结果
     */
    private void notifyRecordFinish(int code, String errMsg, RecordInfo recordInfo) {
        // Does nothing until startRecording has supplied a callback.
        if (null != callback) {
            callback.onRecordFinish(code, errMsg, recordInfo);
        }
    }

    /**
     * 解析录音结果
     */
    private RecordInfo handleRecordResult(Intent data) {
        try {
            // A null intent is reported as code 300 with no record.
            if (data == null) {
                notifyRecordFinish(300, "The data is null!", null);
                return null;
            }
            // A missing result extra reads as errorUnknown and falls through to the last branch.
            int result = data.getIntExtra("result", GmeErrorCodes.errorUnknown);
            Logger.info(TAG, "Record complete.");
            // Success is reported at once with code 200. The duration is asked from the engine for
            // the file path, not taken from the event.
            if (result == GmeErrorCodes.errorOk) {
                lastRecord = new RecordInfo();
                //填充本地路径，时长和音频文本
                String filePath = data.getStringExtra("file_path");
                lastRecord.setRecordedPath(filePath);
                int duration = engine.GetPTT().GetVoiceFileDuration(filePath);
                lastRecord.setDuration(duration);
                String convertText = data.getStringExtra("text");
                lastRecord.setConvertText(convertText);
                notifyRecordFinish(200, "Success.", lastRecord);

            } else if (result == GmeErrorCodes.errorNotSupported) {
                // This recording's record is built when its speech-to-text result arrives.
                lastRecord = null;
                //上传录音文件
                String filePath = data.getStringExtra("file_path");
                // Completion arrives as the upload-complete event in onMainEvent, which then
                // requests speech-to-text with the returned file id.
                engine.GetPTT().UploadRecordedFile(filePath);

            } else if (result == GmeErrorCodes.errorPermissionDenied) {
                lastRecord = null;
                //请求语音转文字
                String fileId = data.getStringExtra("file_id");
                // Speech-to-text is requested directly from this event's file id, without an
                // upload, and the speech2text-complete event builds the record.
                engine.GetPTT().SpeechToText(fileId, speechLanguage);

            } else {
                //其他结果码，直接回调
                Logger.info(TAG, "Recording,please wait.");
                // Other results go to the callback with their own code and whatever lastRecord
                // holds, which can be an earlier recording or null.
                notifyRecordFinish(result, "", lastRecord);
            }
            // The record built in the success branch, or null after the upload and speech-to-text
            // branches.
            return lastRecord;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onMainEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent data) {
        try {
            String errMsg = "";
            // errorCode stays errorUnknown when data is null; errMsg is never changed, so every
            // report below sends an empty message.
            int errorCode = GmeErrorCodes.errorUnknown;
            if (data != null) {
                errorCode = data.getIntExtra("result", GmeErrorCodes.errorUnknown);
            }
            if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE) {
                //录音结束回调
                Logger.info(TAG, "Record complete.");
                Logger.info(TAG, "type is " + eventType, "error code is " + errorCode);
                // The event's own data carries the result code, file path and text that
                // handleRecordResult reads.
                handleRecordResult(data);

            } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING) {

                Logger.info(TAG, "Record running.");
                Logger.info(TAG, "type is " + eventType, "error code is " + errorCode);
            } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE) {
                //上传录音完成
                Logger.info(TAG, "type is " + eventType, "error code is " + errorCode);
                // A failed upload is reported with its code; a successful one starts
                // speech-to-text with the event's file_id.
                if (errorCode == GmeErrorCodes.errorOk) {
                    //上传成功,调用转文本接口
                    if (data != null) {
                        String fileId = data.getStringExtra("file_id");
                        engine.GetPTT().SpeechToText(fileId, speechLanguage);
                    }
                } else {
                    notifyRecordFinish(errorCode, errMsg, lastRecord);
                }
            } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE) {

                // On success, a record is built from this event's data, and reported by
                // handleRecordResult, only when none exists yet. Otherwise the existing lastRecord
                // is reported, and its text is not updated from this event.
                if (errorCode == GmeErrorCodes.errorOk) {
                    //转文本成功
                    if (data != null) {
                        String convertText = data.getStringExtra("text");
                        // handleRecordResult reads this event's result extra, so it builds and
                        // reports a record from this event's file_path and text. The text is then
                        // set again from the same extra.
                        if (lastRecord == null) {
                            lastRecord = handleRecordResult(data);
                            if (lastRecord != null) {
                                lastRecord.setConvertText(convertText);
                            }
                        } else {
                            notifyRecordFinish(errorCode, "", lastRecord);
                        }
                    } else {
                        notifyRecordFinish(errorCode, "", lastRecord);
                    }
                } else {
                    notifyRecordFinish(errorCode, "", lastRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消录音
     */
    public int cancelRecording() {
        int code = engine.GetPTT().CancelRecording();
        return code == 0 ? 200 : code;
    }

    /**
     * 初始化
     */
    public void init(ITMGContext context) {
        this.engine = context;
        TmgEventDispatcher.getInstance().subscribe(this);
    }

    /**
     * 申请语音鉴权票据
     */
    public void applyAuthBuffer() {
        // An empty room id makes the generator use "0". Without credentials the buffer is null and
        // is still passed on.
        byte[] authBuffer = AuthBufferGenerator.getInstance().createAuthBuffer("");
        engine.GetPTT().ApplyPTTAuthbuffer(authBuffer);
    }

    /**
     * 播放录音文件
     */
    public int playRecord(String filePath) {
        // An empty path falls back to the last recording. With none, only a warning is logged and
        // the engine is still called with the given path.
        if (TextUtils.isEmpty(filePath)) {
            if (lastRecord != null) {
                filePath = lastRecord.getRecordedPath();
            } else {
                Logger.warn(TAG, "There is no history record.");
            }
        }
        int code = engine.GetPTT().PlayRecordedFile(filePath);
        return code == 0 ? 200 : code;
    }

    /**
     * 开始录音并进行流式语音识别
     */
    public int startRecording(Activity activity, String filePath, String language, ChatAudioRecordCallback chatAudioRecordCallback) {
        // The callback is replaced on every start, so events from an earlier recording are
        // reported to the newest callback.
        this.callback = chatAudioRecordCallback;

        //如果语言参数为空，使用用户系统语言
        if (!TextUtils.isEmpty(language)) {
            speechLanguage = language;
        } else {
            // An empty language falls back to the system language of the given activity.
            speechLanguage = LanguageUtil.getSystemLanguage(activity);
        }

        String recordFileName;
        //如果文件路径为空，生成默认文件路径
        if (!TextUtils.isEmpty(filePath)) {
            recordFileName = filePath;
        } else {
            // Example: the first default name at time T is <external files dir>/gme_T_0.ptt, and
            // the next one ends in _1.ptt.
            recordFileName = activity.getExternalFilesDir(null).getAbsolutePath() + "/gme_" + System.currentTimeMillis() + "_" + (fileCounter++) + ".ptt";
        }

        //调用启动录音接口
        int code = engine.GetPTT().StartRecordingWithStreamingRecognition(recordFileName, speechLanguage);
        return code == 0 ? 200 : code;
    }

    /**
     * 停止播放录音文件
     */
    public int stopPlaying() {
        int code = engine.GetPTT().StopPlayFile();
        return code == 0 ? 200 : code;
    }

    /**
     * 停止录音
     */
    public int stopRecording() {
        int code = engine.GetPTT().StopRecording();
        return code == 0 ? 200 : code;
    }
}
