// Stand-in of the host platform: one selected list row: its primary key and position.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
	private final Object primaryKeyValue;
	private final int rowKey;

	public ListSelectedRow(Object primaryKeyValue, int rowKey) {
		this.primaryKeyValue = primaryKeyValue;
		this.rowKey = rowKey;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public int getRowKey() {
		return rowKey;
	}

	@Override
	public String toString() {
		return String.valueOf(primaryKeyValue);
	}
}
