// Stand-in of the host platform: property values of one data row, by name, ignoring case.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.entity.MainEntityType;

public class DynamicObject {
	private final MainEntityType type;
	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public DynamicObject() {
		this(null);
	}

	public DynamicObject(MainEntityType type) {
		this.type = type;
	}

	public MainEntityType getDataEntityType() {
		return type;
	}

	/** Reads a property; "ref.prop" reads through a reference and "ref_id" gives a reference's id. */
	public Object get(String name) {
		if (values.containsKey(name)) {
			return values.get(name);
		}
		int dot = name.indexOf('.');
		if (dot > 0) {
			Object head = get(name.substring(0, dot));
			return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
		}
		if (name.endsWith("_id")) {
			Object ref = get(name.substring(0, name.length() - 3));
			return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
		}
		return null;
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	/**
	 * This stub reads the property named id for every type, while the platform's object reads the
	 * primary key its entity type declares.
	 */
	public Object getPkValue() {
		return values.get("id");
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public int getInt(String name) {
		Object value = get(name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value == null ? 0 : Integer.parseInt(value.toString().trim());
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public LocaleString getLocaleString(String name) {
		return (LocaleString) get(name);
	}
}
