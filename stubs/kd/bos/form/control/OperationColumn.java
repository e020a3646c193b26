// Stand-in of the host platform: the operation column of an entry grid; its items come from the form JSON.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.operatecol.OperationColItem;

public class OperationColumn extends Control {
	private final List<String> itemKeys = new ArrayList<>();

	public List<String> getItemKeys() {
		return itemKeys;
	}

	/** A fresh item per key, all visible, for one row to be packaged. */
	public List<OperationColItem> newItems() {
		List<OperationColItem> items = new ArrayList<>();
		itemKeys.forEach(itemKey -> items.add(new OperationColItem(itemKey)));
		return items;
	}
}
