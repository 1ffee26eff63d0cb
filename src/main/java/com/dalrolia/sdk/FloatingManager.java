/*
 * Shows a draggable badge over an Activity's content. The singleton FloatingManager creates a
 * FloatingView, adds it with addContentView and can later hide it. The view sizes itself from
 * viewWidth and viewHeight in onMeasure. Each tap swaps it between a wide, opaque expanded
 * drawable and a small, translucent collapsed one. Touch handling keeps the view inside the screen
 * while it is dragged and turns a touch that never moved into a click. After a tap that expands
 * it, a task posted to the view's Handler collapses it again five seconds later.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class FloatingManager{
    /**
     * Holds the single instance, which keeps the current FloatingView and, through it, the
     * Activity the view was built with. volatile makes the fully built object visible to threads
     * that read it without taking the lock in getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile FloatingManager instance;

    FloatingView view;

    /**
     * Creates the instance at most once. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static FloatingManager getInstance() {
        //Double Checked Locking
        if ( FloatingManager.instance == null ) {
            synchronized (FloatingManager.class) {
                if ( FloatingManager.instance == null ) {
                    FloatingManager.instance = new FloatingManager();
                }
            }
        }
        return FloatingManager.instance;
    }

    /**
     * Makes the current view GONE. Before attachTo has run there is no view, and the thrown
     * exception is caught, so the call does nothing.
     */
    public void hide() {
        try {
            if(view == null) throw new Exception("View has not initialize");
            view.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }
    public void attachTo(Activity activity) {
        try {
            if(activity == null) throw new Exception("Activity missing");

            // A second call with the same Activity keeps the existing view. A different Activity
            // gets a new view, and from then on the singleton refers only to that one.
            if(view != null && view.getContext() == activity) throw new Exception("View initialized");

            view = new FloatingView(activity);

            // getWidth and getHeight are read before the view has been laid out, so both are 0
            // here. The size on screen comes from onMeasure, which reports viewWidth and
            // viewHeight.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(view.getWidth(), view.getHeight());
            view.setLayoutParams(params);
            // Offsets the view 5 pixels from the top-left corner of the content area.
            view.setTranslationX(5);
            view.setTranslationY(5);

            activity.addContentView(view, new ViewGroup.LayoutParams(params.width, params.height));
        } catch (Exception e) {
            Log.d("FLoating18Plus", e.getMessage());
        }
    }
    final class FloatingView extends View {
        /**
         * Current size in pixels, reported by onMeasure and used as the drag bound. The starting
         * 201 × 80 equals the expanded size worked out in updateIcon.
         */
        private int viewWidth = 201;
        private int viewHeight = 80;
        private int lastTouchX;
        private int lastTouchY;
        private int screenWidth;
        private int screenHeight;
        private Drawable icon;
        /**
         * untouched stays true until the first tap, so the expanded state shown at start is never
         * collapsed automatically.
         */
        boolean untouched = true;
        boolean isExpanded = true;
        boolean isDragging = false;
        /**
         * Created with no Looper argument, so collapseTask runs on the thread that built the view.
         */
        private Handler handler = new Handler();
        /**
         * Flips the state rather than setting it to collapsed. It is posted only from the expanded
         * branch of updateIcon, so when it runs it collapses the view.
         */
        private Runnable collapseTask = new Runnable() {
            @Override
            public void run() {
                isExpanded = !isExpanded;
                updateIcon();

            }
        };

        public FloatingView(Context context) {
            super(context);
            setup();
        }

        public FloatingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setup();
        }

        public FloatingView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setup();
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        private void setup() {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            // Khởi tạo icon và kích thước ban đầu
            isExpanded = true;
            // A tap first removes any pending collapse, so a delayed toggle cannot undo this tap,
            // and only then flips the state.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(collapseTask);
                    untouched = false;
                    isExpanded = !isExpanded;
                    updateIcon();
                }
            });
            // Runs from the constructor, while the view has no LayoutParams yet. Only the
            // background drawable is set here, and the size stays at the field defaults.
            updateIcon(); // Cập nhật kích thước ban đầu
        }
        @SuppressLint("UseCompatLoadingForDrawables")
        private void updateIcon() {
            int height = 80;
            // 80 × 2.51973684211 = 201.58, which the cast truncates to 201, the same value as the
            // starting viewWidth.
            int width = (int) ( height * 2.51973684211);
            try {
                if (isExpanded) {

                    icon = getResources().getDrawable(R.drawable.logo18_full);

                    setAlpha(1f);
                    if (!untouched) {
                        // Scheduled only on the expanded branch, and the tap handler removes any
                        // pending run first, so taps keep a single collapse queued at a time.
                        handler.postDelayed(collapseTask, 5000);
                    }
                } else {
                    width = 60;
                    height = 60;
                    icon = getResources().getDrawable(R.drawable.logo18);
                    setAlpha(0.6f);
                }

            // The bounds match the chosen size. The drawable then serves as the whole background,
            // so onDraw has nothing to add.
            icon.setBounds(0, 0, width, height);

            setBackground(icon);

            // Cập nhật lại kích thước của view
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            // Sizes are stored only when LayoutParams exist, that is, once attachTo has set them.
            // requestLayout then makes onMeasure report the new size.
            if (layoutParams != null) {
                layoutParams.width = width;
                layoutParams.height = height;
                this.setLayoutParams(layoutParams);
                viewWidth = width;
                viewHeight = height;
                requestLayout();
            }
            } catch (Exception e) {
                Log.d("FLoating18Plus", e.getMessage());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's measure specs and always reports the current viewWidth by
            // viewHeight.
            setMeasuredDimension(viewWidth, viewHeight);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = (int) event.getRawX();
                    lastTouchY = (int) event.getRawY();
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured in screen coordinates from the previous event, so each
                    // MOVE shifts the view by the finger's step since the last one.
                    int deltaX = (int) event.getRawX() - lastTouchX;
                    int deltaY = (int) event.getRawY() - lastTouchY;

                    float newX = getX() + deltaX;
                    float newY = getY() + deltaY;

                    // Giới hạn trong kích thước màn hình
                    if (newX < 0) {
                        newX = 0;
                    }
                    // Example: with screenWidth 1080 and viewWidth 201, an x of 950 gives 950 +
                    // 201 = 1151 > 1080, so x becomes 879.
                    if (newX + viewWidth > screenWidth) {
                        newX = screenWidth - viewWidth;
                    }
                    if (newY < 0) {
                        newY = 0;
                    }
                    if (newY + viewHeight > screenHeight) {
                        newY = screenHeight - viewHeight;
                    }

                    setX(newX);
                    setY(newY);

                    // Kiểm tra xem chạm có khác vị trí cũ không (để xác nhận kéo thả)
                    if (deltaX != 0 || deltaY != 0) {
                        // Once set, this flag makes the release skip the click.
                        isDragging = true;
                    }

                    lastTouchX = (int) event.getRawX();
                    lastTouchY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A touch that never moved is passed on as a click, which reaches the listener
                    // set in setup.
                    if (!isDragging) {
                        performClick();
                    }
                    break;
            }
            // Consuming every event, DOWN included, is what lets the MOVE and UP events of the
            // gesture arrive here.
            return true;
        }
    }
}
