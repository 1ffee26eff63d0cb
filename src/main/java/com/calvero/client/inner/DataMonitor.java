/*
 * Defines the listener for tracking events: SDK init, login and logout, purchases, roles, missions
 * and custom events, plus the Activity and Application lifecycle it inherits. Eight event methods
 * are abstract and must be implemented. Every other method has a default that does nothing or
 * returns an empty string, so an implementation overrides only the events it tracks.
 */
package com.calvero.client.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.calvero.client.api.IActivityLifeCycle;
import com.calvero.client.api.IApplicationLifeCycle;
import com.calvero.client.api.callback.BdcServerBeanCallback;
import com.calvero.client.api.entity.PayInfo;

import java.util.List;

import org.json.JSONObject;

public interface DataMonitor extends IActivityLifeCycle, IApplicationLifeCycle {

    /**
     * These id getters return an empty string rather than null when not overridden, so results can
     * be used without a null check.
     */
    default String getAppsflyerUid() {return "";}

    default String getDeviceId() {return "";}

    default String getHeroAdJson() {return "";}

    default String getTEDistinctId() {return "";}

    default void onAgree(){}

    default void onLoginByMethod(String loginType){}

    /**
     * Abstract. The three-argument overload below defaults to nothing, so values passed through it
     * are dropped unless that overload is overridden separately.
     */
    void onEvent(String wheelData, String eventId);

    default void onEvent(String wheelData, String eventId, JSONObject values){
    }

    default void teEnableThirdPartySharing(String idfa){
    }

    void onNewUserMission(String wheelData, String awardInfo);

    default void onMissionBegin(String wheelData,String missionId,String failedId, String awardInfo){
    }

    default void onMissionSuccess(String wheelData,String missionId,String failedId, String awardInfo){
    }

    default void onMissionFail(String wheelData,String missionId,String failedId, String awardInfo){
    }

    void onCreateRole(String wheelData, String awardInfo);

    void onRoleLevelUp(String wheelData, String awardInfo);

    void onVirtualCurrencyConsume(String wheelData, String currencyType, int currencyTotal, String itemName, String itemType);

    /**
     * Both onChargeRequest overloads default to no-ops. An implementation that tracks charges must
     * override whichever one its caller invokes.
     */
    default void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount, String paymentType){}

    default void onChargeRequest(PayInfo payInfo){}

    default void onRegisterComplete(String registerMethod, String uid){}

    //支付完成的回调函数，返回二次订单号
    void onPayFinish(String orderId);

    /**
     * Unlike onPayFinish(String), this PayInfo overload is optional and defaults to nothing.
     */
    default void onPayFinish(PayInfo payInfo){}

    default void onInitSuccess(int code, String desc, String extInfo){}

    default void onInitFail(int code, String desc, String extInfo){}

    default void onLoginSuccess(int code, String desc){}

    default void onLoginFail(int code,String loginType, String desc){}

    default void onLoginCancel(int code, String desc){}

    default void onLogoutFinish(int code, String desc){}

    //进入游戏事件
    void onEnterGame(String wheelData, String extInfo);

    default void setBdcServerBeanCallback(BdcServerBeanCallback bdcServerBeanCallback){}

    void onEventByNeedChannel(List<String> codes, String wheelData, String extInfo);

    /**
     * The lifecycle overrides from here down all default to empty bodies, so a monitor can be
     * registered without handling any Activity or Application callback.
     */
    @Override
    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){}

    @Override
    default void onApplicationAttachBaseContext(Context context){}

    @Override
    default void onApplicationCreate(Context context){}

    @Override
    default void onApplicationTerminate(Context context){}

    @Override
    default void onBackPressed(Activity activity){}

    @Override
    default void onConfigurationChanged(Activity activity, Configuration newConfig){}

    @Override
    default void onCreate(Activity activity, Bundle savedInstanceState){}

    @Override
    default void onDestroy(Activity activity){}

    @Override
    default void onNewIntent(Activity activity, Intent intent){}

    @Override
    default void onPause(Activity activity){}

    @Override
    default void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){}

    @Override
    default void onRestart(Activity activity){}

    @Override
    default void onRestoreInstanceState(Activity activity, Bundle savedInstanceState){}

    @Override
    default void onResume(Activity activity){}

    @Override
    default void onSaveInstanceState(Activity activity, Bundle outState){}

    @Override
    default void onStart(Activity activity){}

    @Override
    default void onStop(Activity activity){}
}
