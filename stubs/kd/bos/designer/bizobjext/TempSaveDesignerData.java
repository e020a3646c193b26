// Stand-in of the host platform: saves a design in test mode, writing only the keys that differ from the old content.
package kd.bos.designer.bizobjext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.dao.DesignerData;
import kd.bos.metadata.extensible.BizObjExtPreviewService;

public class TempSaveDesignerData extends DesignerData {

	@Override
	public Map<String, Object> save(Map<String, Object> content, Map<String, Object> oldContent) {
		if (BizObjExtPreviewService.getTestFormId() == null) {
			throw new IllegalStateException("a temporary save runs in test mode only");
		}
		update("t_meta_formdesign", part(content, "formmeta"), part(oldContent, "formmeta"), COLUMNS.keySet());
		if (content.get("entitymeta") != null) {
			update("t_meta_entitydesign", part(content, "entitymeta"), part(oldContent, "entitymeta"), ENTITY_KEYS);
		}
		Map<String, Object> result = new HashMap<>();
		result.put("success", true);
		return result;
	}

	private static void update(String table, Map<String, Object> design, Map<String, Object> old, Iterable<String> keys) {
		List<String> sets = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (String key : keys) {
			if (old == null || !Objects.equals(design.get(key), old.get(key))) {
				sets.add(COLUMNS.get(key) + " = ?");
				values.add(design.get(key));
			}
		}
		if (!sets.isEmpty()) {
			values.add(design.get("Id"));
			DB.execute(DBRoute.meta, "UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE fid = ?", values.toArray());
		}
	}
}
