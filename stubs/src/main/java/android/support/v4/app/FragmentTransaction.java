/* Stand-in for the support library's fragments (AARs; androidx.fragment subclasses these names, so one implementation serves both): fragments added to an activity or a parent fragment follow its lifecycle, show their views in their containers and get menus, results and permission answers. */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Object[]> added = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerId, Fragment fragment) {
        return add(containerId, fragment, null);
    }

    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        added.add(new Object[]{containerId, fragment, tag});
        return this;
    }

    public int commit() {
        for (Object[] entry : added) {
            manager.add((Integer) entry[0], (Fragment) entry[1], (String) entry[2]);
        }
        return 0;
    }

    public void commitNow() {
        commit();
    }
}
