// Stand-in of the host platform: the runtime cache of clouds, keyed by cloud number.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class CloudMetadataCache {
	public static Map<String, CloudInfo> getAllCloudInfo() {
		Map<String, CloudInfo> clouds = new LinkedHashMap<>();
		for (DynamicObject cloud : ORM.load("bos_devportal_bizcloud", null, "sequence")) {
			clouds.put(cloud.getString("number"),
					new CloudInfo(cloud.getString("number"), cloud.getLocaleString("name"), cloud.getInt("sequence")));
		}
		return clouds;
	}
}
