package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.ui.MovableLinearLayout;

/**
 * Puts a transparent full-screen canvas over the screen, on which the finger draws strokes that
 * the capture records, and a small movable window with the button that closes it.
 */
public class DrawingViewStarter implements Runnable {
    public final ScreenStreamService service;

    public DrawingViewStarter(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void run() {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        int windowType = Build.VERSION.SDK_INT >= 26 ? 2038 : 2003;

        service.drawView = new DrawingView(service);
        windowManager.addView(service.drawView, new WindowManager.LayoutParams(-1, -1, windowType, 0, -3));

        MovableLinearLayout layout = new MovableLinearLayout(service);
        layout.setViewName("draw_view");
        Button close = new Button(service);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler(service.getMainLooper()).post(new DrawingViewRemover(service));
            }
        });
        layout.addView(close);
        service.drawLayout = layout;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2, windowType, 8, -3);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        android.graphics.Point position = layout.getLastViewPosition();
        if (position != null) {
            params.x = position.x;
            params.y = position.y;
        }
        windowManager.addView(layout, params);
    }

    /** Keeps every stroke drawn since it was shown. */
    static class DrawingView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DrawingView(Context context) {
            super(context);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
