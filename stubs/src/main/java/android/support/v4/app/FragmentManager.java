/* Stand-in for the support library's fragments (AARs; androidx.fragment subclasses these names, so one implementation serves both): fragments added to an activity or a parent fragment follow its lifecycle, show their views in their containers and get menus, results and permission answers. */
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    private final FragmentActivity activity;
    private final Fragment parent;
    private final List<Fragment> fragments = new ArrayList<>();
    int level = INITIALIZING;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(fragments);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : fragments) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    void add(int containerId, Fragment fragment, String tag) {
        fragment.activity = activity;
        fragment.manager = this;
        fragment.containerId = containerId;
        fragment.tag = tag;
        fragments.add(fragment);
        moveTo(fragment, level);
    }

    void dispatch(int newLevel) {
        level = newLevel;
        for (Fragment fragment : getFragments()) {
            moveTo(fragment, newLevel);
        }
    }

    private void moveTo(Fragment fragment, int target) {
        while (fragment.state < target) {
            switch (fragment.state) {
                case INITIALIZING:
                    fragment.onAttach(activity);
                    fragment.state = CREATED;
                    fragment.onCreate(null);
                    break;
                case CREATED:
                    createView(fragment);
                    fragment.state = ACTIVITY_CREATED;
                    fragment.onActivityCreated(null);
                    break;
                case ACTIVITY_CREATED:
                    fragment.state = STARTED;
                    fragment.onStart();
                    break;
                default:
                    fragment.state = RESUMED;
                    fragment.onResume();
                    break;
            }
            if (fragment.childManager != null) {
                fragment.childManager.dispatch(fragment.state);
            }
        }
        while (fragment.state > target) {
            if (fragment.childManager != null) {
                fragment.childManager.dispatch(fragment.state - 1);
            }
            switch (fragment.state) {
                case RESUMED:
                    fragment.state = STARTED;
                    fragment.onPause();
                    break;
                case STARTED:
                    fragment.state = ACTIVITY_CREATED;
                    fragment.onStop();
                    break;
                case ACTIVITY_CREATED:
                    fragment.state = CREATED;
                    fragment.onDestroyView();
                    if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
                    }
                    fragment.view = null;
                    break;
                default:
                    fragment.state = INITIALIZING;
                    fragment.onDestroy();
                    fragment.onDetach();
                    break;
            }
        }
    }

    private void createView(Fragment fragment) {
        View root = parent != null ? parent.view : activity.getWindow().getDecorView();
        ViewGroup container = fragment.containerId != 0 && root != null ? (ViewGroup) root.findViewById(fragment.containerId) : null;
        View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        fragment.view = view;
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            fragment.onViewCreated(view, null);
        }
    }

    void createOptionsMenu(Menu menu, MenuInflater inflater) {
        for (Fragment fragment : fragments) {
            if (fragment.state >= CREATED) {
                if (fragment.hasOptionsMenu) {
                    fragment.onCreateOptionsMenu(menu, inflater);
                }
                if (fragment.childManager != null) {
                    fragment.childManager.createOptionsMenu(menu, inflater);
                }
            }
        }
    }

    void prepareOptionsMenu(Menu menu) {
        for (Fragment fragment : fragments) {
            if (fragment.state >= CREATED) {
                if (fragment.hasOptionsMenu) {
                    fragment.onPrepareOptionsMenu(menu);
                }
                if (fragment.childManager != null) {
                    fragment.childManager.prepareOptionsMenu(menu);
                }
            }
        }
    }

    boolean optionsItemSelected(MenuItem item) {
        for (Fragment fragment : fragments) {
            if (fragment.state >= CREATED) {
                if (fragment.hasOptionsMenu && fragment.onOptionsItemSelected(item)) {
                    return true;
                }
                if (fragment.childManager != null && fragment.childManager.optionsItemSelected(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (fragment.childManager != null) {
                fragment.childManager.requestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    void configurationChanged(android.content.res.Configuration configuration) {
        for (Fragment fragment : getFragments()) {
            fragment.onConfigurationChanged(configuration);
            if (fragment.childManager != null) {
                fragment.childManager.configurationChanged(configuration);
            }
        }
    }
}
