package com.cyledex.screenstream.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * An overlay window's root that the user can drag. The position where a drag ends is saved under
 * the view's name and used the next time the window is placed. Taps still reach the children.
 */
public class MovableLinearLayout extends LinearLayout {

    public interface ActionUpCallback {
        void onActionUp();
    }

    /** Follows one touch; moving is true from the moment it passes the touch slop. */
    public class TouchHandler {
        public boolean moving;
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;

        boolean onTouch(MotionEvent event) {
            WindowManager.LayoutParams params = getLayoutParams() instanceof WindowManager.LayoutParams
                    ? (WindowManager.LayoutParams) getLayoutParams() : null;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    moving = false;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = params != null ? params.x : 0;
                    downY = params != null ? params.y : 0;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (!moving && Math.hypot(dx, dy) > touchSlop) {
                        moving = true;
                    }
                    if (moving && params != null) {
                        params.x = downX + (int) dx;
                        params.y = downY + (int) dy;
                        windowManager().updateViewLayout(MovableLinearLayout.this, params);
                    }
                    return moving;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (moving) {
                        if (params != null) {
                            savePosition(params.x, params.y);
                        }
                        if (actionUpCallback != null) {
                            actionUpCallback.onActionUp();
                        }
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }

    public final TouchHandler touchHandler = new TouchHandler();
    private final int touchSlop;
    private String viewName;
    private int additionalPlacement;
    private ActionUpCallback actionUpCallback;

    public MovableLinearLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MovableLinearLayout(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /** The saved position of this view's window, or null when it was never dragged. */
    public Point getLastViewPosition() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (viewName == null || !preferences.contains(viewName + "_x")) {
            return null;
        }
        return new Point(preferences.getInt(viewName + "_x", 0), preferences.getInt(viewName + "_y", 0));
    }

    /**
     * Centres the window once its size is known: 1 across, 2 up and down. The window was placed
     * before it was measured, so its own size was not yet counted.
     */
    public void setAdditionalPlacement(int placement) {
        additionalPlacement = placement;
    }

    public void setActionUpCallback(ActionUpCallback callback) {
        actionUpCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchHandler.onTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHandler.onTouch(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (additionalPlacement != 0 && getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            if (additionalPlacement == 1) {
                params.x -= (width - oldWidth) / 2;
            } else if (additionalPlacement == 2) {
                params.y -= (height - oldHeight) / 2;
            }
            additionalPlacement = 0;
            post(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToWindow()) {
                        windowManager().updateViewLayout(MovableLinearLayout.this, getLayoutParams());
                    }
                }
            });
        }
    }

    private void savePosition(int x, int y) {
        if (viewName != null) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putInt(viewName + "_x", x).putInt(viewName + "_y", y).apply();
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
