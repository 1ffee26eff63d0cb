/*
 * Plain int constants 1 to 4 rather than an enum, so any int can arrive; handle values outside
 * this set.
 */
package com.calvero.client.api.entity;

/**
 * The actionType values of ChatActionCallback.onChatActionChange.
 */
public class ChatActionType {
    public static final int ACTION_ENTER_ROOM = 1;
    public static final int ACTION_EXIT_ROOM = 2;
    public static final int ACTION_GROUP_JOIN = 3;
    public static final int ACTION_GROUP_QUITE = 4;
}
