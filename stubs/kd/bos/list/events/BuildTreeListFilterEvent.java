// Stand-in of the host platform: a tree node was chosen; plug-ins add the list filters for it.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final Object nodeId;
	private final List<QFilter> qFilters = new ArrayList<>();
	private boolean cancel;

	public BuildTreeListFilterEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public void addQFilter(QFilter filter) {
		qFilters.add(filter);
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
