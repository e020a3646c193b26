// Stand-in of the host platform: a field's value was changed.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String name;

	public PropertyChangedArgs(Object source, String name) {
		super(source);
		this.name = name;
	}

	public IDataEntityProperty getProperty() {
		return () -> name;
	}
}
