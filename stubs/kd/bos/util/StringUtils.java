// Stand-in of the host platform: the util package's name for the null-safe text checks.
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
