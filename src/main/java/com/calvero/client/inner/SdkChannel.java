/*
 * Serves as a channel with no real backend: nearly every AbstractChannel operation is an empty
 * body or returns a fixed false, 0 or null, so a subclass overrides only what its channel
 * supports. A few calls do answer callers: logout reports 200 to the stored UserCallBackWrapper,
 * the three-argument exit calls onNoChannelExiter, and the real-name query returns a fixed
 * not-verified JSON. callMethod dispatches by name through reflection onto this object's own
 * declared methods. Callback wrappers arrive through setters and are kept in protected fields for
 * subclasses.
 */
package com.calvero.client.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.calvero.client.api.AbstractChannel;
import com.calvero.client.api.IScreenShot;
import com.calvero.client.api.callback.ChatActionCallback;
import com.calvero.client.api.callback.ChatAudioRecordCallback;
import com.calvero.client.api.callback.ExitCallBack;
import com.calvero.client.api.callback.GenericCallBack;
import com.calvero.client.api.callback.IAdsLoadCallback;
import com.calvero.client.api.callback.IAdsShowRewardCallback;
import com.calvero.client.api.callback.IScreenShotCallback;
import com.calvero.client.api.callback.PayCallBack;
import com.calvero.client.api.callback.RealNameCallback;
import com.calvero.client.api.callback.RequestChallengeCallback;
import com.calvero.client.api.callback.ShareCallBack;
import com.calvero.client.api.callback.ShowAchivementCallback;
import com.calvero.client.api.callback.SkuDetailCallback;
import com.calvero.client.api.callback.UpdateAchivementCallback;
import com.calvero.client.api.callback.UserCallBack;
import com.calvero.client.api.entity.AchivementInfo;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.entity.RecordInfo;
import com.calvero.client.api.entity.RequestChallengeInfo;
import com.calvero.client.api.entity.RoleInfo;
import com.calvero.client.api.entity.ShareInfo;
import com.calvero.client.inner.callback.ExitCallBackWrapper;
import com.calvero.client.inner.callback.KickCallbackWrapper;
import com.calvero.client.inner.callback.UserCallBackWrapper;
import com.calvero.common.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class SdkChannel extends AbstractChannel implements IScreenShot {

	/**
	 * Set by the setters below and protected so subclasses can report through them. Each stays
	 * null until its setter runs.
	 */
	protected ExitCallBackWrapper mExitCallback;
	protected UserCallBackWrapper mUserCallBack;
	protected KickCallbackWrapper mKickCallback;

	@Override
	public void releaseResource(final Activity activity,final String customParams){}

	@Override
	public void setConfigProperties(String properties){}

	@Override
	public void login(final Activity activity,final String customParams){}

	/**
	 * Does nothing on the channel side and immediately reports code 200 with an empty message. If
	 * no UserCallBackWrapper has been set, nothing is reported at all.
	 */
	@Override
	public void logout(final Activity activity,final String customParams){
		if (mUserCallBack != null) {
			mUserCallBack.onLogoutFinish(200, "");
		}
	}

	@Override
	public void openUserCenter(final Activity activity,final String customParams){}

	/**
	 * Not an override. It always returns false and never calls shareCallBack.
	 */
	public boolean share(Activity activity,ShareInfo shareInfo,ShareCallBack shareCallBack){
		return false;
	}

	@Override
	public void shareViaChannel(Activity activity,ShareInfo shareInfo,ShareCallBack shareCallBack){}

	@Override
	public void openChannelWebActivity(Activity activity,String webType,String customParams){

	}

	@Override
	public void openPlatWebActivity(Context context,String webType,String customParams){

	}

	@Override
	public void openPlatSdkShare(Activity activity,ShareInfo shareInfo,ShareCallBack shareCallBack){

	}

	@Override
	public void pay(Activity activity,PayInfo payInfo,PayCallBack payCallBack){

	}

	/**
	 * Calls onNoChannelExiter at once. The two-argument exit overload further down does nothing.
	 */
	@Override
	public void exit(final Activity activity,final ExitCallBack exitCallback,final String customParams){
		if (exitCallback != null){
			exitCallback.onNoChannelExiter();
		}
	}

	@Override
	public void reportRoleInfo(Context context,String roleInfo){

	}

	@Override
	public void openGiftChange(Activity activity,GenericCallBack callBack,String customParams){

	}

	@Override
	public void openLoginCode(Activity activity,GenericCallBack callBack,String customParams){

	}

	/**
	 * Neither isCanShowLoginCode overload invokes callBack, so a caller waiting on it gets no
	 * answer.
	 */
	@Override
	public void isCanShowLoginCode(Context context,String lang,GenericCallBack callBack){

	}

	@Override
	public void isCanShowLoginCode(Context context,GenericCallBack callBack){

	}

	@Override
	public boolean isCanShowGiftExchange(Context context,String lang){
		return false;
	}

	@Override
	public void showDoubleService(Activity activity,String zoneId){

	}

	/**
	 * Routes the generic call entry into handleOpenCall, which looks the name up by reflection.
	 */
	@Override
	public Object callMethod(String methodName,Object obj,GenericCallBack resultCallback,String customParam){
		return handleOpenCall(methodName, obj, resultCallback, customParam);
	}

	/**
	 * isMethodSupport only delegates, so overriding isMethodSupported changes both answers. Here
	 * both return false.
	 */
	@Override
	public boolean isMethodSupport(String methodName){
		return isMethodSupported(methodName);
	}

	public boolean isMethodSupported(String methodName){
		return false;
	}

	@Override
	public void isVipUser(Context context,GenericCallBack callBack){
	}

	/**
	 * Always answers with code -1, isRealName false and age 0. A null callBack throws inside the
	 * try and is only logged.
	 */
	@Override
	public void getChannelRealNameInfo(RealNameCallback callBack){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("code", -1);
			jsonObject.put("isRealName", false);
			jsonObject.put("age", 0);
			callBack.onResult(jsonObject.toString());
		} catch (Exception e) {
			Logger.exception("getChannelRealNameInfo--->",e);
		}
	}

	@Override
	public void goToAppSystemSetting(Context context){

	}

	@Override
	public boolean userIsAllowPush(Context context){
		return false;
	}

	@Override
	public void uploadLog(Context context,String desc,GenericCallBack callBack){

	}

	@Override
	public void setUploadParam(String prefix,int maxCount,int minCount){

	}

	@Override
	public void checkTokenValid(Context context,GenericCallBack callBack){

	}

	/**
	 * A separate one-argument overload, not the lifecycle onCreate(Activity, Bundle) further down.
	 */
	public void onCreate(final Activity activity) {}

	@Override
	public void exit(Activity activity,String customParams){

	}

	/**
	 * Overload resolution picks this setter when the argument's static type is
	 * UserCallBackWrapper. A plain UserCallBack goes to the empty override below and is not
	 * stored, so neither getUserCallBack nor logout will see it.
	 */
	public void setUserCallBack(final UserCallBackWrapper userCallBack){
		mUserCallBack = userCallBack;
	}

	@Override
	public void setUserCallBack(final UserCallBack userCallBack){

	}

	@Override
	public void onEvent(RoleInfo roleInfo, String ext_info, JSONObject extData) {

	}

	@Override
	public void onEventByNeedChannel(List<String> needEventChannels, String eventKey, String extData) {

	}

	public void setExitCallback(ExitCallBackWrapper exitCallback){
		mExitCallback = exitCallback;
	}

	@Override
	public void onApplicationCreate(Context application) {
		
	}

	@Override
	public void onApplicationTerminate(Context application){
		
	}

	@Override
	public void onApplicationAttachBaseContext(Context application) {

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

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onNewIntent(final Activity activity, final Intent intent){}

	@Override
	public void onNewUserMission(RoleInfo roleInfo, String ext_info) {

	}

	@Override
	public void onPause(final Activity activity){}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onRestart(final Activity activity){}

	@Override
	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onResume(final Activity activity){}

	@Override
	public void onRoleLevelUp(RoleInfo roleInfo, String ext_info) {

	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onStart(final Activity activity){}

	@Override
	public void onStop(final Activity activity){}

	@Override
	public void onVirtualCurrencyConsume(RoleInfo roleInfo, String currencyType, int virtualCurrencyVal, String virtualName, String ext_info) {

	}

	@Override
	public void setChatActionCallback(ChatActionCallback chatActionCallback){
		
	}

	/**
	 * This method and every voice or recording method after it return 0 and keep no state.
	 * isRoomEntered reports false.
	 */
	@Override
	public int enterVoiceRoom(String roomId){

		return 0;
	}

	@Override
	public int exitVoiceRoom(String... roomId){
		
		return 0;
	}

	@Override
	public int enableMicrophone(boolean enabled){
		
		return 0;
	}

	@Override
	public int enableSpeaker(boolean enabled){
		
		return 0;
	}

	@Override
	public int setVoiceMicrophoneVolume(int value){
		
		return 0;
	}

	@Override
	public int setVoiceSpeakerVolume(int value){
		
		return 0;
	}

	@Override
	public int startRecordVoice(boolean isAutoStop,String url,ChatAudioRecordCallback callBack){
		
		return 0;
	}

	@Override
	public int startRecordVoice(Activity activity,String filePath,String speechLanguage,ChatAudioRecordCallback callBack){
		
		return 0;
	}

	@Override
	public int getVoiceMicrophoneVolume(){
		
		return 0;
	}

	@Override
	public int getVoiceSpeakerVolume(){
		
		return 0;
	}

	/**
	 * Returns null rather than a channel name.
	 */
	@Override
	public String getChannelName(){
		return null;
	}

	@Override
	public int cancelRecording(){
		
		return 0;
	}

	@Override
	public int stopRecordVoice(RecordInfo recordInfo){
		
		return 0;
	}

	@Override
	public int playRecordFile(final String path){

		return 0;
	}

	@Override
	public int stopPlayFile(){
		
		return 0;
	}

	@Override
	public void requestChallenge(RequestChallengeInfo info, RequestChallengeCallback requestChallengeCallback){

	}

	@Override
	public int addAudioBlackList(String userId){
		
		return 0;
	}

	@Override
	public boolean isRoomEntered() {
		return false;
	}

	@Override
	public int removeAudioBlackList(String userId){
		
		return 0;
	}

	/**
	 * Explicitly delegates to IScreenShot's default implementation.
	 */
	@Override
	public void startScreenShotListener(Activity activity, IScreenShotCallback screenShotCallback) {
		IScreenShot.super.startScreenShotListener(activity, screenShotCallback);
	}



	@Override
	public boolean isRewardAdsReady(Activity activity, String adID) {
		return false;
	}

	@Override
	public void loadRewardAds(Activity activity, String adID, IAdsLoadCallback adsLoadCallback) {

	}

	@Override
	public void showRewardAds(Activity activity, String adID, IAdsShowRewardCallback adsShowRewardCallback) {

	}

	@Override
	public void querySkuDetails(Activity activity, List<String> skuId, String skuType, String reqStr, SkuDetailCallback skuDetailCallback) {

	}

	@Override
	public void updateAchievement(AchivementInfo achivementInfo, UpdateAchivementCallback updateAchivementCallback) {

	}

	@Override
	public void showAchievement(ShowAchivementCallback showAchivementCallback, String reqStr) {

	}

	/**
	 * Looks up methods named method among this.getClass().getDeclaredMethods(). On a subclass,
	 * that list holds only the subclass's own methods, not those inherited from here, and it
	 * includes private ones.
	 */
	public Object handleOpenCall(String method, Object arg, GenericCallBack callback, String customParam){
		// Refuse calls that would reach this method itself
		String selfMethod = Thread.currentThread().getStackTrace()[1].getMethodName();
		// Compares method with the name taken from the frame at index 1 of the current stack
		// trace. A match returns null before any lookup.
		if (selfMethod.equals(method)) {
			Logger.warn("handleOpenCall:Are U OK?");
			return null;
		}

		Object result = null;

		// The array order is unspecified, and it decides which same-named overload is tried first.
		Method[] methods = this.getClass().getDeclaredMethods();
		for (Method item : methods) {

			if (item.getName().equals(method)) {

				Class[] classTypes = item.getParameterTypes();
				int paramCount = classTypes.length;
				try {
					// A zero- or one-parameter match is invoked and stops the scan. arg is passed
					// as the single argument whatever its declared type.
					if (0 == paramCount) {

						result = item.invoke(this);
						break;
					} else if (1 == paramCount) {

						result = item.invoke(this, arg);
						break;
					} else if (3 == paramCount) {

						// A three-parameter match receives arg, callback and customParam, and then
						// the scan continues, so a later same-named match can also run and replace
						// result. For example, with foo(a,b,c) listed before foo(), both run and
						// foo()'s return value is returned.
						result = item.invoke(this, arg, callback, customParam);
						continue;
					} else {

						// Matches with two, or more than three, parameters are skipped.
						continue;
					}
				} catch (IllegalAccessException accessErr) {
					// Reflection failures are logged and the scan moves on, including wrong
					// argument types and exceptions thrown by the target. result keeps any earlier
					// value.
					Logger.exception("open call error:" + method, accessErr);
					continue;
				} catch (IllegalArgumentException argErr) {
					Logger.exception("open call error:" + method, argErr);
					continue;
				} catch (InvocationTargetException invokeErr) {
					Logger.exception("open call error:" + method, invokeErr);
					continue;
				}
			}
		}

		// Null when nothing matched, when every match failed, or when the invoked target returns
		// void.
		return result;
	}

	/**
	 * Replaces any earlier kick wrapper; passing null clears it.
	 */
	public void setKickCallBack(KickCallbackWrapper kickCallback) {
		mKickCallback = kickCallback;
	}

	/**
	 * 获取用户回调
	 */
	public UserCallBack getUserCallBack() {
		// Returns the wrapper stored by setUserCallBack(UserCallBackWrapper). It is null if only
		// the UserCallBack overload was called.
		return mUserCallBack;
	}


}
