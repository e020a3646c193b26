// Stand-in of the host platform: saves a designer's content (formmeta, entitymeta maps) to the design tables.
package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.exception.ErrorInfo;

public class DesignerData {
	/** Designer key to column of t_meta_formdesign; the entity design keeps the keys its table has. */
	public static final Map<String, String> COLUMNS = new LinkedHashMap<>();

	static {
		String[] pairs = { "Id", "fid", "Number", "fnumber", "ModelType", "fmodeltype", "EntityId", "fentityid", "ParentId",
				"fparentid", "InheritPath", "finheritpath", "MasterId", "fmasterid", "BizappId", "fbizappid", "Isv", "fisv",
				"Type", "ftype" };
		for (int i = 0; i < pairs.length; i += 2) {
			COLUMNS.put(pairs[i], pairs[i + 1]);
		}
	}

	public static final List<String> ENTITY_KEYS = List.of("Id", "Number", "ParentId", "InheritPath", "MasterId", "BizappId", "Isv");

	/** Saves the content; a number another design already has fails with an error. */
	public Map<String, Object> save(Map<String, Object> content) {
		Map<String, Object> form = part(content, "formmeta");
		Map<String, Object> result = new HashMap<>();
		List<ErrorInfo> errors = new ArrayList<>();
		Boolean taken = DB.query(DBRoute.meta, "SELECT fid FROM t_meta_formdesign WHERE fnumber = ? AND fid <> ?",
				new Object[] { form.get("Number"), form.get("Id") }, rs -> rs.next());
		if (taken) {
			errors.add(new ErrorInfo("编码" + form.get("Number") + "已存在。"));
			result.put("success", false);
			result.put("message", "保存失败");
			result.put("errors", errors);
			return result;
		}
		write("t_meta_formdesign", form, COLUMNS.keySet());
		Object name = form.get("Name");
		DB.execute(DBRoute.meta, "DELETE FROM t_meta_formdesign_l WHERE fid = ?", new Object[] { form.get("Id") });
		if (name instanceof LocaleString) {
			((LocaleString) name).getItems().forEach((locale, text) -> DB.execute(DBRoute.meta,
					"INSERT INTO t_meta_formdesign_l (fid, flocaleid, fname, fnumber) VALUES (?, ?, ?, ?)",
					new Object[] { form.get("Id"), locale, text, form.get("Number") }));
		}
		if (content.get("entitymeta") != null) {
			write("t_meta_entitydesign", part(content, "entitymeta"), ENTITY_KEYS);
		}
		result.put("success", true);
		result.put("errors", errors);
		return result;
	}

	/** Saves the new content; the old one only matters to a temporary save. */
	public Map<String, Object> save(Map<String, Object> content, Map<String, Object> oldContent) {
		return save(content);
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> part(Map<String, Object> content, String key) {
		return (Map<String, Object>) content.get(key);
	}

	/** Writes the design row with its keys, its data and who changed it when. */
	private static void write(String table, Map<String, Object> design, Iterable<String> keys) {
		List<String> columns = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (String key : keys) {
			columns.add(COLUMNS.get(key));
			values.add(design.get(key));
		}
		columns.add("fmodifydate");
		values.add(new Date());
		columns.add("fdata");
		values.add(JSON.toJSONString(design));
		if ("t_meta_formdesign".equals(table)) {
			columns.add("fmodifierid");
			values.add(String.valueOf(RequestContext.get().getCurrUserId()));
		}
		DB.execute(DBRoute.meta, "MERGE INTO " + table + " (" + String.join(", ", columns) + ") KEY (fid) VALUES ("
				+ "?, ".repeat(columns.size() - 1) + "?)", values.toArray());
	}
}
