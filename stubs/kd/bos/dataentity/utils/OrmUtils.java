// Stand-in of the host platform: the entity type a metadata class is stored as.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class OrmUtils {
	public static IDataEntityType getDataEntityType(Class<?> javaClass) {
		return EntityMetadataCache.getDataEntityType(javaClass);
	}
}
