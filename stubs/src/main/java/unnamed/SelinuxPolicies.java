/* Stand-in for libRootJava's Policies (not served): whether the live SELinux rules were applied, and which. */
package unnamed;

public class SelinuxPolicies {
    /** null: not known; TRUE once applied. */
    public static Boolean patched = null;

    /** The rules app_process needs beyond the device's own policy: none are known here. */
    public static final String[] rules = {};
}
