// Stand-in of the host platform: one row of a data set.
package kd.bos.algo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
	private final List<String> fields;
	private final DynamicObject values;

	Row(List<String> fields, DynamicObject values) {
		this.fields = fields;
		this.values = values;
	}

	public String getString(String field) {
		return values.getString(field);
	}

	public String getString(int index) {
		return values.getString(fields.get(index));
	}
}
