// Stand-in of the host platform: builds a statement piece by piece together with its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String part, Object... values) {
		sql.append(part);
		params.addAll(Arrays.asList(values));
		return this;
	}

	public SqlBuilder appendIn(String part, Object[] values) {
		sql.append(part).append(" IN (").append(String.join(",", Collections.nCopies(values.length, "?"))).append(") ");
		params.addAll(Arrays.asList(values));
		return this;
	}

	String getSql() {
		return sql.toString();
	}

	Object[] getParams() {
		return params.toArray();
	}
}
