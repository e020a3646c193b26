// Stand-in of the host platform: developer portal services a page list calls.
package kd.bos.devportal.util;

import java.util.Map;

public interface IDevportalUtil {
	Map<String, Object> deletePage(String formId, String bizUnitId, boolean isCollection, String bizAppId, String devType,
			String pageType, String entityName);
}
