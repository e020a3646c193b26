// Stand-in of the host platform: names the database a statement runs on; only the meta database exists here.
package kd.bos.db;

public class DBRoute {
	public static final DBRoute meta = new DBRoute("meta");

	private final String name;

	public DBRoute(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
