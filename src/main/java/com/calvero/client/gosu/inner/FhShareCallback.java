/*
 * Turns Facebook share results into ShareCallBack codes: a cancel reports 1601, an error shows a
 * toast and reports 1600, and a success reports 200. ChannelImpl creates a new instance for each
 * link or photo share, and each instance holds its own activity and game callback.
 */
package com.calvero.client.gosu.inner;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.calvero.client.api.callback.ShareCallBack;
import com.calvero.common.ui.ToastUtil;
import com.calvero.common.utils.Logger;

/**
 * @ClassName: FhShareCallback Description: Facebook回调
 */
public class FhShareCallback implements FacebookCallback<Sharer.Result> {

	private static final String TAG = "[FhShareCallback]";
	/**
	 * Game callback; it may be null, and in that case results are only logged.
	 */
	private ShareCallBack shareCallBack;

	/** The activity. */
	private Activity mActivity;

	/**
	 * Instantiates a new fh share callback.
	 *
	 * @param activity
	 *            the current activity
	 */
	public FhShareCallback(Activity activity,ShareCallBack shareCallBack) {
		this.mActivity = activity;
		this.shareCallBack = shareCallBack;
	}

	@Override
	public void onCancel() {
		Logger.warn(TAG, " share Canceled.");
		if (shareCallBack != null) {
			shareCallBack.onShareFail(1601);
		}
	}

	@Override
	public void onError(@NonNull FacebookException error) {
		Logger.error(TAG, String.format("Error: %s", error));
		// The toast uses the activity given at construction, which ChannelImpl takes from its
		// onCreate.
		ToastUtil.show(mActivity, error.toString());
		if (shareCallBack != null) {
			shareCallBack.onShareFail(1600);
		}
	}

	@Override
	public void onSuccess(Sharer.Result result) {
		Logger.printInfo(TAG+"Success!"+ result.getPostId());
		if (shareCallBack != null) {
			shareCallBack.onShareSuccess(200);
		}
	}

}
