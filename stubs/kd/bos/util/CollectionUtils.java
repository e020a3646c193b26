// Stand-in of the host platform: null-safe collection checks.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
