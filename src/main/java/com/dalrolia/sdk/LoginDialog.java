/*
 * Shows a modal, square sign-in dialog built entirely in code, with a login panel and a
 * registration panel stacked in one root layout and only one of them visible at a time. Every
 * button press lands in onClick, which reads and trims the fields, validates them locally and then
 * posts either a login or a registration request. A reply carrying a non-empty access token has
 * the token saved and starts LoginTask, which fetches the profile in the background, stores the
 * user fields in SdkSettings and local storage, closes this dialog and opens UserInfoDialog with
 * the same LoginCallback. The response handlers cast the context to Activity, so the dialog must
 * be created with an Activity.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuApiClient;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.HttpUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.TextViewClickMovement;
import com.dalrolia.sdk.utils.UiUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every tappable view in both panels. onClick tells them
 * apart by the numeric ids set in the two panel builders, so those ids and the cases in its switch
 * must be kept in step.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
	/**
	 * Side of the square dialog in pixels, set by setDialogSize before the layout is built. Every
	 * panel dimension below is derived from these two fields, and dialogHeight is always set equal
	 * to dialogWidth.
	 */
	private int dialogWidth;
	private int dialogHeight;
	/**
	 * Profile reply body. LoginTask.doInBackground writes it on a worker thread and onPostExecute
	 * reads it on the UI thread; AsyncTask orders that write before the read.
	 */
	private String serverResponse;

	// Các View thành phần của giao diện.
	private LinearLayout rootLayout;

	/**
	 * Root of the login panel. It and registerPanel are siblings in rootLayout, and onClick cases
	 * 6 and 8 swap their visibility.
	 */
	private LinearLayout loginPanel;
	/**
	 * Login username field, prefilled from storage when a saved name exists; its text is read only
	 * when the login button is pressed.
	 */
	private EditText usernameInput;
	private EditText passwordInput;
	/**
	 * Eye icon beside the login password. Its selected flag, flipped in onClick case 4, decides
	 * whether passwordInput shows plain or masked text.
	 */
	private ImageView passwordToggle;

	/**
	 * Registration panel, built hidden after the login panel; its three inputs are read only when
	 * its register button (id 13) is pressed.
	 */
	private LinearLayout registerPanel;
	private EditText registerUsernameInput;
	private EditText registerPasswordInput;
	private EditText emailInput;
	private ImageView registerPasswordToggle;

	// Trường hợp đăng ký mới
	private boolean registrationPending = false;

	// Lưu trữ thông tin đăng ký & đăng nhập
	private String username;
	/**
	 * Trimmed field values that onClick captures just before a request; requestLogin and
	 * requestRegister read these fields, not the views, when they build their parameters.
	 */
	private String password;
	private String email;

	// Callback nhận kết quả đăng nhập
	private LoginCallback callback;

	// Context của ứng dụng
	private Context context;

	/**
	 * Needs an Activity as context, because the request and profile handlers cast it to one, and a
	 * LoginCallback that this dialog passes on to the dialogs it opens.
	 */
	public LoginDialog(Context context, LoginCallback callback) {
		super(context);

		this.context = context;
		this.callback = callback;

		// Has to run before setContentView below, since Android accepts window feature requests
		// only before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An opaque white drawable with its alpha set to 0, so the window itself draws nothing and
		// only rootLayout's rounded background is visible.
		ColorDrawable cd = new ColorDrawable(0xffffffff);
		cd.setAlpha(0);

		getWindow().setBackgroundDrawable(cd);

		// Order matters: buildLayout reads dialogWidth and dialogHeight, so the size must be set
		// first. The values in SdkSettings.screenWidth and SdkSettings.screenHeight are taken as
		// the window width and height.
		setDialogSize(SdkSettings.screenWidth, SdkSettings.screenHeight);
		buildLayout();

		setContentView(rootLayout);

		// Consumes the release of the back key, and the default dialog handling cancels on that
		// release, so back does not close the dialog; the key press and every other key still go
		// to the default handling.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					android.view.KeyEvent event) {
				if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					return true;
				} else {
					return false;
				}
			};
		});
		// Taps outside the dialog do not close it either.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Kiểm tra thông tin tài khoản đăng nhập có hợp lệ hay không. Tài khoản
	 * hoặc mật khẩu không được trống.
	 * 
	 * @param username
	 *            Tài khoản đang nhập trên giao diện
	 * @param password
	 *            Mật khẩu đang nhập trên giao diện
	 * 
	 * @return Trả về trạng thái hợp lệ của thông tin đăng nhập
	 */
	private boolean validateCredentials(String username, String password) {
		// Checks the username first, so when both fields are empty only the username alert
		// appears. The values were trimmed in onClick, so a field holding only spaces counts as
		// empty here.
		boolean isValid = false;

		if (username.length() <= 0) {
			// Each alert picks its language from GosuSDKUtils.isEnglishLanguage at the moment it
			// is shown; the same choice is repeated in every validation and response handler in
			// this class.
			if (GosuSDKUtils.isEnglishLanguage() == true) {
				GosuSdkCore.instance.showAlert("Invalid!",
						"ID incorrect, please try again.");
			} else {
				GosuSdkCore.instance.showAlert("Thông báo!",
						"Tài khoản không hợp lệ, vui lòng thử lại.");
			}
		} else if (password.length() <= 0) {
			if (GosuSDKUtils.isEnglishLanguage() == true) {
				GosuSdkCore.instance.showAlert("Invalid!",
						"Password incorrect, please try again.");
			} else {
				GosuSdkCore.instance.showAlert("Thông báo!",
						"Mật khẩu không hợp lệ, vui lòng thử lại.");
			}
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Registration rule for usernames: at least 6 characters, all of them ASCII letters or digits.
	 * Length is tested first, so 'ab_' gets the length alert and 'user_01' (7 characters) gets the
	 * character-set alert; 'abc123' passes.
	 */
	private boolean isValidUsername(String username) {
		if (username.length() < 6) {
			if (GosuSDKUtils.isEnglishLanguage() == true) {
				GosuSdkCore.instance.showAlert("Invalid!",
						"ID should be consist more than 6 characters.");
			} else {
				GosuSdkCore.instance.showAlert("Thông báo!",
						"Tài khoản không hợp lệ (có ít nhất 6 ký tự).");
			}
			return false;
		}

		// String.matches must match the whole string, so one character outside a-z, A-Z and 0-9,
		// including any accented letter, fails.
		if (username.matches("[a-zA-Z0-9]*") == false) {
			if (GosuSDKUtils.isEnglishLanguage() == true) {
				GosuSdkCore.instance.showAlert("Invalid!",
						"ID should allows the letters and numbers.");
			} else {
				GosuSdkCore.instance.showAlert("Thông báo!",
						"Tài khoản không hợp lệ (chỉ cho phép ký tự chữ và ký tự số).");
			}
			return false;
		}

		return true;
	}

	/**
	 * Accepts a password of 8 or more characters that is not on the common-password list; each
	 * failing check shows its own alert and returns at once.
	 */
	private boolean isValidPassword(String password) {
		if (password.length() < 8) {
			if (GosuSDKUtils.isEnglishLanguage() == true) {
				GosuSdkCore.instance.showAlert("Invalid!",
						"Password should be consist of 8-30 characters.");
			} else {
				GosuSdkCore.instance.showAlert("Thông báo!",
						"Mật khẩu không hợp lệ (có ít nhất 8 ký tự).");
			}

			return false;
		}

		// The list is rebuilt on every call, and contains() compares exactly and case-sensitively:
		// '12345678' and 'password' are rejected, while 'Password' passes.
		List<String> weakPasswords = Arrays.asList("123456", "1234567",
				"12345678", "123456789", "1234567890", "654321", "7654321",
				"87654321", "987654321", "0987654321", "abcdef", "qwerty",
				"abc123", "abc123456", "abcd123", "abcd1234", "password",
				"matkhau");
		if (weakPasswords.contains(password)) {
			if (GosuSDKUtils.isEnglishLanguage() == true) {
				GosuSdkCore.instance
						.showAlert("Invalid!",
								"Easy password. Please create a strong password to protect your ID.");
			} else {
				GosuSdkCore.instance
						.showAlert("Thông báo!",
								"Mật khẩu quá dễ đoán, vui lòng chọn mật khẩu khó hơn để bảo vệ tài khoản.");
			}

			return false;
		}

		return true;
	}

	/**
	 * Rejects empty input and anything that Android's EMAIL_ADDRESS pattern does not match in
	 * full; for example 'name@host' fails because the pattern requires a dotted domain part.
	 */
	private boolean isValidEmail(String email) {
		if (email.length() == 0
				|| Patterns.EMAIL_ADDRESS.matcher(email).matches() == false) {
			if (GosuSDKUtils.isEnglishLanguage() == true) {
				GosuSdkCore.instance.showAlert("Invalid!",
						"Email incorrect, please check your email.");
			} else {
				GosuSdkCore.instance.showAlert("Thông báo!",
						"Địa chỉ email không hợp lệ, vui lòng kiểm tra lại.");
			}
			return false;
		}

		return true;
	}

	/**
	 * Posts the values held in username and password with request id 0. The loading overlay shown
	 * in onStart stays up on the success path, because LoginTask.onPostExecute is what hides it;
	 * every failure path below hides it itself before alerting.
	 */
	private void requestLogin() {
		RequestCallback callback = new RequestCallback() {

			@Override
			public void onStart(int id) {
				// Hiển thị loading
				GosuSdkCore.instance.showLoading(context, true);
			}

			@Override
			public void onSuccess(int id, String result) {
				try {
					// The whole reply body is parsed as one JSON object; a body that is not JSON
					// goes straight to the catch block and its generic alert.
					JSONObject jObj = new JSONObject(result);

					// A reply with an access_token key is treated as a login answer. Any other
					// reply must carry an integer code; if code is missing too, getInt throws and
					// the generic error alert is shown instead.
					if (jObj.has("access_token")) {
						String accessToken = jObj.getString("access_token");

						// org.json's getString turns a JSON null into the text "null", so both
						// that and an empty string count as a rejected login.
						if (accessToken.equals("null")
								|| accessToken.length() <= 0) {
							// Ẩn loading
							GosuSdkCore.instance.showLoading(context,
									false);

							if (GosuSDKUtils.isEnglishLanguage() == true) {
								GosuSdkCore.instance
										.showAlert("Fail!",
												"ID or password incorrect, please try again.");
							} else {
								GosuSdkCore.instance
										.showAlert("Thông báo!",
												"Tài khoản hoặc mật khẩu không đúng, vui lòng kiểm tra lại.");
							}

						} else {
							// The token is stored before LoginTask starts. The guest flag saved
							// next reflects SdkSettings.initialized, which onClick cleared just
							// before sending this request.
							GosuSDKUtils.saveAccessToken(context, accessToken);

							GosuSDKUtils.saveGuestFlag(context,
									SdkSettings.initialized);

							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// AsyncTask requires being started from the UI thread, which
									// is why the start goes through runOnUiThread instead of
									// running directly in this callback.
									startLoginTask();
								}
							});
						}
					} else {
						// Only replies without access_token get here; the server's numeric code is
						// appended to the alert text.
						int code = jObj.getInt("code");

						// Ẩn loading
						GosuSdkCore.instance.showLoading(context, false);

						if (GosuSDKUtils.isEnglishLanguage() == true) {
							GosuSdkCore.instance
									.showAlert("Fail!",
											"ID or password incorrect, please try again. (error_code: )"
													+ code);
						} else {
							GosuSdkCore.instance
									.showAlert("Thông báo!",
											"Tài khoản hoặc mật khẩu không đúng, vui lòng kiểm tra lại. (error_code: )"
													+ code);
						}
					}
				} catch (JSONException e) {
					// Ẩn loading
					GosuSdkCore.instance.showLoading(context, false);

					if (GosuSDKUtils.isEnglishLanguage() == true) {
						GosuSdkCore.instance
								.showAlert("Error!",
										"Can't process data, please try again.");
					} else {
						GosuSdkCore.instance
								.showAlert("Lỗi!",
										"Không thể xử lý yêu cầu, vui lòng thử lại sau.");
					}
				}
			}

			// Transport-level failure. The message argument is not shown; the user gets a fixed
			// text that ends in -1.
			@Override
			public void onError(int id, String message) {
				// Ẩn loading
				GosuSdkCore.instance.showLoading(context, false);

				if (GosuSDKUtils.isEnglishLanguage() == true) {
					GosuSdkCore.instance
							.showAlert("Error!",
									"Can't process data, please try again. (error_code: -1)");

				} else {
					GosuSdkCore.instance
							.showAlert("Lỗi!",
									"Không thể xử lý yêu cầu, vui lòng thử lại sau. (error_code: -1)");
				}
			}

		};

		// The request id passed here comes back as the id argument of the callbacks, which these
		// handlers do not use.
		new HttpRequestTask(callback).queuePost(0, APIGateway.checkLoginUrl,
				GosuSDKUtils.buildLoginParams(username, password, context));
	}

	/**
	 * Same flow as requestLogin, but posts username, password and email with request id 1. Every
	 * failure shows the same 'invalid username' alert: with the server code appended when the
	 * reply had one, with -1 for parse and transport errors, and with no suffix for an empty
	 * token.
	 */
	private void requestRegister() {
		RequestCallback callback = new RequestCallback() {

			@Override
			public void onStart(int id) {
				// Hiển thị loading
				GosuSdkCore.instance.showLoading(context, true);
			}

			@Override
			public void onSuccess(int id, String result) {
				try {
					JSONObject jObj = new JSONObject(result);

					if (jObj.has("access_token")) {
						String accessToken = jObj.getString("access_token");

						if (accessToken.equals("null")
								|| accessToken.length() <= 0) {
							// Ẩn loading
							GosuSdkCore.instance.showLoading(context,
									false);

							if (GosuSDKUtils.isEnglishLanguage() == true) {
								GosuSdkCore.instance
										.showAlert(
												"Register Fail!",
												"Invalid UserName (incorrect format or used).");

							} else {
								GosuSdkCore.instance
										.showAlert(
												"Lỗi!",
												"UserName không hợp lệ (không đúng định dạng hoặc đã được dùng).");
							}

						} else {
							// Unlike the login path, no guest flag is saved at this point;
							// LoginTask saves it once the profile has been parsed.
							GosuSDKUtils.saveAccessToken(context, accessToken);

							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Marks that the coming profile fetch follows a registration;
									// onPostExecute clears the flag again after a parsed profile.
									registrationPending = true;
									startLoginTask();
								}
							});
						}
					} else {
						int code = jObj.getInt("code");

						// Ẩn loading
						GosuSdkCore.instance.showLoading(context, false);

						if (GosuSDKUtils.isEnglishLanguage() == true) {
							GosuSdkCore.instance
									.showAlert(
											"Register Fail!",
											"Invalid UserName (incorrect format or used). "
													+ code);
						} else {
							GosuSdkCore.instance
									.showAlert(
											"Lỗi!",
											"UserName không hợp lệ (không đúng định dạng hoặc đã được dùng). "
													+ code);
						}
					}
				} catch (JSONException e) {
					// Ẩn loading
					GosuSdkCore.instance.showLoading(context, false);

					if (GosuSDKUtils.isEnglishLanguage() == true) {
						GosuSdkCore.instance
								.showAlert(
										"Register Fail!",
										"Invalid UserName (incorrect format or used). -1");
					} else {
						GosuSdkCore.instance
								.showAlert(
										"Lỗi!",
										"UserName không hợp lệ (không đúng định dạng hoặc đã được dùng). -1");
					}
				}
			}

			@Override
			public void onError(int id, String message) {
				// Ẩn loading
				GosuSdkCore.instance.showLoading(context, false);

				if (GosuSDKUtils.isEnglishLanguage() == true) {
					GosuSdkCore.instance
							.showAlert("Register Fail!",
									"Invalid UserName (incorrect format or used). -1");
				} else {
					GosuSdkCore.instance
							.showAlert("Lỗi!",
									"UserName không hợp lệ (không đúng định dạng hoặc đã được dùng). -1");
				}
			}

		};

		new HttpRequestTask(callback).queuePost(1, APIGateway.registryMobileUrl,
				GosuSDKUtils.buildRegisterParams(context, username, password, email));
	}

	/**
	 * Runs LoginTask on the shared thread pool instead of the default serial executor, so it does
	 * not queue behind other AsyncTasks in the app. The dialog's callback is the single parameter
	 * and comes back unchanged as the task result.
	 */
	private void startLoginTask() {
		new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				callback);
	}

	/**
	 * Builds the login panel from top to bottom: header, body with the username and password rows,
	 * the two buttons, and the forgot-password link. Every size derives from dialogHeight; for a
	 * 1020-pixel dialog HEADER_HEIGHT is 170, SPACING 34, the header 127 (170 * 0.75 = 127.5,
	 * truncated) and the body 340.
	 */
	private void buildLoginPanel() {
			loginPanel = new LinearLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					dialogWidth, dialogHeight);
			params.setMargins(0, 0, 0, 0);
			loginPanel.setLayoutParams(params);
			loginPanel.setOrientation(LinearLayout.VERTICAL);
			loginPanel.setGravity(Gravity.CENTER_HORIZONTAL);
			// The panel is attached before its children are created, which only requires
			// rootLayout to exist; buildLayout creates rootLayout before calling this method.
			rootLayout.addView(loginPanel);

			int HEADER_HEIGHT = dialogHeight / 6;
			int OFFSET = (int) UiUtils.dpToPx(30, context);
			// SPACING is a fifth of the header unit (34 in the example) and serves as the gap
			// between rows and the margin around the back button.
			int SPACING = HEADER_HEIGHT / 5;
			// Separator lines are one dp tall, converted to pixels through UiUtils.dpToPx.
			int LINE_SPACING = (int) UiUtils.dpToPx(1, context);

			/*
			 * -------------------------------------------------------------------
			 * HEADER
			 * -------------------------------------------------------------------
			 */
			// Hiển thị tiêu đề đăng nhập
			int headerHeight = (int) (HEADER_HEIGHT * 0.75);
			RelativeLayout header = new RelativeLayout(context);
			LayoutParams headerParams = new LayoutParams(dialogWidth,
					headerHeight);
			headerParams.setMargins(0, 0, 0, 0);
			header.setLayoutParams(headerParams);
			loginPanel.addView(header);

			// Tittle
			TextView title = new TextView(context);
			LayoutParams titleParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.setLayoutParams(titleParams);
			title.setText(GosuSDKUtils.isEnglishLanguage() == true ? "Login"
					: "Đăng Nhập");
			title.setTextSize(19);
			title.setTypeface(null, Typeface.BOLD);
			title.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
			header.addView(title);

			// Nút quay lại
			InputStream backStream = getClass().getResourceAsStream(
					"icons/gss_btn_back_normal.png");
			// Each icon is looked up in up to three places: a classpath resource under icons/,
			// then an asset with the same file name, then a drawable in R. A later source is tried
			// only when the earlier one gave null, and the same cascade is repeated for every icon
			// in both panels.
			Bitmap backButtonNormal = GosuSDKUtils.decodeAndClose(backStream);

			if (backButtonNormal == null) {
				backButtonNormal = GosuSDKUtils.decodeAsset(getContext(),
						"gss_btn_back_normal.png");
			}

			if (backButtonNormal == null) {
				Resources res = getContext().getResources();
				backButtonNormal = BitmapFactory.decodeResource(res,
						R.drawable.gss_btn_back_normal);
			}

			ImageView backButton = new ImageView(context);
			// Id 1 is what onClick matches for this back button. The ids in this class also serve
			// as RelativeLayout anchors, so they must not collide with a sibling in the same row.
			backButton.setId(1);
			LayoutParams backParams = new LayoutParams(headerHeight,
					headerHeight);
			backParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// SPACING margins on every side keep the back button away from the dialog's rounded
			// border.
			backParams.setMargins(SPACING, SPACING, SPACING, SPACING);
			backButton.setLayoutParams(backParams);
			backButton.setScaleType(ScaleType.CENTER);
			backButton.setAdjustViewBounds(true);
			backButton.setImageBitmap(backButtonNormal);
			backButton.setBackgroundColor(Color.TRANSPARENT);
			backButton.setOnClickListener(this);
			header.addView(backButton);

			/*
			 * -------------------------------------------------------------------
			 * BODY
			 * -------------------------------------------------------------------
			 */
			// Vùng ô nhập
			int bodyHeight = HEADER_HEIGHT * 2;
			LinearLayout body = new LinearLayout(context);
			body.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth,
					bodyHeight));
			body.setOrientation(LinearLayout.VERTICAL);
			body.setGravity(Gravity.CENTER);
			loginPanel.addView(body);

			// Trường nhập thông tin tài khoản
			int userGroupHeight = (bodyHeight / 2);
			// Each input row is userGroupHeight minus SPACING tall (170 - 34 = 136 in the
			// example), and its icons are a third of userGroupHeight, 56 pixels.
			RelativeLayout userGroup = new RelativeLayout(context);
			LayoutParams userGroupParams = new LayoutParams(dialogWidth,
					userGroupHeight - SPACING);
			userGroupParams.setMargins(0, 0, 0, 0);
			// Top padding of SPACING pushes the username row's content down; the password row gets
			// a top margin of the same size instead.
			userGroup.setPadding(OFFSET, SPACING, OFFSET, 0);
			userGroup.setLayoutParams(userGroupParams);
			body.addView(userGroup);

			// Icon tài khoản
			InputStream userStream = getClass().getResourceAsStream(
					"icons/gss_ic_user.png");
			Bitmap userIcon = GosuSDKUtils.decodeAndClose(userStream);

			if (userIcon == null) {
				userIcon = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_user.png");
			}

			if (userIcon == null) {
				Resources res = getContext().getResources();
				userIcon = BitmapFactory.decodeResource(res,
						R.drawable.gss_ic_user);
			}

			ImageView userIconView = new ImageView(context);
			userIconView.setId(2);
			LayoutParams userIconLayoutParams = new LayoutParams(
					userGroupHeight / 3, userGroupHeight / 3);
			userIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			userIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			userIconLayoutParams.setMargins(0, 0, 0, 0);
			userIconView.setPadding(0, 0, 0, 0);
			userIconView.setLayoutParams(userIconLayoutParams);
			userIconView.setImageBitmap(userIcon);
			userGroup.addView(userIconView);

			// Trường nhập tài khoản
			usernameInput = new EditText(context);
			LayoutParams usernameParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			usernameParams.addRule(RelativeLayout.CENTER_VERTICAL);
			usernameParams
					.addRule(RelativeLayout.RIGHT_OF, userIconView.getId());
			usernameParams.setMargins(0, 0, 0, 0);
			usernameInput.setLayoutParams(usernameParams);
			usernameInput.setPadding(OFFSET / 3, 0, 0, 0);
			usernameInput
					.setHint(GosuSDKUtils.isEnglishLanguage() == true ? "ID"
							: "Tài khoản");
			usernameInput.setHintTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			usernameInput.setSingleLine(true);
			usernameInput.setBackgroundColor(Color.TRANSPARENT);
			usernameInput.setTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			usernameInput.setTextSize(17);
			// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening a full-screen edit box in
			// landscape, so the dialog stays visible while typing, and IME_ACTION_DONE turns the
			// enter key into Done.
			usernameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
					| EditorInfo.IME_ACTION_DONE);
			userGroup.addView(usernameInput);
			// Prefills the stored username, when there is one, and moves the cursor after its last
			// character.
			if (GosuSDKUtils.getUserName(context) != "") {
				usernameInput.setText(GosuSDKUtils.getUserName(context).trim());
				usernameInput.setSelection(usernameInput.getText().length());
			}
			// Đường kẻ dưới trường nhập tài khoản
			View userSeparator = new View(context);
			LayoutParams userSeparatorParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, LINE_SPACING);
			userSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			userSeparator.setLayoutParams(userSeparatorParams);
			userSeparator.setBackgroundColor(Color
					.parseColor(SdkSettings.colorDarkText));
			userGroup.addView(userSeparator);

			// Trường nhập mật khẩu
			RelativeLayout passwordGroup = new RelativeLayout(context);
			LayoutParams passwordGroupParams = new LayoutParams(dialogWidth,
					userGroupHeight - SPACING);
			passwordGroupParams.setMargins(0, SPACING, 0, 0);
			passwordGroup.setPadding(OFFSET, 0, OFFSET, 0);
			passwordGroup.setLayoutParams(passwordGroupParams);
			body.addView(passwordGroup);

			// Icon mật khẩu
			InputStream passStream = getClass().getResourceAsStream(
					"icons/gss_ic_pass.png");
			Bitmap passIcon = GosuSDKUtils.decodeAndClose(passStream);

			if (passIcon == null) {
				passIcon = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_pass.png");
			}

			if (passIcon == null) {
				Resources res = getContext().getResources();
				passIcon = BitmapFactory.decodeResource(res,
						R.drawable.gss_ic_pass);
			}

			ImageView passIconView = new ImageView(context);
			passIconView.setId(3);
			LayoutParams passIconLayoutParams = new LayoutParams(
					userGroupHeight / 3, userGroupHeight / 3);
			passIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			passIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			passIconLayoutParams.setMargins(0, 0, 0, 0);
			passIconView.setPadding(0, 0, 0, 0);
			passIconView.setLayoutParams(passIconLayoutParams);
			passIconView.setImageBitmap(passIcon);
			passwordGroup.addView(passIconView);

			// Button ẩn/hiện mật khẩu
			InputStream eyeStream0 = getClass().getResourceAsStream(
					"icons/gss_ic_eye.png");
			Bitmap eyeNormal = GosuSDKUtils.decodeAndClose(eyeStream0);

			if (eyeNormal == null) {
				eyeNormal = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_eye.png");
			}

			if (eyeNormal == null) {
				Resources res = getContext().getResources();
				eyeNormal = BitmapFactory.decodeResource(res,
						R.drawable.gss_ic_eye);
			}

			InputStream eyeStream = getClass().getResourceAsStream(
					"icons/gss_ic_eye_focus.png");
			Bitmap eyeFocus = GosuSDKUtils.decodeAndClose(eyeStream);

			if (eyeFocus == null) {
				eyeFocus = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_eye_focus.png");
			}

			if (eyeFocus == null) {
				Resources res = getContext().getResources();
				eyeFocus = BitmapFactory.decodeResource(res,
						R.drawable.gss_ic_eye_focus);
			}

			// The two eye bitmaps are wrapped by UiUtils.createDrawableSelector; onClick case 4
			// flips this view's selected flag and switches the password field's input type with
			// it.
			passwordToggle = new ImageView(context);
			passwordToggle.setId(4);
			LayoutParams passwordToggleParams = new LayoutParams(
					userGroupHeight / 3, userGroupHeight / 3);
			passwordToggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
			passwordToggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			passwordToggleParams.setMargins(0, 0, 0, 0);
			passwordToggle.setPadding(0, 0, 0, 0);
			passwordToggle.setLayoutParams(passwordToggleParams);
			passwordToggle.setImageDrawable(UiUtils.createDrawableSelector(
					GosuSDKUtils.bitmapToDrawable(context, eyeNormal),
					GosuSDKUtils.bitmapToDrawable(context, eyeFocus)));
			passwordToggle.setOnClickListener(this);
			passwordGroup.addView(passwordToggle);

			// Trường nhập mật khẩu
			passwordInput = new EditText(context);
			passwordInput.setId(102);
			LayoutParams passwordParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			passwordParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// The password field is stretched between the lock icon and the eye toggle, so the
			// toggle must already carry its id (4) when this rule is added.
			passwordParams.addRule(RelativeLayout.RIGHT_OF,
					passIconView.getId());
			passwordParams.addRule(RelativeLayout.LEFT_OF,
					passwordToggle.getId());
			passwordParams.setMargins(0, 0, 0, 0);
			passwordInput.setLayoutParams(passwordParams);
			passwordInput.setPadding(OFFSET / 3, 0, 0, 0);
			passwordInput
					.setHint(GosuSDKUtils.isEnglishLanguage() == true ? "Password"
							: "Mật khẩu");
			passwordInput.setHintTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			passwordInput.setSingleLine(true);
			passwordInput.setBackgroundColor(Color.TRANSPARENT);
			passwordInput.setTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			passwordInput.setTextSize(17);
			// Masked by default; onClick case 4 switches between this variant and the
			// visible-password one.
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
					| EditorInfo.IME_ACTION_DONE);
			passwordGroup.addView(passwordInput);

			// Đường kẻ dưới trường mật khẩu
			View passwordSeparator = new View(context);
			LayoutParams passwordSeparatorParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, LINE_SPACING);
			passwordSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			passwordSeparator.setLayoutParams(passwordSeparatorParams);
			passwordSeparator.setBackgroundColor(Color
					.parseColor(SdkSettings.colorDarkText));
			passwordGroup.addView(passwordSeparator);

			// Nhóm nút "Đăng nhập" và "Đăng ký"
			int buttonWidth = dialogWidth - (OFFSET * 2);
			int buttonHeight = HEADER_HEIGHT - SPACING;

			LinearLayout endButtonGroup = new LinearLayout(context);
			LinearLayout.LayoutParams endButtonGroupParams = new LinearLayout.LayoutParams(
					dialogWidth, (int) (userGroupHeight * 2.5));
			endButtonGroupParams.setMargins(0, SPACING, 0, 0);
			endButtonGroup.setLayoutParams(endButtonGroupParams);
			endButtonGroup.setPadding(0, 0, 0, 0);
			endButtonGroup.setGravity(Gravity.CENTER);
			endButtonGroup.setOrientation(LinearLayout.VERTICAL);
			loginPanel.addView(endButtonGroup);

			// Nút "Đăng nhập"
			GradientDrawable loginNormalGrad = new GradientDrawable();
			loginNormalGrad.setShape(GradientDrawable.RECTANGLE);
			// Normal and pressed states get the same gradient, so the button does not change color
			// when pressed.
			loginNormalGrad.setCornerRadius(buttonHeight / 2);
			loginNormalGrad.setColor(Color
					.parseColor(SdkSettings.colorAccentGold));

			Button loginButton = new Button(context);
			loginButton.setId(5);
			LinearLayout.LayoutParams loginButtonParams = new LinearLayout.LayoutParams(
					buttonWidth, buttonHeight);
			loginButtonParams.setMargins(0, 0, 0, 0);
			loginButton.setPadding(0, 0, 0, 0);
			loginButton.setLayoutParams(loginButtonParams);
			loginButton.setBackground(UiUtils.createDrawableSelector(
					loginNormalGrad, loginNormalGrad));
			loginButton.setText(GosuSDKUtils.isEnglishLanguage() == true ? "Login"
					: "Đăng nhập");
			// Clearing the transformation method keeps the label as written instead of the
			// all-caps form that Button themes may apply.
			loginButton.setTransformationMethod(null);
			loginButton.setTextSize(17);
			loginButton.setTypeface(null, Typeface.NORMAL);
			loginButton.setTextColor(Color
					.parseColor(SdkSettings.colorWhite));
			loginButton.setSelected(true);
			loginButton.setOnClickListener(this);
			endButtonGroup.addView(loginButton);

			// A 1-pixel line with SPACING above and below it separates the login button from the
			// register button.
			View divider = new View(context);
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
					dialogWidth, 1);
			dividerParams.setMargins(0, SPACING, 0, SPACING);
			divider.setLayoutParams(dividerParams);
			divider.setBackgroundColor(Color
					.parseColor(SdkSettings.colorDimOverlay));
			endButtonGroup.addView(divider);

			// Nút "Đăng ký"
			GradientDrawable registNormalGrad = new GradientDrawable();
			registNormalGrad.setShape(GradientDrawable.RECTANGLE);
			registNormalGrad.setStroke(0,
					Color.parseColor(SdkSettings.colorDimOverlay));
			registNormalGrad.setCornerRadius(buttonHeight / 2);
			registNormalGrad.setColor(Color
					.parseColor(SdkSettings.colorDarkText));

			Button registerButton = new Button(context);
			registerButton.setId(6);
			LinearLayout.LayoutParams registerButtonParams = new LinearLayout.LayoutParams(
					buttonWidth, buttonHeight);
			registerButtonParams.setMargins(0, 0, 0, 0);
			registerButton.setPadding(0, 0, 0, 0);
			registerButton.setLayoutParams(registerButtonParams);
			registerButton.setBackground(UiUtils.createDrawableSelector(
					registNormalGrad, registNormalGrad));
			registerButton
					.setText(GosuSDKUtils.isEnglishLanguage() == true ? "Register"
							: "Đăng ký");
			registerButton.setTransformationMethod(null);
			registerButton.setTextSize(17);
			registerButton.setTypeface(null, Typeface.NORMAL);
			registerButton.setTextColor(Color
					.parseColor(SdkSettings.colorWhite));
			// Id 6 is the register button on this panel; onClick hides this panel and shows the
			// registration panel, without sending anything.
			registerButton.setOnClickListener(this);
			endButtonGroup.addView(registerButton);

			/*
			 * -------------------------------------------------------------------
			 * OPTIONS
			 * -------------------------------------------------------------------
			 */
			// Tùy chọn quên mật khẩu
			RelativeLayout optionGroup = new RelativeLayout(context);
			LayoutParams optionGroupParams = new LayoutParams(dialogWidth,
					HEADER_HEIGHT);
			optionGroupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			optionGroup.setLayoutParams(optionGroupParams);
			loginPanel.addView(optionGroup);

			// Nút "Quên mật khẩu"
			TextView forgotPasswordButton = new TextView(context);
			// Id 7: onClick opens PasswordResetDialog with the same callback and then closes this
			// dialog.
			forgotPasswordButton.setId(7);
			LayoutParams buttonParams2 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			buttonParams2.setMargins(0, 0, 0, 0);

			forgotPasswordButton.setPadding(0, 0, 0, 0);
			forgotPasswordButton.setLayoutParams(buttonParams2);
			forgotPasswordButton.setText(GosuSDKUtils.isEnglishLanguage() == true ? "Forgot Password?"
					: "Quên mật khẩu");
			forgotPasswordButton.setTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			forgotPasswordButton.setTextSize(15);
			forgotPasswordButton.setTypeface(null, Typeface.ITALIC);
			forgotPasswordButton.setOnClickListener(this);
			optionGroup.addView(forgotPasswordButton);

	}

	/**
	 * Builds the hidden registration panel with the same structure as the login panel, plus an
	 * email row and a terms line under its single button. Its body is HEADER_HEIGHT * 2.75 and
	 * split into thirds: with a 1020-pixel dialog the body is 467 pixels, each row 155 - 34 = 121
	 * pixels and each icon 51 pixels.
	 */
	private void buildRegisterPanel() {
			registerPanel = new LinearLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					dialogWidth, dialogHeight);
			params.setMargins(0, 0, 0, 0);
			registerPanel.setLayoutParams(params);
			registerPanel.setOrientation(LinearLayout.VERTICAL);
			registerPanel.setGravity(Gravity.CENTER_HORIZONTAL);
			// Starts hidden; onClick case 6 shows it and hides the login panel, and case 8 does
			// the reverse.
			registerPanel.setVisibility(View.GONE);
			rootLayout.addView(registerPanel);

			int HEADER_HEIGHT = dialogHeight / 6;
			int OFFSET = (int) UiUtils.dpToPx(30, context);
			int SPACING = HEADER_HEIGHT / 5;
			int BUTTON_HEIGHT = HEADER_HEIGHT - SPACING;
			int LINE_SPACING = (int) UiUtils.dpToPx(1, context);

			/*
			 * -------------------------------------------------------------------
			 * HEADER
			 * -------------------------------------------------------------------
			 */
			// Hiển thị tiêu đề đăng ký
			int headerHeight = (int) (HEADER_HEIGHT * 0.75);
			RelativeLayout header = new RelativeLayout(context);
			LayoutParams headerParams = new LayoutParams(dialogWidth,
					headerHeight);
			headerParams.setMargins(0, 0, 0, 0);
			header.setLayoutParams(headerParams);
			registerPanel.addView(header);

			// Tittle
			TextView title = new TextView(context);
			LayoutParams titleParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.setLayoutParams(titleParams);
			title.setText(GosuSDKUtils.isEnglishLanguage() == true ? "Register"
					: "Đăng Ký");
			title.setTextSize(19);
			title.setTypeface(null, Typeface.BOLD);
			title.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
			header.addView(title);

			// Nút quay lại đăng nhập
			InputStream backStream = getClass().getResourceAsStream(
					"icons/gss_btn_back_normal.png");
			Bitmap backButtonNormal = GosuSDKUtils.decodeAndClose(backStream);

			if (backButtonNormal == null) {
				backButtonNormal = GosuSDKUtils.decodeAsset(getContext(),
						"gss_btn_back_normal.png");
			}

			if (backButtonNormal == null) {
				Resources res = getContext().getResources();
				backButtonNormal = BitmapFactory.decodeResource(res,
						R.drawable.gss_btn_back_normal);
			}

			ImageView backButton = new ImageView(context);
			// Id 8 only switches back to the login panel, whereas id 1 on the login panel closes
			// this dialog.
			backButton.setId(8);
			LayoutParams backParams = new LayoutParams(headerHeight,
					headerHeight);
			backParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backParams.setMargins(SPACING, SPACING, SPACING, SPACING);
			backButton.setLayoutParams(backParams);
			backButton.setScaleType(ScaleType.CENTER);
			backButton.setAdjustViewBounds(true);
			backButton.setImageBitmap(backButtonNormal);
			backButton.setBackgroundColor(Color.TRANSPARENT);
			backButton.setOnClickListener(this);
			header.addView(backButton);

			/*
			 * -------------------------------------------------------------------
			 * BODY
			 * -------------------------------------------------------------------
			 */
			// Vùng ô nhập
			int bodyHeight = (int) (HEADER_HEIGHT * 2.75);

			LinearLayout body = new LinearLayout(context);
			body.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth,
					bodyHeight));
			body.setOrientation(LinearLayout.VERTICAL);
			body.setGravity(Gravity.CENTER_HORIZONTAL);
			registerPanel.addView(body);

			// Trường nhập thông tin tài khoản
			int userGroupHeight = (bodyHeight / 3);
			RelativeLayout userGroup = new RelativeLayout(context);
			LayoutParams userGroupParams = new LayoutParams(dialogWidth,
					userGroupHeight - SPACING);
			userGroupParams.setMargins(0, SPACING, 0, 0);
			userGroup.setPadding(OFFSET, 0, OFFSET, 0);
			userGroup.setLayoutParams(userGroupParams);
			body.addView(userGroup);

			// Icon tài khoản
			InputStream userStream = getClass().getResourceAsStream(
					"icons/gss_ic_user.png");
			Bitmap userIcon = GosuSDKUtils.decodeAndClose(userStream);

			if (userIcon == null) {
				userIcon = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_user.png");
			}

			if (userIcon == null) {
				Resources res = getContext().getResources();
				userIcon = BitmapFactory.decodeResource(res,
						R.drawable.gss_ic_user);
			}

			ImageView userIconView = new ImageView(context);
			userIconView.setId(9);
			LayoutParams userIconLayoutParams = new LayoutParams(
					userGroupHeight / 3, userGroupHeight / 3);
			userIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			userIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			userIconLayoutParams.setMargins(0, 0, 0, 0);
			userIconView.setPadding(0, 0, 0, 0);
			userIconView.setLayoutParams(userIconLayoutParams);
			userIconView.setImageBitmap(userIcon);
			userGroup.addView(userIconView);

			// Trường nhập tài khoản
			registerUsernameInput = new EditText(context);
			LayoutParams usernameParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			usernameParams.addRule(RelativeLayout.CENTER_VERTICAL);
			usernameParams
					.addRule(RelativeLayout.RIGHT_OF, userIconView.getId());
			usernameParams.setMargins(0, 0, 0, 0);
			registerUsernameInput.setLayoutParams(usernameParams);
			registerUsernameInput.setPadding(OFFSET / 3, 0, 0, 0);
			registerUsernameInput
					.setHint(GosuSDKUtils.isEnglishLanguage() == true ? "ID"
							: "Tài khoản");
			registerUsernameInput.setHintTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			registerUsernameInput.setSingleLine(true);
			registerUsernameInput.setBackgroundColor(Color.TRANSPARENT);
			registerUsernameInput.setTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			registerUsernameInput.setTextSize(17);
			registerUsernameInput
					.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
							| EditorInfo.IME_ACTION_DONE);
			userGroup.addView(registerUsernameInput);

			// Đường kẻ dưới trường nhập tài khoản
			View userSeparator = new View(context);
			LayoutParams userSeparatorParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, LINE_SPACING);
			userSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			userSeparator.setLayoutParams(userSeparatorParams);
			userSeparator.setBackgroundColor(Color
					.parseColor(SdkSettings.colorDimOverlay));
			userGroup.addView(userSeparator);

			// Trường nhập mật khẩu
			RelativeLayout passwordGroup = new RelativeLayout(context);
			LayoutParams passwordGroupParams = new LayoutParams(dialogWidth,
					userGroupHeight - SPACING);
			passwordGroupParams.setMargins(0, SPACING, 0, 0);
			passwordGroup.setPadding(OFFSET, 0, OFFSET, 0);
			passwordGroup.setLayoutParams(passwordGroupParams);
			body.addView(passwordGroup);

			// Icon mật khẩu
			InputStream passStream = getClass().getResourceAsStream(
					"icons/gss_ic_pass.png");
			Bitmap passIcon = GosuSDKUtils.decodeAndClose(passStream);

			if (passIcon == null) {
				passIcon = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_pass.png");
			}

			if (passIcon == null) {
				Resources res = getContext().getResources();
				passIcon = BitmapFactory.decodeResource(res,
						R.drawable.gss_ic_pass);
			}

			ImageView passIconView = new ImageView(context);
			passIconView.setId(10);
			LayoutParams passIconLayoutParams = new LayoutParams(
					userGroupHeight / 3, userGroupHeight / 3);
			passIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			passIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			passIconLayoutParams.setMargins(0, 0, 0, 0);
			passIconView.setPadding(0, 0, 0, 0);
			passIconView.setLayoutParams(passIconLayoutParams);
			passIconView.setImageBitmap(passIcon);
			passwordGroup.addView(passIconView);

			// Button ẩn/hiện mật khẩu
			InputStream eyeStream0 = getClass().getResourceAsStream(
					"icons/gss_ic_eye.png");
			Bitmap eyeNormal = GosuSDKUtils.decodeAndClose(eyeStream0);

			if (eyeNormal == null) {
				eyeNormal = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_eye.png");
			}

			if (eyeNormal == null) {
				Resources res = getContext().getResources();
				eyeNormal = BitmapFactory.decodeResource(res,
						R.drawable.gss_ic_eye);
			}

			InputStream eyeStream = getClass().getResourceAsStream(
					"icons/gss_ic_eye_focus.png");
			Bitmap eyeFocus = GosuSDKUtils.decodeAndClose(eyeStream);

			if (eyeFocus == null) {
				eyeFocus = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_eye_focus.png");
			}

			if (eyeFocus == null) {
				Resources res = getContext().getResources();
				eyeFocus = BitmapFactory.decodeResource(res,
						R.drawable.gss_ic_eye_focus);
			}

			registerPasswordToggle = new ImageView(context);
			// Id 11 is this panel's eye toggle; onClick handles it like id 4 but on
			// registerPasswordInput.
			registerPasswordToggle.setId(11);
			LayoutParams passwordToggleParams = new LayoutParams(
					userGroupHeight / 3, userGroupHeight / 3);
			passwordToggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
			passwordToggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			passwordToggleParams.setMargins(0, 0, 0, 0);
			registerPasswordToggle.setPadding(0, 0, 0, 0);
			registerPasswordToggle.setLayoutParams(passwordToggleParams);
			registerPasswordToggle
					.setImageDrawable(UiUtils.createDrawableSelector(
							GosuSDKUtils.bitmapToDrawable(context, eyeNormal),
							GosuSDKUtils.bitmapToDrawable(context, eyeFocus)));
			registerPasswordToggle.setOnClickListener(this);
			passwordGroup.addView(registerPasswordToggle);

			// Trường nhập mật khẩu
			registerPasswordInput = new EditText(context);
			LayoutParams passwordParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			passwordParams.addRule(RelativeLayout.CENTER_VERTICAL);
			passwordParams.addRule(RelativeLayout.RIGHT_OF,
					passIconView.getId());
			// As on the login panel, the field sits between the lock icon and the toggle, whose id
			// (11) is set before this rule is added.
			passwordParams.addRule(RelativeLayout.LEFT_OF,
					registerPasswordToggle.getId());
			passwordParams.setMargins(0, 0, 0, 0);
			registerPasswordInput.setLayoutParams(passwordParams);
			registerPasswordInput.setPadding(OFFSET / 3, 0, 0, 0);
			registerPasswordInput
					.setHint(GosuSDKUtils.isEnglishLanguage() == true ? "Password"
							: "Mật khẩu");
			registerPasswordInput.setHintTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			registerPasswordInput.setSingleLine(true);
			registerPasswordInput.setBackgroundColor(Color.TRANSPARENT);
			registerPasswordInput.setTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			registerPasswordInput.setTextSize(17);
			registerPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			registerPasswordInput
					.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
							| EditorInfo.IME_ACTION_DONE);
			passwordGroup.addView(registerPasswordInput);

			// Đường kẻ dưới trường mật khẩu
			View passwordSeparator = new View(context);
			LayoutParams passwordSeparatorParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, LINE_SPACING);
			passwordSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			passwordSeparator.setLayoutParams(passwordSeparatorParams);
			passwordSeparator.setBackgroundColor(Color
					.parseColor(SdkSettings.colorDimOverlay));
			passwordGroup.addView(passwordSeparator);

			// Trường nhập email
			RelativeLayout emailGroup = new RelativeLayout(context);
			LayoutParams emailGroupParams = new LayoutParams(dialogWidth,
					userGroupHeight - SPACING);
			emailGroupParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			emailGroupParams.setMargins(0, SPACING, 0, 0);
			emailGroup.setPadding(OFFSET, 0, OFFSET, 0);
			emailGroup.setLayoutParams(emailGroupParams);
			body.addView(emailGroup);

			// Icon email
			InputStream emailStream = getClass().getResourceAsStream(
					"icons/gss_ic_email.png");
			Bitmap emailIcon = GosuSDKUtils.decodeAndClose(emailStream);

			if (emailIcon == null) {
				emailIcon = GosuSDKUtils.decodeAsset(getContext(),
						"gss_ic_email.png");
			}

			if (emailIcon == null) {
				Resources res = getContext().getResources();
				emailIcon = BitmapFactory.decodeResource(res,
						R.drawable.gss_ic_email);
			}

			ImageView emailIconView = new ImageView(context);
			emailIconView.setId(12);
			LayoutParams emailIconLayoutParams = new LayoutParams(
					userGroupHeight / 3, userGroupHeight / 3);
			emailIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			emailIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			emailIconLayoutParams.setMargins(0, 0, 0, 0);
			emailIconView.setPadding(0, 0, 0, 0);
			emailIconView.setLayoutParams(emailIconLayoutParams);
			emailIconView.setImageBitmap(emailIcon);
			emailGroup.addView(emailIconView);

			// Trường nhập email
			emailInput = new EditText(context);
			LayoutParams emailParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			emailParams.addRule(RelativeLayout.CENTER_VERTICAL);
			emailParams.addRule(RelativeLayout.RIGHT_OF, emailIconView.getId());
			emailParams.setMargins(0, 0, 0, 0);
			emailInput.setLayoutParams(emailParams);
			emailInput.setPadding(OFFSET / 3, 0, 0, 0);
			emailInput
					.setHint(GosuSDKUtils.isEnglishLanguage() == true ? "Email"
							: "Email");
			emailInput.setHintTextColor(Color
					.parseColor(SdkSettings.colorDarkText));
			emailInput.setSingleLine(true);
			emailInput.setBackgroundColor(Color.TRANSPARENT);
			emailInput
					.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
			emailInput.setTextSize(17);
			emailInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
					| EditorInfo.IME_ACTION_DONE);
			emailGroup.addView(emailInput);

			// Đường kẻ dưới trường nhập email
			View emailSeparator = new View(context);
			LayoutParams emailSeparatorParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, LINE_SPACING);
			emailSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			emailSeparator.setLayoutParams(emailSeparatorParams);
			emailSeparator.setBackgroundColor(Color
					.parseColor(SdkSettings.colorDimOverlay));
			emailGroup.addView(emailSeparator);

			// Chứa nút đăng ký và liên kết treo luật
			LinearLayout endButtonGroup = new LinearLayout(context);
			LinearLayout.LayoutParams endButtonGroupParams = new LinearLayout.LayoutParams(
					dialogWidth, (int) (userGroupHeight * 2.5));

			endButtonGroupParams.setMargins(0, 0, 0, 0);
			endButtonGroup.setPadding(0, 0, 0, 0);
			endButtonGroup.setGravity(Gravity.CENTER);
			endButtonGroup.setOrientation(LinearLayout.VERTICAL);
			endButtonGroup.setLayoutParams(endButtonGroupParams);
			registerPanel.addView(endButtonGroup);

			// Nút "Đăng Ký"
			GradientDrawable registNormalGrad = new GradientDrawable();
			registNormalGrad.setShape(GradientDrawable.RECTANGLE);
			registNormalGrad.setStroke(0,
					Color.parseColor(SdkSettings.colorDimOverlay));
			registNormalGrad.setCornerRadius(BUTTON_HEIGHT / 2);
			registNormalGrad.setColor(Color
					.parseColor(SdkSettings.colorDarkText));

			Button registerButton = new Button(context);
			registerButton.setId(13);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, BUTTON_HEIGHT);
			buttonParams.setMargins(0, 0, 0, SPACING);
			// This button sizes itself to its text plus twice OFFSET on each side, instead of
			// taking the fixed width that the login panel's buttons use.
			registerButton.setPadding(OFFSET * 2, 0, OFFSET * 2, 0);
			registerButton.setLayoutParams(buttonParams);
			registerButton.setBackground(UiUtils.createDrawableSelector(
					registNormalGrad, registNormalGrad));
			registerButton
					.setText(GosuSDKUtils.isEnglishLanguage() == true ? "Register"
							: "Đăng ký");
			registerButton.setTransformationMethod(null);
			registerButton.setTextSize(17);
			registerButton.setTypeface(null, Typeface.NORMAL);
			registerButton.setTextColor(Color
					.parseColor(SdkSettings.colorWhite));
			registerButton.setOnClickListener(this);
			endButtonGroup.addView(registerButton);

			// Liên kết treo luật
			TextView linkGroup = new TextView(context);
			linkGroup.setId(14);

			LayoutParams linkParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linkParams.setMargins(0, SPACING / 2, 0, 0);
			linkGroup.setPadding(OFFSET, 0, OFFSET, 0);
			linkGroup.setLayoutParams(linkParams);

			// The notice is written as HTML so that Html.fromHtml can turn the two anchors into
			// clickable spans; the font tags color the plain and the linked parts differently.
			String link = "";

			if (GosuSDKUtils.isEnglishLanguage() == true) {
				link = "<font color=#222222>"
						+ "By registering, you agree to the " + "</font>"
						+ "<font color=#1a83fb><a href=\"http://term\">"
						+ "Term of service" + "</a></font>"
						+ " <font color=#222222>" + " and " + "</font> "
						+ "<font color=#1a83fb><a href=\"http://policy\">"
						+ "Privacy Policy" + "</a></font>";
			} else {
				link = "<font color=#222222>"
						+ "Đồng ý đăng ký tài khoản với các " + "</font>"
						+ "<font color=#1a83fb><a href=\"http://term\">"
						+ "điều khoản sử dụng" + "</a></font>"
						+ " <font color=#222222>" + " và " + "</font> "
						+ "<font color=#1a83fb><a href=\"http://policy\">"
						+ "chính sách bảo mật" + "</a></font>";
			}

			// setLinksClickable, the custom movement method and a transparent highlight make the
			// spans react to taps without a visible tap color.
			linkGroup.setText(Html.fromHtml(link));
			linkGroup.setLinksClickable(true);
			linkGroup.setHighlightColor(Color.TRANSPARENT);
			// The listener below decides what a link tap does; the href values in the HTML are not
			// consulted, only the text of the tapped link.
			linkGroup.setMovementMethod(new TextViewClickMovement(
					new TextViewClickMovement.LinkListener() {

						@Override
						public void onLinkPress(String url) {
						}

						@Override
						public void onLinkClick(String string,
								TextViewClickMovement.LinkType linkType) {
							// 1: điều khoản sử dụng, 0: chính sách bảo mật
							if (string.equalsIgnoreCase("Term of service")
									|| string.equalsIgnoreCase("điều khoản sử dụng")) {
								WebLoginDialog webViewLoginDialog = new WebLoginDialog(
										context, 1, null);
								webViewLoginDialog.show();
							} else {
								WebLoginDialog webViewLoginDialog = new WebLoginDialog(
										context, 0, null);
								webViewLoginDialog.show();
							}
						}
					}, context));
			linkGroup.setGravity(Gravity.CENTER);
			linkGroup.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
			linkGroup.setTextSize(15);
			linkGroup.setTypeface(null, Typeface.ITALIC);
			endButtonGroup.addView(linkGroup);

	}

	/**
	 * Điều chỉnh kích thước bảng đăng nhập. Kích thước được điều chỉnh lại để
	 * phù hợp với thiết bị.
	 * 
	 * @param widht
	 *            Bề rộng của cửa sổ ứng dụng.
	 * @param height
	 *            Bề cao của cửa sổ ứng dụng.
	 */
	public void setDialogSize(int widht, int height) {
		// When GosuSDKUtils.isTablet reports a tablet, the width is half the shorter screen side
		// plus 60 dp. Phones get the width minus 60 pixels in portrait and the height minus 80 in
		// landscape: 1080x1920 gives 1020 and 1920x1080 gives 1000.
		if (GosuSDKUtils.isTablet(context)) {
			dialogWidth = (Math.min(widht, height) / 2)
					+ (int) UiUtils.dpToPx(60, context);
		} else {
			if (widht < height) {
				dialogWidth = widht - 60;
			} else {
				dialogWidth = height - 80;
			}
		}

		dialogHeight = dialogWidth;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Focus is read before dispatch, so the keyboard check below runs only when an EditText
		// was focused as the touch began.
		View v = getCurrentFocus();
		// The event is passed on first, so taps still reach their targets; the keyboard check only
		// follows.
		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText) {
			// Focus is read again after dispatch, so if the tap moved focus to another field, the
			// bounds test uses that field.
			View w = getCurrentFocus();
			int[] scrcoords = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Maps the raw screen point into the coordinates of the focused view's parent: raw x
			// plus left minus on-screen x. With left 90, on-screen x 150 and a tap at raw x 140, x
			// is 80, which is below 90 and so outside the field.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			// Only the finger lift is tested. A lift outside the focused field's bounds hides the
			// soft keyboard; the field itself keeps focus.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight()
							|| y < w.getTop() || y > w.getBottom())) {

				InputMethodManager imm = (InputMethodManager) this.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}

		return ret;
	}

	/**
	 * Creates rootLayout with its rounded, bordered background and adds the login panel and then
	 * the registration panel to it. It reads dialogWidth and dialogHeight, so setDialogSize has to
	 * run first, and both panel builders need the rootLayout created here.
	 */
	public void buildLayout() {
		int sdkVersion = Build.VERSION.SDK_INT;

		rootLayout = new LinearLayout(context);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setStroke(1,
				Color.parseColor(SdkSettings.colorDimOverlay));
		gradientDrawable.setCornerRadius(UiUtils.dpToPx(5, context));
		gradientDrawable.setColor(Color
				.parseColor(SdkSettings.colorWhiteTransparent));

		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				dialogWidth, dialogHeight);
		rootLayout.setLayoutParams(layoutParams);

		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (sdkVersion < 16) {
			rootLayout.setBackgroundDrawable(gradientDrawable);
		} else {
			rootLayout.setBackground(gradientDrawable);
		}

		buildLoginPanel();
		buildRegisterPanel();
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the numeric ids set in the panel builders; an id without a case here does
		// nothing.
		switch (view.getId()) {
		case 1:
			// The back button shows the dialog that GosuSdkCore keeps in loginDialog, when one is
			// set, and then closes this one.
			if (GosuSdkCore.getInstance().loginDialog != null) {
				GosuSdkCore.getInstance().loginDialog.show();
			}

			this.dismiss();
			break;
		case 4:
			// The toggle's selected flag holds the state: selected means plain text. setSelection
			// afterwards keeps the cursor at the end of the text after the input type changes.
			passwordToggle.setSelected(!passwordToggle.isSelected());

			if (!passwordToggle.isSelected()) {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}

			passwordInput.setSelection(passwordInput.getText().length());
			break;
		case 5:
			// The trimmed values are kept in fields because requestLogin reads them from there.
			username = usernameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();

			if (validateCredentials(username, password)) {
				// Cleared before the request; the login handler and LoginTask later persist this
				// value as the guest flag.
				SdkSettings.initialized = false;
				requestLogin();
			}

			break;
		case 6:
			// Only visibility changes, so text already typed in either panel stays in place when
			// switching back and forth.
			loginPanel.setVisibility(View.GONE);
			registerPanel.setVisibility(View.VISIBLE);
			break;
		case 7:
			PasswordResetDialog pwReset = new PasswordResetDialog(context,
					callback);
			pwReset.show();
			this.dismiss();

			break;
		case 8:
			loginPanel.setVisibility(View.VISIBLE);
			registerPanel.setVisibility(View.GONE);

			break;
		case 11:
			registerPasswordToggle.setSelected(!registerPasswordToggle
					.isSelected());

			if (!registerPasswordToggle.isSelected()) {
				registerPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				registerPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}

			registerPasswordInput.setSelection(registerPasswordInput.getText()
					.length());
			break;
		case 13:
			username = registerUsernameInput.getText().toString().trim();
			password = registerPasswordInput.getText().toString().trim();
			email = emailInput.getText().toString().trim();

			// && short-circuits, so the checks run in order and only the first failure shows an
			// alert: 'abc' with a bad email reports only the username length.
			if (isValidUsername(username) && isValidPassword(password)
					&& isValidEmail(email)) {
				// Nếu các thông tin đăng ký hợp lệ, tiến hành đăng ký trực tuyến
				SdkSettings.initialized = false;
				requestRegister();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Implemented by the host and passed on to PasswordResetDialog and UserInfoDialog; within this
	 * class only onError is called, when the profile reply cannot be parsed.
	 */
	public interface LoginCallback {
		void onLoginSuccess(String appId, String userId, String accessToken);

		void onError();
	}

	/**
	 * Callback for GosuSdkCore.logOut; this class supplies one with empty bodies when the profile
	 * reply reports an invalid or timed-out token.
	 */
	public interface LogOutCallback {
		void onLogOut();

		void onLogOutFailed();
	}

	/**
	 * Fetches the profile once a token has been saved. All three type parameters are
	 * LoginCallback: the dialog's callback goes in and comes back as the result, while the reply
	 * itself travels through the serverResponse field.
	 */
	private class LoginTask extends
			AsyncTask<LoginCallback, LoginCallback, LoginCallback> {

		@Override
		protected LoginCallback doInBackground(LoginCallback... params) {
			// Runs on a worker thread and posts the request data built from the context with a
			// plain-text UTF-8 content type.
			serverResponse = HttpUtils.sendRequest(APIGateway.profileUrl,
					GosuSDKUtils.getProfileRequestData(context),
					"text/plain; charset=utf-8");

			return params[0];
		}

		@Override
		protected void onPostExecute(LoginCallback result) {
			// Ẩn loading
			GosuSdkCore.instance.showLoading(context, false);

			// An empty reply is the only case reported as error -3. A non-empty reply is either a
			// token failure or a profile to parse.
			if (serverResponse.length() > 0) {
				Activity activity = (Activity) context;

				// Any reply whose text contains invalid_token or time_out is treated as an ended
				// session and triggers a logout. The empty callbacks mean nothing further happens
				// here once the logout finishes, and this dialog stays open.
				if (serverResponse.contains("invalid_token")
						|| serverResponse.contains("time_out")) {
					GosuSdkCore.instance.logOut(new LogOutCallback() {

						@Override
						public void onLogOut() {
						}

						@Override
						public void onLogOutFailed() {
						}
					});
				} else {
					try {
						JSONObject jObj = new JSONObject(serverResponse);

						// UserID, UserName and SmsStatus are all required. A missing key throws,
						// and the saves and the dialog switch below are skipped in favor of
						// callback.onError.
						SdkSettings.currentUserId = jObj.getString("UserID");
						// The user name is kept in SdkSettings.lastUrl and is also saved through
						// saveUserName below.
						SdkSettings.lastUrl = jObj.getString("UserName");
						SdkSettings.smsStatus = jObj.getInt("SmsStatus");
						SdkSettings.loggingEnabled = true;

						// Persists the logon flag, now true, and the guest flag as it was set by
						// the login or register click.
						GosuSDKUtils.saveLogonFlag(context,
								SdkSettings.loggingEnabled);
						GosuSDKUtils.saveGuestFlag(context,
								SdkSettings.initialized);
						GosuSDKUtils.saveUserName(context, SdkSettings.lastUrl);

						if (registrationPending) {
							registrationPending = false;
						}

						// onPostExecute already runs on the UI thread, so runOnUiThread runs this
						// at once: the dialog closes and UserInfoDialog opens before the app-open
						// report below is sent.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismiss();

								SdkSettings.analyticsEnabled = true;

								UserInfoDialog userInfoDialog = new UserInfoDialog(
										context, callback);
								userInfoDialog.show();
							}
						});

					} catch (JSONException e) {
						// On a malformed profile this dialog stays open and the host is told
						// through onError.
						callback.onError();
					}
				}

				// Reached for every non-empty reply, including the logout and parse-error
				// branches, so an app-open report with three empty strings is sent in each of
				// them.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GosuApiClient gosuApiClient = new GosuApiClient(context);
						gosuApiClient.reportAppOpen("", "", "");
					}
				});
			} else {
				if (GosuSDKUtils.isEnglishLanguage() == true) {
					GosuSdkCore.instance
							.showAlert("Fail!",
									"Request has failed, please try again. (error_code: -3)");
				} else {
					GosuSdkCore.instance
							.showAlert(
									"Thông báo!",
									"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
				}
			}

			super.onPostExecute(result);
		}
	}
}
