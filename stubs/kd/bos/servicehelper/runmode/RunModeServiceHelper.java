// Stand-in of the host platform: the run mode's app id blacklist (system property kd.runmode.appIdBlacklist) as filters.
package kd.bos.servicehelper.runmode;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

public class RunModeServiceHelper {
	public static QFilter[] getAppIdBlacklistFilters(String runMode, String fieldName) {
		Object[] ids = Arrays.stream(System.getProperty("kd.runmode.appIdBlacklist", "").split(",")).map(String::trim)
				.filter(id -> !id.isEmpty()).toArray();
		return ids.length == 0 ? new QFilter[0] : new QFilter[] { new QFilter(fieldName, "not in", ids) };
	}
}
