// Stand-in of the host platform: a menu of an app: its parent menu, the number of the form it opens and its app's number.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo extends NodeInfo {
	private final String parentId;
	private final String formId;
	private final String appId;

	public AppMenuInfo(String id, LocaleString name, int order, String parentId, String formId, String appId) {
		super(id, id, name, order);
		this.parentId = parentId;
		this.formId = formId;
		this.appId = appId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getFormId() {
		return formId;
	}

	public String getAppId() {
		return appId;
	}
}
