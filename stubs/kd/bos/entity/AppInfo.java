// Stand-in of the host platform: an app of the runtime cache, with the number of its cloud.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo extends NodeInfo {
	private final String cloudNum;

	public AppInfo(String number, LocaleString name, int order, String cloudNum) {
		super(number, number, name, order);
		this.cloudNum = cloudNum;
	}

	public String getCloudNum() {
		return cloudNum;
	}
}
