// Stand-in of the host platform: app metadata from app rows.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.ORM;

public class AppMetaServiceHelper {
	public static AppMetadata getAppMetadata(DynamicObject app) {
		return new AppMetadata(app);
	}

	/** The app's metadata, or null when no app has that id. */
	public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean loadReferences) {
		DynamicObject app = ORM.loadById(EntityMetadataCache.getDataEntityType("bos_devportal_bizapp"), appId, 1);
		return app == null ? null : new AppMetadata(app);
	}
}
