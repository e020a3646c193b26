// Stand-in of the host platform: starts or joins the transaction of the current thread.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
	static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

	public static TXHandle required(String name) {
		TXHandle handle = CURRENT.get();
		if (handle != null) {
			handle.depth++;
			return handle;
		}
		try {
			Connection connection = DB.connect();
			connection.setAutoCommit(false);
			handle = new TXHandle(connection);
		} catch (SQLException e) {
			throw new IllegalStateException(name, e);
		}
		CURRENT.set(handle);
		return handle;
	}

	/** The connection of the running transaction, or null outside one. */
	public static Connection currentConnection() {
		TXHandle handle = CURRENT.get();
		return handle == null ? null : handle.connection;
	}
}
