/* Stand-in for androidx.fragment's Fragment (an AAR): the support library's Fragment stand-in under the androidx name. */
package androidx.fragment.app;

public class Fragment extends android.support.v4.app.Fragment {
    @Override
    public FragmentActivity getActivity() {
        return (FragmentActivity) super.getActivity();
    }
}
