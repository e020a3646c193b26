// Stand-in of the host platform: the runtime cache of apps and their menus, keyed by app number.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;

public class AppMetadataCache {
	public static Map<String, AppInfo> getAllAppInfo() {
		Map<String, AppInfo> apps = new LinkedHashMap<>();
		for (DynamicObject app : ORM.load("bos_devportal_bizapp", null, "sequence")) {
			apps.put(app.getString("number"), new AppInfo(app.getString("number"), app.getLocaleString("name"),
					app.getInt("sequence"), app.getString("bizcloud.number")));
		}
		return apps;
	}

	/** Each app's menus with their form's number, by app number. */
	public static Map<String, List<AppMenuInfo>> getAllAppMenus() {
		String sql = "SELECT m.fid, m.fparentid, m.fsequence, a.fnumber appnumber, f.fnumber formnumber, l.fname FROM t_meta_appmenu m "
				+ "INNER JOIN t_meta_bizapp a ON m.fappid = a.fid LEFT JOIN t_meta_formdesign f ON m.fformid = f.fid "
				+ "LEFT JOIN t_meta_appmenu_l l ON l.fid = m.fid AND l.flocaleid = ? ORDER BY m.fsequence";
		return DB.query(DBRoute.meta, sql, new Object[] { Lang.get() }, rs -> {
			Map<String, List<AppMenuInfo>> menus = new LinkedHashMap<>();
			while (rs.next()) {
				menus.computeIfAbsent(rs.getString("appnumber"), k -> new ArrayList<>()).add(new AppMenuInfo(rs.getString("fid"),
						new LocaleString(rs.getString("fname")), rs.getInt("fsequence"), rs.getString("fparentid"),
						rs.getString("formnumber"), rs.getString("appnumber")));
			}
			return menus;
		});
	}
}
