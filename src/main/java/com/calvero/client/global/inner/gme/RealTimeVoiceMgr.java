/*
 * Wraps the engine's room and audio controls for real-time voice, and handles engine events once
 * init subscribes it to TmgEventDispatcher. init must run first, since every engine call goes
 * through the stored context. enterRoom sends an auth buffer from AuthBufferGenerator, and the
 * enter-room event clears the enteringRoom guard, mutes audio and reports the local openId to the
 * callback. User and volume events become per-user callbacks, and release mutes, leaves the room
 * and unsubscribes.
 */
package com.calvero.client.global.inner.gme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gme.TMG.ITMGContext;
import com.calvero.client.api.callback.ChatActionCallback;
import com.calvero.client.api.entity.ChatActionType;
import com.calvero.client.global.inner.GmeErrorCodes;
import com.calvero.common.ui.ToastUtil;
import com.calvero.common.utils.JsonUtil;
import com.calvero.common.utils.Logger;

import java.util.Set;

import org.json.JSONObject;

public class RealTimeVoiceMgr implements GmeEventListener {

    private static final String TAG = "[RealTimeVoiceMgr]";

    /**
     * Null until init; the methods that catch exceptions then return 300, or false, instead of
     * failing.
     */
    private ITMGContext engine;
    private Activity activity;
    private ChatActionCallback callback;
    private String appId;
    private String appKey;
    private String openId;
    /**
     * Set by every enterRoom call, even a refused one, and reported with each volume event.
     */
    private String roomId;
    //是否正在进入房间
    private boolean enteringRoom = false;

    /**
     * 单例模式的内部类实现
     */
    private static final class InstanceHolder {
        private static final RealTimeVoiceMgr instance = new RealTimeVoiceMgr();
    }

    private RealTimeVoiceMgr() {
    }

    /**
     * 获取实例
     */
    public static RealTimeVoiceMgr getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onMainEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent data) {
        try {
            // Each branch handles one event type and any other type is ignored. The outer catch
            // keeps a failure, such as a null data intent in the user-update branch, from reaching
            // the dispatcher.
            if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM) {

                // The guard is cleared before the result is checked, so a failed entry also lets
                // enterRoom be called again.
                enteringRoom = false;

                int errorCode = GmeEventResult.parse(data).code;
                String errMsg = GmeEventResult.parse(data).message;
                Logger.info(TAG, "Enter room. code " + errorCode, errMsg);
                if (errorCode == 0) {
                    Logger.info(TAG, "Enter room success. ");
                    // A freshly entered room starts with speaker and mic off; callers switch them
                    // on through enableSpeaker and enableMicrophone.
                    enableSpeaker(false);
                    enableMicrophone(false);
                    if (null != callback) {
                        JSONObject roleJson = buildRoleJson(openId);
                        callback.onChatActionChange(ChatActionType.ACTION_ENTER_ROOM, roleJson.toString());
                    }
                    // Volume tracking started here is stopped in the exit-room branch.
                    engine.GetAudioCtrl().TrackingVolume(0.5f);

                } else if (errorCode == GmeErrorCodes.errorRoomNotFound) {
                    // Room-not-found and room-full are only logged. These and any other non-zero
                    // code produce no callback.
                    Logger.error(TAG, "Enter room failed. error code " + errorCode, errMsg);

                } else if (errorCode == GmeErrorCodes.errorRoomFull) {
                    Logger.error(TAG, "Enter room failed. error code " + errorCode, errMsg);

                }
            } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT) {

                String errMsg = GmeEventResult.parse(data).message;
                // Disconnect and reconnect only show the event's message as a toast on the
                // activity given to init.
                ToastUtil.show(activity, errMsg);

            } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_RECONNECT_SUCCESS) {

                String errMsg = GmeEventResult.parse(data).message;
                ToastUtil.show(activity, errMsg);

            } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM) {

                Logger.info(TAG, "Exit room success.");
                engine.GetAudioCtrl().StopTrackingVolume();
                if (null != callback) {
                    JSONObject roleJson = buildRoleJson(openId);
                    callback.onChatActionChange(ChatActionType.ACTION_EXIT_ROOM, roleJson.toString());
                }

            } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE) {

                // 1: 用户进入房间，2: 用户退出房间
                int event_id = data.getIntExtra("event_id", 0);
                // event_id 1 reports joins and 2 reports departures. Any other value, including
                // the default 0 when the extra is absent, is ignored.
                switch (event_id) {
                    case 1: {
                        Logger.info(TAG, "onEvent,user enter room.");
                        handleRoomUsers(data, event_id);
                        break;
                    }
                    case 2: {
                        Logger.info(TAG, "onEvent,user exit room.");
                        handleRoomUsers(data, event_id);
                        break;
                    }
                }
            } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_VOLUMES) {
                handleVolumes(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启或关闭麦克风
     */
    public int enableMicrophone(boolean enabled) {
        try {
            int code = engine.GetAudioCtrl().EnableMic(enabled);
            Logger.info(TAG, "enableMicrophone " + code);
            // Example: EnableMic returning 0 gives 200, any other code is returned unchanged, and
            // an exception, such as a null engine before init, gives 300.
            return code == 0 ? 200 : code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 300;
    }

    /**
     * 开启或关闭扬声器
     */
    public int enableSpeaker(boolean enabled) {
        try {
            int code = engine.GetAudioCtrl().EnableSpeaker(enabled);
            Logger.info(TAG, "enableSpeaker " + code);
            return code == 0 ? 200 : code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 300;
    }

    /**
     * 进入房间
     */
    public int enterRoom(String roomId) {
        Logger.info(TAG, "enterRoom " + roomId);
        try {
            // roomId is stored before the guards, so even a refused call changes the room that
            // later volume events report.
            this.roomId = roomId;
            // Being in a room already returns 0, not the 200 of a fresh entry, and does not switch
            // to the requested room.
            if (engine.IsRoomEntered()) {
                Logger.warn(TAG, "Already enter room.");
                return 0;
            }
            // A second call while the first is pending is refused with errorInvalidParam until the
            // enter-room event resets the flag.
            if (enteringRoom) {//正在进入房间
                Logger.warn(TAG, "Entering room,Please wait.");
                return GmeErrorCodes.errorInvalidParam;
            }
            enteringRoom = true;

            //生成鉴权信息
            AuthBufferGenerator bufferGenerator = AuthBufferGenerator.getInstance();
            // The buffer is null when AuthBufferGenerator has no credentials, and it is still
            // passed to EnterRoom.
            byte[] buffer = bufferGenerator.createAuthBuffer(roomId);

            //以房间类型1进入房间
            int code = engine.EnterRoom(roomId, 1, buffer);
            Logger.info(TAG, "enter room code = " + code);

            // A refused EnterRoom clears the flag here. An accepted one keeps it set until the
            // enter-room event arrives. An exception after it was set leaves it set.
            if (code != 0) {
                enteringRoom = false;
            }

            return code == 0 ? 200 : code;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 300;
    }

    /**
     * 退出房间
     */
    public int exitRoom() {
        try {
            // Audio is muted only when in a room, but ExitRoom is called either way and its code
            // is converted as in the other methods.
            if (engine.IsRoomEntered()) {
                enableSpeaker(false);
                enableMicrophone(false);
            }

            int code = engine.ExitRoom();
            return code == 0 ? 200 : code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 300;
    }

    /**
     * Builds the payload every chat callback here sends: a single roleId key holding the given id,
     * set through JsonUtil.put.
     */
    public JSONObject buildRoleJson(String openId) {
        JSONObject roleJson = new JSONObject();
        JsonUtil.put(roleJson, "roleId", openId);

        return roleJson;
    }

    public void handleRoomUsers(Intent intent, int action) {
        try {
            // user_list names the users the event covers. Each user gets its own callback, join
            // for action 1 and quit for action 2. A missing or empty list sends nothing.
            String[] users = intent.getStringArrayExtra("user_list");
            if (users == null || users.length <= 0) {
                return;
            }

            for (int i = 0; i < users.length; i++) {
                String userId = users[i];

                Logger.info(TAG, "handleRoomUser...action is " + action);
                Logger.debug(TAG, "handleRoomUser:userId = ", userId);

                JSONObject userJson = buildRoleJson(userId);
                if (action == 1) {
                    if (null != callback) {
                        callback.onChatActionChange(ChatActionType.ACTION_GROUP_JOIN, userJson.toString());
                    }

                } else if (action == 2) {
                    if (null != callback) {
                        callback.onChatActionChange(ChatActionType.ACTION_GROUP_QUITE, userJson.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleVolumes(Intent intent) {
        try {
            Bundle bundle = null;
            Set<String> userIds = null;
            // Every extra key in the intent is taken as a user id, and its int value is taken as
            // that user's volume.
            if (intent != null) {
                bundle = intent.getExtras();
            }
            if (bundle != null) {
                userIds = bundle.keySet();
            }
            if (userIds == null) {
                return;
            }

            for (String userId : userIds) {
                if (userId != null) {
                    // A value that is not an int reads as 0.
                    int volume = bundle.getInt(userId);
                    Logger.debug(TAG, "role ", userId, "roomId= " + roomId + " volume is " + volume);
                    if (null != callback) {
                        // The third argument flags speaking. Example: volume 37 gives (userId,
                        // roomId, 1, 37), and volume 0 gives (userId, roomId, 0, 0).
                        callback.onRoleVolumeChanged(userId, roomId, volume > 0 ? 1 : 0, volume);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    public void init(ITMGContext context, Activity activity) {
        this.engine = context;
        this.activity = activity;
        // Calling init again replaces engine and activity without a second subscription, because
        // the dispatcher's set ignores duplicates.
        TmgEventDispatcher.getInstance().subscribe(this);
    }

    /**
     * 判断是否在房间内
     */
    public boolean isInRoom() {
        try {
            // Returns false on any exception, including a call before init.
            return engine.IsRoomEntered();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Mic and speaker are muted first, then exitRoom leaves the room, and only after that does
        // this instance stop receiving events.
        enableMicrophone(false);
        enableSpeaker(false);
        exitRoom();
        TmgEventDispatcher.getInstance().unsubscribe(this);
    }

    /**
     * 设置鉴权信息
     */
    public void setCredentials(String appId, String appKey, String openId) {
        // openId is the id reported as roleId for the local user. The auth buffer for enterRoom
        // uses AuthBufferGenerator's own credentials, which are set separately.
        this.appId = appId;
        this.appKey = appKey;
        this.openId = openId;
    }

    /**
     * 设置聊天事件回调
     */
    public void setChatActionCallback(ChatActionCallback chatActionCallback) {
        // Null is allowed; every callback use checks for it and skips.
        this.callback = chatActionCallback;
    }
}
