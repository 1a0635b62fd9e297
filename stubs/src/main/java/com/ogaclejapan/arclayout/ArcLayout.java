/* Stand-in for ArcLayout (not served): a layout that spreads its children evenly along an arc around one corner, edge or the centre. */
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ArcPosition;

public class ArcLayout extends ViewGroup {
    private ArcPosition arc = ArcPosition.CENTER;
    private int radius;
    private int axisRadius;

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = (int) (144 * density);
        axisRadius = (int) (104 * density);
    }

    public void setArc(ArcPosition arc) {
        this.arc = arc;
        requestLayout();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setAxisRadius(int axisRadius) {
        this.axisRadius = axisRadius;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(arc.width(radius), arc.height(radius));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        float originX = arc.originX * (right - left);
        float originY = arc.originY * (bottom - top);
        // a full circle spreads n children over n slots, a part of one over n - 1 gaps
        int slots = arc.sweepAngle == 360 ? count : Math.max(count - 1, 1);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(arc.startAngle + (count == 1 ? arc.sweepAngle / 2f : arc.sweepAngle * i / (float) slots));
            int x = (int) (originX + axisRadius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = (int) (originY + axisRadius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
