// Stand-in of the host platform: reads the registered developer from t_meta_isv; its id is null when none is registered.
package kd.bos.isv;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ISVService {
	public static ISVInfo getISVInfo() {
		return new ISVInfo(DB.query(DBRoute.meta, "SELECT fid FROM t_meta_isv", rs -> rs.next() ? rs.getString(1) : null));
	}
}
