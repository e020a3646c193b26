// Stand-in of the host platform: the grid of a list page: the queried rows and the selected ones.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
	private List<DynamicObject> rows = new ArrayList<>();
	private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

	public List<DynamicObject> getRows() {
		return rows;
	}

	public void setRows(List<DynamicObject> rows) {
		this.rows = rows;
		selectedRows.clear();
	}

	public void select(int... indexes) {
		selectedRows.clear();
		for (int index : indexes) {
			selectedRows.add(new ListSelectedRow(rows.get(index).getPkValue(), index));
		}
	}

	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}
}
