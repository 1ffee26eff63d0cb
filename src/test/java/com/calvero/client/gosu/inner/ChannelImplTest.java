/*
 * Tests ChannelImpl against StubServer's route stores under Robolectric, checking what reaches the
 * game's callbacks and what the server stores hold afterwards. setUp starts the server, clears the
 * FloatingManager singleton, and writes a log file from an earlier run. It also sets the server's
 * switches and score tasks, then runs application and activity creation and installs a user
 * callback that records every outcome in heard. Helpers log in through the login and welcome
 * screens and wait on heard by prefix. Each test drives the channel as a game would, then asserts
 * on recorded lines, stored objects and started intents.
 */
package com.calvero.client.gosu.inner;

import static com.dalrolia.sdk.SdkScreens.await;
import static com.dalrolia.sdk.SdkScreens.enterId;
import static com.dalrolia.sdk.SdkScreens.idleFor;
import static com.dalrolia.sdk.SdkScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.platform.LoginConfig;

import com.calvero.client.api.callback.GenericCallBack;
import com.calvero.client.api.callback.PayCallBack;
import com.calvero.client.api.callback.ShareCallBack;
import com.calvero.client.api.callback.UserCallBack;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.entity.PayResult;
import com.calvero.client.api.entity.RoleInfo;
import com.calvero.client.api.entity.ShareInfo;
import com.calvero.client.api.utils.PlatInfo;
import com.calvero.client.core.entity.ConfigInfo;
import com.calvero.client.core.entity.SwitchInfo;
import com.calvero.client.iap.ChannelGoodsInfo;
import com.calvero.client.iap.GoodsInfoCallback;
import com.calvero.client.iap.IapManager;
import com.calvero.client.inner.callback.ExitCallBackWrapper;
import com.calvero.client.inner.callback.UserCallBackWrapper;
import com.calvero.common.utils.StorageUtil;
import com.dalrolia.sdk.FloatingManager;
import com.dalrolia.sdk.GosuSdkCore;
import com.dalrolia.sdk.PaymentDialog;
import com.dalrolia.sdk.R;
import com.dalrolia.sdk.UserInfoDialog;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import datachannel.DataChannelManager;
import datachannel.plugin.RecordingDataChannel;
import stubserver.GatewayRoutes;
import stubserver.PaymentRoutes;
import stubserver.PlatformRoutes;
import stubserver.StubServer;

/** The channel as the platform program drives it: created, its lifecycle, then the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class ChannelImplTest {
    /**
     * A copy-on-write list lets the waits scan it while callbacks append. Each line holds a name,
     * a code and data, separated by spaces.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity activity;
    private ChannelImpl channel;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // each test is a new run of the game: no badge yet
        forget(FloatingManager.class, "instance");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the platform log of an earlier run, and what the platform server answers this game
        File logs = new File(activity.getFilesDir(), "calvero_logs");
        // The log folder sits under the files directory, where application creation picks the file
        // up for upload. applicationCreateStoresSwitchesConfigAndUploadsLogs waits for its exact
        // text on the server.
        logs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logs, "1.log"))) {
            out.write("earlier run\n".getBytes());
        }
        // Switch 18 is sent with isOpenNetMonitor true; the stored SwitchInfo must report it as
        // TRUE.
        PlatformRoutes.store.switches.put("18", new JSONObject().put("isOpenNetMonitor", true));
        // task2 is listed as a score task and task9 is not, which is what
        // openCallsAnswerThroughCallMethod relies on.
        PlatformRoutes.store.scoreTaskIds = "task1,task2";
        channel = new ChannelImpl();
        // Only onApplicationCreate runs here, on the activity's application, before the activity's
        // onCreate.
        channel.onApplicationCreate(activity.getApplication());
        channel.onCreate(activity, new Bundle());
        // Failure and cancel lines start with loginFail and loginCancel, with no space after
        // login, so the "login " prefix matches success only.
        channel.setUserCallBack(new UserCallBackWrapper(new UserCallBack() {
            public void onLoginSuccess(int code, JSONObject userInfo) { heard.add("login " + code + " " + userInfo); }
            public void onLoginFail(int code, String msg, String channelName) { heard.add("loginFail " + code); }
            public void onLoginCancel(int code, String msg) { heard.add("loginCancel " + code); }
            public void onLogoutFinish(int code, String msg) { heard.add("logout " + code); }
        }));
    }

    /**
     * Sets the named static field to null through reflection. No object is passed to set, so only
     * a static field can be cleared this way.
     */
    private static void forget(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String awaitHeard(String prefix) {
        // Waits until some line starts with prefix, then returns the earliest such line, even if a
        // newer one also matches.
        await(() -> heard.stream().anyMatch(s -> s.startsWith(prefix)));
        return heard.stream().filter(s -> s.startsWith(prefix)).findFirst().get();
    }

    private GenericCallBack into(String name) {
        return (code, result) -> heard.add(name + " " + code + " " + result);
    }

    private PayCallBack payInto() {
        return new PayCallBack() {
            public void onPaySuccess(PayInfo payInfo, PayResult r) { heard.add("paid " + r.getCode() + " " + r.getGameTradeNo()); }
            public void onPayFail(PayInfo payInfo, PayResult r) { heard.add("payFail " + r.getCode() + " " + r.getGameTradeNo()); }
        };
    }

    /** Logs in through the channel: an ID login on the login screen, the welcome screen, the platform exchange. */
    private JSONObject login(String name) throws Exception {
        // The channel's login opens the login screen; enterId types the given name with the fixed
        // password secret1.
        channel.login(activity, "");
        enterId(name, "secret1");
        // The welcome screen must appear between the login screen and the result.
        shown(UserInfoDialog.class);
        // Each poll advances the clock with idleFor(1), so work posted with a delay can run during
        // the wait.
        await(() -> { idleFor(1); return heard.stream().anyMatch(s -> s.startsWith("login ")); });
        // Any login line ends the wait above; this call waits for success. Cutting off the 10
        // characters of "login 200 " leaves the user JSON, so "login 200 {...}" gives {...}.
        return new JSONObject(awaitHeard("login 200 ").substring("login 200 ".length()));
    }

    /**
     * Every PayInfo is for server s1 and role r1 with amount 20000; only the trade number and the
     * product vary.
     */
    private static PayInfo payInfo(String gameTradeNo, String productId) {
        PayInfo payInfo = new PayInfo();
        payInfo.setGameTradeNo(gameTradeNo);
        payInfo.setProductId(productId);
        payInfo.setProductDesc("100 gems");
        payInfo.setPayAmount(20000);
        payInfo.setServerId("s1");
        payInfo.setRoleId("r1");
        payInfo.setCustomInfo("x");
        return payInfo;
    }

    @Test
    public void applicationCreateStoresSwitchesConfigAndUploadsLogs() throws Exception {
        // Application creation stores both objects in the background, so the test waits until both
        // can be read back.
        await(() -> StorageUtil.getObject(activity, LoginConfig.NT_SWITCH_INFO_KEY, LoginConfig.SDK_CONFIG_PARAMS_KEY) != null
                && StorageUtil.getObject(activity, LoginConfig.SDK_CONFIG_PARAMS_KEY, LoginConfig.SDK_CONFIG_FILE) != null);
        SwitchInfo switches = (SwitchInfo) StorageUtil.getObject(activity, LoginConfig.NT_SWITCH_INFO_KEY, LoginConfig.SDK_CONFIG_PARAMS_KEY);
        assertEquals(Boolean.TRUE, switches.getNetMonitorSwitch().get("18"));
        ConfigInfo config = (ConfigInfo) StorageUtil.getObject(activity, LoginConfig.SDK_CONFIG_PARAMS_KEY, LoginConfig.SDK_CONFIG_FILE);
        // The FAQ address comes from the config the platform server answered.
        assertEquals("https://platform.example/cs/faq", config.getFaqUrl());
        // The log written in setUp reaches the server's log store with its exact text.
        await(() -> PlatformRoutes.store.logs.values().contains("earlier run\n"));

        assertEquals("calvero-demo", SdkSettings.gameName);
        // This compares identity, not equality: the SDK core holds the same activity object that
        // was passed to onCreate.
        assertTrue(GosuSdkCore.getInstance().activity == activity);
    }

    @Test
    public void loginGivesThePlatformUserAndLogoutClearsIt() throws Exception {
        JSONObject user = login("plat_login");
        // The server keeps users under the game name, a slash and the thirdId that login returned.
        JSONObject kept = PlatformRoutes.store.users.get("calvero-demo/" + user.getString("thirdId"));
        assertEquals(kept.getLong("uid"), user.getLong("uid"));
        assertEquals(kept.getLong("cpUid"), user.getLong("cpUid"));
        assertEquals(kept.getString("token"), user.getString("token"));
        assertEquals("plat_login", user.getString("thirdName"));
        // getPlatUserInfo answers the same JSON that login delivered, as a string.
        assertEquals(user.toString(), channel.callMethod("getPlatUserInfo", null, null, ""));

        channel.logout(activity, "");
        assertEquals("logout 200", awaitHeard("logout "));
        // Logout sets both the stored access token and the platform user info to the empty string.
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        assertEquals("", channel.getPlatUserInfo());
        // Paying without a logged-in user fails with 2110, and the result still carries the game's
        // trade number.
        channel.pay(activity, payInfo("G-out", "gem_100"), payInto());
        awaitHeard("payFail 2110 G-out");
    }

    @Test
    public void payCreatesTheOrderAndPaysWithGold() throws Exception {
        JSONObject user = login("plat_payer");
        GatewayRoutes.Account account = GatewayRoutes.store.accounts.get("plat_payer");
        // The account is looked up only after login, which put it in the gateway store; its gold
        // is then set to 500.
        account.gold = 500;
        channel.pay(activity, payInfo("G-1", "gem_100"), payInto());
        // Clicking the gold row in the payment dialog is what pays.
        shown(PaymentDialog.class).findViewById(R.id.rlPayG).performClick();
        assertEquals("paid 200 G-1", awaitHeard("paid "));
        // The platform order is found by its game trade number; the order's key is the platform's
        // own order number.
        Map.Entry<String, Map<String, String>> order = PlatformRoutes.store.orders.entrySet().stream()
                .filter(e -> "G-1".equals(e.getValue().get("gameTradeNo"))).findFirst().get();
        assertEquals(user.getString("cpUid"), order.getValue().get("cpUid"));
        assertEquals("USD", order.getValue().get("currencyName"));
        // The payment side keys orders by the GosuClientId value, a slash and the platform order
        // number.
        assertTrue(PaymentRoutes.orders.get(PlatInfo.getValue("GosuClientId") + "/" + order.getKey()).paid);
        // The account had 500 gold before and 300 after, so the payment took 200.
        assertEquals(300, account.gold);

        // a token that the platform server no longer knows: the order is refused, the game gets 2110
        PlatformRoutes.store.users.get("calvero-demo/" + user.getString("thirdId")).put("token", "expired");
        // After the stored token was replaced above, the channel's token no longer matches, and
        // the order is refused with 2110.
        channel.pay(activity, payInfo("G-2", "gem_100"), payInto());
        awaitHeard("payFail 2110 G-2");
    }

    @Test
    public void queryGoodsInfo() throws Exception {
        // The goods query runs without a login; gem_500 is priced on the server first.
        PlatformRoutes.store.goodsPrices.put("gem_500", "4.99");
        ChannelGoodsInfo[] found = new ChannelGoodsInfo[1];
        GoodsInfoCallback callback = new GoodsInfoCallback() {
            public void onSuccess(int code, ChannelGoodsInfo info) { found[0] = info; heard.add("goods " + code); }
            public void onFail(int code, String msg) { heard.add("goods " + code); }
        };
        new IapManager().queryGoodsInfo(activity, payInfo("G-3", "gem_500"), callback);
        awaitHeard("goods 200");
        // The channel goods id is the product id prefixed with gosu., and the price is the
        // server's string unchanged.
        assertEquals("gosu.gem_500", found[0].getChannelGoodsId());
        assertEquals("4.99", found[0].getCurrencyPrice());
        new IapManager().queryGoodsInfo(activity, payInfo("G-4", "not_sold"), callback);
        // A product the server has no price for answers 8010 through onFail.
        awaitHeard("goods 8010");
    }

    @Test
    public void shareReportsThroughShareCallBack() throws Exception {
        ShareCallBack callBack = new ShareCallBack() {
            public void onShareSuccess(int code) { heard.add("share " + code); }
            public void onShareFail(int code) { heard.add("share " + code); }
        };
        ShareInfo link = new ShareInfo();
        // The type has spaces around it and a capital S, yet the link share still answers 200.
        link.setShareType(" ShareLink ");
        link.setShareLinkUrl("https://game.example/event");
        channel.shareViaChannel(activity, link, callBack);
        // The callback runs before shareViaChannel returns, so the list is checked without
        // waiting.
        assertEquals(Arrays.asList("share 200"), heard);

        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A picture path with no share type is shared as a picture and also answers 200.
        ShareInfo photo = new ShareInfo();
        photo.setSharePicturePath(picture.getPath());
        channel.shareViaChannel(activity, photo, callBack);
        assertEquals(Arrays.asList("share 200", "share 200"), heard);
        // share returns false for the same picture.
        assertFalse(channel.share(activity, photo, callBack));
    }

    @Test
    public void eventsReachAnalytics() throws Exception {
        // The events list is static and outlives each test, so it is cleared first.
        FirebaseAnalytics.events.clear();
        channel.onEvent("{\"event_name\":\"user_napdau_first\"}", "k");
        channel.onEventByNeedChannel(Arrays.asList("gosu"), "{\"event_name\":\"open_shop\"}", "k");
        RoleInfo role = new RoleInfo();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        channel.onCreateRole(role, "");
        channel.onNewUserMission(role, "");
        channel.onRoleLevelUp(role, "");
        // When its JSON has an event_name, onRoleLevelUp logs that name in place of the level
        // event.
        channel.onRoleLevelUp(role, "{\"event_name\":\"vip_up\"}");
        StringBuilder names = new StringBuilder();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.events) {
            // Only user_napdau_first gets its currency parameter appended, which is why USD
            // follows its name with no space.
            names.append(e.name).append(e.name.equals("user_napdau_first") ? e.params.getString("currency") : "").append(' ');
        }
        // The order follows the calls: done_nru from onCreateRole, tutorial_completion from
        // onNewUserMission, user_level_10 from the role's level "10", then vip_up.
        assertEquals("user_napdau_firstUSD open_shop done_nru tutorial_completion user_level_10 vip_up ", names.toString());
    }

    @Test
    public void openCallsAnswerThroughCallMethod() throws Exception {
        for (String name : Arrays.asList("getPlatUserInfo", "openFAQWeb", "attentionFbFanPage", "getNewMessageNum",
                "setUnityPlayerView", "showFloating18Plus", "isCanShowScoreTask", "openStoreScore")) {
            assertTrue(name, channel.isMethodSupport(name));
        }
        // A name outside the supported set answers false.
        assertFalse(channel.isMethodSupport("handleOpenCall"));
        // openFAQWeb builds its address from the stored config, so the test waits until the config
        // is stored.
        await(() -> StorageUtil.getObject(activity, LoginConfig.SDK_CONFIG_PARAMS_KEY, LoginConfig.SDK_CONFIG_FILE) != null);

        channel.callMethod("openFAQWeb", new Object[]{activity}, null, "{\"from\":\"menu\"}");
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The FAQ address gets isPortrait=1 appended as a query parameter.
        assertEquals("https://platform.example/cs/faq?isPortrait=1", page.getStringExtra("hrefUrl"));
        // customParams holds needUserInfo yes, plus the game's JSON stored as a string value.
        assertEquals("{\"needUserInfo\":\"yes\",\"customParams\":\"{\\\"from\\\":\\\"menu\\\"}\"}", page.getStringExtra("customParams"));

        channel.callMethod("attentionFbFanPage", new Object[]{activity}, into("fan"), "");
        // The fan page address ends with the game name, calvero-demo.
        assertEquals("fan 200 https://platform.example/cs/fanpage/calvero-demo", awaitHeard("fan "));

        assertEquals(Boolean.TRUE, channel.callMethod("isCanShowScoreTask", "task2", null, ""));
        assertEquals(Boolean.FALSE, channel.callMethod("isCanShowScoreTask", "task9", null, ""));
        // The store rating opens a market details page for the app's own package; the intent is
        // started on the application, not the activity.
        channel.callMethod("openStoreScore", new Object[]{activity}, into("score"), "");
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // The score result arrives only after onStart runs again. From then on, task2 is no longer
        // shown.
        channel.onStart(activity);
        assertEquals("score 200 Success.", awaitHeard("score "));
        assertEquals(Boolean.FALSE, channel.callMethod("isCanShowScoreTask", "task2", null, ""));

        assertTrue(channel.callMethod("setUnityPlayerView", activity, null, "") instanceof View);
        channel.callMethod("showFloating18Plus", activity, null, "");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The badge is the last child of the content view, and its class is FloatingManager or a
        // class nested in it.
        assertTrue(content.getChildAt(content.getChildCount() - 1).getClass().getName().startsWith(FloatingManager.class.getName()));

        // Message counts are kept per platform uid, so a user logs in first and 3 is stored under
        // that uid.
        JSONObject user = login("plat_reader");
        PlatformRoutes.store.newMessages.put(user.getLong("uid"), 3);
        channel.callMethod("getNewMessageNum", activity, into("news"), "");
        assertEquals("news 200 3", awaitHeard("news "));
        // openCustomerService opens the service page with the same isPortrait=1 suffix as the FAQ
        // page.
        channel.openCustomerService(activity, "");
        assertEquals("https://platform.example/cs/service?isPortrait=1", shadowOf(activity).getNextStartedActivity().getStringExtra("hrefUrl"));

        channel.setExitCallback(new ExitCallBackWrapper(() -> heard.add("exit")));
        channel.exit(activity, "");
        awaitHeard("exit");
        // This exit overload is given its own callback, which records exit2.
        channel.exit(activity, () -> heard.add("exit2"), "");
        awaitHeard("exit2");
    }

    @Test
    public void purchaseLogsReachTheDataChannels() throws Exception {
        // Before login the payment fails with 2110, and later checks confirm nothing about G-4
        // reached the data channels.
        channel.pay(activity, payInfo("G-4", "gem_100"), payInto());
        awaitHeard("payFail 2110 G-4");

        login("plat_logger");
        GatewayRoutes.store.accounts.get("plat_logger").gold = 500;
        channel.pay(activity, payInfo("G-5", "gem_100"), payInto());
        shown(PaymentDialog.class).findViewById(R.id.rlPayG).performClick();
        awaitHeard("paid 200 G-5");
        // The platform trade number is the key of the order whose game trade number is G-5.
        String platTradeNo = PlatformRoutes.store.orders.entrySet().stream()
                .filter(e -> "G-5".equals(e.getValue().get("gameTradeNo"))).findFirst().get().getKey();
        for (String name : Arrays.asList("talkingdata", "bdc")) {
            List<String> received = ((RecordingDataChannel) DataChannelManager.getChannel(name)).received;
            // The last two lines in each channel are the charge request, with the amount as the
            // float 20000.0, and the finish, with the platform trade number.
            assertEquals(Arrays.asList("onChargeRequest G-5 gem_100 20000.0", "onPayFinish G-5 " + platTradeNo),
                    received.subList(received.size() - 2, received.size()));
            assertFalse(received.stream().anyMatch(s -> s.contains("G-4")));
        }
    }
}
