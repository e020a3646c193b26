// Stand-in of the host platform: number checks and blank designer content for a new form extending a parent.
package kd.bos.devportal.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.orm.ORM;

public class MetaDataUtil {

	/** Whether a form design already has this number. */
	public boolean checkNumber(String number) {
		return DB.query(DBRoute.meta, "SELECT 1 FROM t_meta_formdesign WHERE fnumber = ?", new Object[] { number }, rs -> rs.next());
	}

	/**
	 * Content of a new form numbered map.id under the form map.parentId: it inherits the parent's master and path, and
	 * has an entity of its own ("entitymeta") unless map.entityId names the parent's.
	 */
	public Map<String, Object> createBlankModel(Map<String, Object> map) {
		String id = ID.genStringId();
		String parentId = (String) map.get("parentId");
		DynamicObject parent = ORM.loadById(EntityMetadataCache.getDataEntityType("bos_formmeta"), parentId, 0);
		String path = parent.getString("inheritpath");
		Map<String, Object> form = new HashMap<>();
		form.put("Id", id);
		form.put("Number", map.get("id"));
		form.put("Name", map.get("name"));
		form.put("ModelType", map.get("modelType"));
		form.put("ParentId", parentId);
		form.put("InheritPath", StringUtils.isBlank(path) ? parentId : path + "," + parentId);
		form.put("MasterId", StringUtils.isBlank(parent.get("masterid")) ? parentId : parent.getString("masterid"));
		form.put("EntityId", map.containsKey("entityId") ? map.get("entityId") : id);
		form.put("BizappId", map.get("bizappid"));
		form.put("Isv", ISVService.getISVInfo().getId());
		form.put("Type", map.get("devType"));
		Map<String, Object> content = new HashMap<>();
		content.put("id", id);
		content.put("formmeta", form);
		if (id.equals(form.get("EntityId"))) {
			content.put("entitymeta", new HashMap<>(form));
		}
		return content;
	}
}
