/*
 * Connects the platform's channel interface to the Gosu SDK and forwards lifecycle, login, pay,
 * share and tracking calls to GosuSdkCore, AnalyticsManager, AccountManager, FeatureService and
 * IapManager. The two-argument onCreate must run first: it sets up the SDK with the GosuClientId
 * value and registers the AccountListener that receives every login outcome. That listener stores
 * cpUid, uid, channelName and the platform user JSON on success, and userInfo2Null clears most of
 * them on logout, cancel or failure. Because pay refuses to run while either id is zero, a
 * successful login has to come before any purchase. The helper methods named in isMethodSupported
 * take untyped arguments and cast the first one to Context or Activity.
 */
package com.calvero.client.gosu.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.platform.LoginConfig;

import com.dalrolia.gstracking.AnalyticsManager;
import com.dalrolia.sdk.GosuSdkCore;
import com.dalrolia.sdk.utils.SdkSettings;
import com.calvero.client.account.AccountListener;
import com.calvero.client.account.AccountManager;
import com.calvero.client.api.callback.ExitCallBack;
import com.calvero.client.api.callback.GenericCallBack;
import com.calvero.client.api.callback.PayCallBack;
import com.calvero.client.api.callback.RealNameCallback;
import com.calvero.client.api.callback.ShareCallBack;
import com.calvero.client.api.callback.SkuDetailCallback;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.entity.PayResult;
import com.calvero.client.api.entity.RoleInfo;
import com.calvero.client.api.entity.ShareInfo;
import com.calvero.client.api.utils.PlatInfo;
import com.calvero.client.core.service.FeatureService;
import com.calvero.client.core.service.UserInfoParser;
import com.calvero.client.iap.IapManager;
import com.calvero.client.inner.SdkChannel;
import com.calvero.client.inner.SdkChannelInfo;
import com.calvero.client.ui.uploadlog.LogUploadManager;
import com.calvero.client.ui.web.PlatWebActivity;
import com.calvero.common.utils.AppUtil;
import com.calvero.common.utils.JsonUtil;
import com.calvero.common.utils.Logger;
import com.calvero.common.utils.ObjectConvertUtil;

import response.TransformResponse;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Channel binding for "gosu". It passes lifecycle, login, pay, share and tracking calls to the
 * GosuSdkCore and AnalyticsManager singletons, and it holds the ids from the last login, which
 * pay depends on.
 */
public class ChannelImpl extends SdkChannel {

	/**
	 * Prefix used on every log line written by this class.
	 */
	private static final String TAG = "[ChannelImpl][gosu]";

	/**
	 * Set only in the two-argument onCreate and null until then; it hosts share callbacks and
	 * score-task checks.
	 */
	private Activity mActivity;

	//玩家uid
	private long cpUid = 0;

	/**
	 * Platform uid from the login response; zero means no active login.
	 */
	private long uid = 0;

	/**
	 * Set only after GosuSdkCore has been initialised with a non-empty GosuClientId. While it is
	 * false, login calls initChannel again.
	 */
	private boolean isInit = false;

	//玩家用户名
	private String channelName = "";
	//nt用户信息
	private String mPlatUserInfoJson = "";

	/**
	 * Initialised in onApplicationCreate; its configInfo feeds the customer-service URL. pay
	 * builds its own separate IapManager instance.
	 */
	private IapManager iapManager = new IapManager();

	/**
	 * Does nothing; all setup happens in the overload that also receives the Bundle.
	 */
	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity);
		// The activity is stored before initChannel so that later share and score calls have a
		// host even if SDK setup returns early.
		mActivity = activity;
		initChannel(mActivity);
		// Registers the listener even when initChannel bailed out, so login results still reach
		// this class.
		initListener(activity);
	}


	private void initChannel(Activity activity) {
		Logger.info(TAG, "initChannel...");
		// Returning here leaves isInit false, so the next login call retries setup.
		if (activity == null || activity.isFinishing()) {
			Logger.error(TAG, "initChannel,activity is null.");
			return;
		}
		// An empty or missing GosuClientId also leaves isInit false.
		String gosuAppId = PlatInfo.getValue("GosuClientId");
		if (TextUtils.isEmpty(gosuAppId)) {
			Logger.error(TAG, "GOSU AppId can not be empty.");
			return;
		}
		GosuSdkCore.getInstance().setupSdk(activity, gosuAppId);
		// Reached only when setupSdk returns without throwing.
		isInit = true;
		Logger.info(TAG, "GOSU SDK Version = " + GosuSdkCore.getInstance().getSdkVersion());
	}

	private void initListener(Activity activity) {
		if (activity != null)
			Logger.info(TAG, "initListener,activity = ", activity.toString());
		// AccountManager.login, called from login, reports its outcome through this listener on
		// the shared AccountManager singleton.
		AccountManager.getInstance().init(activity, new AccountListener() {
			@Override
			public void onLoginSuccess(TransformResponse response, String userId, String userName, String token) {
				// A null response counts as a failure: isLogin is cleared and mUserCallBack is not
				// notified at all, only a log line is written.
				if (response != null) {
					//登录成功
					AccountManager.getInstance().isLogin = true;
					ChannelImpl.this.channelName = userName;
					cpUid = response.getCpUid();
					uid = response.getUid();
					// This JSON is what getPlatUserInfo returns and what UserInfoParser turns into
					// the object passed to the game.
					mPlatUserInfoJson = AccountManager.getInstance().buildPlatUserInfo(response, userId);
					if (mUserCallBack != null) {
						mUserCallBack.onLoginSuccess(200,
								UserInfoParser.parse(mPlatUserInfoJson));
					}
				} else {
					AccountManager.getInstance().isLogin = false;
					Logger.error(TAG,"onLoginSuccess : TransformResponse is null!");
				}
			}

			@Override
			public void onLogout(int code, String reason) {
				// Local ids are cleared before the game hears about the logout, so pay already
				// fails by the time the callback runs.
				userInfo2Null();
				if (mUserCallBack != null) {
					mUserCallBack.onLogoutFinish(code, reason);
				}
			}

			@Override
			public void onLoginCancel() {
				userInfo2Null();
				if (mUserCallBack != null) {
					// A cancel is reported with code 1200 and the text "Success.".
					mUserCallBack.onLoginCancel(1200, "Success.");
				}
			}

			@Override
			public void onLoginFail(int errorCode, String errorDesc) {
				userInfo2Null();
				if (mUserCallBack != null) {
					mUserCallBack.onLoginFail(errorCode, errorDesc, getChannelName());

				}
			}
		});
	}


	/**
	 * Parses eventModel as JSON and reads event_name. Names starting with user_napdau are logged
	 * with the fixed parameters from GosuUtil.getAfParamJo, and all other names are logged by name
	 * alone. For example, {"event_name":"user_napdau_x"} goes to logEventWithParams, while
	 * {"event_name":"tutorial"} goes to logEventWithCustomer. Malformed JSON is caught and logged.
	 */
	private void trackEventGosu(String eventModel) {
		if (TextUtils.isEmpty(eventModel)) {
			Logger.error(TAG, "Event Json is Empty!");
			return;
		}
		try {
			JSONObject jo = new JSONObject(eventModel);
			String eventId = JsonUtil.optString(jo, "event_name");
			if (TextUtils.isEmpty(eventId)) {
				Logger.error(TAG, "Event Id is Empty!");
				return;
			}
			if (eventId.startsWith("user_napdau")) {
				//带固定金额参数上报
				AnalyticsManager.getInstance().logEventWithParams(eventId, GosuUtil.getAfParamJo().toString());
			} else {
                AnalyticsManager.getInstance().logEventWithCustomer(eventId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "trackEventGosu exception=", e.toString());
		}
	}

	/**
	 * channelName is not reset here, so pay can still fall back to the last user name.
	 */
	private void userInfo2Null() {
		mPlatUserInfoJson = "";
		cpUid = 0;
		uid = 0;
		AccountManager.getInstance().isLogin = false;
	}
	
	@Override
	public void login(Activity activity, String loginInfo) {
		// Retries SDK setup on each login until it succeeds.
		if (!isInit) {
			Logger.info(TAG, "login init again.");
			initChannel(activity);
		}
		Logger.info(TAG, "login again is init.." + isInit);
		try {
			// A thrown exception is reported as failure 1100 with an empty channel name; normal
			// results come back through the listener.
			AccountManager.getInstance().login(activity);
		} catch (Exception e) {
			userInfo2Null();
			if (mUserCallBack != null) {
				mUserCallBack.onLoginFail(1100, "Login failed", "");
			}
			Logger.error(TAG, "login exception=", e.toString());
		}
	}

	@Override
	public String getChannelName() {
		return "gosu";
	}


	@Override
	public boolean isMethodSupported(String methodName) {
		// Lists the helper methods that callers may invoke by name. Any other name gives false.
		return "getPlatUserInfo".equals(methodName)
				|| "openFAQWeb".equals(methodName)
				|| "attentionFbFanPage".equals(methodName)
				|| "getNewMessageNum".equals(methodName)
				|| "setUnityPlayerView".equals(methodName)
				|| "showFloating18Plus".equals(methodName)
				|| "isCanShowScoreTask".equals(methodName)
				|| "openStoreScore".equals(methodName)
				;
	}

	/**
	 * Empty before login and after any reset.
	 */
	public String getPlatUserInfo() {
		return mPlatUserInfoJson;
	}

	@Override
	public void logout(Activity activity, String channelExtra) {
		// Local state is cleared first. The listener's onLogout clears it again if AccountManager
		// reports the logout.
		userInfo2Null();
		AccountManager.getInstance().logout(activity);
	}



	@Override
	public void exit(Activity activity, String channelExtra) {
		// Gosu provides no exit dialog here, so the game is told to run its own exit flow.
		if(null != mExitCallback){
			mExitCallback.onNoChannelExiter();
		}
	}

	@Deprecated
	@Override
	public void exit(Activity activity, ExitCallBack exitCallBack, String channelExtra) {
		if(null != exitCallBack){
			exitCallBack.onNoChannelExiter();
		}
	}

	@Override
	public void openUserCenter(Activity activity, String extra) {
		Logger.info(TAG,"openUserCenter...");
	}

	@Override
	public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {

		// Plain share is not supported by this channel; shareViaChannel is the working path.
		return false;
	}

	@Override
	public void shareViaChannel(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
		if (shareInfo == null) {
			Logger.error(TAG, "share info is null.");
			return;
		}
		try {
			String shareType = shareInfo.getShareType();
			Logger.info(TAG, "start via channel share,share type ", shareType);
			// Only a shareType of "shareLink" (trimmed, any case) shares a link; every other
			// value, including null, takes the photo path. An empty link or picture path does
			// nothing, and shareCallBack is never called.
			if (!TextUtils.isEmpty(shareType) && "shareLink".equalsIgnoreCase(shareType.trim())) {
				String shareLink = shareInfo.getShareLinkUrl();
				if (!TextUtils.isEmpty(shareLink))
					GosuSdkCore.getInstance().shareLink(shareLink, new FhShareCallback(mActivity, shareCallBack));
			} else {
				String imgPath = shareInfo.getSharePicturePath();
				if (!TextUtils.isEmpty(shareInfo.getSharePicturePath())) {
					File imgFile = new File(imgPath);
					// The picture is decoded from its file path into a Bitmap before it is handed
					// to the Gosu SDK.
					Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath());
					GosuSdkCore.getInstance().sharePhoto(bitmap, new FhShareCallback(mActivity, shareCallBack));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pay(final Activity activity, PayInfo payInfo,
			final PayCallBack payCallBack) {
		// Fails with 2110 whenever either id is zero, that is, before login or after logout,
		// cancel or failure.
		if(cpUid == 0 || uid == 0){
			Logger.error(TAG,"Not login yet!");
			if(null != payCallBack){
				payCallBack.onPayFail(payInfo,new PayResult(2110, "Pay failed",payInfo.getGameTradeNo()));
			}
			return;
		}
		if(payInfo == null){
			Logger.error(TAG,"PayInfo is NULL!");
			return;
		}
		IapManager pay = new IapManager();
		SdkChannelInfo channelInfo = AccountManager.getInstance().channelInfo;
		// The third-party id comes from AccountManager's channelInfo, falling back to the stored
		// user name when channelInfo is null.
		String thirdId = channelInfo==null?channelName:channelInfo.getThirdName();
		// The ids from the last login go to IapManager together with the login type constant.
		pay.pay(activity, LoginConfig.LOGIN_TYPE_EIGHTEEN, cpUid, uid, thirdId, payInfo, payCallBack);
	}

	public void openCustomerService(Context context, String customParams){

		try
		{
			// The URL depends on the login state and on the config held by iapManager, which
			// onApplicationCreate loads.
			String hrefUrl = com.calvero.client.ui.web.WebUrlHelper.getCustomerServiceUrl(AccountManager.getInstance().isLogin,iapManager.configInfo);
			Intent intent = new Intent(context, PlatWebActivity.class);
			intent.putExtra("hrefUrl", hrefUrl + "?isPortrait=1");
			// Wraps the caller's parameters with the "yes" flag before passing them to the web
			// activity.
			intent.putExtra("customParams",com.calvero.client.ui.web.WebUrlHelper.buildCustomParams("yes",customParams));
			context.startActivity(intent);

		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,  int resultCode, Intent data) {
		// Results with request code requestCodeRegister go to onOverlayPermissionResult. Every
		// other result goes to onActivityResult.
		if (requestCode == SdkSettings.requestCodeRegister) {
			GosuSdkCore.getInstance().onOverlayPermissionResult(requestCode, resultCode, data);
		} else {
			GosuSdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onEventByNeedChannel(List<String> needChannels, String eventModel,
			String eventKey) {
		// Only a null list is rejected. The list contents are not inspected, so every event goes
		// to onEvent.
		if (needChannels == null) {
			Logger.error(TAG, "The need data channel can NOT be null.");
			return;
		}
		onEvent(eventModel,eventKey);
	}

	public void openFAQWeb(Object[] objects,GenericCallBack callback,String params){
        if (objects == null) {
            Logger.printError("The context can't be null");
            return;
        }
        // The first array element must be a Context.
        openCustomerService((Context) objects[0],params);
	}

	public void openStoreScore(Object[] objects,GenericCallBack callback,String params){
		if (objects == null) {
            Logger.error(TAG, "openStoreScore ", "The context can't be null!");
            return;
        }
		FeatureService.getInstance().openStoreScore((Context) objects[0],callback);
	}

	public boolean isCanShowScoreTask(String taskId){
        // Relies on mActivity from onCreate.
        return FeatureService.getInstance().isCanShowScoreTask(mActivity,taskId);
    }

	public void attentionFbFanPage(Object[] objects,GenericCallBack callback,String params){
		if (objects == null) {
			Logger.error(TAG, "attentionFbFanPage ", "The context can't be null!");
			return;
		}
		FeatureService.getInstance().attentionFbFanPage((Context) objects[0],callback);
	}

	public void getNewMessageNum(Object object,GenericCallBack callback,String params){
		FeatureService.getInstance().getNewMessageNum((Activity) object,callback,params);
	}

	public View setUnityPlayerView(Object object){
		if (object == null) {
			Logger.error(TAG, "setUnityPlayerView ", "The context can't be null!");
			return null;
		}
		// Returns the Gosu floating layout for the given context, or null when object is null.
		return GosuSdkCore.getInstance().createFloatingLayout((Context) object);
	}

	public void showFloating18Plus(Object object){
		if (object == null) {
			Logger.error(TAG, "showFloating18Plus ", "The context can't be null!");
			return;
		}
		// Shows the Gosu widget on the given activity.
		GosuSdkCore.getInstance().showSdkWidget((Activity) object);
	}



	@Override
	public void deleteAccount(Activity activity, String customParams) {

	}

	@Override
	public void bindAccount(Activity activity, String customParams) {

	}

	@Override
	public void switchAccount(Activity activity, String customParams) {

	}

	@Override
	public void querySkuDetails(Activity activity, List<String> iapConfigList, String iapProductType, String inappJsonStr, SkuDetailCallback skuDetailCallBack) {
		Logger.info(TAG,"querySkuDetails...");
	}

	@Override
	public void onApplicationAttachBaseContext(Context baseContext) {
	}

	@Override
	public void onApplicationCreate(Context context) {
		// Fetches server switches, loads IAP config and sets up log upload at application start,
		// before any activity exists.
		GosuUtil.getSwitchInfo(context);
		iapManager.init(context);
		LogUploadManager.init(context,AppUtil.getAppInfo(context));
	}

	@Override
	public void onEnterGame(RoleInfo roleInfo, String extra) {

	}

	@Override
	public void onCreateRole(RoleInfo roleInfo, String extra) {
		if(roleInfo == null){
			return;
		}
		// Logs server id, role id and role name; a null roleInfo logs nothing.
		AnalyticsManager.getInstance().logRoleDone(roleInfo.getServerId(), roleInfo.getRoleId(), roleInfo.getRoleName());
	}

	@Override
	public void onEvent(String eventModel, String eventKey) {
		trackEventGosu(eventModel);
	}

	@Override
	public void onNewUserMission(RoleInfo roleInfo, String extra) {
		AnalyticsManager.getInstance().logTutorialCompletion();
	}

	@Override
	public void onRoleLevelUp(RoleInfo roleInfo, String extra) {
		// roleStr is the level taken from roleInfo's JSON form. With an empty extra and level 10,
		// the event sent is "user_level_10". A non-empty extra without event_name logs nothing.
		String roleStr = ObjectConvertUtil.getLevel(ObjectConvertUtil.toJson(roleInfo).toString());
		if(!TextUtils.isEmpty(extra)){
			try {
				JSONObject jo = new JSONObject(extra);
				String eventId = JsonUtil.optString(jo, "event_name");
				if (!TextUtils.isEmpty(eventId)) {
					AnalyticsManager.getInstance().logEventWithCustomer(eventId);
				}
			}catch (Exception e){
				Logger.error(TAG,"onRoleLevelUp exception=",e.toString());
				e.printStackTrace();
			}
		}else{
			AnalyticsManager.getInstance().logEventWithCustomer("user_level_"+roleStr);
		}

	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {

	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		super.onNewIntent(activity, intent);
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
		// FeatureService gets onStart and then onStarted, in that order.
		FeatureService.getInstance().onStart(activity);
        FeatureService.getInstance().onStarted(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onDestroy(Activity activity) {
		
	}

	@Override
	public void openChannelWebActivity(Activity activity, String channelUrl, String customParams) {
		super.openChannelWebActivity(activity, channelUrl, customParams);
	}

	@Override
	public void getChannelRealNameInfo(RealNameCallback realNameCallback) {

	}



}
