// Stand-in of the host platform: loads and saves entity rows as DynamicObjects.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * In this stub each selectProperties argument is ignored, so rows come back with every field,
 * whereas the platform's helpers load only the selected properties; save also ignores its type
 * argument.
 */
public class BusinessDataServiceHelper {

	/** Rows that pass the filters, in the given order, keyed by primary key. */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters,
			String orderBy) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject row : ORM.load(entityName, filters, orderBy)) {
			result.put(row.getPkValue(), row);
		}
		return result;
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
		return loadFromCache(entityName, selectProperties, filters, null);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
		return loadFromCache(entityName, null, filters, null);
	}

	public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
		List<DynamicObject> rows = ORM.load(entityName, filters, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
		return loadSingleFromCache(entityName, null, filters);
	}

	public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
		return loadSingleFromCache(entityName, null, filters);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
		return ORM.loadById(EntityMetadataCache.getDataEntityType(entityName), pk, 1);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
		return loadSingleFromCache(pk, entityName);
	}

	public static DynamicObject newDynamicObject(String entityName) {
		return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
	}

	public static void save(MainEntityType type, DynamicObject[] rows) {
		SaveServiceHelper.save(rows);
	}
}
