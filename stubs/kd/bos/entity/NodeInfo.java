// Stand-in of the host platform: a cloud, app or menu of the runtime caches; at run time its id is its number.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class NodeInfo {
	private final String id;
	private final String number;
	private final LocaleString name;
	private final int order;

	public NodeInfo(String id, String number, LocaleString name, int order) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.order = order;
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public LocaleString getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}
}
