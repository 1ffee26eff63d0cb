package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.utils.GosuSDKUtils;

/**
 * Payment choice dialog. The texts it shows and the pay mode are fixed at construction, and are
 * read only when the views are bound or clicked.
 */
public class PaymentDialog extends Dialog implements android.view.View.OnClickListener{
	
	//Attributes
	LinearLayout layout;
	private ImageView closeButton;//Nút đóng dialog
	private TextView priceView,goldView,walletView;
	private RelativeLayout payGoldButton,payIapButton;//Số tiền (Vnd),số vàng,số xu,các nút thanh toán
	private int screenWidth,screenHeight;//Chiều dai chiều rộng màn hình
	private Context context;//Context Activity
	private GosuSdkCore callback;//GosuSdkCore
	String priceText,goldText,walletText,actionText,transactionId;
	int payMode;//Số tiền (vnd),số vàng,số xu,tid,hành động,chế độ thanh toán
	private int spareOffsetX=0,spareOffsetY=0;
	
	/**
	 * Hàm khởi tạo dialog
	 * @param context   Context Activity
	 * @param callback  GosuSdkCore
	 * @param walletText  xu
	 * @param transactionId  mã thanh toán
	 * @param goldText  vàng
	 * @param priceText  vnd
	 * @param actionText  hành động
	 * @param payMode    Chế độ thanh toán
	 */
	public PaymentDialog(Context context,GosuSdkCore callback,String walletText,String transactionId,String goldText,String priceText,String actionText,int payMode) {
		super(context);
		this.context =context;
		this.callback = callback;
		
		this.walletText=walletText;
		this.transactionId = transactionId;
		this.goldText = goldText;
		this.priceText = priceText;
		this.actionText = actionText;
		this.payMode =payMode;
		
		//Init dialog
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// This must run before any content is set, because Android rejects window feature requests
		// after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent window background lets the inflated layout's own background define
		// the visible shape.
		ColorDrawable back = new ColorDrawable(Color.WHITE);
		back.setAlpha(0);
		getWindow().setBackgroundDrawable(back);
		// Taps outside the dialog are ignored, so a stray touch cannot drop a pending payment
		// choice.
		setCanceledOnTouchOutside(false);
		
		
	}
	
	
	/**
	 * bind view
	 */
	private void bindViews(){
		closeButton=findViewById(R.id.ivClose);
		closeButton.setOnClickListener(this);
		priceView =findViewById(R.id.tvPrice);
		priceView.setText(this.priceText);
		goldView =findViewById(R.id.tvG1);
		goldView.setText(this.goldText);
		walletView =findViewById(R.id.tvWallet);
		walletView.setText(this.walletText);
		
		payGoldButton=findViewById(R.id.rlPayG);
		payGoldButton.setOnClickListener(this);
		payIapButton=findViewById(R.id.rlPayIAP);
		payIapButton.setOnClickListener(this);
		
	}

	
	/**
	 * Xử lý các sự kiện
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		 if(id==R.id.ivClose){
			this.dismiss();
		}else if(id==R.id.rlPayG){
			// Mode 0 never pays from here. It only shows the action text as an alert. Any other
			// mode goes on to verify the transaction.
			if(payMode==0){
				this.callback.showAlert(GosuSDKUtils.isEnglishLanguage()?"Close":"Đóng", this.actionText);
			}else{
				// This is set before the verify call so the mode is already in place when
				// verification runs.
				this.callback.paymentMode =2;
				this.callback.verifyTransaction(transactionId, this.callback.iapInfo.getPayload());
			}
		}else if(id==R.id.rlPayIAP){
			this.callback.startBillingSetup();
		}
	}
	
	
	/**
	 * Khoi tao dialog
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindViews has to follow setContentView, because findViewById only finds views after the
		// layout is set.
		setContentView(R.layout.dialog_pay);
		bindViews();
		
	}
}
