// Stand-in of the host platform: the ORM package's name for the null-safe collection checks.
package kd.bos.orm.util;

public class CollectionUtils extends kd.bos.util.CollectionUtils {
}
