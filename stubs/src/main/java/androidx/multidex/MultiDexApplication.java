/* Stand-in for androidx.multidex (an AAR): the JVM loads every class, so there is nothing to install. */
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
