// Stand-in of the host platform: deletes entity rows by id or by filter.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

	public static int delete(IDataEntityType type, Object[] ids) {
		return ORM.delete((MainEntityType) type, ids);
	}

	public static int delete(String entityName, QFilter[] filters) {
		return delete(EntityMetadataCache.getDataEntityType(entityName),
				ORM.load(entityName, filters, null).stream().map(row -> row.getPkValue()).toArray());
	}
}
