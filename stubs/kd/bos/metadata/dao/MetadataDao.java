// Stand-in of the host platform: reads stored designs: runtime metadata, designer content, ids by number.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.dao.DesignerData;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.ORM;

public class MetadataDao {

	/** The form's metadata; a bill or base data form's root layout carries the mobile layouts its design data names. */
	public static Object readMeta(String id, MetaCategory category) {
		DynamicObject form = ORM.loadById(EntityMetadataCache.getDataEntityType("bos_formmeta"), id, 0);
		String model = form.getString("modeltype");
		JSONObject data = form.getString("dataxml") == null ? new JSONObject() : JSON.parseObject(form.getString("dataxml"));
		if ("BillFormModel".equals(model) || "BaseFormModel".equals(model)) {
			return new FormMetadata(new BillFormAp(data.get("MobMeta"), data.get("MobListMeta")));
		}
		return new FormMetadata(data);
	}

	/** The designer content of a form: its "formmeta" and, when the entity design exists, its "entitymeta". */
	public static Map<String, Object> loadDesignerMetadata(String formId, String lang) {
		Map<String, Object> content = new HashMap<>();
		content.put("formmeta", design("t_meta_formdesign", formId));
		Map<String, Object> entity = design("t_meta_entitydesign", formId);
		if (entity != null) {
			content.put("entitymeta", entity);
		}
		return content;
	}

	private static Map<String, Object> design(String table, String id) {
		return DB.query(DBRoute.meta, "SELECT * FROM " + table + " WHERE fid = ?", new Object[] { id }, rs -> {
			if (!rs.next()) {
				return null;
			}
			Set<String> columns = new HashSet<>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				columns.add(rs.getMetaData().getColumnLabel(i).toLowerCase());
			}
			Map<String, Object> design = new HashMap<>();
			for (Map.Entry<String, String> key : DesignerData.COLUMNS.entrySet()) {
				if (columns.contains(key.getValue())) {
					design.put(key.getKey(), rs.getString(key.getValue()));
				}
			}
			return design;
		});
	}

	public static String getIdByNumber(String number, MetaCategory category) {
		return DB.query(DBRoute.meta, "SELECT fid FROM t_meta_formdesign WHERE fnumber = ?", new Object[] { number },
				rs -> rs.next() ? rs.getString(1) : null);
	}
}
