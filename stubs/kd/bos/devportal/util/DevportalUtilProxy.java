// Stand-in of the host platform: deletes a page: its form and entity design rows and its business unit binding.
package kd.bos.devportal.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DevportalUtilProxy implements IDevportalUtil {

	@Override
	public Map<String, Object> deletePage(String formId, String bizUnitId, boolean isCollection, String bizAppId,
			String devType, String pageType, String entityName) {
		Map<String, Object> result = new HashMap<>();
		int deleted = DB.execute(DBRoute.meta, "DELETE FROM t_meta_formdesign WHERE fid = ?", new Object[] { formId });
		result.put("success", deleted > 0);
		if (deleted == 0) {
			result.put("message", "页面不存在，无法删除。");
			return result;
		}
		DB.execute(DBRoute.meta, "DELETE FROM t_meta_formdesign_l WHERE fid = ?", new Object[] { formId });
		DB.execute(DBRoute.meta, "DELETE FROM t_meta_entitydesign WHERE fid = ?", new Object[] { formId });
		DB.execute(DBRoute.meta, "DELETE FROM t_meta_bizunitrelform WHERE fformid = ?", new Object[] { formId });
		return result;
	}
}
