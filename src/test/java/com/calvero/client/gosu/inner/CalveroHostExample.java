/*
 * Drives ChannelImpl and GmeChatService in one Robolectric run, in the order a hosting game would
 * call them, with StubServer and its route stores answering the server side. A missing answer
 * never fails the run. Every callback appends a line to heard, await advances the main looper
 * until a line with the wanted prefix appears or time runs out, and print writes the results.
 * Because await returns the earliest matching line, each step waits on a prefix that no earlier
 * step produced.
 */
package com.calvero.client.gosu.inner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvero.client.api.IChat;
import com.calvero.client.api.callback.ChatActionCallback;
import com.calvero.client.api.callback.GenericCallBack;
import com.calvero.client.api.callback.PayCallBack;
import com.calvero.client.api.callback.ShareCallBack;
import com.calvero.client.api.callback.UserCallBack;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.entity.PayResult;
import com.calvero.client.api.entity.RecordInfo;
import com.calvero.client.api.entity.RoleInfo;
import com.calvero.client.api.entity.ShareInfo;
import com.calvero.client.iap.ChannelGoodsInfo;
import com.calvero.client.iap.GoodsInfoCallback;
import com.calvero.client.iap.IapManager;
import com.calvero.client.inner.callback.ExitCallBackWrapper;
import com.calvero.client.global.inner.GmeChatService;
import com.calvero.client.inner.callback.UserCallBackWrapper;
import com.calvero.client.ui.web.PlatWebActivity;
import com.dalrolia.sdk.PaymentDialog;
import com.dalrolia.sdk.R;
import com.dalrolia.sdk.SdkScreens;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import datachannel.DataChannelManager;
import datachannel.plugin.RecordingDataChannel;
import stubserver.GatewayRoutes;
import stubserver.PlatformRoutes;
import stubserver.StubServer;

/**
 * The platform program's part, under Robolectric with the stand-in servers up: it creates the
 * gosu channel and the voice service, runs their lifecycle, logs the player in on the login
 * screen (ID and password), pays with gold, shares, reports events, uses voice, makes the open
 * calls, logs out and exits, printing what comes back. Run it with
 * mvn -B test -Dtest=CalveroHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class CalveroHostExample {
    /**
     * A copy-on-write list lets await scan it while callbacks append to it, without a
     * ConcurrentModificationException.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Joins the parts with single spaces after [host]; for example, print("voice mic on", 200)
     * writes [host] voice mic on 200.
     */
    private static void print(Object... parts) {
        StringBuilder line = new StringBuilder("[host]");
        for (Object part : parts) line.append(' ').append(part);
        System.out.println(line);
    }

    /** Lets the game run (its main thread and its clock) until a line starting with prefix comes back. */
    private String await(String prefix, int seconds) throws InterruptedException {
        // The deadline is measured in wall time: 20 seconds means 20 000 ms. Each turn sleeps 20
        // ms of real time but advances the looper 50 ms of virtual time, so delayed work in the
        // code under test runs faster than the wall clock.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            // Returns the earliest matching line, so a prefix that matched before keeps returning
            // that old line.
            for (String s : heard) if (s.startsWith(prefix)) return s;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The timeout is returned as text to print rather than thrown, so the run goes on to the
        // next step.
        return "(no answer in " + seconds + " s)";
    }

    /**
     * Records a GenericCallBack answer as the name, the code and the result, separated by spaces.
     */
    private GenericCallBack into(String name) {
        return (code, result) -> heard.add(name + " " + code + " " + result);
    }

    @Test
    public void run() throws Exception {
        // The server stores must be in place before the channel starts, because application
        // creation already loads switches and config from them.
        StubServer.start();
        // What the platform server sells and lists for this game.
        PlatformRoutes.store.goodsPrices.put("gem_100", "0.99");
        // gem_100, priced above, is paid for and queried later. task1 is the only score task, and
        // isCanShowScoreTask asks about it near the end.
        PlatformRoutes.store.scoreTaskIds = "task1";

        // The application starts: the channel loads switches and config, uploads earlier logs.
        Application app = RuntimeEnvironment.getApplication();
        ChannelImpl channel = new ChannelImpl();
        // attachBaseContext runs before onApplicationCreate, the same order Android uses for an
        // Application.
        channel.onApplicationAttachBaseContext(app);
        channel.onApplicationCreate(app);
        // The voice service is used only through the IChat interface from here on.
        IChat voice = new GmeChatService();

        // The game's activity: both services follow its lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel.onCreate(activity, new Bundle());
        channel.onStart(activity);
        channel.onResume(activity);
        voice.onCreate(activity, null);
        voice.onStart(activity);
        voice.onResume(activity);
        // Success, failure and cancel all start with "login " followed by the code, so
        // await("login ", ...) catches any of them.
        channel.setUserCallBack(new UserCallBackWrapper(new UserCallBack() {
            public void onLoginSuccess(int code, JSONObject userInfo) { heard.add("login " + code + " " + userInfo); }
            public void onLoginFail(int code, String msg, String channelName) { heard.add("login " + code + " " + msg); }
            public void onLoginCancel(int code, String msg) { heard.add("login " + code + " " + msg); }
            public void onLogoutFinish(int code, String msg) { heard.add("logout " + code + " " + msg); }
        }));
        // The exit callback only records a line and closes nothing.
        channel.setExitCallback(new ExitCallBackWrapper(() -> heard.add("exit: the game runs its own exit")));
        print("channel", channel.getChannelName(), "created; application and activity started");

        // The stand-in gateway's state (gold comes only from the server): the player's account, 500 G in its wallet.
        GatewayRoutes.store.register("hero01", "secret123", "hero01@mail.example").gold = 500;

        // Login: the login screen comes up, the player logs in with ID and password.
        channel.login(activity, "");
        // channel.login only opens the screen; enterId types the ID and password on it. The
        // account registered above holds the 500 gold that the gold payment later draws on.
        SdkScreens.enterId("hero01", "secret123");
        print("login screen: hero01 logs in with ID and password");
        print(await("login ", 20));
        // callMethod returns the user info directly; no activity or callback is passed.
        print("platform user:", channel.callMethod("getPlatUserInfo", null, null, ""));

        // Voice: the role enters the voice service.
        RoleInfo role = new RoleInfo();
        role.setServerId("s1");
        role.setRoleId("role1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        // The permission is granted before entering the room, so enterVoiceRoom and
        // startRecordVoice skip the permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO); // the player allows the microphone
        voice.setChatActionCallback(new ChatActionCallback() {
            public void onChatActionChange(int actionType, String data) { heard.add("voice action " + actionType + " " + data); }
            public void onRoleVolumeChanged(String userId, String roomId, int isSpeaking, int volume) { }
        });
        voice.reportRoleInfo(activity, "{\"roleId\":\"role1\",\"roleName\":\"Hero\"}");
        // Arguments are evaluated left to right: the room is entered, the enter action is awaited,
        // and only then is isRoomEntered read, so it sees the entered room.
        print("voice enter room", voice.enterVoiceRoom("room1"), await("voice action 1", 5), "entered", voice.isRoomEntered());
        print("voice mic on", voice.enableMicrophone(true), "speaker on", voice.enableSpeaker(true));
        // The setters run before the getters in the same argument list, so the getters print 80
        // and 60.
        print("voice volumes", voice.setVoiceMicrophoneVolume(80), voice.setVoiceSpeakerVolume(60),
                voice.getVoiceMicrophoneVolume(), voice.getVoiceSpeakerVolume());
        // The role is added and removed at once, which leaves the blacklist empty.
        print("voice blacklist", voice.addAudioBlackList("role2"), voice.removeAudioBlackList("role2"));
        String file = new File(activity.getFilesDir(), "msg1.ptt").getPath();
        print("voice record", voice.startRecordVoice(activity, file, "en-US", (code, msg, info) ->
                heard.add("voice recorded " + code + " " + info.getDuration() + " ms in " + info.getRecordedPath())));
        // 1500 ms of virtual time pass before stop; the recorded duration follows this clock, as
        // in GmeChatServiceTest's 1200 ms case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the player speaks
        // Here stopRecordVoice gets an empty RecordInfo, where GmeChatServiceTest passes null.
        print("voice stop record", voice.stopRecordVoice(new RecordInfo()), await("voice recorded", 5));
        print("voice play", voice.playRecordFile(file), "stop", voice.stopPlayFile());
        // This exit overload names the room. Its line is awaited with the action 2 prefix, which
        // the enter line does not match.
        print("voice exit room", voice.exitVoiceRoom("room1"), await("voice action 2", 5));

        // Pay: a platform order, then the SDK's payment with it.
        PayInfo payInfo = new PayInfo();
        payInfo.setGameTradeNo("GAME-1");
        payInfo.setProductId("gem_100");
        payInfo.setProductDesc("100 gems");
        // ChannelImplTest finds this amount in the data channel logs as 20000.0.
        payInfo.setPayAmount(20000);
        payInfo.setServerId("s1");
        payInfo.setRoleId("role1");
        payInfo.setCustomInfo("pack=1");
        channel.pay(activity, payInfo, new PayCallBack() {
            public void onPaySuccess(PayInfo p, PayResult r) { heard.add("pay success " + r.getCode() + " " + r.getGameTradeNo()); }
            public void onPayFail(PayInfo p, PayResult r) { heard.add("pay fail " + r.getCode() + " " + r.getMsg()); }
        });
        // The payment dialog must already be on screen. Clicking its gold row pays from the
        // account's gold.
        SdkScreens.shown(PaymentDialog.class).findViewById(R.id.rlPayG).performClick();
        print("payment screen: the player pays with gold");
        print(await("pay ", 15));
        // Prints each platform order number with the game trade number it was made for.
        PlatformRoutes.store.orders.forEach((no, order) -> print("platform order", no, "for", order.get("gameTradeNo")));
        for (String name : DataChannelManager.getChannelNames()) {
            // Every registered data channel is cast to RecordingDataChannel; its received list
            // holds what the payment logged.
            print("data channel", name, ((RecordingDataChannel) DataChannelManager.getChannel(name)).received);
        }
        // The goods query reuses the same PayInfo, so it asks about gem_100 as priced at the
        // start.
        new IapManager().queryGoodsInfo(activity, payInfo, new GoodsInfoCallback() {
            public void onSuccess(int code, ChannelGoodsInfo info) { heard.add("goods " + code + " " + info.getChannelGoodsId() + " " + info.getCurrencyPrice()); }
            public void onFail(int code, String msg) { heard.add("goods " + code + " " + msg); }
        });
        print(await("goods ", 10));

        // Share: a link, then a screenshot.
        ShareCallBack shared = new ShareCallBack() {
            public void onShareSuccess(int code) { heard.add("share " + code); }
            public void onShareFail(int code) { heard.add("share fail " + code); }
        };
        ShareInfo link = new ShareInfo();
        link.setShareType("shareLink");
        link.setShareLinkUrl("https://game.example/event");
        // shareViaChannel reports through the callback before it returns, as ChannelImplTest
        // checks, so the shares are printed without waiting.
        channel.shareViaChannel(activity, link, shared);
        File shot = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real 64 by 64 PNG is written so the picture share has a file to read.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareInfo photo = new ShareInfo();
        // Only a picture path is set, with no share type.
        photo.setSharePicturePath(shot.getPath());
        channel.shareViaChannel(activity, photo, shared);
        print("shares:", heard.stream().filter(s -> s.startsWith("share")).collect(Collectors.toList()));

        // Events to analytics.
        channel.onCreateRole(role, "");
        // With onCreateRole above, these calls log done_nru, tutorial_completion and user_level_10
        // for level 10, in the order ChannelImplTest asserts.
        channel.onNewUserMission(role, "");
        channel.onRoleLevelUp(role, "");
        channel.onEvent("{\"event_name\":\"user_napdau_first\"}", "");
        channel.onEventByNeedChannel(Arrays.asList("gosu"), "{\"event_name\":\"open_shop\"}", "");
        StringBuilder events = new StringBuilder();
        // FirebaseAnalytics.events is a static list shared by all loggers, so it is read while
        // holding its monitor.
        synchronized (FirebaseAnalytics.events) {
            for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.events) events.append(e.name).append(' ');
        }
        print("analytics events:", events);

        // The open calls.
        for (String name : Arrays.asList("getPlatUserInfo", "openFAQWeb", "attentionFbFanPage", "getNewMessageNum",
                "setUnityPlayerView", "showFloating18Plus", "isCanShowScoreTask", "openStoreScore", "bindPhone")) {
            // bindPhone is asked about here as well, and its answer is printed like the others.
            print("supports", name, channel.isMethodSupport(name));
        }
        // The count comes back through the callback, for the user logged in above.
        channel.callMethod("getNewMessageNum", activity, into("new messages"), "");
        print(await("new messages", 10));
        // callMethod takes the activity either on its own or wrapped in an Object array; both
        // forms appear in these calls.
        channel.callMethod("attentionFbFanPage", new Object[]{activity}, into("fan page"), "");
        // getNextStartedActivity takes intents off the queue in order, so this reads the fan
        // page's intent.
        print(await("fan page", 5), "opened:", shadowOf(activity).getNextStartedActivity().getDataString());
        print("score task shown:", channel.callMethod("isCanShowScoreTask", "task1", null, ""));
        print("unity player view:", channel.callMethod("setUnityPlayerView", activity, null, ""));
        channel.callMethod("showFloating18Plus", activity, null, "");
        channel.callMethod("openFAQWeb", new Object[]{activity}, null, "{\"from\":\"menu\"}");
        // The FAQ page's intent is next in the queue, because the fan page's intent was already
        // taken.
        Intent page = shadowOf(activity).getNextStartedActivity();
        // PlatWebActivity is built from that intent. The first child of its content view is cast
        // to WebView, and its last loaded URL is printed.
        ViewGroup shown = Robolectric.buildActivity(PlatWebActivity.class, page).setup().get().findViewById(android.R.id.content);
        print("customer service page shows", shadowOf((WebView) shown.getChildAt(0)).getLastLoadedUrl());

        // Logout, exit, and the end of the activity.
        channel.logout(activity, "");
        // Logout and exit come after every call that uses the logged-in user.
        print(await("logout ", 10));
        channel.exit(activity, "");
        print(await("exit", 5));
        // Both services shut down in the reverse of their start order: pause, stop and destroy,
        // then unInit for the voice service.
        channel.onPause(activity);
        channel.onStop(activity);
        channel.onDestroy(activity);
        voice.onPause(activity);
        voice.onStop(activity);
        voice.onDestroy(activity);
        voice.unInit();
        print("done");
    }
}
