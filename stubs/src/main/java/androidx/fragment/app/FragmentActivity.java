/* Stand-in for androidx.fragment's FragmentActivity (an AAR): the support library's stand-in under the androidx name. */
package androidx.fragment.app;

public class FragmentActivity extends android.support.v4.app.FragmentActivity {
}
