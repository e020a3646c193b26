// Stand-in of the host platform: a click on a row of an entry grid.
package kd.bos.form.control.events;

import java.util.EventObject;

public class RowClickEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public RowClickEvent(Object source) {
		super(source);
	}
}
