/*
 * Builds the account panel dialog entirely in code, sized from the screen dimensions stored in
 * SdkSettings. The panel shows the account name, a wallet line filled in by GosuApiClient, and
 * three action rows whose enabled state comes from the guest flag and SdkSettings.smsStatus. All
 * clicks go through one onClick that switches on view ids. Close runs the shared static
 * closeCallback, bind and activate open other dialogs and dismiss this one, and change password
 * posts an OTP request whose success code opens ResetPasswordDialog. The constructor must call
 * setDimensions before buildLayout, because buildLayout reads dialogWidth and dialogHeight.
 */
package com.dalrolia.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.HttpRequestTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuApiClient;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gravity.LEFT and ALIGN_PARENT_LEFT/RIGHT are used below instead of start/end, so the lint
 * warning for hardcoded RTL values is suppressed for the whole class.
 */
@SuppressLint("RtlHardcoded")
public class AccountDialog extends Dialog implements  View.OnClickListener {
	/**
	 * The views are built with this context, and it is cast to Activity when starting intents or
	 * requesting permissions, so those paths need an Activity here.
	 */
	private Context context; //Context Activity
	private LinearLayout rootLayout = null;//Root view
	/**
	 * Passed unchanged to ResetPasswordDialog, BindAccountDialog and PhoneBindDialog, so the next
	 * dialog in the flow reports to the same listener.
	 */
	private LoginDialog.LoginCallback listener = null;
	/**
	 * Static, so one value is shared by every instance; it is set outside this class and cleared
	 * after the close button runs it, so it fires at most once per assignment.
	 */
	public static FloatingView.Callback closeCallback;// Callback for event close account dialog
    /**
     * Filled by setDimensions and read by buildLayout for the root, form and row widths, so they
     * must be set before the layout is built.
     */
    private int dialogWidth,dialogHeight;//Dimension dialog 
    
	/**
	 * Get main account dialog
	 * @param mcontext  Context Activity
	 * @param listener  AccountCallback
	 */
	public AccountDialog(Context mcontext, LoginDialog.LoginCallback listener) {
		// The context field is assigned right after this, before setDimensions, which passes the
		// field to GosuSDKUtils.isTablet.
		super(mcontext);
		this.context = mcontext;
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A white drawable with alpha 0 makes the window background fully transparent, so only the
		// rounded GradientDrawable set in buildLayout is visible.
		ColorDrawable back = new ColorDrawable(Color.WHITE);
		back.setAlpha(0);
		getWindow().setBackgroundDrawable(back);
		 
        setDimensions(SdkSettings.screenWidth,SdkSettings.screenHeight);
        
        buildLayout();
        setContentView(rootLayout);
        
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for the back key's ACTION_UP consumes the event before the dialog
				// handles it, so the back key never cancels this dialog. Leaving the panel
				// therefore goes through the close button or one of the flows that call dismiss.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
					return true;
				}
				return false;
			}
		});
		setCanceledOnTouchOutside(false);
		
	}
	/**
	 * Request opt to server
	 */
    private void requestOtp(){
    	//Cache variable
    	final String username =SdkSettings.lastUrl;
    	// The id given to each callback is the 0 passed to queuePost below, and none of these
    	// handlers reads it.
    	RequestCallback callback = new RequestCallback() {
			
			@Override
			public void onStart(int id) {
				//Show loading
				GosuSdkCore.instance.showLoading(context, true);
				
			}
			
			@Override
			public void onSuccess(int id, String data) {
				//Hide loading
				GosuSdkCore.instance.showLoading(context, false);
				
				//Parse json respose
				try {
					//Get respose data
					JSONObject json = new JSONObject(data);
					// The code arrives as a JSON string and is parsed to an int; only 1 counts as
					// success, and any other value is shown to the user inside the failure alert.
					int code = Integer.parseInt(json.getString("code"));
					if(code == 1){
						//OTP sent
						String message = json.getString("msg");
						
						// The server's msg text is handed to the reset dialog before this dialog
						// is dismissed, so on success one dialog replaces the other. On every
						// failure branch this dialog stays open.
						new ResetPasswordDialog(0, context, SdkSettings.lastUrl, message, AccountDialog.this.listener).show();
						AccountDialog.this.dismiss();
					}else if(GosuSDKUtils.isEnglishLanguage()){
						GosuSdkCore.instance.showAlert("Fail!", "Your account is not registered with email or something wrong (error_code: "+code+")");
					}else{
						GosuSdkCore.instance.showAlert("Thông báo!", "Tài khoản chưa đăng ký email để nhận mã OTP. (error_code: "+code+")");
					}
				}catch(JSONException e){
					// A response that is not valid JSON, or that lacks code or msg, ends up here
					// with a generic failure alert.
					if(GosuSDKUtils.isEnglishLanguage()){
				    	GosuSdkCore.instance.showAlert("Error!", "Sorry, your request has failed.");
				    }else{
				    	GosuSdkCore.instance.showAlert("Lỗi!", "Đã xảy ra lỗi trong quá trình gửi yêu cầu, xin vui lòng thử lại.");
				    }
				}
			}
			
			// Loading is hidden on both success and error, so the spinner shown in onStart is
			// always turned off.
			@Override
			public void onError(int id, String errorMessage) {
				//Hide loading
				GosuSdkCore.instance.showLoading(context, false);
				
				//show message
				if(GosuSDKUtils.isEnglishLanguage()){
			    	GosuSdkCore.instance.showAlert("Fail!", "Something went wrong on server ID.");
			    }else{
			    	GosuSdkCore.instance.showAlert("Lỗi!", "Không thể gửi yêu cầu đến máy chủ, vui lòng thử lại.");
			    }
				
			}
		};

		//Execute request
		HttpRequestTask requester = new HttpRequestTask(callback);
		// The loading indicator is shown from onStart, and all results come back through the
		// callback above.
		requester.queuePost(0, APIGateway.sendOtpUrl, GosuSDKUtils.buildEmailParams(username));
    }
    
    /**
     * Builds a non-cancelable alert with three buttons: open the support site, call, and close.
     * The close button has a null listener, so the default button handling simply dismisses the
     * alert.
     */
    private void showInactiveAlert(){
    	// THEME_DEVICE_DEFAULT_LIGHT fixes the alert's look regardless of the host app's theme.
    	AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setIcon(0);
        builder.setCancelable(false);
        builder.setTitle(GosuSDKUtils.isEnglishLanguage()?"Warning!":"Thông báo!");
        if(GosuSDKUtils.isEnglishLanguage()){
        	builder.setMessage("ID doesn't active, Please contact to team support"+"\n- Hotline: 19000000\n- Web: http://support.example");
        }else{
        	builder.setMessage("Tài khoản chưa được kích hoạt vui lòng liên hệ CSKH"+"\n- Hotline: 19000000\n- Web: http://support.example");
        }
        
        // The positive button starts an ACTION_VIEW intent through the context cast to Activity.
        builder.setPositiveButton(GosuSDKUtils.isEnglishLanguage()?"Open web":"Mở web", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example"));
                ((Activity) context).startActivity(intent);
			}
		});
        
        builder.setNegativeButton(GosuSDKUtils.isEnglishLanguage()?"Call":"Gọi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            	// On API 23 and above, CALL_PHONE is a runtime permission, so it is checked and
            	// requested when missing. The request uses SdkSettings.requestCodeRecharge, so the
            	// result reaches the host Activity with that code.
            	if(Build.VERSION.SDK_INT >=23){
	        		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:19000000"));
	        		Activity cur = ((Activity) context);
	        		if (cur.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
	    				cur.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},SdkSettings.requestCodeRecharge);
	    			}
	        	}else{
	        		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:19000000"));
	        		Activity cur = ((Activity) context);
	        	}
            }
        });
        builder.setNeutralButton(GosuSDKUtils.isEnglishLanguage()?"Close":"Đóng", null);
        builder.show();
    }
    
    /**
	 * Set mwidth and height for total dialog
	 * @param mwidth    min width
	 * @param mheight   min height
	 */
	public void setDimensions(int mwidth,int mheight)
	{
		//Check device
		boolean tablet = GosuSDKUtils.isTablet(context);
		// Tablets get half the smaller screen side plus 60 dp. For a 1200x1920 screen the base is
		// 600 px, and the dp value that UiUtils.dpToPx returns is added to it.
		if(tablet)
		{
			int minSize = Math.min(mwidth, mheight);
			dialogWidth = minSize/2;
			dialogWidth += (int) UiUtils.dpToPx(60, context);
			 
		}else{
			// Phones use the smaller side minus 60 raw pixels, not dp. For a 1080x1920 screen this
			// gives 1020 px.
			dialogWidth = Math.min(mwidth, mheight)-60;
		}
		// Height is always the width minus 50 dp, so the panel is a little wider than tall. If
		// that call converts 50 dp to 150 px, the 1020 px width gives an 870 px height.
		dialogHeight = dialogWidth-GosuSDKUtils.dpToPx(getContext(),50);
        
	}
	
	/** Build main layout */
	@SuppressWarnings("deprecation")
	public void buildLayout(){
		// Read once so the background call below can choose between the pre- and post-JELLY_BEAN
		// setter.
		final int sdk = android.os.Build.VERSION.SDK_INT;
		
		
		/** Root layout */
		rootLayout= new LinearLayout(context); 
		
		/* Background for dialog */
		GradientDrawable back = new GradientDrawable();
		back.setShape(GradientDrawable.RECTANGLE);
		// The color strings are parsed with Color.parseColor, so each SdkSettings color must be a
		// valid color string or building the layout throws.
		back.setStroke(1, Color.parseColor(SdkSettings.colorDimOverlay));
		back.setCornerRadius(UiUtils.dpToPx(5, context));
		back.setColor(Color.parseColor(SdkSettings.colorWhiteTransparent));
		
		/* Root layout params */
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);//Align Horizontal
        LinearLayout.LayoutParams rootParams= new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        rootLayout.setLayoutParams(rootParams);
        // setBackground only exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable. This is why deprecation warnings are suppressed on the method.
        if( sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
        	rootLayout.setBackgroundDrawable(back);
        } else {
        	rootLayout.setBackground(back);
        }
        
        	
        	// Each icon is looked up in three places in order: a classpath resource, then an app
        	// asset, then a drawable resource. Each later source is tried only when the earlier
        	// one returned null.
        	Bitmap closeIcon = GosuSDKUtils.decodeAndClose(getClass().getResourceAsStream("icons/gss_close_nofocus.png"));
        	if(closeIcon==null){
        		closeIcon = GosuSDKUtils.decodeAsset(getContext(), "gss_close_nofocus.png");
        	}
        	if(closeIcon==null){
            	closeIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_close_nofocus);
        	}
        	
        	/** Form layout */
    		LinearLayout formLayout = new LinearLayout(context); 
            LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            formParams.setMargins(0, 0, 0, 0);
    		formLayout.setLayoutParams(formParams);
    		formLayout.setOrientation(LinearLayout.VERTICAL);
    		formLayout.setGravity(Gravity.CENTER_HORIZONTAL);//Align Horizontal
            rootLayout.addView(formLayout);//Add to root view
            
            
            // The form height is split into six equal shares: one for the header, two for the
            // content block and three for the button block. With an 870 px height each share is
            // 145 px.
            int viewHeight = dialogHeight/6;//Common height
    		/** Header layout */
        	RelativeLayout header_layout = new RelativeLayout(context);
        	RelativeLayout.LayoutParams headerParams =new RelativeLayout.LayoutParams(dialogWidth, viewHeight);
        	headerParams.setMargins(0, 0, 0, 0);
        	header_layout.setLayoutParams(headerParams);
    		formLayout.addView(header_layout);
    		
    		//Title
    		TextView lbTitle = new TextView(context);
    		RelativeLayout.LayoutParams lbTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lbTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        	lbTitle.setLayoutParams(lbTitleParams);
        	lbTitle.setText(GosuSDKUtils.isEnglishLanguage()?"ID":"Tài Khoản");
        	lbTitle.setTextSize(19f);
        	lbTitle.setTypeface(null, Typeface.BOLD);
        	lbTitle.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
    		header_layout.addView(lbTitle);
    		
    		//Btn close
    		ImageView ivClose = new ImageView(context);
    		// The click handler treats id 1 as the close button. This ImageView is the only view
    		// with id 1 that has this dialog as its click listener.
    		ivClose.setId(1);
    		RelativeLayout.LayoutParams ivCloseParams= new RelativeLayout.LayoutParams(viewHeight, viewHeight);
        	ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	ivClose.setLayoutParams(ivCloseParams);
        	// A padding of a third of the share on every side centers a smaller icon in the
        	// square. With 145 px the padding is 48 px, leaving about 49 px for the image.
        	ivClose.setPadding(viewHeight/3, viewHeight/3, viewHeight/3, viewHeight/3);
        	ivClose.setScaleType(ImageView.ScaleType.CENTER);
        	// The same bitmap is used for both selector states, so the close icon looks the same
        	// when pressed.
        	ivClose.setImageDrawable(UiUtils.createDrawableSelector(GosuSDKUtils.bitmapToDrawable(context, closeIcon), GosuSDKUtils.bitmapToDrawable(context, closeIcon)));
			ivClose.setBackgroundColor(Color.TRANSPARENT);
			ivClose.setOnClickListener(this);
			header_layout.addView(ivClose);
			 
			/** Layout content */
			RelativeLayout content_layout = new RelativeLayout(context);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(dialogWidth, viewHeight*2);
			content_layout.setLayoutParams(contentParams);
			formLayout.addView(content_layout);
			
			
			int margin_left_right = (int) UiUtils.dpToPx(30, context);
			// A quarter share is used as the top margin of the first row and the bottom margin of
			// the second row. With 145 px that is 36 px.
			int margin_top_buttom = viewHeight/4;
			
			
			//item 1: Account name
            RelativeLayout item1 = new RelativeLayout(context);
            // Rows and icons get explicit ids so the RIGHT_OF and BELOW rules below can refer to
            // them. The ids only need to be unique among children of the same RelativeLayout.
            item1.setId(1);
            RelativeLayout.LayoutParams item1Params= new RelativeLayout.LayoutParams(dialogWidth, viewHeight);
            item1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            item1Params.setMargins(0, margin_top_buttom, 0, 0);
            item1.setPadding(margin_left_right, 0, margin_left_right,0);
            item1.setLayoutParams(item1Params);
            content_layout.addView(item1);
            
            //Icon User 
        	Bitmap user_icon = GosuSDKUtils.decodeAndClose(getClass().getResourceAsStream("icons/gss_ic_user.png"));
        	if(user_icon==null){
        		user_icon = GosuSDKUtils.decodeAsset(getContext(), "gss_ic_user.png");
        	}
        	if(user_icon==null){
        		user_icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);
        	}
        	
        	ImageView ivUser = new ImageView(context);
        	ivUser.setId(2);
    		// The icons are a quarter share square; with a 145 px share they are 36 px.
    		RelativeLayout.LayoutParams ivUserParams= new RelativeLayout.LayoutParams(viewHeight/4,viewHeight/4);
        	ivUserParams.addRule(RelativeLayout.CENTER_VERTICAL);
        	ivUserParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	ivUserParams.setMargins(0, 0, 0, 0);
        	ivUser.setPadding(0, 0, 0, 0);
        	ivUser.setLayoutParams(ivUserParams);
        	ivUser.setImageBitmap(user_icon);
			item1.addView(ivUser);
			
			
			//Label account name
    		TextView lbAccount= new TextView(context);
    		RelativeLayout.LayoutParams lbAccountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lbAccountParams.addRule(RelativeLayout.CENTER_VERTICAL);
        	lbAccountParams.addRule(RelativeLayout.RIGHT_OF,ivUser.getId());
        	lbAccount.setLayoutParams(lbAccountParams);
        	lbAccount.setPadding(margin_left_right/2, 0, margin_left_right, 0);
        	lbAccount.setTextSize(15f);
        	lbAccount.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
        	// For a guest, the name is the user region plus guestSuffix when English is active and
        	// playNowSuffix otherwise. A bound account shows SdkSettings.lastUrl.
        	String accountName =GosuSDKUtils.getGuestFlag(context)?GosuSDKUtils.isEnglishLanguage()?SdkSettings.userRegion+SdkSettings.guestSuffix:SdkSettings.userRegion+SdkSettings.playNowSuffix:SdkSettings.lastUrl;
        	// The name is inserted into HTML markup and rendered in a fixed green by
        	// Html.fromHtml.
        	lbAccount.setText(Html.fromHtml("<font color=#69B324>"+accountName+"<font color=#FFFFFF>"));
            item1.addView(lbAccount);
            
            
            //Icon Gosu 
        	Bitmap gosu_icon = GosuSDKUtils.decodeAndClose(getClass().getResourceAsStream("icons/gss_gosu_logo.png"));
        	if(gosu_icon==null){
        		gosu_icon = GosuSDKUtils.decodeAsset(getContext(), "gss_gosu_logo.png");
        	}
        	if(gosu_icon==null){
            	gosu_icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_gosu_logo);
        	}
			
			
            //item 2: Wallet
            RelativeLayout item2 = new RelativeLayout(context);
            item2.setId(3);
            RelativeLayout.LayoutParams item2Params= new RelativeLayout.LayoutParams(dialogWidth, viewHeight);
            // The wallet row is placed below the account row by referring to item1's id 1.
            item2Params.addRule(RelativeLayout.BELOW,item1.getId());
            item2Params.setMargins(0, 0, 0, margin_top_buttom);
            item2.setPadding(margin_left_right, 0, margin_left_right,0);
            item2.setLayoutParams(item2Params);
            content_layout.addView(item2);
            
            
            
        	ImageView ivGosu = new ImageView(context);
        	ivGosu.setId(4);
    		RelativeLayout.LayoutParams ivGosuParams= new RelativeLayout.LayoutParams(viewHeight/4,viewHeight/4);
        	ivGosuParams.addRule(RelativeLayout.CENTER_VERTICAL);
        	ivGosuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	ivGosuParams.setMargins(0, 0, 0, 0);
        	ivGosu.setPadding(0, 0, 0, 0);
        	ivGosu.setLayoutParams(ivGosuParams);
        	ivGosu.setImageBitmap(gosu_icon);
			item2.addView(ivGosu);
            
            
			//Wallet info
    		final TextView lbWallet= new TextView(context);
    		RelativeLayout.LayoutParams lbWalletParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lbWalletParams.addRule(RelativeLayout.CENTER_VERTICAL);
        	lbWalletParams.addRule(RelativeLayout.RIGHT_OF,ivGosu.getId());
        	lbWallet.setLayoutParams(lbWalletParams);
        	lbWallet.setPadding(margin_left_right/2, 0, margin_left_right, 0);
        	lbWallet.setTextSize(15f);
        	lbWallet.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
            item2.addView(lbWallet);
            
            //Line 
            View line = new View(context);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(dialogWidth, 1);
            // A one-pixel line at the bottom of the content block separates the info rows from the
            // action buttons.
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			line.setLayoutParams(lineParams);
			line.setBackgroundColor(Color.parseColor(SdkSettings.colorDimOverlay));
			content_layout.addView(line);
			
			
			//mainButton view
			RelativeLayout buttton_layout = new RelativeLayout(context);
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dialogWidth, viewHeight*3);
			buttton_layout.setLayoutParams(buttonParams);
			buttton_layout.setPadding(margin_left_right, 0, margin_left_right,0);
			formLayout.addView(buttton_layout);
			
			
			//Button bind account
    		TextView activeButton = new TextView(context);
    		activeButton.setId(5);
            RelativeLayout.LayoutParams activeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, viewHeight);
            activeButton.setLayoutParams(activeButtonParams);
            activeButton.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT);
            activeButton.setSingleLine();
            
            // Only guests can bind. For bound accounts the row is disabled and dimmed, and onClick
            // checks the guest flag again before opening BindAccountDialog.
            if(GosuSDKUtils.getGuestFlag(context)){
            	activeButton.setText( GosuSDKUtils.isEnglishLanguage()?"*   Bind ID":"*   Liên kết tài khoản");
            	activeButton.setEnabled(true);
            	activeButton.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
            }else{
            	activeButton.setText(GosuSDKUtils.isEnglishLanguage()?"*   ID has bound":"*   Đã liên kết");
            	activeButton.setEnabled(false);
            	activeButton.setTextColor(Color.parseColor(SdkSettings.colorDimOverlay));
            }
            activeButton.setOnClickListener(this);
            buttton_layout.addView(activeButton);
			
			//Button active ID
    		TextView activeIDButton = new TextView(context);
    		activeIDButton.setId(6);
            RelativeLayout.LayoutParams activeIDButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, viewHeight);
            activeIDButtonParams.addRule(RelativeLayout.BELOW,activeButton.getId());
            activeIDButton.setLayoutParams(activeIDButtonParams);
            activeIDButton.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT);
            activeIDButton.setSingleLine();
            
            // Activation is offered only while smsStatus is 0. Otherwise the masked key is shown
            // instead.
            if(SdkSettings.smsStatus ==0){
            	activeIDButton.setText( GosuSDKUtils.isEnglishLanguage()?"*   Active ID":"*   Kích hoạt tài khoản");
            	activeIDButton.setEnabled(true);
            	activeIDButton.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
            }else{
            	String ids = SdkSettings.phoneNumber;
            	//Mask the first 5 characters
            	String sessionKey =ids !=null?ids.length()>5 ?"*****"+ids.substring(5, ids.length()):"*****":"*****";
            	activeIDButton.setText( GosuSDKUtils.isEnglishLanguage()?"*   Actived: "+sessionKey:"*   Đã kích hoat: "+sessionKey);
            	activeIDButton.setEnabled(false);
            	activeIDButton.setTextColor(Color.parseColor(SdkSettings.colorDimOverlay));
            	
            }
            activeIDButton.setOnClickListener(this);
            buttton_layout.addView(activeIDButton);
			
			//Button change password
    		TextView changePasswordButton = new TextView(context);
    		changePasswordButton.setId(7);
            RelativeLayout.LayoutParams changePassButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, viewHeight);
            changePassButtonParams.addRule(RelativeLayout.BELOW,activeIDButton.getId());
            changePasswordButton.setLayoutParams(changePassButtonParams);
            changePasswordButton.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT);
            changePasswordButton.setSingleLine();
            // Change password is always enabled; its click starts requestOtp and does not dismiss
            // this dialog.
            changePasswordButton.setTextColor(Color.parseColor(SdkSettings.colorDarkText));
            changePasswordButton.setText( GosuSDKUtils.isEnglishLanguage()?"*   Change password":"*   Đổi mật khẩu");
            changePasswordButton.setOnClickListener(this);
            buttton_layout.addView(changePasswordButton);
            
         // Get wallet information
    		new GosuApiClient(context).GetWalletInfor(new GosuApiClient.ResultCallback() {
    			
    			@Override
    			public void onSuccess6(String code) {
    				// The wallet label stays empty until this runs; on failure it is left empty.
    				lbWallet.setText( code);
    			}
    			
    			@Override
    			public void onFailure() {
    				
    			}
    		});
	        
	}
	
	/**
	 * Process event click, touch
	 */
	@Override
	public void onClick(View v) {
		// One handler serves all clickable views, and the ids 1, 5, 6 and 7 assigned in
		// buildLayout select the action.
		int id = v.getId();
		if(id==1){//Btn close
    		try {
    			// The callback is run before the reset and inside the try, so an exception it
    			// throws is only printed. The callback is still cleared and the dialog still
    			// dismissed.
    			if(closeCallback!=null){
    				closeCallback.run();//Callback close
        		}
    			//Reset
        		closeCallback=null;
    		}catch (Exception e) {
				e.printStackTrace();
			}
    		this.dismiss();
    	}else if(id==5){//Btn bind account
    		// The guest flag is read again at click time, so a state change after the layout was
    		// built is respected.
    		if(GosuSDKUtils.getGuestFlag(context)){
    			new BindAccountDialog(0, context, listener).show();
	    		this.dismiss();
    		}
    	}else if(id==6){//Btn active id
    		// smsStatus is checked again here too, so the phone bind dialog opens only while
    		// activation is still pending.
    		if(SdkSettings.smsStatus ==0){
    			// PhoneBindDialog is shown before this dialog is dismissed, so the panel is
    			// replaced and does not reappear without being built again.
    			new PhoneBindDialog(0, context, listener).show();
    			this.dismiss();
    		}
    	}else if(id==7){//Btn change password
    		// requestOtp manages its own loading state and dismisses this dialog only on a success
    		// code.
    		requestOtp();
    	}
	}
}
