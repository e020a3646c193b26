// Stand-in of the host platform: the db package's name for a statement parameter.
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {
	public SqlParameter(String name, int dbType, Object value) {
		super(name, dbType, value);
	}
}
