/* Stand-in for the support library's fragments (AARs; androidx.fragment subclasses these names, so one implementation serves both): fragments added to an activity or a parent fragment follow its lifecycle, show their views in their containers and get menus, results and permission answers. */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this, null);
    private final Map<Integer, Fragment> resultTargets = new HashMap<>();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        resultTargets.put(requestCode, fragment);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatch(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(FragmentManager.ACTIVITY_CREATED);
        fragments.dispatch(FragmentManager.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.dispatch(FragmentManager.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(FragmentManager.INITIALIZING);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment target = resultTargets.remove(requestCode);
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragments.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fragments.configurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        fragments.createOptionsMenu(menu, getMenuInflater());
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        fragments.prepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return fragments.optionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
