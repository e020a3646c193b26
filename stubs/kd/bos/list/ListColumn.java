// Stand-in of the host platform: a list column showing one field.
package kd.bos.list;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListColumn extends AbstractColumnDesc implements IListColumn {
	public ListColumn(String fieldKey) {
		super(fieldKey);
	}

	@Override
	public String getListFieldKey() {
		return getFieldKey();
	}
}
