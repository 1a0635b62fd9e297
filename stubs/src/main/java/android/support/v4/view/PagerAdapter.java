/* Stand-in for the support library's ViewPager (an AAR): all pages stay created; the current one shows, and a PagerTabStrip child shows the page titles, a tap on one shows its page. */
package android.support.v4.view;

public abstract class PagerAdapter {
    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public abstract void instantiatePages(int[] containerIds);
}
