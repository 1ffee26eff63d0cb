/*
 * Voice chat events: room and group changes, plus each user's speaking state and volume in a room.
 */
package com.calvero.client.api.callback;

public interface ChatActionCallback {

    /** actionType is one of ChatActionType; data is the role JSON. */
    void onChatActionChange(int actionType, String data);

    void onRoleVolumeChanged(String userId, String roomId, int isSpeaking, int volume);
}
