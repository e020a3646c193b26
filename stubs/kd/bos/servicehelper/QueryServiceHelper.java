// Stand-in of the host platform: queries entity rows as flat rows of the selected fields.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * In this stub a negative top makes subList throw, whereas the platform reads a top of -1 as no
 * row limit.
 */
public class QueryServiceHelper {

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
		return ORM.query(entityName, selectFields, filters, orderBy);
	}

	public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entityName, selectFields, filters, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static boolean exists(String entityName, QFilter[] filters) {
		return !ORM.load(entityName, filters, null).isEmpty();
	}

	public static boolean exists(String entityName, Object pk) {
		return ORM.create().exists(entityName, pk);
	}

	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy, int top) {
		DynamicObjectCollection rows = query(entityName, selectFields, filters, orderBy);
		return new DataSet(selectFields, rows.subList(0, Math.min(top, rows.size())));
	}
}
