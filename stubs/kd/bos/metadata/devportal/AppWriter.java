// Stand-in of the host platform: saves an app as the current developer's; a number another app has fails.
package kd.bos.metadata.devportal;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.isv.ISVService;
import kd.bos.orm.ORM;

public class AppWriter {
	public Map<String, Object> save(AppMetadata app) {
		Map<String, Object> result = new HashMap<>();
		boolean taken = DB.query(DBRoute.meta, "SELECT 1 FROM t_meta_bizapp WHERE fnumber = ? AND fid <> ?",
				new Object[] { app.getNumber(), app.getId() }, rs -> rs.next());
		result.put("success", !taken);
		if (taken) {
			result.put("message", "应用编码" + app.getNumber() + "已存在。");
			return result;
		}
		app.getData().set("isv", ISVService.getISVInfo().getId());
		ORM.save(app.getData());
		return result;
	}
}
