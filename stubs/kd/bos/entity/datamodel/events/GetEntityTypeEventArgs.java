// Stand-in of the host platform: a plug-in may give the page another entity type than its own.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.MainEntityType;

public class GetEntityTypeEventArgs extends EventObject {
	private static final long serialVersionUID = 1L;
	private final MainEntityType originalEntityType;
	private MainEntityType newEntityType;

	public GetEntityTypeEventArgs(Object source, MainEntityType originalEntityType) {
		super(source);
		this.originalEntityType = originalEntityType;
	}

	public MainEntityType getOriginalEntityType() {
		return originalEntityType;
	}

	public void setNewEntityType(MainEntityType newEntityType) {
		this.newEntityType = newEntityType;
	}
}
