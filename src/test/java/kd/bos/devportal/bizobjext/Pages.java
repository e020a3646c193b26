package kd.bos.devportal.bizobjext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormView;

/** Loads the example data and opens pages as the console does. */
public final class Pages {
	private Pages() {
	}

	public static void load(String... extraSql) {
		try {
			DB.load(Files.readString(Path.of("example/data.sql")) + ";\n" + String.join(";\n", extraSql));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		List.of("kd.user.id", "kd.env.production", "kd.product.appIdBlacklist", "kd.runmode.appIdBlacklist")
				.forEach(System::clearProperty);
	}

	public static FormView listPage(String... extraSql) {
		load(extraSql);
		return FormView.open("bos_bizobjext", Map.of());
	}

	public static void sql(String sql, Object... params) {
		DB.execute(DBRoute.meta, sql, params);
	}

	public static String value(String sql, Object... params) {
		return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getString(1) : null);
	}
}
