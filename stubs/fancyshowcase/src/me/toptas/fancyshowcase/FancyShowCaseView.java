// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), written for this project:
// that library is served by no registry. It keeps only what WhisperDetail and MainActivity use.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

/**
 * A dimmed overlay added over the activity's window decor view, with a clear rounded rectangle
 * around the focused view and the custom view inflated on top. It never animates. A tap on the
 * overlay dismisses it when closeOnTouch is set; with enableTouchOnFocusedView a touch inside the
 * clear area goes through to the views below. Dismissal (tap or hide()) removes the overlay and
 * calls DismissListener.onDismiss(null).
 */
public class FancyShowCaseView extends FrameLayout {

    private static final int DIM_COLOR = Color.argb(187, 0, 0, 0);

    private final Activity activity;
    private View focusView;
    private int roundRectRadius;
    private boolean closeOnTouch;
    private boolean enableTouchOnFocusedView;
    private int customViewRes;
    private OnViewInflateListener viewInflateListener;
    private DismissListener dismissListener;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final RectF focusRect = new RectF();

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        dimPaint.setColor(DIM_COLOR);
        setWillNotDraw(false);
    }

    /**
     * Adds the overlay to the activity's decor view; does nothing when it is already showing or
     * the activity is finishing.
     */
    public void show() {
        if (getParent() != null || activity.isFinishing()) {
            return;
        }
        if (customViewRes != 0 && getChildCount() == 0) {
            View customView = LayoutInflater.from(activity).inflate(customViewRes, this, false);
            addView(customView);
            if (viewInflateListener != null) {
                viewInflateListener.onViewInflated(customView);
            }
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the overlay and tells the dismiss listener; does nothing when it is not showing.
     */
    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (updateFocusRect()) {
            dimPath.addRoundRect(focusRect, roundRectRadius, roundRectRadius, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (enableTouchOnFocusedView && updateFocusRect() && focusRect.contains(event.getX(), event.getY())) {
            // Not consumed: the decor view hands the touch to the views below.
            return false;
        }
        if (closeOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Posted, so the overlay is not removed while its own touch is being dispatched.
            post(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
        }
        // The overlay is modal: every other touch stops here.
        return true;
    }

    /**
     * Puts the focused view's bounds, in this overlay's coordinates, into focusRect; false when
     * there is no focused view or it is not laid out yet.
     */
    private boolean updateFocusRect() {
        if (focusView == null || focusView.getWidth() == 0 || focusView.getHeight() == 0) {
            return false;
        }
        int[] target = new int[2];
        int[] own = new int[2];
        focusView.getLocationInWindow(target);
        getLocationInWindow(own);
        float left = target[0] - own[0];
        float top = target[1] - own[1];
        focusRect.set(left, top, left + focusView.getWidth(), top + focusView.getHeight());
        return true;
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder focusOn(View focusView) {
            view.focusView = focusView;
            return this;
        }

        /**
         * Corner radius of the clear area, in pixels.
         */
        public Builder roundRectRadius(int radius) {
            view.roundRectRadius = radius;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            view.closeOnTouch = closeOnTouch;
            return this;
        }

        /**
         * The stand-in never animates the focus, so this only keeps the call valid.
         */
        public Builder disableFocusAnimation() {
            return this;
        }

        public Builder enableTouchOnFocusedView(boolean enable) {
            view.enableTouchOnFocusedView = enable;
            return this;
        }

        /**
         * Only ROUNDED_RECTANGLE exists in the stand-in, and it is always the shape drawn.
         */
        public Builder focusShape(FocusShape focusShape) {
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            view.customViewRes = layoutResource;
            view.viewInflateListener = listener;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            view.dismissListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
