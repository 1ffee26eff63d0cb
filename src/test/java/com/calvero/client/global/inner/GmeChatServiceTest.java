/*
 * Tests GmeChatService under Robolectric through its public calls: entering and leaving a room,
 * volumes and the audio blacklist, recording and playback, the microphone permission flow, and
 * calls made before onCreate. Each test gets a new service, created against a newly set-up
 * activity, with a chat callback that appends every action to events and the role JSON reported up
 * front. tearDown destroys the service after each test. Asynchronous results only arrive when idle
 * advances the main looper's virtual clock, so every assertion on a callback follows an idle call.
 */
package com.calvero.client.global.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calvero.client.api.callback.ChatActionCallback;
import com.calvero.client.api.entity.RecordInfo;
import com.calvero.client.global.inner.gme.AudioService;
import com.calvero.client.global.inner.gme.VoiceMessageMgr;
import com.gme.TMG.ITMGContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GmeChatServiceTest {
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    /**
     * Each action is stored as its type and data joined by one space; for example, type 1 with the
     * role JSON becomes 1 {"roleId":"r1"}. JUnit builds a new test instance per test, so the list
     * starts empty.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private GmeChatService chat;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        chat = new GmeChatService();
        // onCreate must come first: a service that never saw it answers 300, as
        // callBeforeSetUpAnswers300 shows.
        chat.onCreate(activity, null);
        chat.setChatActionCallback(new ChatActionCallback() {
            @Override
            public void onChatActionChange(int actionType, String data) {
                events.add(actionType + " " + data);
            }

            @Override
            public void onRoleVolumeChanged(String userId, String roomId, int isSpeaking, int volume) {
            }
        });
        chat.reportRoleInfo(activity, "{\"roleId\":\"r1\"}");
    }

    @After
    public void tearDown() {
        chat.onDestroy(activity);
    }

    /**
     * Advances the main looper's virtual clock by ms and runs everything due by then. Recording
     * durations below follow this clock, not wall time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }


    @Test
    public void roomIsEnteredAndLeftWithTheCallbacks() {
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        assertEquals(200, chat.enterVoiceRoom("room1"));
        // While the activity is paused, no room action reaches the callback even after 100 ms. The
        // enter action arrives only after onResume.
        chat.onPause(activity);
        idle(100);
        assertTrue(events.isEmpty());
        chat.onResume(activity);
        idle(100);
        assertEquals("[1 {\"roleId\":\"r1\"}]", events.toString());
        assertTrue(chat.isRoomEntered());

        assertEquals(200, chat.enableMicrophone(true));
        assertEquals(200, chat.enableSpeaker(true));
        // Turning on the microphone and speaker starts a service. Robolectric does not run started
        // services by itself, so the test takes the intent from the application and builds
        // AudioService from it by hand.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        AudioService service = Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1).get();
        assertEquals(activity.getClass().getName(), shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent)
                .getSavedIntent().getComponent().getClassName());

        assertEquals(200, chat.exitVoiceRoom());
        idle(100);
        assertEquals("2 {\"roleId\":\"r1\"}", events.get(1));
        assertFalse(chat.isRoomEntered());
    }

    @Test
    public void volumeAndBlacklistAreKept() {
        assertEquals(200, chat.setVoiceMicrophoneVolume(150));
        assertEquals(150, chat.getVoiceMicrophoneVolume());
        assertEquals(200, chat.setVoiceSpeakerVolume(40));
        assertEquals(40, chat.getVoiceSpeakerVolume());
        chat.setVoiceMicrophoneVolume(0);
        chat.setVoiceSpeakerVolume(0);
        assertEquals(0, chat.getVoiceMicrophoneVolume());
        assertEquals(0, chat.getVoiceSpeakerVolume());
        assertEquals(200, chat.addAudioBlackList("r2"));
        assertEquals(200, chat.removeAudioBlackList("r2"));
        // Removing a role that is no longer listed answers errorInvalidParam instead of 200.
        assertEquals(GmeErrorCodes.errorInvalidParam, chat.removeAudioBlackList("r2"));
    }

    @Test
    public void recordingFinishesWithItsRecordInfo() {
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        String path = new File(activity.getFilesDir(), "v1.ptt").getPath();
        List<Object> finished = new ArrayList<>();
        assertEquals(200, chat.startRecordVoice(activity, path, "en-US", (code, msg, info) -> finished.add(info)));
        // 1200 ms of virtual time pass between start and stop, and the finished RecordInfo reports
        // exactly 1200 as its duration.
        idle(1200);
        assertEquals(200, chat.stopRecordVoice(null));
        idle(100);
        RecordInfo info = (RecordInfo) finished.get(0);
        assertEquals(path, info.getRecordedPath());
        assertEquals(1200, info.getDuration());
        assertEquals("", info.getConvertText());
        assertEquals(200, chat.playRecordFile(path));
        assertEquals(200, chat.stopPlayFile());

        // This overload takes no activity. Cancelling it leaves finished at one entry, so the
        // cancelled recording does not call its callback.
        assertEquals(200, chat.startRecordVoice(false, path + "2", (code, msg, i) -> finished.add(i)));
        assertEquals(200, chat.cancelRecording());
        idle(100);
        assertEquals(1, finished.size());
    }

    @Test
    public void uploadedRecordingIsReportedOnceWithItsOwnRecord() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        List<RecordInfo> finished = new ArrayList<>();
        chat.startRecordVoice(activity, new File(activity.getFilesDir(), "v3.ptt").getPath(), "", (code, msg, info) -> finished.add(info));
        idle(100);
        chat.stopRecordVoice(null);
        idle(100);
        File uploaded = new File(activity.getFilesDir(), "v4.ptt");
        Files.write(uploaded.toPath(), new byte[800]);

        // The recognition-complete event goes straight to the VoiceMessageMgr singleton, with
        // errorNotSupported as its result and the path of the v4 file written just above.
        VoiceMessageMgr.getInstance().onMainEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE,
                new Intent().putExtra("result", GmeErrorCodes.errorNotSupported).putExtra("file_path", uploaded.getPath()));
        idle(100);

        // The event adds exactly one report. It names the event's file but carries the 100 ms
        // duration of the recording made before it.
        assertEquals(2, finished.size());
        assertEquals(uploaded.getPath(), finished.get(1).getRecordedPath());
        assertEquals(100, finished.get(1).getDuration());
    }

    @Test
    public void deniedPermissionIsReportedThroughThePermissionCallback() {
        // With the permission denied, startRecordVoice answers 4010 at once and shows a dialog
        // instead of recording.
        shadowOf(activity.getApplication()).denyPermissions(AUDIO);
        List<String> results = new ArrayList<>();
        chat.setRequestPermissionCallback((code, funcType) -> results.add(code + " " + funcType));
        String path = new File(activity.getFilesDir(), "v2.ptt").getPath();
        assertEquals(4010, chat.startRecordVoice(activity, path, "", (code, msg, info) -> { }));
        // Confirming the dialog makes the service request the permission from the activity with
        // request code 1000, the code the results below reuse.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial brings up a second dialog. Declining it is what reports 4010 and the function
        // name startRecordVoice to the permission callback.
        chat.onRequestPermissionsResult(activity, 1000, AUDIO, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("[4010 startRecordVoice]", results.toString());

        // Once the permission is granted, the same request code reports 200 for startRecordVoice,
        // and cancelRecording then answers 200.
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        chat.onRequestPermissionsResult(activity, 1000, AUDIO, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("200 startRecordVoice", results.get(1));
        assertEquals(200, chat.cancelRecording());
    }

    @Test
    public void callBeforeSetUpAnswers300() {
        // This instance never gets onCreate, so both calls answer 300.
        GmeChatService early = new GmeChatService();
        assertEquals(300, early.setVoiceMicrophoneVolume(100));
        assertEquals(300, early.addAudioBlackList("r2"));
    }
}
