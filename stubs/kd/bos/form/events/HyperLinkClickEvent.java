// Stand-in of the host platform: a click on a hyperlink cell of an entry grid.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public HyperLinkClickEvent(Object source) {
		super(source);
	}
}
