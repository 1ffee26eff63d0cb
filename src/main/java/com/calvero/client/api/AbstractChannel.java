/*
 * Defines what each channel adapter must provide to the game: account, payment, sharing, analytics
 * events, ads, achievements and exit, plus the activity, application and voice chat lifecycles
 * inherited through its interfaces. Most calls report back through a callback passed with the
 * call, not through a return value. login and logout take no callback; the UserCallBack installed
 * through setUserCallBack is the listener that receives login and logout outcomes. Methods with
 * empty bodies are optional: a subclass that does not override them does nothing and calls no
 * callback.
 */
package com.calvero.client.api;

import android.app.Activity;
import android.content.Context;

import com.calvero.client.api.callback.ExitCallBack;
import com.calvero.client.api.callback.GenericCallBack;
import com.calvero.client.api.callback.IAdsLoadCallback;
import com.calvero.client.api.callback.IAdsShowRewardCallback;
import com.calvero.client.api.callback.PayCallBack;
import com.calvero.client.api.callback.RealNameCallback;
import com.calvero.client.api.callback.RequestChallengeCallback;
import com.calvero.client.api.callback.RequestPermissionCallback;
import com.calvero.client.api.callback.ShareCallBack;
import com.calvero.client.api.callback.ShowAchivementCallback;
import com.calvero.client.api.callback.SkuDetailCallback;
import com.calvero.client.api.callback.UpdateAchivementCallback;
import com.calvero.client.api.callback.UserCallBack;
import com.calvero.client.api.entity.AchivementInfo;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.entity.RequestChallengeInfo;
import com.calvero.client.api.entity.RoleInfo;
import com.calvero.client.api.entity.ShareInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * What a channel offers the game: account, payment, share, events, open calls, voice chat and
 * the lifecycle. The calls with a body here are ones that a channel may leave as they are.
 */
public abstract class AbstractChannel implements IActivityLifeCycle, IApplicationLifeCycle, IChat {

    public abstract String getChannelName();

    /**
     * Takes the channel configuration as one raw string; parsing its format is left to the
     * subclass.
     */
    public abstract void setConfigProperties(String properties);

    public abstract void setUserCallBack(UserCallBack userCallBack);

    public abstract void login(Activity activity, String customParams);

    public abstract void logout(Activity activity, String customParams);

    /**
     * Optional, like bindAccount and deleteAccount below: the default ignores the call and, having
     * no callback, gives the game no signal at all.
     */
    public void switchAccount(Activity activity, String customParams) {}

    public void bindAccount(Activity activity, String customParams) {}

    public void deleteAccount(Activity activity, String customParams) {}

    public abstract void openUserCenter(Activity activity, String customParams);

    public abstract void checkTokenValid(Context context, GenericCallBack callBack);

    public abstract void isVipUser(Context context, GenericCallBack callBack);

    public abstract void getChannelRealNameInfo(RealNameCallback callBack);

    public abstract void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);

    public abstract void querySkuDetails(Activity activity, List<String> skuId, String skuType, String reqStr, SkuDetailCallback skuDetailCallback);

    public abstract void shareViaChannel(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack);

    public abstract void openPlatSdkShare(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack);

    public abstract void openChannelWebActivity(Activity activity, String webType, String customParams);

    public abstract void openPlatWebActivity(Context context, String webType, String customParams);

    public abstract void openGiftChange(Activity activity, GenericCallBack callBack, String customParams);

    public abstract boolean isCanShowGiftExchange(Context context, String lang);

    public abstract void openLoginCode(Activity activity, GenericCallBack callBack, String customParams);

    public abstract void isCanShowLoginCode(Context context, String lang, GenericCallBack callBack);

    /**
     * Overload without a language; a subclass must implement both, and nothing here makes one
     * delegate to the other.
     */
    public abstract void isCanShowLoginCode(Context context, GenericCallBack callBack);

    public abstract void showDoubleService(Activity activity, String zoneId);

    /**
     * A generic entry point: methodName selects a channel-specific operation and obj carries its
     * input. The answer may come back as the return value or through resultCallback. Ask
     * isMethodSupport first, because what an unsupported name does is left to the subclass.
     */
    public abstract Object callMethod(String methodName, Object obj, GenericCallBack resultCallback, String customParam);

    public abstract boolean isMethodSupport(String methodName);

    public abstract void goToAppSystemSetting(Context context);

    public abstract boolean userIsAllowPush(Context context);

    public abstract void uploadLog(Context context, String desc, GenericCallBack callBack);

    public abstract void setUploadParam(String prefix, int maxCount, int minCount);

    /**
     * Optional role events that are ignored by default, unlike onNewUserMission and onRoleLevelUp,
     * which every channel must implement.
     */
    public void onEnterGame(RoleInfo roleInfo, String extra) {}

    public void onCreateRole(RoleInfo roleInfo, String extra) {}

    public abstract void onNewUserMission(RoleInfo roleInfo, String extInfo);

    public abstract void onRoleLevelUp(RoleInfo roleInfo, String extInfo);

    /**
     * Of the two onEvent overloads, this keyed one is optional and ignored by default; the
     * RoleInfo one below is abstract.
     */
    public void onEvent(String eventModel, String eventKey) {}

    public abstract void onEvent(RoleInfo roleInfo, String extInfo, JSONObject extData);

    /**
     * extData is a raw string here, whereas onEvent takes a JSONObject.
     */
    public abstract void onEventByNeedChannel(List<String> needEventChannels, String eventKey, String extData);

    public abstract void onVirtualCurrencyConsume(RoleInfo roleInfo, String currencyType, int virtualCurrencyVal, String virtualName, String extInfo);

    /**
     * The three reward ad calls share adID. IAdsLoadCallback and IAdsShowRewardCallback declare no
     * methods, so no outcome can come back through them.
     */
    public abstract boolean isRewardAdsReady(Activity activity, String adID);

    public abstract void loadRewardAds(Activity activity, String adID, IAdsLoadCallback adsLoadCallback);

    public abstract void showRewardAds(Activity activity, String adID, IAdsShowRewardCallback adsShowRewardCallback);

    public abstract void updateAchievement(AchivementInfo achivementInfo, UpdateAchivementCallback updateAchivementCallback);

    public abstract void showAchievement(ShowAchivementCallback showAchivementCallback, String reqStr);

    public abstract void requestChallenge(RequestChallengeInfo info, RequestChallengeCallback requestChallengeCallback);

    public abstract void exit(Activity activity, String customParams);

    /**
     * This overload lets a channel that has no exit dialog of its own hand the exit back to the
     * game through ExitCallBack.
     */
    public abstract void exit(Activity activity, ExitCallBack exitCallback, String customParams);

    public abstract void releaseResource(Activity activity, String customParams);

    /**
     * Default bodies for two IChat methods, so a channel without voice chat does not have to write
     * them.
     */
    @Override
    public void setRequestPermissionCallback(RequestPermissionCallback callback) {}

    @Override
    public void unInit() {}
}
