// Stand-in of the host platform: an operation about to run; its source is the operation.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {
	private static final long serialVersionUID = 1L;

	public BeforeDoOperationEventArgs(Object operation) {
		super(operation);
	}
}
