// Stand-in of the host platform: an entity of the entity map: its table, its properties' columns, its Java class.
package kd.bos.entity;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class MainEntityType implements IDataEntityType, Cloneable {
	private final String name;
	private final String table;
	private final String javaClass;
	private final Map<String, String> columns;

	public MainEntityType(String name, String table, String javaClass, Map<String, String> columns) {
		this.name = name;
		this.table = table;
		this.javaClass = javaClass;
		this.columns = columns;
	}

	public MainEntityType(String name) {
		this(name, null, null, Collections.emptyMap());
	}

	@Override
	public String getName() {
		return name;
	}

	public String getTable() {
		return table;
	}

	public String getJavaClass() {
		return javaClass;
	}

	/** Property name to column; "column>entity" for a reference, "_l.column" for a localized name. */
	public Map<String, String> getColumns() {
		return columns;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
