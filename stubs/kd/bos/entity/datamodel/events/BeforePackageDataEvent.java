// Stand-in of the host platform: a list's rows are about to be packaged for display.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BeforePackageDataEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public BeforePackageDataEvent(Object source) {
		super(source);
	}
}
