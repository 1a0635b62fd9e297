/* Stand-in for the support library's ViewPager (an AAR): all pages stay created; the current one shows, and a PagerTabStrip child shows the page titles, a tap on one shows its page. */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PagerTabStrip extends LinearLayout {
    public PagerTabStrip(Context context) {
        this(context, null);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
