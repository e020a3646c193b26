// Stand-in of the host platform: loads, saves and deletes entity rows through the entity map.
package kd.bos.orm;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class ORM {

	public static ORM create() {
		return new ORM();
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		return new DataSet(selectFields, query(entityName, selectFields, filters, null));
	}

	public boolean exists(String entityName, Object pk) {
		return loadById(EntityMetadataCache.getDataEntityType(entityName), pk, 0) != null;
	}

	/** Rows of the entity that pass all filters, in the order given as "prop [desc], ...". */
	public static List<DynamicObject> load(String entityName, QFilter[] filters, String orderBy) {
		// Reads the whole table and applies the filters and sort order in Java, unlike the
		// platform's ORM, which turns QFilter and the order into SQL WHERE and ORDER BY clauses.
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
		List<DynamicObject> rows = new ArrayList<>();
		for (Map<String, Object> record : select(type, null)) {
			DynamicObject row = toObject(type, record, 1);
			if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row))) {
				rows.add(row);
			}
		}
		if (orderBy != null && !orderBy.isBlank()) {
			rows.sort(order(orderBy));
		}
		return rows;
	}

	/** Like load, but each row holds only the selected fields, references as their ids. */
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
		DynamicObjectCollection result = new DynamicObjectCollection();
		for (DynamicObject row : load(entityName, filters, orderBy)) {
			DynamicObject flat = new DynamicObject();
			for (String field : selectFields.split(",")) {
				Object value = row.get(field.trim());
				flat.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
			}
			result.add(flat);
		}
		return result;
	}

	public static DynamicObject loadById(MainEntityType type, Object pk, int depth) {
		List<Map<String, Object>> records = select(type, pk);
		return records.isEmpty() ? null : toObject(type, records.get(0), depth);
	}

	/** Inserts the row, or updates it when its id is already stored; a row without id gets a new one. */
	public static void save(DynamicObject row) {
		MainEntityType type = row.getDataEntityType();
		if (row.getPkValue() == null) {
			row.set("id", ID.genStringId());
		}
		boolean exists = !select(type, row.getPkValue()).isEmpty();
		List<String> names = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		Map<String, Map<String, String>> localized = new HashMap<>();
		type.getColumns().forEach((property, mapping) -> {
			Object value = row.get(property);
			if (mapping.startsWith("_l.")) {
				if (value instanceof LocaleString) {
					((LocaleString) value).getItems().forEach((locale, text) ->
							localized.computeIfAbsent(locale, k -> new HashMap<>()).put(mapping.substring(3), text));
				}
			} else if (!"id".equals(property) && !names.contains(column(mapping)) && (exists || value != null)) {
				names.add(column(mapping));
				values.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
			}
		});
		String pkColumn = column(type.getColumns().get("id"));
		values.add(row.getPkValue());
		if (exists) {
			DB.execute(DBRoute.meta, "UPDATE " + type.getTable() + " SET " + String.join(" = ?, ", names) + " = ? WHERE "
					+ pkColumn + " = ?", values.toArray());
		} else {
			names.add(pkColumn);
			DB.execute(DBRoute.meta, "INSERT INTO " + type.getTable() + " (" + String.join(", ", names) + ") VALUES ("
					+ "?, ".repeat(names.size() - 1) + "?)", values.toArray());
		}
		if (!localized.isEmpty()) {
			DB.execute(DBRoute.meta, "DELETE FROM " + type.getTable() + "_l WHERE fid = ?", new Object[] { row.getPkValue() });
		}
		localized.forEach((locale, texts) -> {
			List<Object> params = new ArrayList<>(Arrays.asList(row.getPkValue(), locale));
			params.addAll(texts.values());
			DB.execute(DBRoute.meta, "INSERT INTO " + type.getTable() + "_l (fid, flocaleid, " + String.join(", ", texts.keySet())
					+ ") VALUES (?, ?" + ", ?".repeat(texts.size()) + ")", params.toArray());
		});
	}

	public static int delete(MainEntityType type, Object[] ids) {
		int count = 0;
		for (Object id : ids) {
			count += DB.execute(DBRoute.meta, "DELETE FROM " + type.getTable() + " WHERE " + column(type.getColumns().get("id"))
					+ " = ?", new Object[] { id });
		}
		return count;
	}

	private static String column(String mapping) {
		int ref = mapping.indexOf('>');
		return ref < 0 ? mapping : mapping.substring(0, ref);
	}

	private static List<Map<String, Object>> select(MainEntityType type, Object pk) {
		// Every statement here goes to DBRoute.meta whatever the entity, while the platform sends
		// each entity to its own database route.
		String sql = "SELECT * FROM " + type.getTable();
		if (pk != null) {
			sql += " WHERE " + column(type.getColumns().get("id")) + " = ?";
		}
		return DB.query(DBRoute.meta, sql, pk == null ? null : new Object[] { pk }, ORM::records);
	}

	private static List<Map<String, Object>> records(ResultSet rs) throws Exception {
		List<Map<String, Object>> records = new ArrayList<>();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Map<String, Object> record = new HashMap<>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				Object value = rs.getObject(i);
				record.put(meta.getColumnLabel(i).toLowerCase(), value instanceof Clob
						? ((Clob) value).getSubString(1, (int) ((Clob) value).length()) : value);
			}
			records.add(record);
		}
		return records;
	}

	/** Builds the row; references are loaded down to the given depth, below it they hold only their id. */
	private static DynamicObject toObject(MainEntityType type, Map<String, Object> record, int depth) {
		DynamicObject row = new DynamicObject(type);
		Object pk = record.get(column(type.getColumns().get("id")));
		type.getColumns().forEach((property, mapping) -> {
			if (mapping.startsWith("_l.")) {
				row.set(property, localized(type, pk, mapping.substring(3)));
			} else if (mapping.contains(">")) {
				Object id = record.get(column(mapping));
				MainEntityType refType = EntityMetadataCache.getDataEntityType(mapping.substring(mapping.indexOf('>') + 1));
				DynamicObject ref = id == null || depth <= 0 ? null : loadById(refType, id, depth - 1);
				if (ref == null && id != null) {
					ref = new DynamicObject(refType);
					ref.set("id", id);
				}
				row.set(property, ref);
			} else {
				row.set(property, record.get(mapping));
			}
		});
		return row;
	}

	private static OrmLocaleValue localized(MainEntityType type, Object pk, String column) {
		return DB.query(DBRoute.meta, "SELECT flocaleid, " + column + " FROM " + type.getTable() + "_l WHERE fid = ?",
				new Object[] { pk }, rs -> {
					OrmLocaleValue value = new OrmLocaleValue();
					while (rs.next()) {
						value.setItem(rs.getString(1), rs.getString(2));
					}
					return value;
				});
	}

	private static Comparator<DynamicObject> order(String orderBy) {
		Comparator<DynamicObject> result = (a, b) -> 0;
		for (String part : orderBy.split(",")) {
			String[] words = part.trim().split("\\s+");
			Comparator<DynamicObject> one = Comparator.comparing(row -> sortKey(row.get(words[0])),
					Comparator.nullsFirst(Comparator.naturalOrder()));
			result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes" })
	private static Comparable sortKey(Object value) {
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : QFilter.plain(value);
	}
}
