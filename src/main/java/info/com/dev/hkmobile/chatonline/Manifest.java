/*
 * Exposes a single permission name string, C2D_MESSAGE, scoped to this app's package.
 */
package info.com.dev.hkmobile.chatonline;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "info.com.dev.hkmobile.chatonline.permission.C2D_MESSAGE";
    }
}
