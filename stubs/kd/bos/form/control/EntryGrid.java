// Stand-in of the host platform: the grid of an entry: its selected rows and its row, link and packaging listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
	private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
	private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
	private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
	private List<DynamicObject> selected = new ArrayList<>();

	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperListeners.add(listener);
	}

	public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
		packageDataListeners.add(listener);
	}

	/** The positions of the selected rows that the entry still holds; rows made anew are not selected. */
	public int[] getSelectRows() {
		List<DynamicObject> rows = view.getModel().getEntryEntity(key);
		return selected.stream().mapToInt(row -> rows.indexOf(row)).filter(index -> index >= 0).toArray();
	}

	/** Selects one row and makes it the entry's current row; a negative index clears the selection. */
	public void selectRows(int row, boolean focus) {
		selectRows(row < 0 ? new int[0] : new int[] { row });
	}

	public void selectRows(int[] rows) {
		List<DynamicObject> entry = view.getModel().getEntryEntity(key);
		selected = new ArrayList<>();
		for (int row : rows) {
			selected.add(entry.get(row));
		}
		if (rows.length > 0) {
			view.getModel().setEntryCurrentRowIndex(key, rows[rows.length - 1]);
		}
	}

	/** Like a click on a row's link, a double-click selects that row alone and makes it the current row. */
	public void rowDoubleClick(int row) {
		selectRows(row, true);
		rowClickListeners.forEach(l -> l.entryRowDoubleClick(new RowClickEvent(this)));
	}

	public void hyperLinkClick(int row) {
		selectRows(row, true);
		hyperListeners.forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(this)));
	}

	public void firePackageData(PackageDataEvent event) {
		packageDataListeners.forEach(l -> l.accept(event));
	}

}
