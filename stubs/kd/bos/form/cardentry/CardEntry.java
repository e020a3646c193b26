// Stand-in of the host platform: an entry shown as cards; each card's child controls can be shown or hidden.
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
	private final Map<Integer, Map<String, Boolean>> childVisible = new HashMap<>();

	public void setChildVisible(boolean visible, int row, String... keys) {
		for (String child : keys) {
			childVisible.computeIfAbsent(row, r -> new HashMap<>()).put(child, visible);
		}
	}

	public boolean isChildVisible(int row, String child) {
		return childVisible.getOrDefault(row, Map.of()).getOrDefault(child, true);
	}
}
