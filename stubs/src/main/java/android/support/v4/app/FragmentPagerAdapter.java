/* Stand-in for the support library's fragments (AARs; androidx.fragment subclasses these names, so one implementation serves both): fragments added to an activity or a parent fragment follow its lifecycle, show their views in their containers and get menus, results and permission answers. */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    /** Adds each page's fragment to its container. */
    @Override
    public void instantiatePages(int[] containerIds) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int position = 0; position < containerIds.length; position++) {
            Fragment page = getItem(position);
            if (page != null) {
                transaction.add(containerIds[position], page, "page:" + position);
            }
        }
        transaction.commit();
    }
}
