/*
 * Stand-in for the GME voice SDK's voice messages (com.gme.TMG.ITMGPTT). A recording writes the
 * silence heard between start and stop (8000 one-byte samples a second, so a file's duration is its
 * length / 8 ms) to the path given and is then recognised; uploads and speech-to-text answer for
 * files recorded here. Silence holds no words, so every text is empty. Results come as events on
 * the next Poll().
 */
package com.gme.TMG;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ITMGPTT {
    private final ITMGContext context;
    // file id -> path of each file recorded and uploaded here
    private final Map<String, String> files = new HashMap<>();
    private byte[] authBuffer;
    private String recordingPath;
    private long recordingStart;

    ITMGPTT(ITMGContext context) {
        this.context = context;
    }

    public synchronized int ApplyPTTAuthbuffer(byte[] authBuffer) {
        if (authBuffer == null || authBuffer.length == 0) {
            return ITMGContext.INVALID_PARAM;
        }
        this.authBuffer = authBuffer;
        return ITMGContext.OK;
    }

    public synchronized int StartRecordingWithStreamingRecognition(String filePath, String language) {
        if (authBuffer == null) {
            return ITMGContext.NOT_INIT;
        }
        if (TextUtils.isEmpty(filePath) || recordingPath != null) {
            return ITMGContext.INVALID_PARAM;
        }
        recordingPath = filePath;
        recordingStart = SystemClock.elapsedRealtime();
        return ITMGContext.OK;
    }

    public synchronized int StopRecording() {
        if (recordingPath == null) {
            return ITMGContext.INVALID_PARAM;
        }
        String path = recordingPath;
        recordingPath = null;
        byte[] silence = new byte[(int) (SystemClock.elapsedRealtime() - recordingStart) * 8];
        Arrays.fill(silence, (byte) 0x80);
        File file = new File(path);
        Intent data;
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(silence);
            }
            data = ITMGContext.result(ITMGContext.OK).putExtra("file_id", upload(path)).putExtra("text", "");
        } catch (IOException e) {
            data = ITMGContext.result(ITMGContext.INVALID_PARAM);
        }
        context.queue(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE, data.putExtra("file_path", path));
        return ITMGContext.OK;
    }

    public synchronized int CancelRecording() {
        if (recordingPath == null) {
            return ITMGContext.INVALID_PARAM;
        }
        recordingPath = null;
        return ITMGContext.OK;
    }

    public int GetVoiceFileDuration(String filePath) {
        return (int) (new File(filePath).length() / 8);
    }

    public synchronized int UploadRecordedFile(String filePath) {
        boolean exists = !TextUtils.isEmpty(filePath) && new File(filePath).isFile();
        Intent data = ITMGContext.result(exists ? ITMGContext.OK : ITMGContext.INVALID_PARAM).putExtra("file_path", filePath);
        if (exists) {
            data.putExtra("file_id", upload(filePath));
        }
        context.queue(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, data);
        return ITMGContext.OK;
    }

    public synchronized int SpeechToText(String fileId, String language) {
        String path = fileId != null ? files.get(fileId) : null;
        Intent data = ITMGContext.result(path != null ? ITMGContext.OK : ITMGContext.INVALID_PARAM).putExtra("file_id", fileId);
        if (path != null) {
            data.putExtra("file_path", path).putExtra("text", "");
        }
        context.queue(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, data);
        return ITMGContext.OK;
    }

    /**
     * Only checks that the file exists and plays nothing, so no play-complete event is ever
     * queued, where GME plays the file and reports when it ends.
     */
    public int PlayRecordedFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return ITMGContext.INVALID_PARAM;
        }
        return ITMGContext.OK;
    }

    /**
     * Does nothing, as nothing is ever playing here.
     */
    public int StopPlayFile() {
        return ITMGContext.OK;
    }

    private String upload(String path) {
        // The id comes from the path alone and never leaves the device, so recording twice to one
        // path gives the same id, where GME's file id names the copy uploaded to its servers.
        String fileId = "ptt-" + UUID.nameUUIDFromBytes(path.getBytes());
        files.put(fileId, path);
        return fileId;
    }
}
