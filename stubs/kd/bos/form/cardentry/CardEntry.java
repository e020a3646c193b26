// Stand-in of the host platform: an entry shown as cards; each card's child controls can be shown or hidden, and a
// card made anew starts with all of them shown.
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
	private final Map<DynamicObject, Map<String, Boolean>> childVisible = new IdentityHashMap<>();

	public void setChildVisible(boolean visible, int row, String... keys) {
		DynamicObject card = view.getModel().getEntryEntity(key).get(row);
		for (String child : keys) {
			childVisible.computeIfAbsent(card, r -> new HashMap<>()).put(child, visible);
		}
	}

	public boolean isChildVisible(int row, String child) {
		DynamicObject card = view.getModel().getEntryEntity(key).get(row);
		return childVisible.getOrDefault(card, Map.of()).getOrDefault(child, true);
	}
}
