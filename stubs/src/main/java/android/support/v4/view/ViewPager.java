/* Stand-in for the support library's ViewPager (an AAR): all pages stay created; the current one shows, and a PagerTabStrip child shows the page titles, a tap on one shows its page. */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewPager extends LinearLayout {
    private PagerAdapter adapter;
    private FrameLayout[] pages = new FrameLayout[0];
    private TextView[] titles = new TextView[0];
    private int current;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        int count = adapter.getCount();
        pages = new FrameLayout[count];
        int[] ids = new int[count];
        for (int position = 0; position < count; position++) {
            pages[position] = new FrameLayout(getContext());
            pages[position].setId(ids[position] = View.generateViewId());
            addView(pages[position], new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        PagerTabStrip strip = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PagerTabStrip) {
                strip = (PagerTabStrip) getChildAt(i);
            }
        }
        titles = new TextView[strip != null ? count : 0];
        for (int position = 0; strip != null && position < count; position++) {
            final int page = position;
            titles[position] = new TextView(getContext());
            titles[position].setText(adapter.getPageTitle(position));
            titles[position].setGravity(Gravity.CENTER);
            titles[position].setPadding(16, 24, 16, 24);
            titles[position].setOnClickListener(view -> setCurrentItem(page));
            strip.addView(titles[position], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        adapter.instantiatePages(ids);
        setCurrentItem(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        current = item;
        for (int position = 0; position < pages.length; position++) {
            pages[position].setVisibility(position == item ? VISIBLE : GONE);
        }
        for (int position = 0; position < titles.length; position++) {
            titles[position].setTypeface(null, position == item ? Typeface.BOLD : Typeface.NORMAL);
            titles[position].setTextColor(position == item ? Color.WHITE : 0xFFCFD8DC);
            titles[position].setSelected(position == item);
        }
    }

    public int getCurrentItem() {
        return current;
    }
}
