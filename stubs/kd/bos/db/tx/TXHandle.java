// Stand-in of the host platform: one transaction on one connection; closing it commits unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {
	final Connection connection;
	int depth = 1;
	private boolean rollback;

	TXHandle(Connection connection) {
		this.connection = connection;
	}

	public void markRollback() {
		rollback = true;
	}

	@Override
	public void close() {
		if (--depth > 0) {
			return;
		}
		TX.CURRENT.remove();
		try (Connection c = connection) {
			if (rollback) {
				c.rollback();
			} else {
				c.commit();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
