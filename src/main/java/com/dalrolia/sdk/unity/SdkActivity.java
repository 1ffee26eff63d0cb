package com.dalrolia.sdk.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dalrolia.sdk.GosuSdkCore;
import com.dalrolia.sdk.utils.SdkSettings;
import com.unity3d.player.UnityPlayer;

/**
 * Uses UnityPlayer as the whole content view and forwards lifecycle, input and activity results to
 * it and to GosuSdkCore.
 */
public class SdkActivity extends Activity {

	// Setup UnityPlayer to display the current activity
	protected UnityPlayer unityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		unityPlayer = new UnityPlayer(this);
		setContentView(unityPlayer);
		unityPlayer.requestFocus();

		// Sets UnityBridge.sdk even if the game never calls initialize.
		UnityBridge.ensureSdk();
	}

	@Override
	protected void onDestroy() {
		// The SDK is torn down before the Unity player quits.
		final GosuSdkCore sdk = UnityBridge.sdk;

		if (sdk != null) {
			sdk.destroy();
		}

		unityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override
	protected void onPause() {
		super.onPause();
		final GosuSdkCore sdk = UnityBridge.sdk;

		if (sdk != null) {
			sdk.pauseAds();
		}

		unityPlayer.pause();
	}

	// Resume Unity
	@Override
	protected void onResume() {
		super.onResume();
		final GosuSdkCore sdk = UnityBridge.sdk;

		if (sdk != null) {
			sdk.resumeAds();
		}

		unityPlayer.resume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		unityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		unityPlayer.windowFocusChanged(hasFocus);
	}

	// Force event injection of multiple key events by overriding dispatchKeyEvent().
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to Unity, and all other key events take the normal
		// dispatch path.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return unityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns Unity's handled flag, so the activity's default key handling never runs.
		return unityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return unityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return unityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return unityPlayer.injectEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		// The requestCodeRegister result goes only to onOverlayPermissionResult and skips super.
		// Every other result goes to GosuSdkCore first and then to super.
		if (requestCode == SdkSettings.requestCodeRegister) {
			UnityBridge.sdk.onOverlayPermissionResult(requestCode, resultCode,
					data);
		} else {
			UnityBridge.sdk.onActivityResult(requestCode, resultCode, data);

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
