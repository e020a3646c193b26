// Stand-in of the host platform: light extension services: permission items, deploy, the test view's parameter.
package kd.bos.designer.bizobjext;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;

public class DesignerDataUtil {

	/** Whether the current user holds the permission item in the app (rows of t_perm_userperm). */
	public static boolean isLightExtOperationPermission(String appId, String permItemId) {
		return DB.query(DBRoute.meta, "SELECT 1 FROM t_perm_userperm WHERE fuserid = ? AND fappid = ? AND fpermitemid = ?",
				new Object[] { RequestContext.get().getCurrUserId(), appId, permItemId }, rs -> rs.next());
	}

	/** Marks the extension published. */
	public static void extDeploy(String formId) {
		DB.execute(DBRoute.meta, "UPDATE t_meta_bizobj_ext SET fstatus = ?, fispublished = ? WHERE fid = ?",
				new Object[] { "3", "1", formId });
	}

	/** The stand-in caches no extension, so there is nothing to clear. */
	public static void clearBizExtCache(String formId) {
	}

	/** Opens the test view of the form in the given layout ("" for the form itself) and locale. */
	public static FormShowParameter createTestViewShowParameter(String formId, String layoutType, String locale) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_ext_testview");
		parameter.setCustomParam("formId", formId);
		parameter.setCustomParam("layouttype", layoutType);
		parameter.setCustomParam("locale", locale);
		return parameter;
	}
}
