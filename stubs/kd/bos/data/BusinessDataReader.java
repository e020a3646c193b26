// Stand-in of the host platform: reads one stored metadata object, or rows of an entity.
package kd.bos.data;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessDataReader {

	/** The stored object of that id, as the entity's metadata class (or as a row when it has none); null when absent. */
	public static Object read(Object pk, IDataEntityType type, boolean loadReferences) {
		MainEntityType entityType = (MainEntityType) type;
		DynamicObject row = ORM.loadById(entityType, pk, loadReferences ? 1 : 0);
		if (row == null || entityType.getJavaClass() == null) {
			return row;
		}
		try {
			return Class.forName(entityType.getJavaClass()).getConstructor(DynamicObject.class).newInstance(row);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
		return BusinessDataServiceHelper.loadFromCache(entityName, selectProperties, filters);
	}
}
