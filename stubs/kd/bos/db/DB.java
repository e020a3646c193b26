// Stand-in of the host platform: runs SQL on the meta database, an H2 database over JDBC.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.tx.TX;

public class DB {
	private static final String URL = System.getProperty("kd.db.url", "jdbc:h2:mem:meta;DB_CLOSE_DELAY=-1");
	private static boolean schemaReady;

	/** Opens a connection, making the tables of schema.sql on the first one. */
	public static synchronized Connection connect() throws SQLException {
		Connection connection = DriverManager.getConnection(URL, "sa", "");
		if (!schemaReady) {
			schemaReady = true;
			runScript(connection, schema());
		}
		return connection;
	}

	/** Empties the database, makes the tables again and runs the given data script. */
	public static synchronized void load(String dataScript) {
		try (Connection connection = connect()) {
			runScript(connection, "DROP ALL OBJECTS;\n" + schema() + "\n" + dataScript);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String schema() {
		try (InputStream in = DB.class.getResourceAsStream("/schema.sql")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void runScript(Connection connection, String script) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			for (String sql : script.split(";\\s*\\n")) {
				if (!sql.replaceAll("(?m)^--.*$", "").isBlank()) {
					statement.execute(sql);
				}
			}
		}
	}

	public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return query(route, sql, null, handler);
	}

	public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
		return query(route, sql.getSql(), sql.getParams(), handler);
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		return run(sql, params, statement -> {
			try (ResultSet rs = statement.executeQuery()) {
				return handler.handle(rs);
			}
		});
	}

	public static int execute(DBRoute route, String sql, Object[] params) {
		return run(sql, params, PreparedStatement::executeUpdate);
	}

	public static long genGlobalLongId() {
		return query(DBRoute.meta, "SELECT NEXT VALUE FOR seq_global_id", rs -> rs.next() ? rs.getLong(1) : 0L);
	}

	private interface StatementWork<T> {
		T apply(PreparedStatement statement) throws Exception;
	}

	private static <T> T run(String sql, Object[] params, StatementWork<T> work) {
		Connection joined = TX.currentConnection();
		Connection connection = null;
		try {
			connection = joined != null ? joined : connect();
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				for (int i = 0; params != null && i < params.length; i++) {
					statement.setObject(i + 1, toJdbc(params[i]));
				}
				return work.apply(statement);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
		} finally {
			if (joined == null && connection != null) {
				try {
					connection.close();
				} catch (SQLException ignored) {
					// closing a finished in-memory connection cannot lose data
				}
			}
		}
	}

	private static Object toJdbc(Object value) {
		if (value instanceof SqlParameter) {
			value = ((SqlParameter) value).getValue();
		}
		if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
			return new Timestamp(((java.util.Date) value).getTime());
		}
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Timestamp) {
			return value;
		}
		return value.toString();
	}
}
