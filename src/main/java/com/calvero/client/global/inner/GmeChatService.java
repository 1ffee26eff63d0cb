/*
 * Adapts the IChat interface onto an ITMGContext voice SDK. onCreate stores the activity and gives
 * the shared context to RealTimeVoiceMgr and VoiceMessageMgr. reportRoleInfo later initialises the
 * context with the configured app id and the role id read from the role JSON. Room, speaker,
 * volume and recording calls forward to the managers or the audio control; several of them map SDK
 * success 0 to 200, and any exception becomes 300. Microphone and recording calls need
 * RECORD_AUDIO: without it they return 4010 and show a dialog, and a later grant replays the
 * stored call through the wrapper built by setRequestPermissionCallback.
 */
package com.calvero.client.global.inner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.gme.TMG.ITMGContext;
import com.calvero.client.api.IChat;
import com.calvero.client.api.callback.ChatActionCallback;
import com.calvero.client.api.callback.ChatAudioRecordCallback;
import com.calvero.client.api.callback.RequestPermissionCallback;
import com.calvero.client.api.config.ParamKey;
import com.calvero.client.api.entity.RecordInfo;
import com.calvero.client.api.utils.PlatInfo;
import com.calvero.client.api.utils.RUtil;
import com.calvero.client.global.inner.gme.AudioService;
import com.calvero.client.global.inner.gme.AuthBufferGenerator;
import com.calvero.client.global.inner.gme.GmePollLoop;
import com.calvero.client.global.inner.gme.RealTimeVoiceMgr;
import com.calvero.client.global.inner.gme.TmgEventDispatcher;
import com.calvero.client.global.inner.gme.VoiceMessageMgr;
import com.calvero.client.ui.utils.PermissionHelper;
import com.calvero.common.utils.JsonUtil;
import com.calvero.common.utils.Logger;

import org.json.JSONObject;

public class GmeChatService implements IChat {

	private static final String TAG = "[GmeChatService][gme]";

	/**
	 * Null until onCreate runs. Most methods dereference it directly, so calling them earlier
	 * throws inside their try and returns 300, or false for isRoomEntered.
	 */
	private ITMGContext mTmgContext;

	/**
	 * Holds the last state passed to enableMicrophone, even when permission was missing, so the
	 * replay after a grant uses the requested state.
	 */
	private boolean isMicEnable = false;
	private Activity mActivity;

	private static String[] mRequestPermission = new String[] {
			Manifest.permission.RECORD_AUDIO
	};
	/**
	 * Shared by the requestPermissions call in showTipsDialog and the check in
	 * onRequestPermissionsResult; results with any other request code are ignored.
	 */
	private static int READ_AUDIO_REQUEST_CODE = 1000;

	/**
	 * Static, so all instances share it. It holds "enableMicrophone" or "startRecordVoice" and is
	 * passed with the permission result so the wrapper knows which call to replay.
	 */
	private static String functionType = "";

	// record audio callback
	private ChatAudioRecordCallback mRecordCallback;
	/**
	 * Together with mSpeechLanguage and mRecordCallback, this is saved by the four-argument
	 * startRecordVoice so a granted permission can replay the recording with the same arguments.
	 */
	private String mFilePath;
	private String mSpeechLanguage;

	/**
	 * Built by setRequestPermissionCallback. While it is null, a granted result replays nothing.
	 */
	private RequestPermissionCallback mStartRecordPermissionCallback;

	@Override
	public int addAudioBlackList(String avRoomOpenId) {
		try{
			int iRet = mTmgContext.GetAudioCtrl().AddAudioBlackList(avRoomOpenId);
			// The SDK reports success as 0, which becomes 200; other codes pass through unchanged.
			return iRet == 0 ? 200 : iRet;
		} catch (Exception e){
			Logger.error(TAG, "addAudioBlackList.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int cancelRecording() {
		try{
			return VoiceMessageMgr.getInstance().cancelRecording();
		} catch (Exception e){
			Logger.error(TAG, "cancelRecording.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int enableMicrophone(boolean enable) {
		try{
			// Set before the permission check, so a later grant replays this method rather than
			// recording.
			functionType = "enableMicrophone";
			isMicEnable = enable;
			if(enable) {
				// On a replay after a grant, this branch is taken, so the foreground audio service
				// starts before the microphone is enabled.
				if(PermissionHelper.hasPermissions(mActivity, mRequestPermission)){
					// Keeps the microphone alive in the background; the service type needs the permission.
					AudioService.startServiceWithActivity(new Intent(mActivity, AudioService.class), mActivity);
					return RealTimeVoiceMgr.getInstance().enableMicrophone(true);
				} else {
					showTipsDialog(mActivity, "", mRequestPermission);
					// 4010 means the dialog was shown and the call is pending; the real result
					// comes later through the permission callback.
					return 4010;
				}
			} else {
				// Turning the microphone off needs no permission check.
				return RealTimeVoiceMgr.getInstance().enableMicrophone(false);
			}
		} catch (Exception e){
			Logger.error(TAG, "enableMicrophone.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int enableSpeaker(boolean enable) {
		try{
			return RealTimeVoiceMgr.getInstance().enableSpeaker(enable);
		} catch (Exception e){
			Logger.error(TAG, "enableSpeaker.", e.getMessage());
			e.printStackTrace();
			return 300;
		}

	}

	@Override
	public int enterVoiceRoom(String openRoomID) {
		// A null or empty id is rejected here with 300, before it reaches the manager.
		if (TextUtils.isEmpty(openRoomID)) {
			Logger.error(TAG, "The room id can NOT be null!");
			return 300;
		}

		try{
			return RealTimeVoiceMgr.getInstance().enterRoom(openRoomID);
		} catch (Exception e){
			Logger.error(TAG, "enterVoiceRoom.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int exitVoiceRoom(String... openRoomID) {
		try{
			// The room id arguments are not read; the manager leaves whatever room it is in.
			return RealTimeVoiceMgr.getInstance().exitRoom();
		} catch (Exception e){
			Logger.error(TAG, "exitVoiceRoom.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int getVoiceMicrophoneVolume() {
		try{
			// Returns the SDK volume as is, without the 0-to-200 mapping used by the setters.
			return mTmgContext.GetAudioCtrl().GetMicVolume();
		} catch (Exception e){
			Logger.error(TAG, "getVoiceMicrophoneVolume.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int getVoiceSpeakerVolume() {
		try{
			return mTmgContext.GetAudioCtrl().GetSpeakerVolume();
		} catch (Exception e){
			Logger.error(TAG, "getVoiceSpeakerVolume.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public boolean isRoomEntered() {
		try{
			return RealTimeVoiceMgr.getInstance().isInRoom();
		} catch (Exception e){
			Logger.error(TAG, "isRoomEntered.", e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onBackPressed(Activity activity) {

	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {

	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {

		// Assigned before the try, so later permission checks and dialogs have an activity even if
		// SDK setup throws.
		mActivity = activity;
		try{
			// 获取SDK单例
			mTmgContext = ITMGContext.GetInstance(activity);

			// 初始化RealTimeVoiceMgr实例
			RealTimeVoiceMgr.getInstance().init(mTmgContext, activity);

			// 初始化VoiceMessageMgr实例
			VoiceMessageMgr.getInstance().init(mTmgContext);
		} catch (Exception e){
			e.printStackTrace();
			Logger.error(TAG, "onCreate:", e.getMessage());
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		try{
			// The poll loop stops first and the audio service next. Then the context is fetched
			// again from the activity, not taken from mTmgContext, and uninitialised.
			GmePollLoop.stop();
			activity.stopService(new Intent(activity, AudioService.class));
			ITMGContext tmgContext = ITMGContext.GetInstance(activity);
			tmgContext.Uninit();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause(Activity activity) {
		try{
			GmePollLoop.pause();
			// Guards against onCreate not having set the context.
			if (mTmgContext != null) {
				mTmgContext.Pause();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		try{
			if(requestCode == READ_AUDIO_REQUEST_CODE){
				// On a grant, the wrapper receives 4000 and the stored function type, which makes
				// it rerun the pending call.
				if(PermissionHelper.isAllGranted(grantResults)){
					Logger.info(TAG, "onRequestPermissionsResult granted result.");
					if(mStartRecordPermissionCallback != null){
						// Execute the function, after user granted the record audio permission.
						mStartRecordPermissionCallback.onRequestPermissionResult(4000, functionType);
					}
				} else {// 没有得到要求的权限，展示提示信息
					Logger.warn(TAG, "onRequestPermissionsResult NOT granted result.show message dialog.");

					// On a denial, the wrapper and the function type go to PermissionHelper's
					// denial dialog.
					PermissionHelper.showPermissionDeniedDialog(activity, permissions, null, "", mStartRecordPermissionCallback, functionType);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume(Activity activity) {
		try{
			// Mirrors onPause: the poll loop resumes before the context does.
			GmePollLoop.resume();
			if (mTmgContext != null) {
				mTmgContext.Resume();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public int playRecordFile(String filePath) {
		try{
			return VoiceMessageMgr.getInstance().playRecord(filePath);
		} catch (Exception e){
			Logger.error(TAG, "playRecordFile.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int removeAudioBlackList(String userId) {
		try{
			int iRet = mTmgContext.GetAudioCtrl().RemoveAudioBlackList(userId);
			return iRet == 0 ? 200 : iRet;
		} catch (Exception e){
			Logger.error(TAG, "removeAudioBlackList.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public void reportRoleInfo(Context activity, String roleInfo) {

		Logger.info( TAG,"Login GME.");

		// 从游戏侧读取GME的AppID，判断是否写入
		// 从游戏侧读取GME的AppKey，判断是否写入
		String appId = PlatInfo.getValue(ParamKey.CONFIG_KEY_GME_APP_ID);
		String appKey = PlatInfo.getValue(ParamKey.CONFIG_KEY_GME_APP_KEY);
		// Both the app id and the app key must be configured. Otherwise the method returns without
		// initialising, and nothing retries later.
		if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)){
			Logger.error(TAG, "GME App ID OR App Key is Empty!");
			return;
		}

		// roleInfo must be a non-empty JSON string. The cast below also requires the Context to be
		// an Activity.
		if(TextUtils.isEmpty(roleInfo)){
			Logger.error(TAG, "The User ID is Empty!Plz check is logon.");
			return;
		}

		((Activity) activity).runOnUiThread(() -> {
            try{

				String openID;

				// A parse error goes to the catch below and is only logged. For example,
				// {"roleId":"1001"} gives openID "1001".
				JSONObject obj = new JSONObject(roleInfo);
				// 从roleInfo中得到roleId，并赋给openid
				openID = JsonUtil.getString(obj,"roleId");

                // 判断openid是否写入
                if(null == openID ||"".equals(openID) || "0".equals(openID)){
                    Logger.error(TAG, "The Role ID is Empty!Plz check is upload role info.");
                    return;
                }

                // A null, empty or "0" role id has already returned. Init's result is only logged,
                // so the credentials, poll loop and auth buffer below are set up even when Init
                // fails.
                int iRet = mTmgContext.Init(appId,openID);

				// 设置AppID、AppKey和OpenID
				AuthBufferGenerator.getInstance().setCredentials(appId, appKey, openID);

				// 设置AppID、AppKey和OpenID
				RealTimeVoiceMgr.getInstance().setCredentials(appId, appKey, openID);

				// Started only after both managers hold the credentials.
				GmePollLoop.start();

                VoiceMessageMgr.getInstance().applyAuthBuffer();

                if(iRet == 0) {
                    Logger.info( TAG, "Init success.");
                    Logger.debug( TAG, "Init info :",appId);
				}else if (iRet == GmeErrorCodes.errorAlreadyInit) {
                    Logger.warn( TAG,  "Already init.");
				}
				else{
                    Logger.error(TAG,  "Init GME Failed. Error Code is " + iRet);
				}


            } catch (Exception e){
                Logger.error(TAG, "Init GME Failed.", e.getMessage());
                e.printStackTrace();

            }
        });
	}

	@Override
	public void setChatActionCallback(ChatActionCallback callback) {
		try{
			// Registers the shared event dispatcher as the SDK delegate on every call. It uses
			// mActivity, so onCreate must have run first.
			ITMGContext.GetInstance(mActivity).SetTMGDelegate(TmgEventDispatcher.getInstance());
			RealTimeVoiceMgr.getInstance().setChatActionCallback(callback);

		} catch (Exception e){
			Logger.error(TAG, "setChatActionCallback:", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void setRequestPermissionCallback(RequestPermissionCallback callback) {
		// Replaces any previous wrapper and captures the caller's callback, which may be null.
		mStartRecordPermissionCallback = new RequestPermissionCallback() {
			@Override
			public void onRequestPermissionResult(int code, String funcType) {
				try{
					// 4000 means granted. The pending call is replayed, and its new result code,
					// not 4000, is forwarded. For example, a grant after enableMicrophone(true)
					// forwards what RealTimeVoiceMgr returns.
					if(code == 4000){
						Logger.info(TAG, "onRequestPermissionResult get the perssmission result");
						if("enableMicrophone".equals(funcType)){
							code = enableMicrophone(isMicEnable);
							if(callback != null){
								callback.onRequestPermissionResult(code, funcType);
							}
						} else if("startRecordVoice".equals(funcType)){
							// Replays with mActivity rather than the activity first passed in,
							// together with the saved path, language and callback.
							code = startRecordVoice(mActivity, mFilePath, mSpeechLanguage, mRecordCallback);
							if(callback != null){
								callback.onRequestPermissionResult(code, funcType);
							}
						}
					} else {
						// Any code other than 4000 is forwarded unchanged.
						if(callback != null){
							callback.onRequestPermissionResult(code, funcType);
						}
					}
				} catch (Exception e){
					Logger.error(TAG, "onRequestPermissionResult:", e.getMessage());
					e.printStackTrace();
				}

			}
		};
	}

	@Override
	public int setVoiceMicrophoneVolume(int volume) {
		try{
			int iRet = mTmgContext.GetAudioCtrl().SetMicVolume(volume);
			return iRet == 0 ? 200 : iRet;
		} catch (Exception e){
			Logger.error(TAG, "setVoiceMicrophoneVolume.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int setVoiceSpeakerVolume(int volume) {
		try{
			int iRet = mTmgContext.GetAudioCtrl().SetSpeakerVolume(volume);
			return iRet == 0 ? 200 : iRet;
		} catch (Exception e){
			Logger.error(TAG, "setVoiceSpeakerVolume.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int startRecordVoice(boolean voice2text, String filePath, ChatAudioRecordCallback callback) {
		try{
			functionType = "startRecordVoice";
			// This overload checks no permission and does not read voice2text. It passes an empty
			// speech language.
			int iRet = VoiceMessageMgr.getInstance().startRecording(mActivity, filePath, "", callback);
			return iRet == 0 ? 200 : iRet;
		} catch (Exception e){
			Logger.error(TAG, "startRecordVoice.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int stopPlayFile() {
		try{
			return VoiceMessageMgr.getInstance().stopPlaying();
		} catch (Exception e){
			Logger.error(TAG, "stopPlayFile.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public int stopRecordVoice(RecordInfo recordInfo) {
		try{
			int iRet = VoiceMessageMgr.getInstance().stopRecording();
			return iRet == 0 ? 200 : iRet;
		}  catch (Exception e){
			Logger.error(TAG, "stopRecordVoice.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	@Override
	public void unInit() {
		try {
			mTmgContext.Uninit();
		}catch (Exception e){
			Logger.error(TAG, "unInit:", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public int startRecordVoice(Activity activity, String filePath, String speechLanguage, ChatAudioRecordCallback callback) {
		try{
			functionType = "startRecordVoice";

			// Saved before the permission check, so a grant can replay this call with the same
			// arguments.
			this.mFilePath = filePath;
			this.mSpeechLanguage = speechLanguage;
			this.mRecordCallback = callback;

			// The permission is checked against mActivity, while recording uses the activity
			// argument.
			if(PermissionHelper.hasPermissions(mActivity, mRequestPermission)){
				return VoiceMessageMgr.getInstance().startRecording(activity, filePath, speechLanguage, callback);
			} else {
				showTipsDialog(mActivity, "", mRequestPermission);
				return 4010;
			}

		} catch (Exception e){
			Logger.error(TAG, "startRecordVoice.", e.getMessage());
			e.printStackTrace();
			return 300;
		}
	}

	 private static void showTipsDialog(final Activity activity, String message, String[] permission) {
		 try {
			 String contentStr;
			 if (TextUtils.isEmpty(message)) {
				 // An empty message falls back to a string resource; every caller here passes "".
				 contentStr = RUtil.getString(activity, "nt_string_user_permission_tips_content");
			 } else {
				 contentStr = message;
			 }

			 AlertDialog.Builder builder = new AlertDialog.Builder(activity, RUtil.getStyleId(activity, "SDKAlertTheme"))
					 .setTitle(RUtil.getString(activity, "nt_string_user_permission_tips"))
					 .setMessage(contentStr)
					 .setPositiveButton(RUtil.getString(activity, "nt_string_user_permission_btn_yes"), (dialogInterface, which) -> {
						 dialogInterface.dismiss();
						 // Only this button requests the permission, and its result arrives in
						 // onRequestPermissionsResult. Cancel or Back just dismisses, so the
						 // pending call is never replayed.
						 ActivityCompat.requestPermissions(activity, mRequestPermission, READ_AUDIO_REQUEST_CODE);
					 })
					 .setNegativeButton(RUtil.getString(activity, "nt_string_user_permission_btn_cancel"), (dialogInterface, which) -> {
						 dialogInterface.dismiss();
					 })
					 .setOnKeyListener((dialogInterface, i, keyEvent) -> {
						 // Dismisses on the first Back press only (repeat count 0). Returning
						 // false leaves the key event to the default handling too.
						 if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
							 dialogInterface.dismiss();
						 }
						 return false;
					 });

			 AlertDialog alertDialog = builder.create();
			 alertDialog.setCanceledOnTouchOutside(false);
			 alertDialog.show();

		 } catch (Exception e){
			 e.printStackTrace();
		 }
	 }
}
