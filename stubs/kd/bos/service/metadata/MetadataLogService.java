// Stand-in of the host platform: writes entries of the metadata log (t_meta_log).
package kd.bos.service.metadata;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MetadataLogService {
	public void addMetaLog(String formId, String formNumber, int logType, long logId, int metaType) {
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_log (fid, fformid, fnumber, ftype, fmetatype, fuserid, fcreatedate) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { logId, formId, formNumber, logType, metaType,
						RequestContext.get().getCurrUserId(), new Date() });
	}
}
