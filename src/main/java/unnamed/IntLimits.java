/*
 * Holds maxPort, a public mutable static set to 65535.
 */
package unnamed;

import androidx.annotation.AnyThread;

@AnyThread
public class IntLimits {
    public static int maxPort = 65535;
}
