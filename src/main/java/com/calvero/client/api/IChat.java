/*
 * Declares the voice chat surface: room membership, microphone and speaker control, volume, a
 * per-user audio block list, and recording and playback of voice messages. Calls return an int
 * status. Asynchronous outcomes arrive through ChatActionCallback and RequestPermissionCallback,
 * registered with the setters here, or through the ChatAudioRecordCallback passed to each
 * recording call. Because it extends IActivityLifeCycle, every implementer also receives the
 * activity lifecycle.
 */
package com.calvero.client.api;

import android.app.Activity;
import android.content.Context;

import com.calvero.client.api.callback.ChatActionCallback;
import com.calvero.client.api.callback.ChatAudioRecordCallback;
import com.calvero.client.api.callback.RequestPermissionCallback;
import com.calvero.client.api.entity.RecordInfo;

/**
 * Voice chat: real-time rooms and recorded voice messages. Calls answer 200 on success.
 */
public interface IChat extends IActivityLifeCycle {

    void reportRoleInfo(Context context, String roleInfo);

    void setChatActionCallback(ChatActionCallback callback);

    void setRequestPermissionCallback(RequestPermissionCallback callback);

    int enterVoiceRoom(String roomId);

    /**
     * Takes variable arguments, so a caller may pass one room id, several, or none.
     */
    int exitVoiceRoom(String... roomId);

    boolean isRoomEntered();

    int enableMicrophone(boolean enable);

    int enableSpeaker(boolean enable);

    int setVoiceMicrophoneVolume(int volume);

    int setVoiceSpeakerVolume(int volume);

    int getVoiceMicrophoneVolume();

    int getVoiceSpeakerVolume();

    int addAudioBlackList(String userId);

    int removeAudioBlackList(String userId);

    int startRecordVoice(boolean voice2text, String filePath, ChatAudioRecordCallback callback);

    int startRecordVoice(Activity activity, String filePath, String speechLanguage, ChatAudioRecordCallback callback);

    int stopRecordVoice(RecordInfo recordInfo);

    int cancelRecording();

    int playRecordFile(String filePath);

    int stopPlayFile();

    void unInit();
}
