// Stand-in of the host platform: the columns a list is about to show; a plug-in may remove some.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {
	private static final long serialVersionUID = 1L;
	private final List<IListColumn> listColumns;

	public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
		super(source);
		this.listColumns = listColumns;
	}

	public List<IListColumn> getListColumns() {
		return listColumns;
	}
}
