/*
 * Static entry points that Unity calls to reach the SDK, plus the channel that sends results back.
 * initialize records the GameObject and method that receive callbacks and sets up the SDK.
 * ensureSdk caches the SDK instance in a shared static field that the other entry points read.
 * Most calls hop onto the current Unity activity's UI thread, call the SDK, and encode the outcome
 * as a JSON object that sendToUnity delivers as "Action;json" through UnitySendMessage.
 */
package com.dalrolia.sdk.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.dalrolia.sdk.LoginDialog;
import com.dalrolia.sdk.GosuSdkCore;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityBridge {
	/**
	 * Codes placed in the JSON "status" field; the callbacks below send only FAILURE and SUCCESS,
	 * while reportStatus forwards whatever code its caller passes.
	 */
	public static final int STATUS_FAILURE = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_CANCEL = 2;
	public static final int STATUS_ERROR = 3;
	public static final int STATUS_UNKNOWN = 4;

	/**
	 * Receiver of all replies: UnitySendMessage is called on gameObjectName with callbackMethod.
	 * Both are set by initialize, and while no game object name is set, messages are only logged.
	 */
	private static String callbackMethod;
	private static String gameObjectName;

	private static String appKey;

	/**
	 * Guards ensureSdk so that sdk is assigned once.
	 */
	private static boolean initialized = false;

	/**
	 * Read by SdkActivity for lifecycle calls and by the entry points below; it is null until
	 * ensureSdk runs.
	 */
	protected static GosuSdkCore sdk;
	protected static Context context;

	// STATUS
	public static void reportStatus(final int status, final String message) {
		// Sends {"status":status,"message":message} as a "ReportStatus" message; a null message
		// leaves the key out, since JSONObject.put with null removes the mapping.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				final JSONObject obj = new JSONObject();
				try {
					obj.put("status", status);
					obj.put("message", message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendToUnity("ReportStatus", obj.toString());
			}
		});
	}

	// TOAST
	public static void showToast(final String message) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The activity is captured when showToast is called, so the toast uses that
				// activity even if a different one is current by the time the runnable runs.
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// FIREBASE EVENT
	public static void logEvent(final String eventName, final String eventValue) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Forwarded on the UI thread to the static tracker on GosuSdkCore.
				GosuSdkCore.trackFirebaseEvent(eventName, eventValue);
			}
		});
	}

	// INIT FUNCTION
	public static void initialize(String gameObjectName, String callbackFuncName, String strAppKey) {
		// The callback target is stored before the SDK is set up, so results arriving later have a
		// receiver; setupSdk runs on the caller's thread, not the UI thread.
		UnityBridge.setGameObjectName(gameObjectName);
		UnityBridge.setCallbackMethod(callbackFuncName);
		appKey = strAppKey;

		GosuSdkCore sdk = GosuSdkCore.getInstance();
		sdk.setupSdk(UnityPlayer.currentActivity, appKey);

		// If SdkActivity.onCreate already called ensureSdk, this call keeps that earlier instance.
		UnityBridge.ensureSdk();
	}

	// LOGIN
	public static void login() {
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// sdk is read when the runnable runs, so ensureSdk must have run before that.
				UnityBridge.sdk.showLogin(new LoginDialog.LoginCallback() {
					// On success this sends "Login;" with status 1, userid, username and
					// accesstoken; on error it sends only status 0.
					@Override
					public void onLoginSuccess(final String uid, final String username, final String accessToken) {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_SUCCESS);
							obj.put("userid", uid);
							obj.put("username", username);
							obj.put("accesstoken", accessToken);
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("Login", obj.toString());
					}

					@Override
					public void onError() {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_FAILURE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("Login", obj.toString());
					}
				});
			}
		});
	}

	// LOGOUT
	public static void logout() {
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Both outcomes are reported under "Logout", with status 1 for success and 0 for
				// failure.
				UnityBridge.sdk.logOut(new LoginDialog.LogOutCallback() {

					@Override
					public void onLogOut() {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_SUCCESS);
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("Logout", obj.toString());
					}

					@Override
					public void onLogOutFailed() {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_FAILURE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("Logout", obj.toString());
					}
				});
			}
		});
	}

	// INAPP PAYMENT
	public static void startPurchase(final String userName, final String skuId, final String serverId,
			final String orderId, final String orderInfo, final String amount,
			final String playerName, final String extraInfo) {

		// All payment values pass through as strings. Success sends status and message under
		// "PaymentIAP", and an error adds errorcode. The response argument is not forwarded.
		final Activity ctx = UnityPlayer.currentActivity;

		ctx.runOnUiThread(new Runnable() {
			public void run() {
				// ctx, the activity captured at call time, is handed to startPayment along with
				// the order values.
				UnityBridge.sdk.startPayment(ctx, userName, skuId, serverId, orderId, orderInfo,
						amount, playerName, extraInfo, new GosuSdkCore.PaymentListener() {

							@Override
							public void onSuccess(final String message) {
								final JSONObject obj = new JSONObject();
								try {
									obj.put("status", STATUS_SUCCESS);
									obj.put("message", message);
								} catch (Exception e) {
									e.printStackTrace();
								}
								sendToUnity("PaymentIAP", obj.toString());
							}

							@Override
							public void onError(final String message, final int errorCode, final String response) {
								final JSONObject obj = new JSONObject();
								try {
									obj.put("status", STATUS_FAILURE);
									obj.put("errorcode", errorCode);
									obj.put("message", message);
								} catch (Exception e) {
									e.printStackTrace();
								}
								sendToUnity("PaymentIAP", obj.toString());
							}
						});
			}
		});
	}

	public static void shareLinkToFacebook(final String link) {
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// All three outcomes go to "ShareLinkToFacebook": success with status 1, error
				// with the exception message, and cancel with status 0 and a fixed message. Unity
				// can tell a cancel from an error only by the message text.
				UnityBridge.sdk.shareLink(link, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onError(FacebookException error) {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_FAILURE);
							obj.put("message", error.getMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("ShareLinkToFacebook", obj.toString());

					}

					@Override
					public void onSuccess(Sharer.Result result) {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_SUCCESS);
							obj.put("message", "You have share link to Facebook success!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("ShareLinkToFacebook", obj.toString());
					}

					@Override
					public void onCancel() {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_FAILURE);
							obj.put("message", "You cancel share link to Facebook!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("ShareLinkToFacebook", obj.toString());
					}
				});
			}
		});

	}

	public static void sharePhotoToFacebook(final Bitmap photo) {
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Same reply shape as shareLinkToFacebook, under "SharePhotoToFacebook".
				UnityBridge.sdk.sharePhoto(photo, new FacebookCallback<Sharer.Result>() {

					@Override
					public void onError(FacebookException error) {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_FAILURE);
							obj.put("message", error.getMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("SharePhotoToFacebook", obj.toString());
					}

					@Override
					public void onSuccess(Sharer.Result result) {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_SUCCESS);
							obj.put("message", "You have share photo to Facebook success!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("SharePhotoToFacebook", obj.toString());
					}

					@Override
					public void onCancel() {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_FAILURE);
							obj.put("message", "You cancel share photo to Facebook!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("SharePhotoToFacebook", obj.toString());
					}
				});
			}
		});
	}

	public static void shareVideoToFacebook(final Uri video) {
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Same reply shape as shareLinkToFacebook, under "ShareVideoToFacebook".
				UnityBridge.sdk.shareVideo(video, new FacebookCallback<Sharer.Result>() {

					@Override
					public void onError(FacebookException error) {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_FAILURE);
							obj.put("message", error.getMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("ShareVideoToFacebook", obj.toString());
					}

					@Override
					public void onSuccess(Sharer.Result result) {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_SUCCESS);
							obj.put("message", "You have share video to Facebook success!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("ShareVideoToFacebook", obj.toString());
					}

					@Override
					public void onCancel() {
						final JSONObject obj = new JSONObject();
						try {
							obj.put("status", STATUS_FAILURE);
							obj.put("message", "You cancel share video to Facebook!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendToUnity("ShareVideoToFacebook", obj.toString());
					}
				});
			}
		});
	}

	public static void showBannerAd(final String screenName, final String screenClass) {
		// Unlike the login and share calls, this reads sdk when called rather than when the
		// runnable runs, then forwards the screen name and class to trackScreen on the UI thread.
		final GosuSdkCore sdk = UnityBridge.sdk;
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				sdk.trackScreen(UnityPlayer.currentActivity, screenName, screenClass);
			}
		});
	}

	// USER PROPERTY
	public static void sendAction(final String actionType, final String actionValue) {
		// Same early read of sdk; each call sets one user property, for example ("level", "12").
		final GosuSdkCore sdk = UnityBridge.sdk;
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				sdk.setUserProperty(actionType, actionValue);
			}
		});
	}

	// CALLBACK FUNC
	public static void sendToUnity(String actionType, String actionValue) {
		// When no game object name is set, the message is dropped after a log line; callbackMethod
		// is not checked here.
		if (gameObjectName == null || gameObjectName.isEmpty()) {
			Log.e("CallBackToUnityFunc", "gameObject is null, please set gameObject first>" + actionType + "_"
					+ actionValue);
		} else {
			// The payload is actionType, then ";" and the value when it is non-null: ("Logout",
			// "{"status":1}") gives Logout;{"status":1}, and ("Init", null) gives just Init.
			String strCallBack = actionType;
			if (actionValue != null) {
				strCallBack += ";" + actionValue;
			}
			UnityPlayer.UnitySendMessage(gameObjectName, callbackMethod, strCallBack);
		}
	}

	// SHARE SCORE
	public static void postScore(final String title, final String imageUrl, final String description) {
		// Opens the SDK page with the given title, image URL and description on the UI thread;
		// nothing is sent back to Unity.
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				UnityBridge.sdk.openSdkPage(title, imageUrl, description);
			}
		});
	}

	// INIT SDK
	public static void ensureSdk() {
		// Only the first call stores GosuSdkCore.getInstance(), and later calls keep that instance.
		// The check has no locking.
		if (initialized == false) {
			initialized = true;
			sdk = GosuSdkCore.getInstance();
		}
	}

	/**
	 * Public, so the reply target can be changed after initialize.
	 */
	public static void setCallbackMethod(String callbackMethod) {
		UnityBridge.callbackMethod = callbackMethod;
	}

	public static void setGameObjectName(String gameObjectName) {
		UnityBridge.gameObjectName = gameObjectName;
	}
}
