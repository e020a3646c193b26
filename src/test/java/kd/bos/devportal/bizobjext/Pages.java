package kd.bos.devportal.bizobjext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;

/** Loads the example data, changes it and opens the list page as the console does. */
public final class Pages {
	private Pages() {
	}

	/** The example data and the default settings. */
	public static void load() {
		try {
			DB.load(Files.readString(Path.of("example/data.sql")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		List.of("kd.user.id", "kd.env.production", "kd.product.appIdBlacklist", "kd.runmode.appIdBlacklist")
				.forEach(System::clearProperty);
	}

	public static FormView open() {
		return FormView.open("bos_bizobjext", Map.of());
	}

	public static FormView listPage() {
		load();
		return open();
	}

	public static void sql(String sql, Object... params) {
		DB.execute(DBRoute.meta, sql, params);
	}

	public static String value(String sql, Object... params) {
		return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getString(1) : null);
	}

	/** Ids of the node's children; none when the node or its children are missing. */
	public static List<String> ids(TreeNode node) {
		return node == null || node.getChildren() == null ? List.of()
				: node.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList());
	}

	/** The first cell of each row of a picker's list. */
	public static List<String> numbers(FormView picker) {
		return picker.listCells().stream().map(cells -> cells.get(0)).collect(Collectors.toList());
	}
}
