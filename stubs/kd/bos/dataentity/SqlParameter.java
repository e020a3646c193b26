// Stand-in of the host platform: one named, typed value bound to a '?' of a statement.
package kd.bos.dataentity;

public class SqlParameter {
	private final String name;
	private final int dbType;
	private final Object value;

	public SqlParameter(String name, int dbType, Object value) {
		this.name = name;
		this.dbType = dbType;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
