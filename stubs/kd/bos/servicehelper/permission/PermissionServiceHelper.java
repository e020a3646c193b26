// Stand-in of the host platform: permission services; permissions are read from t_perm_userperm each time.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
	/** The stand-in keeps no per-user app cache, so there is nothing to clear. */
	public static void clearAllUserAppCache() {
	}
}
