/*
 * Builds an account-binding dialog entirely in code: a title row with a back image, a read-only
 * line showing SdkSettings.currentUserId, inputs for a new ID, password and email, a notice and a
 * Submit button. Submit runs three checks in order, and each shows its own alert on failure. If
 * all pass, the dialog posts the values through HttpRequestTask and maps the returned code to an
 * alert or to success. On success it clears the guest flag, stores the new ID in
 * SdkSettings.lastUrl and opens the next dialog chosen by mode. A second chain,
 * loginWithAccessToken, then fetchUserInfo, then FetchUserTask, writes the fetched profile into
 * static SdkSettings fields and opens UserInfoDialog.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dalrolia.sdk.LoginDialog.LoginCallback;
import com.dalrolia.sdk.LoginDialog.LogOutCallback;
import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuApiClient;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.HttpUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that binds the current account, shown from SdkSettings.currentUserId, to a new id, password
 * and email. mode picks which dialog the back button and a successful bind open next.
 */
@SuppressLint({ "RtlHardcoded", "NewApi" })
public class BindAccountDialog extends Dialog implements View.OnClickListener {
	// Written by FetchUserTask.doInBackground on a pool thread and read afterwards in
	// onPostExecute on the main thread.
	private String userInfoResponse;
	// Handed unchanged to every dialog this one opens; FetchUserTask also calls its onError when
	// the profile JSON cannot be read.
	private LoginCallback listener;
	private Context context;
	// A mode of 0 leads to AccountDialog and 1 leads to UserInfoDialog; any other value opens
	// nothing, though the dialog is still dismissed. dialogWidth and dialogHeight are set by
	// computeSize and then read throughout buildLayout.
	private int mode, dialogWidth, dialogHeight;
	private LinearLayout rootLayout;
	// The three inputs are created in buildLayout, so they stay null until it has run; onClick
	// reads them.
	private EditText newIdInput;
	private EditText passwordInput;
	private EditText emailInput;
	// Trimmed copies of the inputs, taken when Submit is pressed; bindAccount and
	// loginWithAccessToken read these fields, not the EditTexts.
	private String accountId;
	private String password;
	private String email;

	// Fetches the profile and applies it to SdkSettings; the LoginCallback type parameters only
	// carry the callback through to onPostExecute.
	private class FetchUserTask extends
			AsyncTask<LoginCallback, LoginCallback, LoginCallback> {

		@Override
		protected LoginCallback doInBackground(
				LoginCallback... params) {

			// Blocking network call made off the main thread; the raw text is kept in the outer
			// field rather than returned.
			userInfoResponse = HttpUtils.sendRequest(APIGateway.profileUrl, GosuSDKUtils.buildVersionParams(context),
					"text/plain; charset=utf-8");
			// Returns the callback unchanged so onPostExecute receives it as its argument.
			return params[0];
		}

		@Override
		protected void onPostExecute(LoginCallback callback) {
			// The loading indicator left on by loginWithAccessToken is hidden here, before any
			// branch runs.
			GosuSdkCore.instance.showLoading(context, false);
			
			// An empty response counts as a failed request and gives the error_code -3 alert;
			// nothing in SdkSettings changes.
			if (userInfoResponse.length() > 0) {
				final Activity gosuActivity = (Activity) context;
				// Checked as plain substrings before any JSON parsing, so either marker anywhere
				// in the text leads to logout with no-op callbacks, and this dialog stays open.
				if (userInfoResponse.contains("invalid_token") || userInfoResponse.contains("time_out")) {
					GosuSdkCore.instance.logOut(new LogOutCallback() {
						
						@Override
						public void onLogOutFailed() {
						}
						
						@Override
						public void onLogOut() {
						}
					});
				} else {
					try {
						JSONObject data = new JSONObject(userInfoResponse);
						// Fields are set one by one, so if a later key such as SmsStatus is
						// missing, the earlier assignments stay in place and only listener.onError
						// runs.
						SdkSettings.currentUserId = data.getString("UserID");
						// UserName goes into SdkSettings.lastUrl, and bindAccount later sends that
						// field as the current account.
						SdkSettings.lastUrl = data.getString("UserName");
						SdkSettings.smsStatus = data.getInt("SmsStatus");
						// The logon flag is persisted along with the current guest flag and user
						// name, so the stored state matches the in-memory state.
						SdkSettings.loggingEnabled = true;
						GosuSDKUtils.saveLogonFlag(context,
								SdkSettings.loggingEnabled);
						GosuSDKUtils.saveGuestFlag(context, SdkSettings.initialized);
						GosuSDKUtils.saveUserName(context, SdkSettings.lastUrl);

						// The cast to Activity needs context to be an Activity, or a
						// ClassCastException is thrown. The profile dialog is shown only after
						// this one is dismissed.
						gosuActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismiss();
								SdkSettings.analyticsEnabled = true;
								new UserInfoDialog(context, listener).show();
							};
						});
					} catch (JSONException e) {
						listener.onError();
					}
				}

				// Runs for every non-empty response, including the token-error and JSON-failure
				// branches above.
				gosuActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GosuApiClient client = new GosuApiClient(context);
						client.reportAppOpen("", "", "");
					};

				});

			} else {
				// Reached only when the response text is empty.
				if (GosuSDKUtils.isEnglishLanguage()) {
					GosuSdkCore.instance.showAlert("Fail!",
							"Request has failed, please try again. (error_code: -3)");
				} else {
					GosuSdkCore.instance.showAlert(
							"Thông báo!",
							"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
				}
			}
			super.onPostExecute(callback);
		}
	}
	// Window feature and background must be set before setContentView. computeSize must run before
	// buildLayout because every size in the layout comes from dialogWidth and dialogHeight.
	@SuppressWarnings({ "deprecation", "finally" })
	public BindAccountDialog(int type, Context context,
			LoginCallback listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.mode = type;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Fully transparent, so only the rounded GradientDrawable of rootLayout is visible as the
		// dialog frame.
		ColorDrawable d = new ColorDrawable(Color.WHITE);
		d.setAlpha(0);

		getWindow().setBackgroundDrawable(d);
		computeSize(SdkSettings.screenWidth, SdkSettings.screenHeight);
		buildLayout();
		setContentView(rootLayout);

		// Consuming the back key's ACTION_UP keeps Dialog from cancelling. Together with
		// setCanceledOnTouchOutside(false), the only ways out are the back image or a successful
		// bind.
		setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                if ((keyCode ==  android.view.KeyEvent.KEYCODE_BACK) && (event.getAction() ==  android.view. KeyEvent.ACTION_UP)) { 
                    
                    return true;  
                } 
                return false;
            }
        });

		setCanceledOnTouchOutside(false);
	}

	// Posts the current account, the new ID, password and email to the link endpoint and reacts to
	// the numeric "code" in the JSON reply.
	private void bindAccount() {

		RequestCallback callback = new RequestCallback() {

			@Override
			public void onStart(int requestId) {
				// Shown at start; every callback path below hides it again.
				GosuSdkCore.instance.showLoading(context, true);
			}

			@Override
			public void onSuccess(int requestId, String response) {
				GosuSdkCore.instance.showLoading(context, false);
			
				try {
					JSONObject obj = new JSONObject(response);
					// Code 1 is success; -2, -3 and -5 each have their own alert, and any other
					// value gets a generic binding-failed alert.
					int result = obj.getInt("code");
					if (result == 1) {
						// The guest flag is cleared and saved, and lastUrl now holds the new ID,
						// so later requests use the bound account.
						SdkSettings.initialized = false;
						GosuSDKUtils.saveGuestFlag(context, SdkSettings.initialized);
						SdkSettings.lastUrl = accountId;

						switch (mode) {
						case 0:
							new AccountDialog(context, listener).show();							
							break;
						case 1:
							new UserInfoDialog(context, listener).show();
							break;
						default:
							break;
						}
						// The next dialog is shown before this one is dismissed; with mode 2, for
						// example, nothing is shown and the dialog just closes.
						dismiss();
					} else if (result == -2) {

						// Code -2 shows the alert that the ID is incorrect or already exists.
						if (GosuSDKUtils.isEnglishLanguage()) {
							GosuSdkCore.instance.showAlert("Fail!", "ID incorrect or has existed, please try again.");
						} else {
							GosuSdkCore.instance.showAlert("Thông báo!",
									"Tài khoản không đúng hoặc không tồn tại, vui lòng thử lại.");
						}

					} else if (result == -3) {

						// Code -3 shows the alert that the email is incorrect.
						if (GosuSDKUtils.isEnglishLanguage()) {
							GosuSdkCore.instance.showAlert("Fail!", "Email incorrect, please try again.");
						} else {
							GosuSdkCore.instance.showAlert("Thông báo!",
									"Địa chỉ email không đúng, vui lòng thử lại.");
						}
					} else if (result == -5) {
						// Code -5 shows the alert that the ID does not exist or is already bound.
						if (GosuSDKUtils.isEnglishLanguage()) {
							GosuSdkCore.instance.showAlert("Fail!", "ID doesn't exist or has bound, please try again.");
						} else {
							GosuSdkCore.instance.showAlert("Thông báo!",
									"Tài khoản không tồn tại hoặc đã liên kết, vui lòng kiểm tra lại.");
						}
					} else {
						if (GosuSDKUtils.isEnglishLanguage()) {
							GosuSdkCore.instance.showAlert("Fail!", "Binding account has failed, please try again.");
						} else {
							GosuSdkCore.instance.showAlert("Thông báo!",
									"Liên kết tài khoản thất bại, vui lòng thử lại.");
						}
					}

				} catch (Exception e) {
					// Any exception, such as non-JSON text or a missing "code" key, gives the
					// "Binding account error" alert instead of a code-specific one.
					if (GosuSDKUtils.isEnglishLanguage()) {
						GosuSdkCore.instance.showAlert("Error!", "Binding account error, please try again.");
					} else {
						GosuSdkCore.instance.showAlert("Lỗi!", "Liên kết tài khoản thất bại, vui lòng thử lại.");
					}
				}
			}

			@Override
			public void onError(int requestId, String error) {
				// A transport failure reported by HttpRequestTask uses the same error_code -3
				// alert text as an empty profile response.
				GosuSdkCore.instance.showLoading(context, false);
				
				if (GosuSDKUtils.isEnglishLanguage()) {
					GosuSdkCore.instance.showAlert("Fail!",
							"Request has failed, please try again. (error_code: -3)");
				} else {
					GosuSdkCore.instance.showAlert(
							"Thông báo!",
							"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
				}
			}
		};

		HttpRequestTask task = new HttpRequestTask(callback);
		// Request id 0 is ignored by the callbacks; the first parameter is SdkSettings.lastUrl,
		// the account currently signed in.
		task.queuePost(0,
				APIGateway.linkAccountUrl,
				GosuSDKUtils.buildAccountChangeParams(SdkSettings.lastUrl, accountId, password, email));
	}

	// Logs in with accountId and password and, if an access token comes back, saves it and starts
	// fetchUserInfo. The failure alerts carry error codes: 00 for an empty or "null" token, the
	// server's own code when there is no token, -1 for unreadable JSON and -2 for a transport
	// error.
	private void loginWithAccessToken() {
		RequestCallback callback = new RequestCallback() {

			@Override
			public void onError(int requestId, String error) {
				GosuSdkCore.instance.showLoading(context, false);
				
				if (GosuSDKUtils.isEnglishLanguage()) {
					GosuSdkCore.instance.showAlert("Fail!",
							"Request has failed, please try again. (error_code: -2)");
				} else {
					GosuSdkCore.instance.showAlert(
							"Thông báo!",
							"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -2)");
				}
			}

			@Override
			public void onStart(int requestId) {
				GosuSdkCore.instance.showLoading(context, true);
			}

			@Override
			public void onSuccess(int requestId, String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.has("access_token")) {
						String accessToken = obj.getString("access_token");
						// org.json's getString returns the text "null" for a JSON null, so both
						// that and an empty string count as no token.
						if (!accessToken.equals("null")
								&& accessToken.length() > 0) {

							GosuSDKUtils.saveAccessToken(context, accessToken);
							GosuSDKUtils.saveGuestFlag(context,
									SdkSettings.initialized);
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									fetchUserInfo();
								};
							});
						} else {
							GosuSdkCore.instance.showLoading(context, false);
							
							if (GosuSDKUtils.isEnglishLanguage()) {
								GosuSdkCore.instance.showAlert("Fail!",
										"Request has failed, please try again. (error_code: 00)");
							} else {
								GosuSdkCore.instance
										.showAlert(
												"Thông báo!",
												"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: 00)");
							}
						}

					} else {
						// If "code" is also missing, getInt throws and the catch shows error_code
						// -1. Otherwise a reply like {"code":-7} produces "(error_code: -7)".
						int result = obj.getInt("code");
						
						GosuSdkCore.instance.showLoading(context, false);
						if (GosuSDKUtils.isEnglishLanguage()) {
							GosuSdkCore.instance
									.showAlert(
											"Fail!",
											"Request has failed, please try again. (error_code: "
													+ result + ")");
						} else {
							GosuSdkCore.instance
									.showAlert(
											"Thông báo!",
											"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: "
													+ result + ")");
						}
					}

				} catch (JSONException e) {
					// Reached for text that is not a JSON object or lacks the keys read above.
					GosuSdkCore.instance.showLoading(context, false);
					if (GosuSDKUtils.isEnglishLanguage()) {
						GosuSdkCore.instance.showAlert("Fail!",
								"Request has failed, please try again. (error_code: -1)");
					} else {
						GosuSdkCore.instance
								.showAlert(
										"Thông báo!",
										"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -1)");
					}
				}

			}
		};

		HttpRequestTask task = new HttpRequestTask(callback);
		task.queuePost(
				0,
				APIGateway.checkLoginUrl,
				GosuSDKUtils.buildLoginParams(accountId, password, context));
	}

	private boolean isValidEmail(String emailId) {
		if (emailId.length() == 0
				|| !Patterns.EMAIL_ADDRESS.matcher(emailId).matches()) {
			if (GosuSDKUtils.isEnglishLanguage()) {
				GosuSdkCore.instance.showAlert("Invalid!", "Email incorrect, please check your email.");
			} else {
				GosuSdkCore.instance.showAlert("Thông báo!",
						"Địa chỉ email không hợp lệ, vui lòng kiểm tra lại.");
			}
			return false;
		} else {
			return true;
		}
	}

	private boolean isValidPassword(String pass) {
		// The length test runs first, so "abcdefg" (7 characters) gets the length alert and never
		// reaches the list below.
		if (pass.length() < 8) {
			if (GosuSDKUtils.isEnglishLanguage()) {
				GosuSdkCore.instance.showAlert("Invalid!",
						"Password should be consist of 8-30 characters.");
			} else {
				GosuSdkCore.instance.showAlert("Thông báo!",
						"Mật khẩu không hợp lệ (có ít nhất 8 ký tự).");
			}
			return false;
		}

		String[] weakPassword = { "123456", "1234567", "12345678", "123456789",
				"1234567890", "654321", "7654321", "87654321", "987654321",
				"0987654321", "abcdef", "qwerty", "abc123", "abc123456",
				"abcd123", "abcd1234", "password", "matkhau" };
		// An exact, case-sensitive match: "password" is rejected but "Password" passes. Because of
		// the length test above, only list entries of 8 or more characters, such as "12345678" or
		// "password", can trigger this alert.
		if (Arrays.asList(weakPassword).contains(pass)) {

			if (GosuSDKUtils.isEnglishLanguage()) {
				GosuSdkCore
						.instance
						.showAlert(
								"Invalid!",
								"Easy password. Please create a strong password to protect your ID.");
			} else {
				GosuSdkCore
						.instance
						.showAlert(
								"Thông báo!",
								"Mật khẩu quá dễ đoán, vui lòng chọn mật khẩu khó hơn để bảo vệ tài khoản.");
			}

			return false;
		} else {
			return true;
		}
	}

	// Length is checked before content, so "ab_1" gets the length alert and "abc_123" gets the
	// letters-and-numbers alert.
	private boolean isValidId(String id) {
		if (id.length() < 6) {
			if (GosuSDKUtils.isEnglishLanguage()) {
				GosuSdkCore.instance.showAlert("Invalid!",
						"ID should be consist more than 6 characters.");
			} else {
				GosuSdkCore.instance.showAlert("Thông báo!",
						"Tài khoản không hợp lệ (có ít nhât 6 ký tự).");
			}
			return false;
		} else {
			// String.matches needs the whole string to match, so one character outside ASCII
			// letters and digits fails; the * is safe here because length is already at least 6.
			if (!id.matches("[a-zA-Z0-9]*")) {
				if (GosuSDKUtils.isEnglishLanguage()) {
					GosuSdkCore.instance.showAlert("Invalid!",
							"ID should allows the letters and numbers.");
				} else {
					GosuSdkCore
							.instance
							.showAlert("Thông báo!",
									"Tài khoản không hợp lệ (chỉ cho phép ký tự chữ và ký tự số).");
				}
				return false;
			} else {
				return true;
			}
		}
	}

	// Uses THREAD_POOL_EXECUTOR so the fetch runs on the shared pool instead of waiting behind
	// other serial AsyncTasks; listener becomes params[0] in doInBackground.
	private void fetchUserInfo() {
		FetchUserTask fetchTask = new FetchUserTask();
		fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				listener);
	}

	// Makes the dialog square. A tablet gets half its shorter side plus 60dp. A portrait phone
	// gets its width minus 60px, so 1080x1920 gives 1020. A landscape phone gets its height minus
	// 80px, so 1920x1080 gives 1000.
	public void computeSize(int screenWidth, int screenHeight) {

		if (GosuSDKUtils.isTablet(this.context)) {
			int tabletSize = Math.min(screenWidth, screenHeight);
			dialogWidth = tabletSize / 2
					+ (int) UiUtils.dpToPx(60.0F, context);
		} else if (screenWidth < screenHeight) {
			dialogWidth = screenWidth - 60;
		} else {

			dialogWidth = screenHeight - 80;
		}

		dialogHeight = dialogWidth;
	}

	// hides the soft keyboard when a touch ends outside the focused EditText
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Focus is read before dispatch only to decide whether an EditText was active. It is read
		// again afterwards because the touch may have moved focus.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);
		if (v instanceof EditText) {

			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Turns the raw screen position into the coordinate space of w's parent, the same
			// space as getLeft/getTop, so it can be compared with w's bounds.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];
			// Only a finished touch (ACTION_UP) outside the focused field hides the keyboard;
			// touches inside it leave the keyboard up.
			if (event.getAction() ==  android.view.MotionEvent.ACTION_UP
					&& (x < w.getLeft()
							|| x >= w.getRight() || y < w.getTop() || y > w
							.getBottom())) {
				InputMethodManager imm = (InputMethodManager) this.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);

			}
		}
		return ret;
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@SuppressWarnings({ "deprecation", "unused" })
	public void buildLayout() {

		// Picks setBackgroundDrawable before Jelly Bean and setBackground from Jelly Bean on.
		int sdk = android.os.Build.VERSION.SDK_INT;

		rootLayout = new LinearLayout(context);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setStroke(1, Color.parseColor(SdkSettings.colorDimOverlay));
		gd.setCornerRadius(UiUtils.dpToPx(5.0F, context));
		gd.setColor(Color.parseColor(SdkSettings.colorWhiteTransparent));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				dialogWidth, dialogHeight);
		rootLayout.setLayoutParams(layoutParams);
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			rootLayout.setBackgroundDrawable(gd);
		} else {
			rootLayout.setBackground(gd);
		}

		LinearLayout rootItems = new LinearLayout(context);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				dialogWidth, dialogHeight);
		rootParams.setMargins(0, 0, 0, 0);
		rootItems.setLayoutParams(rootParams);
		rootItems.setOrientation(LinearLayout.VERTICAL);
		rootItems.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.addView(rootItems);

		int itemPadding = (int) UiUtils.dpToPx(30.0F, context);
		// The height is split into seven rows: 1 for the title, 3.5 for the content and 2.5 for
		// the confirm area. With dialogHeight 1020, rowHeight is 145, small is 36, smaller is 48,
		// and the blocks are 145 + 507 + 362 = 1014.
		int rowHeight = dialogHeight / 7;
		int small = rowHeight / 4;
		int smaller = rowHeight / 3;

		// layout of dialog title
		RelativeLayout titleLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				dialogWidth, rowHeight);
		titleParams.setMargins(0, 0, 0, 0);
		titleLayout.setLayoutParams(titleParams);
		rootItems.addView(titleLayout);

		TextView title = new TextView(context);
		RelativeLayout.LayoutParams titleChildParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleChildParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(titleChildParams);
		title.setText(GosuSDKUtils.isEnglishLanguage() ? "Bind ID" : "Liên Kết Tài Khoản");
		title.setTextSize(19);
		title.setTypeface(null, Typeface.NORMAL);
		title.setTextColor(Color.parseColor(SdkSettings.colorDarkText));

		Bitmap backBm = null;
		Bitmap userBm = null;
		Bitmap passBm = null;
		Bitmap emailBm = null;

		// icons: classpath first, then assets, then drawable resources
			backBm = GosuSDKUtils
					.decodeAndClose(this.getClass().getResourceAsStream(
							"/icons/gss_btn_back_normal.png"));

			// Each icon is looked up on the classpath, then in assets, then in drawable resources;
			// a later source is tried only when the one before returns null.
			if (backBm == null) {
				backBm = GosuSDKUtils.decodeAsset(getContext(),
						"gss_btn_back_normal.png");
			}

			if (backBm == null) {
				backBm = BitmapFactory.decodeResource(getContext()
						.getResources(),
						R.drawable.gss_btn_back_normal);
			}

			userBm = GosuSDKUtils.decodeAndClose(this.getClass()
					.getResourceAsStream("/icons/gss_ic_user.png"));
			if (userBm == null) {
				userBm = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_user.png");

			}
			if (userBm == null) {
				userBm = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.gss_ic_user);
			}

			passBm = GosuSDKUtils.decodeAndClose(this.getClass()
					.getResourceAsStream("/icons/gss_ic_pass.png"));
			if (passBm == null) {
				passBm = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_pass.png");

			}
			if (passBm == null) {
				passBm = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.gss_ic_pass);
			}
			
			emailBm = GosuSDKUtils.decodeAndClose(this.getClass()
					.getResourceAsStream("icons/gss_ic_email.png"));
			if (emailBm == null) {
				emailBm = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_email.png");

			}

			if (emailBm == null) {
				emailBm = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.gss_ic_email);
			}

		ImageView backBtn = new ImageView(context);
		// onClick treats id 13 as the back action.
		backBtn.setId(13);
		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(
				rowHeight, rowHeight);
		backBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParams.setMargins(small, small, small, small);
		backBtn.setScaleType(ImageView.ScaleType.CENTER);
		backBtn.setAdjustViewBounds(true);
		backBtn.setLayoutParams(backBtnParams);
		Drawable backNormal = GosuSDKUtils.bitmapToDrawable(context, backBm);
		// The normal and pressed states use the same bitmap, so the selector shows no visible
		// change on press.
		Drawable backPressed = GosuSDKUtils.bitmapToDrawable(context, backBm);
		Drawable backSelector = UiUtils.createDrawableSelector(backNormal,
				backPressed);
		backBtn.setImageDrawable(backSelector);
		backBtn.setBackgroundColor(Color.TRANSPARENT);
		backBtn.setOnClickListener(this);

		titleLayout.addView(title);
		titleLayout.addView(backBtn);

		// layout of dialog content
		RelativeLayout contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(new LayoutParams(dialogWidth,
				(rowHeight * 7) / 2));
		rootItems.addView(contentLayout);

		// Read-only display of the current account: not focusable and with no background, so it
		// cannot be edited or brought into focus.
		EditText currenId = new EditText(context);
		currenId.setId(3);
		RelativeLayout.LayoutParams currenIdParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		currenIdParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		currenIdParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		currenIdParams.setMargins(0, 0, 0, 0);
		currenId.setLayoutParams(currenIdParams);
		currenId.setPadding(0, 0, 0, 0);
		currenId.setText(SdkSettings.currentUserId);
		currenId.setSingleLine(true);
		currenId.setFocusable(false);
		currenId.setFocusableInTouchMode(false);
		currenId.setBackgroundColor(Color.TRANSPARENT);
		currenId.setTextColor(Color.parseColor(SdkSettings.colorAccentGold));
		contentLayout.addView(currenId);

		// layout of new id
		RelativeLayout newIdLayout = new RelativeLayout(context);
		newIdLayout.setId(4);
		RelativeLayout.LayoutParams newIdLayoutParams = new RelativeLayout.LayoutParams(
				dialogWidth, rowHeight);
		// The rows stack with BELOW rules by id: the new ID row goes under id 3, the password row
		// under 4 and the email row under 7. Each id must be set before a rule refers to it.
		newIdLayoutParams.addRule(RelativeLayout.BELOW, currenId.getId());
		newIdLayoutParams.setMargins(0, 0, 0, 0);
		newIdLayout.setPadding(itemPadding, 0, itemPadding, 0);
		newIdLayout.setLayoutParams(newIdLayoutParams);
		contentLayout.addView(newIdLayout);

		ImageView idIcon = new ImageView(context);
		idIcon.setId(5);
		RelativeLayout.LayoutParams idIconParams = new RelativeLayout.LayoutParams(
				smaller, smaller);
		idIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		idIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		idIconParams.setMargins(0, 0, 0, 0);
		idIcon.setPadding(0, 0, 0, 0);
		idIcon.setLayoutParams(idIconParams);
		idIcon.setImageBitmap(userBm);
		newIdLayout.addView(idIcon);

		newIdInput = new EditText(context);
		newIdInput.setId(6);
		RelativeLayout.LayoutParams newIdInputParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, rowHeight - 10);
		newIdInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
		newIdInputParams.addRule(RelativeLayout.RIGHT_OF, idIcon.getId());
		newIdInputParams.setMargins(0, 0, 0, 0);
		newIdInput.setLayoutParams(newIdInputParams);
		newIdInput.setPadding(itemPadding / 3, 0, 0, 0);
		newIdInput.setHint(GosuSDKUtils.isEnglishLanguage() ? "New ID" : "Tài khoản mới");
		newIdInput.setTextSize(17);
		newIdInput.setHintTextColor(Color.parseColor(SdkSettings.colorDarkText));
		newIdInput.setSingleLine(true);
		newIdInput.setBackgroundColor(Color.TRANSPARENT);
		newIdInput.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
		// IME_FLAG_NO_EXTRACT_UI stops the full-screen landscape editor, so the dialog stays
		// visible while typing.
		newIdInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		newIdLayout.addView(newIdInput);

		View idLine = new View(context);
		RelativeLayout.LayoutParams idLineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		idLineParams.addRule(RelativeLayout.BELOW, newIdInput.getId());
		idLine.setLayoutParams(idLineParams);
		idLine.setPadding(0, 0, 0, 0);
		idLine.setBackgroundColor(Color.parseColor(SdkSettings.colorDarkText));
		newIdLayout.addView(idLine);

		// layout of password
		RelativeLayout passLayout = new RelativeLayout(context);
		passLayout.setId(7);
		RelativeLayout.LayoutParams passLayoutParams = new RelativeLayout.LayoutParams(
				dialogWidth, rowHeight);
		passLayoutParams.addRule(RelativeLayout.BELOW, newIdLayout.getId());
		passLayoutParams.setMargins(0, 0, 0, 0);
		passLayout.setPadding(itemPadding, 0, itemPadding, 0);
		passLayout.setLayoutParams(passLayoutParams);
		contentLayout.addView(passLayout);

		ImageView passIcon = new ImageView(context);
		passIcon.setId(8);
		RelativeLayout.LayoutParams passIconParams = new RelativeLayout.LayoutParams(
				smaller, smaller);
		passIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		passIconParams.setMargins(0, 0, 0, 0);
		passIcon.setPadding(0, 0, 0, 0);
		passIcon.setLayoutParams(passIconParams);
		passIcon.setImageBitmap(passBm);
		passLayout.addView(passIcon);

		passwordInput = new EditText(context);
		passwordInput.setId(9);
		RelativeLayout.LayoutParams passInputParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, rowHeight - 10);
		passInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passInputParams.addRule(RelativeLayout.RIGHT_OF, passIcon.getId());
		passInputParams.setMargins(0, 0, 0, 0);
		passwordInput.setLayoutParams(passInputParams);
		passwordInput.setPadding(itemPadding / 3, 0, 0, 0);
		passwordInput.setHint(GosuSDKUtils.isEnglishLanguage() ? "Password" : "Mật khẩu");
		passwordInput.setHintTextColor(Color.parseColor(SdkSettings.colorDarkText));
		passwordInput.setSingleLine(true);
		passwordInput.setBackgroundColor(Color.TRANSPARENT);
		passwordInput.setTextSize(17);
		passwordInput.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
		// TEXT_VARIATION_PASSWORD needs the TYPE_CLASS_TEXT class beside it to mask the input.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		passLayout.addView(passwordInput);

		View passwordLine = new View(context);
		RelativeLayout.LayoutParams passwordLineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		passwordLineParams.addRule(RelativeLayout.BELOW, passwordInput.getId());
		passwordLine.setLayoutParams(passwordLineParams);
		passwordLine.setPadding(0, 10, 0, 0);
		passwordLine
				.setBackgroundColor(Color.parseColor(SdkSettings.colorDarkText));
		passLayout.addView(passwordLine);

		// layout of email
		RelativeLayout emailLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams emailLayoutParams = new RelativeLayout.LayoutParams(
				dialogWidth, rowHeight);
		emailLayoutParams.addRule(RelativeLayout.BELOW, passLayout.getId());
		emailLayoutParams.setMargins(0, 0, 0, 0);
		emailLayout.setPadding(itemPadding, 0, itemPadding, 0);
		emailLayout.setLayoutParams(emailLayoutParams);
		contentLayout.addView(emailLayout);

		ImageView emailIcon = new ImageView(context);
		emailIcon.setId(13);
		RelativeLayout.LayoutParams emailrIconParams = new RelativeLayout.LayoutParams(
				smaller, smaller);
		emailrIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		emailrIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		emailrIconParams.setMargins(0, 0, 0, 0);
		emailIcon.setPadding(0, 0, 0, 0);
		emailIcon.setLayoutParams(emailrIconParams);
		emailIcon.setImageBitmap(emailBm);
		emailLayout.addView(emailIcon);

		emailInput = new EditText(context);
		emailInput.setId(14);
		RelativeLayout.LayoutParams emailInputParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, rowHeight - 10);
		emailInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
		emailInputParams.addRule(RelativeLayout.RIGHT_OF, emailIcon.getId());
		emailInputParams.setMargins(0, 0, 0, 0);
		emailInput.setLayoutParams(emailInputParams);
		emailInput.setPadding(itemPadding / 3, 0, 0, 0);
		emailInput.setHint(GosuSDKUtils.isEnglishLanguage() ? "Email" : "Email");
		emailInput.setHintTextColor(Color.parseColor(SdkSettings.colorDarkText));
		emailInput.setSingleLine(true);
		emailInput.setBackgroundColor(Color.TRANSPARENT);
		emailInput.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
		emailInput.setTextSize(17);
		emailInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		emailLayout.addView(emailInput);

		View emailLine = new View(context);
		RelativeLayout.LayoutParams emailLineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		emailLineParams.addRule(RelativeLayout.BELOW, emailInput.getId());
		emailLine.setLayoutParams(emailLineParams);
		emailLine.setBackgroundColor(Color.parseColor(SdkSettings.colorDarkText));
		emailLayout.addView(emailLine);

		// layout of confirmation
		RelativeLayout confirmLayout = new RelativeLayout(context);
		// Takes the remaining 2.5 rows: one row for the notice and 1.5 rows for the button bar
		// below it.
		confirmLayout.setLayoutParams(new LayoutParams(dialogWidth,
				(rowHeight * 5) / 2));
		rootItems.addView(confirmLayout);

		RelativeLayout noticeLayout = new RelativeLayout(context);
		noticeLayout.setId(10);
		RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(
				dialogWidth, rowHeight);
		noticeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		noticeParams.setMargins(0, 0, 0, 0);
		noticeLayout.setPadding(itemPadding, 0, itemPadding, 0);
		noticeLayout.setLayoutParams(noticeParams);
		confirmLayout.addView(noticeLayout);

		TextView notice = new TextView(context);
		RelativeLayout.LayoutParams noticeChildParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noticeChildParams.addRule(RelativeLayout.CENTER_VERTICAL);
		noticeChildParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		notice.setLayoutParams(noticeChildParams);
		notice.setGravity(Gravity.LEFT);
		notice.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
		notice.setTextSize(13);
		notice.setTypeface(null, Typeface.ITALIC);
		if (GosuSDKUtils.isEnglishLanguage()) {
			notice.setText("* After binding, all data will be transfered to the new account.");
		} else {
			notice.setText("* Sau khi liên kết, tất cả dữ liệu sẽ được chuyển qua tài khoản mới.");
		}
		noticeLayout.addView(notice);

		RelativeLayout buttons = new RelativeLayout(context);
		buttons.setId(11);
		RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
				dialogWidth, (rowHeight * 3) / 2);
		buttonsParams.addRule(RelativeLayout.BELOW, noticeLayout.getId());
		buttonsParams.setMargins(0, 0, 0, 0);
		buttons.setPadding(itemPadding, 0, itemPadding,0);
		buttons.setLayoutParams(buttonsParams);
		confirmLayout.addView(buttons);

		// layout of submit button
		Button changeButton;
		// Half of the padded width, less 6px. With dialogWidth 1020 and itemPadding of 90px, that
		// is (1020 - 180) / 2 - 6 = 414.
		int btnWidth = (dialogWidth - itemPadding * 2) / 2 - 6;
		GradientDrawable changeGd = new GradientDrawable();
		changeGd.setShape(GradientDrawable.RECTANGLE);
		// A radius of half the button height rounds both ends into a pill shape.
		changeGd.setCornerRadius((rowHeight - 10) / 2);
		changeGd.setColor(Color.parseColor(SdkSettings.colorDarkText));

		changeButton = new Button(context);
		changeButton.setId(12);
		RelativeLayout.LayoutParams changeBtnParams = new RelativeLayout.LayoutParams(
				btnWidth, rowHeight - 10);
		changeBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		changeBtnParams.setMargins(0, 0, 0, 0);
		changeButton.setPadding(0, 0, 0, 0);
		changeButton.setLayoutParams(changeBtnParams);
		Drawable changeSelector = UiUtils.createDrawableSelector(
				changeGd, changeGd);
		changeButton.setBackground(changeSelector);
		changeButton.setText(GosuSDKUtils.isEnglishLanguage() ? "Submit" : "Gửi");
		changeButton.setTextSize(17);
		// Clearing the transformation method shows the label as written instead of in Button's
		// default all-caps style.
		changeButton.setTransformationMethod(null);
		changeButton.setTypeface(null, Typeface.NORMAL);
		changeButton.setTextColor(Color.parseColor(SdkSettings.colorWhite));
		changeButton.setOnClickListener(this);
		buttons.addView(changeButton);

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id: 12 is Submit and 13 is the back image.
		switch (v.getId()) {
		case 12:

			accountId = newIdInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			email = emailInput.getText().toString().trim();

			// The && short-circuits, so only the first failing check shows its alert; bindAccount
			// runs only after all three pass.
			if (isValidId(accountId) && isValidPassword(password)
					&& isValidEmail(email)) {
				bindAccount();
			}

			break;

		case 13:

			// Back opens the same dialog a successful bind would open for this mode, then closes
			// this one.
			switch (mode) {
			case 0:

				new AccountDialog(context, listener).show();

				break;
			case 1:
				new UserInfoDialog(context, listener).show();
				break;
			default:
				break;
			}

			dismiss();
			break;
		default:
			break;
		}

	}
}
