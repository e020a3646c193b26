// Stand-in of the host platform: the grid of an entry: its selected rows and its row, link and packaging listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
	private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
	private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
	private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
	private int[] selectRows = new int[0];

	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperListeners.add(listener);
	}

	public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
		packageDataListeners.add(listener);
	}

	public int[] getSelectRows() {
		return selectRows.clone();
	}

	/** Selects one row and makes it the entry's current row; a negative index clears the selection. */
	public void selectRows(int row, boolean focus) {
		selectRows(row < 0 ? new int[0] : new int[] { row });
	}

	public void selectRows(int[] rows) {
		selectRows = rows.clone();
		if (rows.length > 0) {
			view.getModel().setEntryCurrentRowIndex(key, rows[rows.length - 1]);
		}
	}

	/** The double-clicked row becomes the current row; the selection stays as it is. */
	public void rowDoubleClick(int row) {
		view.getModel().setEntryCurrentRowIndex(key, row);
		rowClickListeners.forEach(l -> l.entryRowDoubleClick(new RowClickEvent(this, row)));
	}

	public void hyperLinkClick(int row, String field) {
		view.getModel().setEntryCurrentRowIndex(key, row);
		hyperListeners.forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(this, field, row)));
	}

	public void firePackageData(PackageDataEvent event) {
		packageDataListeners.forEach(l -> l.accept(event));
	}

	@Override
	public String toString() {
		return key + Arrays.toString(selectRows);
	}
}
