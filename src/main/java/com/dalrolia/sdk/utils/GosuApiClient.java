/*
 * Wraps a set of HTTP and SOAP calls for account, wallet, gift-code and install or app-open
 * reporting, returning results through ResultCallback. Each request method first copies its
 * arguments into instance fields and then starts one inner AsyncTask on the thread pool. Each task
 * copies those fields when it is constructed, posts in doInBackground, and in onPostExecute hands
 * the raw body to onSuccess6, or calls onFailure when the body is null or empty. Fire-and-forget
 * reports go through HttpRequestTask instead, and on a success code they save persisted flags or
 * SdkSettings values.
 */
package com.dalrolia.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dalrolia.sdk.GosuSdkCore;
import com.dalrolia.sdk.LoginDialog2;
import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GosuApiClient {

	private static final int SDK_VERSION_CODE = 20150314;
	private static final int SDK_PROTOCOL_VERSION = 1;

	private static final String PAYMENT_ACTIVITY_TAG = "PaymentActivity";

	static final int DEFAULT_FLAG = 0;

	private static final String FACEBOOK_PROTOCOL_VERSION_EXTRA = "com.facebook.katana.extra.PROTOCOL_VERSION";
	private static final String FACEBOOK_APPLICATION_ID_EXTRA = "com.facebook.katana.extra.APPLICATION_ID";

	private String phone;

	private String token;

	private String email;
	private String otp;
	private String pin;

	public String productId;
	public String userName;
	public String userId;

	private String newPassword;
	private String resetOtp;

	private String keyValue;

	private String sessionKey;
	private String authCode;
	private String gameId;

	private String userAgent;
	private String sdkVersion;

	private LoginDialog2 gosuAccountListener;

	private Context context;
	private Handler handler;

	String[] permissions = new String[] { "public_profile,email" };

	/**
	 * The no-argument Handler binds to the current thread's Looper, so this constructor must run
	 * on a thread that has one, such as the main thread.
	 */
	public GosuApiClient(Context pContext) {
		this.context = pContext;
		this.handler = new Handler();
	}

	public void GetWalletInfor(final ResultCallback callback) {
		new FetchWalletBalanceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
	}

	public void GetGiftCode(final ResultCallback callback) {
		new FetchGiftCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
	}

	public void GetCardTelco(final ResultCallback callback) {
		new FetchCardTelcoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
	}

	public void fetchByKey(String key, final ResultCallback callback) {
		// The key must be stored before the task is created, because FetchByKeyTask reads the
		// field in its field initializer. Later calls then cannot change a task that is already
		// running.
		this.keyValue = key;
		new FetchByKeyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
	}

	public void recoverPassword(String key, String newPassword, String resetOtp, final ResultCallback callback) {
		this.keyValue = key;
		this.newPassword = newPassword;
		this.resetOtp = resetOtp;
		new RecoverPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
	}

	/**
	 * The otp argument is stored in token, and FetchGameRoleTask passes it as the token argument
	 * of buildOtpPhoneParams.
	 */
	public void fetchGameRole(String phone, String otp, final ResultCallback callback) {
		this.token = otp;
		this.phone = phone;
		new FetchGameRoleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
	}

	public void fetchUserInfo(String key, final ResultCallback callback) {
		this.token = key;
		new FetchUserInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
	}

	public void updateUserInfo(String email, String otp, String pin, final ResultCallback callback) {
		this.email = email;
		this.otp = otp;
		this.pin = pin;
		new UpdateUserInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
	}

	/**
	 * Only a response whose "code" parses to 1 saves the registration flag. Errors and other codes
	 * leave the flag unset, so reportAppOpen will call this again later.
	 */
	public void enableNotification() {
		RequestCallback callback = new RequestCallback() {

			@Override
			public void onSuccess(int id, String response) {

				try {
					JSONObject obj = new JSONObject(response);
					int code = Integer.parseInt(obj.getString("code"));
					if (code == 1) {
						GosuSDKUtils.saveRegNotifFlag(context, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(int id) {

			}

			@Override
			public void onError(int id, String message) {

			}
		};
		String params = GosuSDKUtils.buildSdkInfoParams(context);
		new HttpRequestTask(callback).queuePost(0,
				"https://id.vendor.example/api/gamerallownotification", params);
	}

	/**
	 * The response code picks the outcome: 1 stores the returned "data" string, and -200 blocks
	 * the UI with a warning. In both cases, and on bad JSON, notification registration is then
	 * attempted if it has not yet succeeded.
	 */
	public void reportAppOpen(String type, String key, String link) {
		RequestCallback callback = new RequestCallback() {

			@Override
			public void onSuccess(int id, String response) {

				try {
					JSONObject obj = new JSONObject(response);
					int code = Integer.parseInt(obj.getString("code"));
					if (code == 1) {
						SdkSettings.deviceModelLabel = obj.getString("data");
					} else if (code == -200) {
						// Server rejected this app instance: hide the floating button and show a blocking warning
						final Activity activity = (Activity) context;
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									GosuSdkCore.instance
											.hideFloatingButton();
									AlertDialog.Builder adBuilder = new AlertDialog.Builder(
											activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
									adBuilder.setIcon(0);
									// The dialog has no buttons and cannot be cancelled, so once
									// shown it stays up for as long as the Activity lives.
									adBuilder.setCancelable(false);
									adBuilder
											.setTitle(GosuSDKUtils.isEnglishLanguage()
													? "Warning!" : "Thông báo!");
									adBuilder
											.setMessage(
													GosuSDKUtils.isEnglishLanguage()
															? SdkSettings.cloneWarningMessage
															: SdkSettings.cloneWarningMessageVi);
									adBuilder.show();
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This check runs after the code check whatever the code was, and only when the
				// request itself succeeded. onError never reaches it.
				if(!GosuSDKUtils.isRegNotifSet(context)){
					enableNotification();
				}
			}

			@Override
			public void onStart(int id) {

			}

			@Override
			public void onError(int id, String message) {

			}
		};
		String params = GosuSDKUtils.buildLogParams(context, type, key, link);
		new HttpRequestTask(callback).queuePost(0,
				"https://id.vendor.example/api/appopeninforeport", params);
	}

	/**
	 * Asks the player to update; the button opens the store page of this app's package.
	 */
	public void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setCancelable(false);
		builder.setTitle(GosuSDKUtils.isEnglishLanguage() ? "Update!" : "Cập nhật!");
		builder.setMessage(GosuSDKUtils.isEnglishLanguage() ? "A new version is available, please update the game."
				: "Đã có phiên bản mới, vui lòng cập nhật game.");
		builder.setPositiveButton(GosuSDKUtils.isEnglishLanguage() ? "Update" : "Cập nhật", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The store page is chosen by appending this app's package name as the id query
				// value. Starting an activity from this context needs an Activity, or else the
				// new-task flag.
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
			}
		});
		// A null listener makes Close simply dismiss the dialog.
		builder.setNegativeButton(GosuSDKUtils.isEnglishLanguage() ? "Close" : "Đóng", null);
		builder.show();
	}

	/**
	 * The install-reported flag is saved only when "code" parses to 1, so a failed or rejected
	 * report leaves the flag false.
	 */
	public void trackInstall() {
		RequestCallback callback = new RequestCallback() {

			@Override
			public void onSuccess(int id, String response) {
				Log.d("TrackingInstallUser", response);
				try {
					JSONObject obj = new JSONObject(response);
					int code = Integer.parseInt(obj.getString("code"));
					if (code == 1) {
						GosuSDKUtils.saveReportInstallFlag(context, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(int id) {

			}

			@Override
			public void onError(int id, String message) {

			}
		};
		String params = GosuSDKUtils.buildDeviceParams(context);
		new HttpRequestTask(callback).queuePost(0,
				"https://id.vendor.example/api/installationuser", params);
	}

	public class SendTextTask extends
			AsyncTask<ResultCallback, ResultCallback, ResultCallback> {
		/**
		 * The email and product id are copied from the outer client when the task is constructed,
		 * so the values set before construction are the ones sent.
		 */
		private final String email = GosuApiClient.this.email, productId = GosuApiClient.this.productId;
		private String response;

		@Override
		protected ResultCallback doInBackground(ResultCallback... callbacks) {
			String params = GosuSDKUtils.buildCardRequestString(
					SdkSettings.lastUrl, email, productId);
			// Unlike the other tasks, this one posts with an explicit text/plain UTF-8 content
			// type.
			response = HttpUtils.postWithContentType(APIGateway.walletRechargeUrl, params,
					"text/plain; charset=utf-8");
			return callbacks[0];
		}

		@Override
		protected void onPostExecute(ResultCallback callback) {

			// An empty body is treated the same as no body at all and reported through onFailure.
			if (response != null && response.length() > 0) {
				callback.onSuccess6(response);
			} else {
				callback.onFailure();
			}
			super.onPostExecute(callback);
		}
	}

	/**
	 * Sends a SOAP envelope built from the context, then pulls out the JSON object embedded in the
	 * SOAP reply.
	 */
	public class FetchGiftCodeTask extends
			AsyncTask<ResultCallback, ResultCallback, ResultCallback> {
		private String gameTokenPayload;

		@Override
		protected ResultCallback doInBackground(ResultCallback... callbacks) {

			String envelope = GosuSDKUtils
					.buildGetCodeSoapEnvelope(context);
			gameTokenPayload = HttpUtils.postSoap(
					APIGateway.wsGetCodeApi, APIGateway.wsGetCodeSoapAction,
					envelope);
			return callbacks[0];
		}

		@Override
		protected void onPostExecute(ResultCallback callback) {

			// Worked example: for the payload <r>{"a":{"b":1}}</r>, start points just after the
			// first '{' and end at the last '}'. The substring is "a":{"b":1}, and re-wrapping it
			// gives {"a":{"b":1}}. A reply with no braces, or with '}' only before '{', goes to
			// onFailure.
			if (gameTokenPayload != null && gameTokenPayload.indexOf("{") >= 0
					&& gameTokenPayload.lastIndexOf("}") > gameTokenPayload.indexOf("{")) {
				// Cut the JSON object out of the SOAP response body
				int start = gameTokenPayload.indexOf("{") + 1;
				int end = gameTokenPayload.lastIndexOf("}");
				String value = gameTokenPayload.substring(start, end);
				callback.onSuccess6("{" + value + "}");
			} else {
				callback.onFailure();
			}
			super.onPostExecute(callback);
		}
	}
	
	public class FetchCardTelcoTask extends
	AsyncTask<ResultCallback, ResultCallback, ResultCallback> {
		private String response;

		@Override
		protected ResultCallback doInBackground(ResultCallback... callbacks) {
			// The request parameters are built from SdkSettings.userRegion, which is read on the
			// background thread at run time rather than copied when the task is created.
			String params = GosuSDKUtils.buildGameIdParams(SdkSettings.userRegion);
			response = HttpUtils.post(APIGateway.blankValue, params);
			return callbacks[0];
		}

		@Override
		protected void onPostExecute(ResultCallback callback) {

			if (response != null && response.length() > 0) {
				callback.onSuccess6(response);
			} else {
				callback.onFailure();
			}
			super.onPostExecute(callback);
		}
	}

	/**
	 * This task never calls onFailure: every failure becomes the balance string "0".
	 */
	public class FetchWalletBalanceTask
			extends
			AsyncTask<ResultCallback, ResultCallback, ResultCallback> {
		private String response;

		@Override
		protected ResultCallback doInBackground(
				ResultCallback... callbacks) {

			String params = GosuSDKUtils.buildUserSignedParams(SdkSettings.lastUrl);
			response = HttpUtils.post(APIGateway.walletInfoUrl,
					params);
			return callbacks[0];
		}

		@Override
		protected void onPostExecute(ResultCallback callback) {

			String balance = null;
			if (response != null && response.length() > 0) {
				try {
					JSONObject obj = new JSONObject(response);
					// getString throws a JSONException both for malformed JSON and for a missing
					// "Balance" key. In either case the catch still reports "0", so callers cannot
					// tell an error from a zero balance.
					balance = obj.getString("Balance");
					callback.onSuccess6(balance);
				} catch (JSONException e) {
					callback.onSuccess6("0");
					e.printStackTrace();
				}
			} else {
				callback.onSuccess6("0");
			}
			super.onPostExecute(callback);
		}
	}

	public class FetchByKeyTask extends
			AsyncTask<ResultCallback, ResultCallback, ResultCallback> {
		/**
		 * This field shadows the outer keyValue and is copied from it when the task is
		 * constructed.
		 */
		private final String keyValue = GosuApiClient.this.keyValue;
		private String response;

		@Override
		protected ResultCallback doInBackground(ResultCallback... callbacks) {

			String params = GosuSDKUtils.buildUsernameParams(keyValue);
			response = HttpUtils.post(APIGateway.checkSmsStatusUrl,
					params);
			return callbacks[0];
		}

		@Override
		protected void onPostExecute(ResultCallback callback) {

			if (response != null && response.length() > 0) {
				callback.onSuccess6(response);
			} else {
				callback.onFailure();
			}
			super.onPostExecute(callback);
		}
	}

	public class RecoverPasswordTask
			extends
			AsyncTask<ResultCallback, ResultCallback, ResultCallback> {
		/**
		 * All three recovery inputs are copied at construction, so a later recoverPassword call
		 * cannot mix its values into this request.
		 */
		private final String keyValue = GosuApiClient.this.keyValue, newPassword = GosuApiClient.this.newPassword, resetOtp = GosuApiClient.this.resetOtp;
		private String response;

		@Override
		protected ResultCallback doInBackground(
				ResultCallback... callbacks) {

			String params = GosuSDKUtils.buildOtpParams(keyValue, newPassword, resetOtp);
			response = HttpUtils.post(APIGateway.recoveryPassUrl,
					params);

			return callbacks[0];
		}

		@Override
		protected void onPostExecute(ResultCallback callback) {

			if (response != null && response.length() > 0) {
				callback.onSuccess6(response);
			} else {
				callback.onFailure();
			}
			super.onPostExecute(callback);
		}
	}

	public class FetchGameRoleTask extends
			AsyncTask<ResultCallback, ResultCallback, ResultCallback> {
		/**
		 * The token here holds the otp argument of fetchGameRole.
		 */
		private final String token = GosuApiClient.this.token, phone = GosuApiClient.this.phone;
		private String response;

		@Override
		protected ResultCallback doInBackground(ResultCallback... callbacks) {

			String params = GosuSDKUtils.buildOtpPhoneParams(
					SdkSettings.lastUrl, token, phone);
			response = HttpUtils.post(APIGateway.verifyOtpUrl, params);
			return callbacks[0];
		}

		@Override
		protected void onPostExecute(ResultCallback callback) {

			if (response != null && response.length() > 0) {
				callback.onSuccess6(response);
			} else {
				callback.onFailure();
			}
			super.onPostExecute(callback);
		}
	}

	public class FetchUserInfoTask
			extends
			AsyncTask<ResultCallback, ResultCallback, ResultCallback> {
		/**
		 * The token is copied at construction. It holds the key argument passed to fetchUserInfo.
		 */
		private final String token = GosuApiClient.this.token;
		private String response;

		@Override
		protected ResultCallback doInBackground(
				ResultCallback... callbacks) {

			String params = GosuSDKUtils.buildPhoneParams(
					SdkSettings.lastUrl, token);
			response = HttpUtils.post(APIGateway.sendPhoneNumberUrl,
					params);
			return callbacks[0];
		}

		@Override
		protected void onPostExecute(ResultCallback callback) {

			if (response != null && response.length() > 0) {
				callback.onSuccess6(response);
			} else {
				callback.onFailure();
			}
			super.onPostExecute(callback);
		}
	}

	public class UpdateUserInfoTask
			extends
			AsyncTask<ResultCallback, ResultCallback, ResultCallback> {
		/**
		 * The email, otp and pin values are copied at construction.
		 */
		private final String email = GosuApiClient.this.email, otp = GosuApiClient.this.otp, pin = GosuApiClient.this.pin;
		private String response;

		@Override
		protected ResultCallback doInBackground(
				ResultCallback... callbacks) {

			// The argument order is email, pin, otp, which differs from the field order in
			// updateUserInfo.
			String params = GosuSDKUtils.buildPinParams(SdkSettings.lastUrl,
					email, pin, otp);
			response = HttpUtils.post(APIGateway.walletRechargeUrl,
					params);
			return callbacks[0];
		}

		@Override
		protected void onPostExecute(ResultCallback callback) {

			if (response != null && response.length() > 0) {
				callback.onSuccess6(response);
			} else {
				callback.onFailure();
			}
			super.onPostExecute(callback);
		}
	}

	public interface ErrorCallback {
		public void onCancel();

		public void onError(String errorMsg);
	}

	/**
	 * Both methods are called from onPostExecute on the main thread, and onSuccess6 may receive a
	 * raw body, an extracted JSON object, or a balance string, depending on the task.
	 */
	public static interface ResultCallback {
		public void onSuccess6(String response);

		public void onFailure();
	}
}
