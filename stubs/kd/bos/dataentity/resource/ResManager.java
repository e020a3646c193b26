// Stand-in of the host platform: localized texts; only the texts given in the code exist here.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String resourceId, String project, Object... args) {
		return args.length == 0 ? text : String.format(text, args);
	}
}
