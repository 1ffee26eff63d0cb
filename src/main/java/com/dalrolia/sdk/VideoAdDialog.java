/*
 * Full-screen dialog that plays a video ad described by an AppAd, with a thumbnail overlay, mute
 * toggle, remaining-time countdown and close button. It reports view, click and finish events to
 * an ad server and passes reward results to an AdsListener. The constructor builds the layout.
 * showAd shows the dialog and starts the video unless the ad type matches
 * SdkSettings.staticAdType. When the first video frame renders, a view is tracked and a
 * once-per-second countdown starts on the shared handler. Completion tracks finish and nulls
 * videoView. Closing during playback pauses, saves resumePosition and asks for confirmation.
 * closeAd stops the countdown, releases the video and dismisses.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrolia.sdk.asyntasks.BitmapLoadCallback;
import com.dalrolia.sdk.asyntasks.BitmapLoadTask;
import com.dalrolia.sdk.asyntasks.RequestCallback;
import com.dalrolia.sdk.asyntasks.RequestTask;
import com.dalrolia.sdk.object.AppAd;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that shows a video interstitial ad.
 */
public class VideoAdDialog extends Dialog implements View.OnClickListener {

	/**
	 * Cast to Activity in setThumbnailBitmap and in onClick, so it must be an Activity when those
	 * paths run.
	 */
	private Context context;
	/**
	 * Static, so one callback is shared by every instance. closeAd runs it and then clears it, so
	 * each assignment fires at most once.
	 */
	public static FloatingView.Callback closeCallback;

	/** The reward listener. */
	private GosuSdkCore.AdsListener rewardListener = null;

	/** The sound button. */
	private ImageView soundButton = null;

	/** The video thumbnail, also the click target of the ad. */
	private ImageView thumbnailView = null;

	/** The progress bar ads content. */
	private ProgressBar progressBar = null;

	/** The VideoView */
	private VideoView videoView = null;

	/** The media player of the playing video. */
	private MediaPlayer mediaPlayer = null;

	/**
	 * Hidden until the first frame renders. From then on updateCountdown rewrites it every second.
	 */
	private TextView countdownText = null;

	/**
	 * Supplies id, videoUrl, imageUrl and type. Its videoThumbnail field also caches the loaded
	 * thumbnail, so a later dialog for the same ad skips the download.
	 */
	private AppAd ad = null;

	/** The main view. */
	private RelativeLayout rootLayout;

	/**
	 * Playback position in milliseconds, saved when the close button or pauseVideo pauses the
	 * video. resumeVideo acts only when it is above zero.
	 */
	private int resumePosition = 0;

	/**
	 * Carries the countdown ticks. removeCallbacksAndMessages(null) on completion and in closeAd
	 * drops any pending tick, which ends the self-rescheduling loop.
	 */
	private final Handler handler = new Handler();

	/**
	 * Holds the most recent thumbnail task started by loadThumbnail.
	 */
	BitmapLoadTask imageLoader = null;

	/**
	 * Instantiates a new video ad dialog.
	 *
	 * @param context
	 *            the context
	 */
	public VideoAdDialog(Context context, AppAd ad, GosuSdkCore.AdsListener rewardListener) {
		super(context);
		this.context = context;
		this.ad = ad;
		this.rewardListener = rewardListener;
		this.resumePosition = 0;
		// Window features must be requested before content is added. buildLayout calls
		// setContentView, so this call has to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.black);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		buildLayout();
		// Applied after the layout is set, so the window fills the screen. The dim amount of 0
		// keeps whatever is behind from being darkened.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0;
		getWindow().setAttributes(params);
		// Back and outside touches cannot dismiss the dialog. It closes only through closeAd.
		setCancelable(false);
	}

	/**
	 * Show a Dialog with close button
	 *
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 */
	private void showCloseConfirmDialog(String title, String message) {
		// Non-cancelable, so the user must pick one button. Close reports failure and then closes;
		// continue resumes from the position saved when the close button paused playback.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setIcon(0);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Đóng",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// closeAd then also calls onRetry, so this path delivers both onFailed and
						// onRetry to the listener.
						rewardListener.onFailed("Oh-no, \"tướng quân\" đã bỏ lỡ cơ hội nhận quà.");
						if (videoView != null) {
							videoView.stopPlayback();
						}
						closeAd();
					}
				});
		builder.setNegativeButton("Xem tiếp",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (videoView != null) {
							// Seeks to resumePosition because onClick paused the video and stored
							// that position before opening this dialog.
							videoView.seekTo(resumePosition);
							videoView.start();
						}
					}
				});
		builder.show();
	}

	/**
	 * Format time text (max in hour)
	 *
	 * @param millis
	 *            duration format in millisecond.
	 *
	 * @return the formatted time.
	 */
	private String formatTime(long millis) {
		// Splits into hours, minutes and seconds. For example, 3725000 ms gives 3725 s, so h=1,
		// m=2, s=5 and the result is "1:02:05". 65000 ms gives "01:05", and 9000 ms gives just
		// "09".
		long seconds = millis / 1000;

		long h = seconds / 3600;
		long m = (seconds / 60) % 60;
		long s = seconds % 60;

		String mText = (m == 0 ? "00" : (m < 10 ? "0" + m : m + ""));
		String sText = (s == 0 ? "00" : (s < 10 ? "0" + s : s + ""));

		if (h > 0) {
			return h + ":" + mText + ":" + sText;
		} else if (m > 0) {
			return mText + ":" + sText;
		}

		// Under one minute only the two-digit seconds are returned, without a minutes field.
		return sText;
	}

	/**
	 * Writes remaining time as duration minus current position, then schedules itself again one
	 * second later. The loop ends when videoView is null or pending ticks are removed. An
	 * exception is swallowed before postDelayed, which also stops the loop.
	 */
	private void updateCountdown() {
		try {
			if (videoView != null) {
				countdownText.setText("còn " + formatTime(videoView.getDuration() - videoView.getCurrentPosition()) + " giây");
				final Runnable r = new Runnable() {
					public void run() {
						updateCountdown();
			        }
			    };
			    handler.postDelayed(r, 1000);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Track user event (view/click/finish)
	 * 
	 * @param eventType the event to report
	 */
	private void trackEvent(final String eventType) {
		// Sends a GET with the event type and ad id. View responses are ignored. Click and finish
		// responses must be JSON with success and a data object holding track_id, link and
		// reward_point. A missing key throws JSONException, which is only printed.
		RequestCallback trackListener = new RequestCallback() {
			@Override
			public void onError(int requestId, String message) {
			}

			@Override
			public void onSuccess(int requestId, String result) {
				try {
					// A null or "-1" result is treated as no usable response, and nothing is
					// reported to the listener.
					if (result != null && !result.equalsIgnoreCase("-1")
							&& !eventType
									.equalsIgnoreCase(SdkSettings.viewEvent)) {
						JSONObject json = new JSONObject(result);
						if (json.getBoolean("success")) {
							JSONObject data = json.getJSONObject("data");
							if (data != null) {
								String trackId = data.getString("track_id");
								String link = data.getString("link");
								int amount = data.getInt("reward_point");
								if (eventType
										.equalsIgnoreCase(SdkSettings.clickEvent)) {
									// The reward callback requires a positive amount, but the
									// returned link is opened on every successful click response
									// regardless of amount.
									if(rewardListener != null && amount > 0){
										rewardListener.onClicked(amount,trackId,"Oh-yeah! \"Tướng quân\" đã nhấp vào chương trình tặng thưởng.");
									}
									// The package name is always empty here, so openMarketOrUrl
									// takes its plain web-URL branch.
									openMarketOrUrl("",link);
								} else if (eventType
										.equalsIgnoreCase(SdkSettings.finishEvent)) {
									if(rewardListener != null && amount > 0){
										rewardListener.onFinished(
												amount,trackId,"Chúc mừng \"tướng quân\" đã hoàn thành chương trình tặng thưởng.");
										}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(int requestId) {
			}
		};
		RequestTask asyncTask = new RequestTask(trackListener);
		// Parameters are appended without URL encoding, so eventType and ad.id must already be
		// query-safe.
		asyncTask.requestGet(0, "https://ads.vendor.example/api/sdk/interstitial/event?",
				new StringBuffer().append("type=").append(eventType)
						.append("&interstitial_id=").append(ad.id).toString());
	}

	/**
	 * Builds the layout.
	 */
	private void buildLayout() {
		// Compared against JELLY_BEAN below to choose setBackgroundDrawable on older releases and
		// setBackground, available from API 16, on newer ones.
		final int sdk = android.os.Build.VERSION.SDK_INT;
		try {
			rootLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(rootParams);
			rootLayout.setBackgroundColor(Color.BLACK);

			// Each icon is tried in three places: a classpath resource, then an asset, then the
			// packaged drawable. A later source is used only when the earlier one returned null.
			Bitmap closeImg = GosuSDKUtils.decodeAndClose(getClass()
					.getResourceAsStream("/icons/gss_close_black.png"));
			if (closeImg == null) {
				closeImg = GosuSDKUtils.decodeAsset(getContext(),
						"gss_close_black.png");
			}
			if (closeImg == null) {
				closeImg = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.gss_close_black);
			}

			Bitmap soundYesImg = GosuSDKUtils.decodeAndClose(getClass()
					.getResourceAsStream("/icons/gss_sound_yes.png"));
			if (soundYesImg == null) {
				soundYesImg = GosuSDKUtils.decodeAsset(getContext(),
						"gss_sound_yes.png");
			}
			if (soundYesImg == null) {
				soundYesImg = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.gss_sound_yes);
			}

			Bitmap soundNoImg = GosuSDKUtils.decodeAndClose(getClass()
					.getResourceAsStream("/icons/gss_sound_no.png"));
			if (soundNoImg == null) {
				soundNoImg = GosuSDKUtils.decodeAsset(getContext(),
						"gss_sound_no.png");
			}
			if (soundNoImg == null) {
				soundNoImg = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.gss_sound_no);
			}

			RelativeLayout bodyLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			bodyLayout.setLayoutParams(bodyParams);
			bodyLayout.setBackgroundColor(Color.BLACK);
			rootLayout.addView(bodyLayout);

			// The video fills the body. The thumbnail, added next, sits above it and hides it
			// until the first frame renders.
			videoView = new VideoView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(params);
			bodyLayout.addView(videoView);

			thumbnailView = new ImageView(context);
			// Ids 1, 2 and 3 are the cases onClick switches on. Changing an id here requires the
			// matching change there.
			thumbnailView.setId(3);

			// This variable is reused below as the close button's params once the thumbnail no
			// longer needs it.
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			thumbnailView.setLayoutParams(closeParams);
			thumbnailView.setScaleType(ScaleType.FIT_CENTER);
			if (ad.videoThumbnail != null) {
				thumbnailView.setImageBitmap(ad.videoThumbnail);
			} else {
				// Request id 0 is the only id setThumbnailBitmap accepts.
				loadThumbnail(0, ad.imageUrl);
			}
			thumbnailView.setOnClickListener(this);
			thumbnailView.setBackgroundColor(Color.TRANSPARENT);

			bodyLayout.addView(thumbnailView);

			progressBar = new ProgressBar(context);
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(progressParams);
			// Visible from the start. It is hidden when rendering begins, so for a static ad it
			// stays visible.
			progressBar.setVisibility(View.VISIBLE);
			bodyLayout.addView(progressBar);

			int pad = (int) UiUtils.dpToPx(15, context);
			int size = (int) UiUtils.dpToPx(32, context);

			RelativeLayout menuLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			menuParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Top margin is one and a half times the padding. For example, with pad at 45 px the
			// integer result is 67 px.
			menuParams.setMargins(pad, pad * 3 / 2, pad, pad);
			menuLayout.setLayoutParams(menuParams);
			menuLayout.setBackgroundColor(Color.TRANSPARENT);
			bodyLayout.addView(menuLayout);

			soundButton = new ImageView(context);
			soundButton.setId(1);
			RelativeLayout.LayoutParams soundParams = new RelativeLayout.LayoutParams(
					size, size);
			soundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			soundParams.addRule(RelativeLayout.CENTER_VERTICAL);
			soundButton.setLayoutParams(soundParams);
			soundButton.setScaleType(ScaleType.FIT_XY);
			// toggleMute uses this button's selected state as the mute flag.
			Drawable soundImg = UiUtils.createDrawableSelector(GosuSDKUtils.toDrawable(
					context, soundYesImg),
					GosuSDKUtils.toDrawable(
							context, soundNoImg));
			soundButton.setImageDrawable(soundImg);

			soundButton.setBackgroundColor(Color.TRANSPARENT);
			soundButton.setOnClickListener(this);
			menuLayout.addView(soundButton);

			GradientDrawable countdownLayoutNormalShape = new GradientDrawable();
			int stroke = 0;
			int rounded = size;
			countdownLayoutNormalShape.setShape(GradientDrawable.RECTANGLE);
			countdownLayoutNormalShape.setStroke(stroke,
					Color.parseColor(SdkSettings.colorWhite));
			// Integer division of the size in pixels. For example, a size of 96 px gives a radius
			// of 45.
			countdownLayoutNormalShape.setCornerRadius((rounded - 6) / 2);
			countdownLayoutNormalShape.setColor(Color.parseColor(SdkSettings.colorLightGray));

			countdownText = new TextView(context);
			RelativeLayout.LayoutParams countdownTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, size-4);
			// Both the countdown and the close button align to the right edge of the menu bar. The
			// 4 × 15 dp right padding exceeds the 32 dp button width, so the text stays clear of
			// the button.
			countdownTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			countdownTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			countdownText.setLayoutParams(countdownTextParams);
			countdownText.setPadding(2 * pad, 0, 4 * pad, 0);
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				countdownText.setBackgroundDrawable(UiUtils.createDrawableSelector(
						countdownLayoutNormalShape, countdownLayoutNormalShape));
			} else {
				countdownText.setBackground(UiUtils.createDrawableSelector(
						countdownLayoutNormalShape, countdownLayoutNormalShape));
			}
			countdownText.setGravity(Gravity.CENTER);
			countdownText.setTextSize(15);
			countdownText.setTypeface(null, Typeface.NORMAL);
			countdownText.setTextColor(Color.BLACK);
			// Shown only when the first frame renders, and hidden again on completion.
			countdownText.setVisibility(View.GONE);
			menuLayout.addView(countdownText);
			
			GradientDrawable closeLayoutNormalShape = new GradientDrawable();
			stroke = 0;
			rounded = size;
			closeLayoutNormalShape.setShape(GradientDrawable.RECTANGLE);
			closeLayoutNormalShape.setStroke(stroke,
					Color.parseColor(SdkSettings.colorWhite));
			closeLayoutNormalShape.setCornerRadius(rounded / 2);
			closeLayoutNormalShape.setColor(Color.parseColor(SdkSettings.colorLightGray));
			GradientDrawable closeLayoutPressShape = new GradientDrawable();
			stroke = 0;
			rounded = size;
			closeLayoutPressShape.setShape(GradientDrawable.RECTANGLE);
			closeLayoutPressShape.setStroke(stroke,
					Color.parseColor(SdkSettings.colorDimOverlay));
			closeLayoutPressShape.setCornerRadius(rounded / 2);
			closeLayoutPressShape.setColor(Color.parseColor(SdkSettings.colorOrange));

			// Its background is a rounded selector built from the gray normal shape and the orange
			// pressed shape.
			ImageView closeButton = new ImageView(context);
			closeButton.setId(2);
			closeParams = new RelativeLayout.LayoutParams(size, size);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			closeButton.setLayoutParams(closeParams);
			closeButton.setPadding(pad, pad, pad, pad);
			closeButton.setScaleType(ScaleType.CENTER);
			Drawable closeButtonDrawable = UiUtils.createDrawableSelector(GosuSDKUtils.toDrawable(
					context, closeImg),
					GosuSDKUtils.toDrawable(
							context, closeImg));
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				closeButton.setBackgroundDrawable(UiUtils.createDrawableSelector(
						closeLayoutNormalShape, closeLayoutPressShape));
			} else {
				closeButton.setBackground(UiUtils.createDrawableSelector(
						closeLayoutNormalShape, closeLayoutPressShape));
			}
			closeButton
					.setImageDrawable(closeButtonDrawable);
			closeButton.setOnClickListener(this);
			menuLayout.addView(closeButton);

			setContentView(rootLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same requestId is passed as both ids. setThumbnailBitmap posts to the UI thread itself,
	 * so the thread the loader calls back on does not matter.
	 */
	private void loadThumbnail(final int requestId, String url) {
		imageLoader = new BitmapLoadTask(new BitmapLoadCallback() {
			
			@Override
			public void onBitmapStart(int loadedId, int requestType) {
			}
			
			@Override
			public void onBitmapLoaded(int loadedId, int requestType, Bitmap bitmap, String tag) {
				try {
					setThumbnailBitmap(requestId, bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onBitmapError(int loadedId, int requestType, String error) {
			}
		});
		imageLoader.enqueue(requestId, requestId, url, "", "");
	}
	
	/**
	 * Open market link (market) or url (http)
	 *
	 * @param packageName market package name
	 *            
	 * @param webUrl url start with http protocol
	 */
	
	private void openMarketOrUrl(String packageName, String webUrl) {
		// With a package name, the installed app is launched, or its market page if it is not
		// installed. If no activity handles that intent, webUrl is opened instead. With an empty
		// package name, webUrl is opened directly.
		if (packageName.length() > 0) {
			Intent i = context.getPackageManager()
					.getLaunchIntentForPackage(
							packageName);
			if (i == null) {
				i = new Intent(
						"android.intent.action.VIEW");
				i.setData(Uri
						.parse("market://details?id="
								+ packageName));
			}
			try {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW, Uri
						.parse(webUrl));
				context.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(
					Intent.ACTION_VIEW, Uri.parse(webUrl));
			context.startActivity(intent);
		}
	}
	/**
	 * Start video
	 */
	private void startVideo() {

		// Stops any current playback and restores the thumbnail and spinner, so a restart looks
		// the same as a first start.
		if (videoView != null && videoView.isPlaying()) {
			videoView.stopPlayback();
		}

		thumbnailView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		try {
			// A bad URI is only printed. The listeners below are still attached.
			Uri video = Uri.parse(ad.videoUrl);
			videoView.setVideoURI(video);
		} catch (Exception e) {
			e.printStackTrace();
		}

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				if (videoView != null) {
					videoView.start();
					// Kept so toggleMute can change the volume. Before this point mediaPlayer is
					// null and toggleMute only flips the button state.
					mediaPlayer = mp;

					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(MediaPlayer mp, int what,
								int extra) {
							// The first rendered frame, not prepare, triggers the view event and
							// swaps the thumbnail for the video. A video that never renders never
							// reports a view.
							if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
								trackEvent(SdkSettings.viewEvent);
								thumbnailView.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								
								countdownText.setVisibility(View.VISIBLE);
								updateCountdown();
								return true;
							}
							return false;
						}
					});
				}
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				resumePosition = 0;
				// With videoView null, a later close click goes straight to closeAd without
				// confirmation. pauseVideo and resumeVideo do nothing, and updateCountdown stops
				// rescheduling.
				videoView = null;

				thumbnailView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				countdownText.setVisibility(View.GONE);
				
				if(handler != null){
					// Drops the pending countdown tick so the text is not updated after the video
					// ends.
					handler.removeCallbacksAndMessages(null);
				}
				
				trackEvent(SdkSettings.finishEvent);
			}
		});
	}

	/**
	 * Sets the thumbnail bitmap.
	 *
	 * @param bitmap
	 *            the new thumbnail bitmap
	 */
	private void setThumbnailBitmap(final int requestId, final Bitmap bitmap) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Accepts only request id 0, the id buildLayout uses. The bitmap is cached in the
				// ad as well as shown.
				if(requestId == 0 && bitmap != null){
					ad.videoThumbnail = bitmap;
					thumbnailView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * Show ad.
	 */
	public void showAd() {
		// Static ads skip startVideo, so they show only the thumbnail, which stays clickable.
		show();
		if (!SdkSettings.staticAdType.equalsIgnoreCase(ad.type)) {
			startVideo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			toggleMute();
			break;
		case 2:
			// Mid-playback the video is paused and its position saved before confirmation is
			// requested. Otherwise the video has not started, is paused, or has finished, and the
			// dialog closes at once.
			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
				resumePosition = videoView.getCurrentPosition();
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showCloseConfirmDialog("Đóng Video!",
								"Tướng quân sẽ không nhận được phần quà nếu đóng video.");
					}
				});
			} else {
				closeAd();
			}
			break;
		case 3:
			// The thumbnail is GONE while the video plays, so it can only be clicked before
			// rendering starts or after completion.
			trackEvent(SdkSettings.clickEvent);
			break;
		default:
			break;
		}
	}

	/**
	 * Toggle sound: On/Mute
	 */
	public void toggleMute() {
		// Selected means muted. Volume switches between 1 and 0 on both channels, but only once a
		// player exists.
		if (soundButton.isSelected()) {
			soundButton.setSelected(false);
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(1, 1);
			}
		} else {
			soundButton.setSelected(true);
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(0, 0);
			}
		}
	}

	/**
	 * Close Ad dialog
	 */
	public void closeAd() {
		try {
			if(closeCallback != null){
				closeCallback.run();
			}
			// Cleared even when it was null, so a later dialog never reruns a callback meant for
			// this one.
			closeCallback = null;
			if(rewardListener != null){
				rewardListener.onRetry();
			}
			
			if(handler != null){
				// Stops the countdown loop before the video view is released.
				handler.removeCallbacksAndMessages(null);
			}
			
			if(videoView != null){
				videoView.suspend();
			}
			// Clearing these makes any later call to pauseVideo, resumeVideo or updateCountdown do
			// nothing.
			videoView = null;
			mediaPlayer = null;
			resumePosition = 0;
			
			dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Intended for the host's lifecycle. It saves the position so resumeVideo can seek back to it.
	 */
	public void pauseVideo() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			resumePosition = videoView.getCurrentPosition();
		}
	}

	public void resumeVideo() {
		// A saved position of 0, such as after completion or closeAd, means there is nothing to
		// resume.
		if (videoView != null && resumePosition > 0) {
			videoView.seekTo(resumePosition);
			videoView.resume();
		}
	}
}
