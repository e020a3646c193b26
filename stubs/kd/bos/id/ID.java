// Stand-in of the host platform: new unique ids.
package kd.bos.id;

import kd.bos.db.DB;

public class ID {
	public static String genStringId() {
		return Long.toString(DB.genGlobalLongId(), 36).toUpperCase();
	}
}
