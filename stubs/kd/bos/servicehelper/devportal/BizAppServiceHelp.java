// Stand-in of the host platform: apps, by cloud, and the cloud/app tree of the given ids.
package kd.bos.servicehelper.devportal;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {

	public static DynamicObjectCollection getAllBizApps() {
		return apps(null);
	}

	public static DynamicObjectCollection getAllBizAppsByCloudID(String cloudId) {
		return apps(new QFilter("bizcloud", "=", cloudId).toArray());
	}

	private static DynamicObjectCollection apps(QFilter[] filters) {
		DynamicObjectCollection apps = new DynamicObjectCollection();
		apps.addAll(ORM.load("bos_devportal_bizapp", filters, "sequence"));
		return apps;
	}

	/** A root whose children are the given clouds, each holding those of the given apps that belong to it. */
	public static Object getSubsysTree(String[] cloudIds, String[] appIds, Object filter, String level, boolean withUnit,
			boolean withMenu, boolean onlyVisible) {
		TreeNode root = new TreeNode("", "0", "");
		List<String> apps = appIds == null ? List.of() : Arrays.asList(appIds);
		QFilter clouds = new QFilter("id", "in", cloudIds == null ? new String[0] : cloudIds);
		for (DynamicObject cloud : ORM.load("bos_devportal_bizcloud", clouds.toArray(), "sequence")) {
			TreeNode cloudNode = new TreeNode(root.getId(), cloud.getString("id"), cloud.getString("name"));
			for (DynamicObject app : ORM.load("bos_devportal_bizapp", new QFilter("bizcloud", "=", cloud.getPkValue()).toArray(), "sequence")) {
				if (apps.contains(app.getString("id"))) {
					cloudNode.addChild(new TreeNode(cloudNode.getId(), app.getString("id"), app.getString("name")));
				}
			}
			root.addChild(cloudNode);
		}
		return root;
	}
}
