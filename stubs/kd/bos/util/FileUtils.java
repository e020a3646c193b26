// Stand-in of the host platform: strips control characters from a file path.
package kd.bos.util;

public class FileUtils {
	public static String cleanString(String path) {
		return path == null ? null : path.replaceAll("[\\x00-\\x1f]", "");
	}
}
