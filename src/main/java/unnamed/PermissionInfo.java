/*
 * Snapshot of one permission: its short name, its group, and whether it was granted to the calling
 * or current process at construction.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionInfo {
    public final String name;
    public final String group;
    public final boolean granted;

    public PermissionInfo(final String permission, final String group, final Context context) {
        // For example "android.permission.CAMERA" becomes "CAMERA"; the full string is still used
        // for the grant check.
        this.name = permission.replace("android.permission.", "");
        this.group = group;
        this.granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
