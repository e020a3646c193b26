// Stand-in of the host platform: the cloud an app belongs to.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;

public class BizCloudServiceHelp {
	public static DynamicObject getBizCloudByAppID(String appId) {
		DynamicObject app = ORM.loadById(EntityMetadataCache.getDataEntityType("bos_devportal_bizapp"), appId, 1);
		return app == null ? null : app.getDynamicObject("bizcloud");
	}
}
