/*
 * Covers the ad player, the floating overlay button with its menu, the in-activity badge and the
 * floating layout, each driven through GosuSdkCore on an SdkActivity. The ad tests share playAd,
 * which registers a device with the ad routes, loads a reward video, shows it and fires the
 * MediaPlayer callbacks by hand, so each test starts from a video that is playing. Ads records
 * every listener call in order so tests can compare exact lists. The overlay tests set
 * ShadowSettings.setCanDrawOverlays to choose the permission path, then build the FloatingView
 * service by hand and feed raw MotionEvents to its window views.
 */
package com.dalrolia.sdk;

import static com.dalrolia.sdk.SdkScreens.await;
import static com.dalrolia.sdk.SdkScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrolia.sdk.asyntasks.RequestTask;
import com.dalrolia.sdk.unity.SdkActivity;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import stubserver.AdRoutes;
import stubserver.GatewayRoutes;
import stubserver.StubServer;

/** Ads (D1, SdkActivity's pause/resume), the floating button and its menu (F1, F2), the 18+ badge (F3), the floating layout (F4). */
@RunWith(RobolectricTestRunner.class)
public class AdsAndFloatingTest {
    /**
     * Kept so the lifecycle test can pause and resume the activity itself.
     */
    private ActivityController<SdkActivity> controller;
    private Activity activity;
    private GosuSdkCore sdk;

    /** Records the ad callbacks in order. */
    static final class Ads implements GosuSdkCore.AdsListener {
        /**
         * Only the status and type of finish and click callbacks are recorded, and the error text
         * is dropped.
         */
        final List<String> events = new ArrayList<>();

        public void onLoaded(boolean success) { events.add("loaded " + success); }
        public void onRetry() { events.add("retry"); }
        public void onFailed(String message) { events.add("failed " + message); }
        public void onFinished(int status, String type, String error) { events.add("finished " + status + " " + type); }
        public void onClicked(int status, String type, String error) { events.add("clicked " + status + " " + type); }
    }

    @Before
    public void setUp() {
        StubServer.start();
        controller = Robolectric.buildActivity(SdkActivity.class).setup();
        activity = controller.get();
        sdk = GosuSdkCore.getInstance();
        sdk.initialize(activity);
    }

    /**
     * Depth-first search for a TextView whose text matches exactly and that isShown, meaning it
     * and all its ancestors are visible and attached. The loop condition ends at once for views
     * that are not groups.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Registers the device, loads a reward video from the ad server, shows it and starts the player as it renders. */
    private VideoView playAd(Ads ads, FloatingView.Callback onClose) throws Exception {
        // The token is cleared first, so the wait ends only once registration has stored a token
        // that the ad routes know. A new advertising id on each call keeps devices from earlier
        // tests from matching.
        RequestTask.accessToken = "";
        sdk.initAdvertising("adid-" + System.nanoTime());
        await(() -> AdRoutes.store.devices.containsKey(RequestTask.accessToken));
        sdk.setupAds(activity, SdkSettings.rewardVideoAdType, SdkSettings.homeScreenName, ads);
        // Loading is asynchronous, and "loaded true" is the first entry every later assertion
        // expects.
        await(() -> ads.events.contains("loaded true"));
        if (onClose == null) {
            sdk.showRewardVideo();
        } else {
            sdk.showRewardVideoWithCallback(onClose);
        }
        // The first VideoView inside the ad controller must be playing a URI from the publisher
        // address of the served ad.
        VideoView video = views(sdk.adsController, VideoView.class).get(0);
        assertTrue(((ShadowVideoView) Shadow.extract(video)).getVideoURIString().startsWith("http://ads.publisher.example/"));
        // Robolectric does not prepare media by itself, so the prepared listener and the
        // rendering-start info event are invoked here with a fresh MediaPlayer to put the ad into
        // its playing state.
        MediaPlayer player = new MediaPlayer();
        ((ShadowVideoView) Shadow.extract(video)).getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return video;
    }

    @Test
    public void rewardVideoFinishGivesTheServedReward() throws Exception {
        Ads ads = new Ads();
        VideoView video = playAd(ads, null);
        ((ShadowVideoView) Shadow.extract(video)).getOnCompletionListener().onCompletion(new MediaPlayer());
        // Finishing playback adds one event after "loaded true", so waiting for more than one
        // avoids asserting before the callback has run.
        await(() -> ads.events.size() > 1);

        // lastAdId names the ad the routes served last, and its rewardPoint and finish tracking id
        // are the values the finished callback must report.
        AdRoutes.Ad served = AdRoutes.store.ads.get(String.valueOf(AdRoutes.store.lastAdId.get()));
        assertTrue(served.rewardPoint > 0);
        assertTrue(served.trackIds.containsKey("view"));
        assertEquals(List.of("loaded true", "finished " + served.rewardPoint + " " + served.trackIds.get("finish")), ads.events);
    }

    @Test
    public void closingEarlyAsksFirstThenReportsFailedAndRetry() throws Exception {
        Ads ads = new Ads();
        boolean[] closed = {false};
        VideoView video = playAd(ads, () -> closed[0] = true);

        // Tapping the view with id 2 pauses the video and asks for confirmation before any
        // callback. Confirming then reports failed and retry in that order, runs the close
        // callback and dismisses the controller.
        sdk.adsController.findViewById(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.PAUSE, ((ShadowVideoView) Shadow.extract(video)).getCurrentVideoState());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tướng quân sẽ không nhận được phần quà nếu đóng video.", shadowOf(confirm).getMessage().toString());
        assertEquals(List.of("loaded true"), ads.events);

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("loaded true", "failed Oh-no, \"tướng quân\" đã bỏ lỡ cơ hội nhận quà.", "retry"), ads.events);
        assertTrue(closed[0]);
        assertFalse(sdk.adsController.isShowing());
    }

    @Test
    public void activityPauseAndResumeReachTheAdPlayer() throws Exception {
        VideoView video = playAd(new Ads(), null);
        // Seeking to 1500 ms before the pause lets the test check that resume keeps the position
        // and does not restart the video.
        video.seekTo(1500);
        // The pause and resume go through SdkActivity's lifecycle, and the ad player must follow
        // them.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, ((ShadowVideoView) Shadow.extract(video)).getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.RESUME, ((ShadowVideoView) Shadow.extract(video)).getCurrentVideoState());
        assertEquals(1500, video.getCurrentPosition());
    }

    @Test
    public void deniedOverlayPermissionShowsToastAndSetsOverlayDenied() {
        // Without overlay permission, showFloatingButton asks for it with request code 100. A
        // RESULT_CANCELED answer must show the denial toast, set overlayDenied and start no
        // service.
        ShadowSettings.setCanDrawOverlays(false);
        sdk.showFloatingButton();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());

        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You has denied permission draw to show floating button.", ShadowToast.getTextOfLatestToast());
        assertTrue(GosuSdkCore.overlayDenied);
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void bubbleDragsSnapsAndItsTapOpensTheMenuWithThePhoneStatus() throws Exception {
        // A logged-in player as the login screens leave it; the gateway knows the phone is active.
        GatewayRoutes.Account account = GatewayRoutes.store.register("floatuser" + System.nanoTime(), "secret1", "f@mail.example");
        account.phone = "0912345678";
        account.phoneActive = true;
        SdkScreens.session(activity, account);
        SdkSettings.appContext = activity;

        ShadowSettings.setCanDrawOverlays(true);
        sdk.showFloatingButton();
        // With permission granted the button runs as a service. Robolectric only records the
        // intent, so the service is built and created from it here, and its window is the last
        // view added to the window manager.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingView.class.getName(), started.getComponent().getClassName());
        FloatingView service = Robolectric.buildService(FloatingView.class, started).create().get();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        View root = windows.get(windows.size() - 1);
        View bubble = root.findViewById(1);
        assertEquals(3, ((ViewGroup) root.findViewById(2)).getChildCount());
        // Idling runs the posted work, after which the idle bubble sits at half opacity. A touch
        // down brings it back to full opacity.
        ShadowLooper.idleMainLooper();
        assertEquals(0.5f, bubble.getAlpha(), 0f);

        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1f, bubble.getAlpha(), 0f);
        // Dragging from x 10 to 250 and letting go snaps the window to the right edge, so the x of
        // its layout params becomes the full screen width, and the service stays the live
        // instance.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 250, 320, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 320, 0));
        int screenWidth = service.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, ((WindowManager.LayoutParams) root.getLayoutParams()).x);
        assertTrue(FloatingView.instance == service);

        // A down and an up at the same point count as a tap. The tap opens the menu dialog, clears
        // FloatingView.instance and stops the service from within.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 320, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 320, 0));
        FloatingMenuDialog menu = (FloatingMenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertNull(FloatingView.instance);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Clicking the first grid item fetches the SMS status from the gateway. The stored phone
        // 0912345678 then shows masked as ●●●●●●678, keeping its last three digits.
        GridView grid = menu.findViewById(8);
        grid.performItemClick(grid, 0, 0);
        // The gateway's SMS-status answer {SmsStatus, PhoneNumber} (LoginRoutes) fills the phone row.
        await(() -> showsText(menu.getWindow().getDecorView(), "●●●●●●678"));
        assertEquals(View.INVISIBLE, menu.findViewById(15).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(5).getVisibility());
    }

    @Test
    public void badgeTapTogglesBetweenFullAndSmall() {
        // The badge is added to the activity's content view at full opacity. Each click toggles
        // between alpha 0.6 with width 60 and full alpha with width 201.
        sdk.showSdkWidget(activity);
        View badge = FloatingManager.getInstance().view;
        assertTrue(badge.getParent() == activity.findViewById(android.R.id.content));
        assertEquals(1f, badge.getAlpha(), 0f);

        badge.performClick();
        assertEquals(0.6f, badge.getAlpha(), 0f);
        assertEquals(60, badge.getLayoutParams().width);
        badge.performClick();
        assertEquals(1f, badge.getAlpha(), 0f);
        assertEquals(201, badge.getLayoutParams().width);

        // A tap whose move event does not shift the finger collapses it, and it stays collapsed.
        long t = SystemClock.uptimeMillis();
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(0.6f, badge.getAlpha(), 0f);
        // idleFor(6) shows that no later timer expands the collapsed badge again.
        SdkScreens.idleFor(6);
        assertEquals(0.6f, badge.getAlpha(), 0f);

        // Calling showSdkWidget on another activity moves the same badge view into that activity's
        // content view.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.showSdkWidget(next);
        assertTrue(FloatingManager.getInstance().view.getParent() == next.findViewById(android.R.id.content));
    }

    @Test
    public void floatingLayoutHoldsTheStyledButtonThatTogglesOnTap() {
        // The first child of the returned group is the button, at alpha 0.6 and 44 dp wide. A
        // click selects it and raises it to alpha 1 and 140 dp.
        ViewGroup layout = (ViewGroup) sdk.createFloatingLayout(activity);
        ImageView button = (ImageView) layout.getChildAt(0);
        assertEquals(0.6f, button.getAlpha(), 0f);
        assertEquals((int) UiUtils.dpToPx(44, activity), button.getLayoutParams().width);

        button.performClick();
        assertTrue(button.isSelected());
        assertEquals(1f, button.getAlpha(), 0f);
        assertEquals((int) UiUtils.dpToPx(140, activity), button.getLayoutParams().width);
    }
}
