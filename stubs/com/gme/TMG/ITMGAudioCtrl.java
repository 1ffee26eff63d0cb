/*
 * Stand-in for the GME voice SDK's audio control (com.gme.TMG.ITMGAudioCtrl): the microphone and
 * speaker volumes (0 to 200, 100 at first) and the audio blacklist are kept and read back. No one
 * makes a sound here, so the switches change nothing that can be heard and volume tracking has
 * nothing to report.
 */
package com.gme.TMG;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class ITMGAudioCtrl {
    private final Set<String> blackList = new HashSet<>();
    private int micVolume = 100;
    private int speakerVolume = 100;

    ITMGAudioCtrl() {
    }

    public int EnableMic(boolean enabled) {
        return ITMGContext.OK;
    }

    public int EnableSpeaker(boolean enabled) {
        return ITMGContext.OK;
    }

    public synchronized int SetMicVolume(int volume) {
        if (volume < 0 || volume > 200) {
            return ITMGContext.INVALID_PARAM;
        }
        micVolume = volume;
        return ITMGContext.OK;
    }

    public synchronized int GetMicVolume() {
        return micVolume;
    }

    public synchronized int SetSpeakerVolume(int volume) {
        if (volume < 0 || volume > 200) {
            return ITMGContext.INVALID_PARAM;
        }
        speakerVolume = volume;
        return ITMGContext.OK;
    }

    public synchronized int GetSpeakerVolume() {
        return speakerVolume;
    }

    public synchronized int AddAudioBlackList(String openId) {
        if (TextUtils.isEmpty(openId)) {
            return ITMGContext.INVALID_PARAM;
        }
        blackList.add(openId);
        return ITMGContext.OK;
    }

    public synchronized int RemoveAudioBlackList(String openId) {
        return blackList.remove(openId) ? ITMGContext.OK : ITMGContext.INVALID_PARAM;
    }

    public int TrackingVolume(float interval) {
        return ITMGContext.OK;
    }

    public int StopTrackingVolume() {
        return ITMGContext.OK;
    }
}
