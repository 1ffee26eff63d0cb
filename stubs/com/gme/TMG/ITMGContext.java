/*
 * Stand-in for the GME voice SDK's engine context (com.gme.TMG.ITMGContext), which cannot be had
 * here. It answers each call at once and queues the events that follow (entering and leaving a
 * room, a recording finished, an upload and a speech-to-text done), which Poll() hands to the
 * delegate in order, each as an Intent with the extras "result" (0 for success) and "error_info",
 * plus "file_path", "file_id" and "text" for the voice-message events. Codes: 0 success, 1001
 * invalid parameter, 1003 already initialised, 1101 not initialised.
 */
package com.gme.TMG;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Queue;

public class ITMGContext {
    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVENT_TYPE_ENTER_ROOM,
        ITMG_MAIN_EVENT_TYPE_EXIT_ROOM,
        ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT,
        ITMG_MAIN_EVENT_TYPE_RECONNECT_SUCCESS,
        ITMG_MAIN_EVNET_TYPE_USER_UPDATE,
        ITMG_MAIN_EVNET_TYPE_USER_VOLUMES,
        ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING,
        ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE
    }

    public abstract static class ITMGDelegate {
        public abstract void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data);
    }

    static final int OK = 0;
    static final int INVALID_PARAM = 1001;
    static final int ALREADY_INIT = 1003;
    static final int NOT_INIT = 1101;

    private static ITMGContext instance;

    private final Queue<Object[]> events = new ArrayDeque<>();
    private final ITMGAudioCtrl audioCtrl = new ITMGAudioCtrl();
    private final ITMGPTT ptt = new ITMGPTT(this);
    private ITMGDelegate delegate;
    private String appId;
    private String openId;
    private String roomId;
    private boolean roomEntered;

    private ITMGContext() {
    }

    /** The engine, made on the first call with a context; null before that. */
    public static synchronized ITMGContext GetInstance(Context context) {
        if (instance == null && context != null) {
            instance = new ITMGContext();
        }
        return instance;
    }

    public int SetTMGDelegate(ITMGDelegate delegate) {
        this.delegate = delegate;
        return OK;
    }

    public synchronized int Init(String appId, String openId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(openId)) {
            return INVALID_PARAM;
        }
        if (this.appId != null) {
            return ALREADY_INIT;
        }
        this.appId = appId;
        this.openId = openId;
        return OK;
    }

    public synchronized int Uninit() {
        appId = null;
        openId = null;
        roomId = null;
        roomEntered = false;
        events.clear();
        return OK;
    }

    /**
     * Does nothing here; GME's Pause suspends the audio engine until Resume.
     */
    public int Pause() {
        return OK;
    }

    public int Resume() {
        return OK;
    }

    public synchronized int EnterRoom(String roomId, int roomType, byte[] authBuffer) {
        if (appId == null) {
            return NOT_INIT;
        }
        if (TextUtils.isEmpty(roomId) || authBuffer == null || authBuffer.length == 0 || this.roomId != null) {
            return INVALID_PARAM;
        }
        this.roomId = roomId;
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, result(OK));
        return OK;
    }

    public synchronized int ExitRoom() {
        if (appId == null) {
            return NOT_INIT;
        }
        if (roomId == null) {
            return INVALID_PARAM;
        }
        roomId = null;
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, result(OK));
        return OK;
    }

    public synchronized boolean IsRoomEntered() {
        return roomEntered;
    }

    public ITMGAudioCtrl GetAudioCtrl() {
        return audioCtrl;
    }

    public ITMGPTT GetPTT() {
        return ptt;
    }

    /** Hands the queued events to the delegate, in order, on the calling thread. */
    public void Poll() {
        while (true) {
            Object[] event;
            synchronized (this) {
                event = events.poll();
                if (event == null) {
                    return;
                }
                if (event[0] == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM) {
                    roomEntered = true;
                } else if (event[0] == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM) {
                    roomEntered = false;
                }
            }
            if (delegate != null) {
                delegate.OnEvent((ITMG_MAIN_EVENT_TYPE) event[0], (Intent) event[1]);
            }
        }
    }

    synchronized void queue(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        events.add(new Object[]{type, data});
    }

    static Intent result(int code) {
        return new Intent().putExtra("result", code).putExtra("error_info", code == OK ? "" : "error " + code);
    }
}
