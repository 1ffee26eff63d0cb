/*
 * Builds and runs a modal dialog that asks for a phone number and sends it to the account API. The
 * constructor sizes the dialog with setDimensions and then calls buildLayout, which reads those
 * sizes to build a header row with a back icon, an input row and a submit button. onClick sends
 * the back icon to AccountDialog or UserInfoDialog depending on type. It sends the submit button
 * to GosuApiClient.fetchUserInfo, whose callback opens ActivationDialog on success or shows an
 * alert otherwise. The trimmed number is also written to the shared SdkSettings.phoneNumber for
 * other code to read.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.utils.GosuApiClient;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("RtlHardcoded")
public class PhoneBindDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private LinearLayout rootLayout;
	/**
	 * Pixel size of the dialog box; both are set by setDimensions and read only while buildLayout
	 * runs, so they must be set before the layout is built.
	 */
	private int width, height;
	
	/**
	 * Passed unchanged to whichever dialog this one opens next.
	 */
	private LoginDialog.LoginCallback listener;
	private EditText phoneInput;
	/**
	 * Selects the back target in onClick (0 and 1 have targets; other values only close), and the
	 * value 2 changes the flag passed to ActivationDialog.
	 */
	private int type;

	
	/**
	 * setDimensions must run before buildLayout because every view size comes from width and
	 * height; setContentView then shows the finished tree.
	 */
	public PhoneBindDialog(int dialogType, Context context, LoginDialog.LoginCallback listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.type = dialogType;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A fully transparent window background leaves only the rounded rootLayout background
		// visible.
		Drawable d = new ColorDrawable(Color.WHITE);
		d.setAlpha(0);
		getWindow().setBackgroundDrawable(d);
		
		setDimensions(SdkSettings.screenWidth, SdkSettings.screenHeight);
		buildLayout();
		setContentView(rootLayout);
		// Swallow the back key so the dialog can only be left through its own buttons
		setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            		return true;
            	}
				return false;
            }
        });
		// With back and outside touches both ignored, the dialog closes only through onClick.
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Calling this after construction changes the fields but does not resize views that are
	 * already built. Example phone in portrait at 1080x1920: width = 1080 - 60 = 1020 and height =
	 * 2040 / 3 = 680. In landscape at 1920x1080: width = 1000 and height = 666 after integer
	 * division.
	 */
	public void setDimensions(int x, int y) {
		if (GosuSDKUtils.isTablet(context)) {
			width = Math.min(x, y) / 2 +
					(int) UiUtils.dpToPx(60, context);
		} else {
			if (x < y) {
				width = x - 60;
			} else {
				width = y - 80;
			}
		}
		height = (width * 2) / 3;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    View v = getCurrentFocus();
	    boolean ret = super.dispatchTouchEvent(ev);

	    if (v instanceof EditText) {
	        View w = getCurrentFocus();
	        int scrcoords[] = new int[2];
	        w.getLocationOnScreen(scrcoords);
	        // Converts raw screen coordinates into the focused view's parent coordinates so they
	        // can be compared with getLeft/getRight. Example: a view at screen x 100 with left 20
	        // and a touch at raw x 90 gives x = 10, which is below left, so the keyboard is
	        // hidden.
	        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
	        float y = ev.getRawY() + w.getTop() - scrcoords[1];
	        
	        if (ev.getAction() == MotionEvent.ACTION_UP 
	            && (x < w.getLeft() || x >= w.getRight() 
	            || y < w.getTop() || y > w.getBottom())) { 
	            
	            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	        }
	    }
	    return ret;
	}
	
	@SuppressLint("NewApi")
	public void buildLayout(){
		int apiVersion = Build.VERSION.SDK_INT;
		rootLayout = new LinearLayout (context);
	    GradientDrawable dialogBg = new GradientDrawable();
	    dialogBg.setShape(GradientDrawable.RECTANGLE);
	    dialogBg.setStroke(1, Color.parseColor(SdkSettings.colorDimOverlay));
		dialogBg.setCornerRadius(UiUtils.dpToPx(5, context));
	    dialogBg.setColor(Color.parseColor(SdkSettings.colorWhiteTransparent));
	    
	    rootLayout.setOrientation(LinearLayout.VERTICAL);
	    rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(width, height);
	    rootLayout.setLayoutParams(rootParams);
	    // View.setBackground exists only from API 16; older versions need the deprecated
	    // setBackgroundDrawable.
	    if (apiVersion < 16) {
            rootLayout.setBackgroundDrawable(dialogBg);
        } else {
            rootLayout.setBackground(dialogBg);
        }
	    
	    	int paddingSide = (int)UiUtils.dpToPx(30, context);
		    // With height 680: paddingVertical = 136, iconSideSize = 45, and the phone icon is 45
		    // px square.
		    int paddingVertical = height / 5;
		    int iconSideSize = paddingVertical / 3;
		    // Half of the inner width minus 6 px. Example: width 1020 and paddingSide 90 give
		    // (1020 - 180) / 2 - 6 = 414.
		    int buttonWidth = (width - paddingSide * 2) / 2 - 6;

		    LinearLayout layout1 = new LinearLayout (context);
		    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height);

			params1.setMargins(0 , 0, 0, 0);
			layout1.setLayoutParams(params1);
			layout1.setOrientation(LinearLayout.VERTICAL);
			layout1.setGravity(Gravity.CENTER_HORIZONTAL);
			rootLayout.addView(layout1);

		    RelativeLayout mainRl = new RelativeLayout(context);
		    RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(width, paddingVertical);

			mainParams.setMargins(0 , 0, 0, 0);
			mainRl.setLayoutParams(mainParams);
			layout1.addView(mainRl);

		    TextView title = new TextView(context);
		    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
		    		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.setLayoutParams(titleParams);
			title.setText(GosuSDKUtils.isEnglishLanguage() ? "Active ID" : "Bảo Vệ Tài Khoản");
			title.setTextSize(19);
			title.setTypeface(null, Typeface.NORMAL);
			title.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
			
			mainRl.addView(title);
			// The icon is looked up in order: classpath resource, then assets, then the drawable id.
			Bitmap headerCloseIcon = GosuSDKUtils.decodeAndClose(
		    		this.getClass().getResourceAsStream("/icons/gss_btn_back_normal.png"));
			if (headerCloseIcon == null) {
				headerCloseIcon = GosuSDKUtils.decodeAsset(
						this.getContext(), "gss_btn_back_normal.png");
			}
			if (headerCloseIcon == null) {
				headerCloseIcon = BitmapFactory.decodeResource(this.getContext().getResources(), 
					R.drawable.gss_btn_back_normal);
			}
			
			ImageView closeIcon = new ImageView(context);
			// onClick reads id 1 as the back action. relativeLayout3 also gets id 1, but it has no
			// click listener.
			closeIcon.setId(1);
		    RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(paddingVertical, 
		    	paddingVertical);
		    closeIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		    closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    // The margins centre a paddingVertical square icon within the paddingVertical-tall
		    // header row.
		    closeIconParams.setMargins(iconSideSize, iconSideSize, iconSideSize, iconSideSize);
		    closeIcon.setScaleType(ScaleType.CENTER);
			closeIcon.setAdjustViewBounds(true);
			closeIcon.setLayoutParams(closeIconParams);
			// The pressed and normal states use the same bitmap, so the icon does not change
			// appearance when tapped.
			closeIcon.setImageDrawable(UiUtils.createDrawableSelector(
					GosuSDKUtils.bitmapToDrawable(context, headerCloseIcon), 
					GosuSDKUtils.bitmapToDrawable(context, headerCloseIcon)));
			closeIcon.setBackgroundColor(Color.TRANSPARENT);
			closeIcon.setOnClickListener(this);
			mainRl.addView(closeIcon);

		    // The input row is pinned to the bottom of this 2 * paddingVertical area, leaving
		    // empty space above it.
		    RelativeLayout relativeLayout2 = new RelativeLayout(context);
		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, paddingVertical * 2);
			relativeLayout2.setLayoutParams(params2);
			layout1.addView(relativeLayout2);

			RelativeLayout relativeLayout3 = new RelativeLayout(context);
			relativeLayout3.setId(1);
		    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(width, paddingVertical);
		    params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    params3.setMargins(0 , 0, 0, 0);
			// The side padding also insets the underline, so it lines up with the icon and the
			// text field.
			relativeLayout3.setPadding(paddingSide, 0, paddingSide, 0);
			relativeLayout3.setLayoutParams(params3);
			relativeLayout2.addView(relativeLayout3);

			Bitmap phoneIconBitmap = GosuSDKUtils.decodeAndClose(
		    		this.getClass().getResourceAsStream("/icons/gss_ic_phone.png"));
		    if (phoneIconBitmap == null) {
				phoneIconBitmap = GosuSDKUtils.decodeAsset(
						this.getContext(), "gss_ic_phone.png");
			}
			if (phoneIconBitmap == null) {
				phoneIconBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 
					R.drawable.gss_ic_phone);
			}
			
			ImageView phoneIcon = new ImageView(context);
			phoneIcon.setId(2);
		    RelativeLayout.LayoutParams phoneIconParams = 
		    		new RelativeLayout.LayoutParams(
				    		paddingVertical / 3, 
				    		paddingVertical / 3);
			phoneIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			phoneIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			phoneIconParams.setMargins(0 , 0, 0, 0);
			phoneIcon.setPadding(0, 0, 0, 0);
			phoneIcon.setLayoutParams(phoneIconParams);
			phoneIcon.setImageBitmap(phoneIconBitmap);
			relativeLayout3.addView(phoneIcon);

			phoneInput = new EditText(context);
			RelativeLayout.LayoutParams phoneInputParams = 
					new RelativeLayout.LayoutParams(
			    		LayoutParams.MATCH_PARENT, 
			    		paddingVertical - 10);
			phoneInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// RIGHT_OF is resolved among relativeLayout3's children, so the lookup finds phoneIcon
			// with id 2 and not the submit button, which also has id 2 but sits in
			// relativeLayout4.
			phoneInputParams.addRule(RelativeLayout.RIGHT_OF, phoneIcon.getId());
			phoneInputParams.setMargins(0 , 0, 0, 0);
			phoneInput.setLayoutParams(phoneInputParams);
			phoneInput.setPadding(paddingSide / 3, 0, 0, 0);
			phoneInput.setHint(GosuSDKUtils.isEnglishLanguage() ? "Phonenumber" : "Số điện thoại");
			phoneInput.setHintTextColor(Color.parseColor(SdkSettings.colorDarkText));
			phoneInput.setSingleLine(true);
			phoneInput.setBackgroundColor(Color.TRANSPARENT);
			phoneInput.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
			// NO_EXTRACT_UI stops the keyboard from opening a full-screen editor in landscape;
			// DONE only sets the key label, because no editor action listener is attached.
			phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | 
					EditorInfo.IME_ACTION_DONE);
			relativeLayout3.addView(phoneInput);
			
			View phoneUnderline = new View(context);
			RelativeLayout.LayoutParams phoneUnderlineParams = new RelativeLayout.LayoutParams(
		    		LayoutParams.MATCH_PARENT, 1);
			phoneUnderlineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			phoneUnderline.setLayoutParams(phoneUnderlineParams);
			phoneUnderline.setBackgroundColor(Color.parseColor(SdkSettings.colorDarkText));
			relativeLayout3.addView(phoneUnderline);
		    
		    // The submit button is centred in this area of 2 * paddingVertical.
		    RelativeLayout relativeLayout4 = new RelativeLayout(context);
		    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(width, paddingVertical * 2);
			relativeLayout4.setLayoutParams(params4);
			layout1.addView(relativeLayout4);

            GradientDrawable buttonBg = new GradientDrawable();
            buttonBg.setShape(GradientDrawable.RECTANGLE);
            // A corner radius of half the button height, which is paddingVertical, gives fully
            // rounded ends.
            buttonBg.setCornerRadius(paddingVertical / 2);
            buttonBg.setColor(Color.parseColor(SdkSettings.colorDarkText));

            Button submitButton = new Button(context);
			// onClick treats id 2 as submit. phoneIcon shares this id but has no click listener.
			submitButton.setId(2);
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
		    		buttonWidth, paddingVertical);
			params6.addRule(RelativeLayout.CENTER_IN_PARENT);
			params6.setMargins(0, 0, 0, 0);
			submitButton.setPadding(0, 0, 0, 0);
			submitButton.setLayoutParams(params6);
			submitButton.setBackground(UiUtils.createDrawableSelector(buttonBg, buttonBg));
			submitButton.setText(GosuSDKUtils.isEnglishLanguage() ? "Submit" : "Gửi");
			submitButton.setTextSize(15);
			submitButton.setTypeface(null, Typeface.NORMAL);
			submitButton.setTextColor(Color.parseColor(SdkSettings.colorWhite));
			submitButton.setSelected(true);
			submitButton.setOnClickListener(this);
			relativeLayout4.addView(submitButton);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == 1) {
			// type 0 opens AccountDialog and type 1 opens UserInfoDialog. Any other type opens
			// nothing, and the dialog still closes.
			if(type != 0) {
				if(type == 1) {
					new UserInfoDialog(context, listener).show();
				}
			} else {
				new AccountDialog(context, listener).show();
			}
			dismiss();
		}
		else if (id == 2) { //Submit
			// The empty check is done on the trimmed text, the same value that is stored below.
			if (phoneInput.getText().toString().trim().equals("")) {
	    		phoneInput.setError(GosuSDKUtils.isEnglishLanguage() ? "Please enter your phonenumber" : "Vui lòng nhập số điện thoại");
			} else {
				
				// Written to the shared setting before the request so that other code, and the
				// request itself, read the same trimmed value.
				SdkSettings.phoneNumber = phoneInput.getText().toString().trim();
                GosuApiClient apiClient = new GosuApiClient(context);
				// Sends the number and receives the result through the callback. The dialog stays
				// open until a success path calls dismiss.
				apiClient.fetchUserInfo(SdkSettings.phoneNumber, new GosuApiClient.ResultCallback() {
					
					@Override
					public void onSuccess6(String result) {
						GosuSdkCore.instance.showLoading(context, false);
						try {
							JSONObject obj = new JSONObject(result);
		            		String code = obj.getString("code");
		            		if (code.equals("1")) {
		            			// The boolean passed is false only when type is 2 and true for
		            			// every other type.
		            			new ActivationDialog(context, listener, type == 2 ? false : true).show();
								dismiss();
		            		}else if (code.equals("-333")) {
								new ActivationDialog(context, listener, type == 2 ? false : true).show();
								if (GosuSDKUtils.isEnglishLanguage()) {
									GosuSdkCore.instance.showAlert("Fail!",
											"You have enought times request OPT code, please write SMS by syntax ID " + SdkSettings.lastUrl + " send 6058");
								} else {
									GosuSdkCore.instance.showAlert("Thông báo!",
											"Bạn đã gửi yêu cầu mã OTP quá số lần quy định vui lòng soạn tin nhắn theo cú pháp ID " + SdkSettings.lastUrl + " gửi 6058");
								}
								dismiss();
                        	} else {
                        		if (GosuSDKUtils.isEnglishLanguage()) {
                        			GosuSdkCore.instance.showAlert("Fail!", 
                        					"Request has failed, please try again.");
                        		} else {
                        			GosuSdkCore.instance.showAlert("Thông báo!", 
                        					"Yêu cầu không được xử lý, vui lòng thử lại.");
                        		}
                        	}
		            	} catch (JSONException e) {
		            		// Loading was already turned off when the callback began; turning it
		            		// off again has no further effect on the outcome.
		            		GosuSdkCore.instance.showLoading(context, false);
		            		if (GosuSDKUtils.isEnglishLanguage()) {
                    			GosuSdkCore.instance.showAlert("Fail!", 
                    					"Request has failed, please try again. (error_code: -1)");
                    		} else {
                    			GosuSdkCore.instance.showAlert("Thông báo!", 
                    					"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -1)");
                    		}
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure() {
						GosuSdkCore.instance.showLoading(context, false);
						if (GosuSDKUtils.isEnglishLanguage()) {
                			GosuSdkCore.instance.showAlert("Fail!", 
                					"Request has failed, please try again. (error_code: -3)");
                		} else {
                			GosuSdkCore.instance.showAlert("Thông báo!", 
                					"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
                		}
					}
				});
		        // The indicator is shown after the request starts; every callback path turns it
		        // off again.
		        GosuSdkCore.instance.showLoading(context, true);
			}
		}
	}
}
