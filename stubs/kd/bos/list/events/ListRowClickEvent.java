// Stand-in of the host platform: a click on a list row.
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowClickEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private boolean cancel;

	public ListRowClickEvent(Object source) {
		super(source);
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
