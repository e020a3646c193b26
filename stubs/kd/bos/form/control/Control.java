// Stand-in of the host platform: a control of a page, known by its key; it passes clicks and item clicks to its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
	protected String key;
	protected IFormView view;
	private final List<ClickListener> clickListeners = new ArrayList<>();
	private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

	/** Called by the page that builds the control from its form JSON. */
	public void init(String key, IFormView view) {
		this.key = key;
		this.view = view;
	}

	public String getKey() {
		return key;
	}

	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}

	public void fireItemClick(String itemKey) {
		for (ItemClickListener listener : new ArrayList<>(itemClickListeners)) {
			listener.itemClick(new ItemClickEvent(this, itemKey));
		}
	}

	/** Each listener gets beforeClick, then click unless it cancelled. */
	public void fireClick() {
		for (ClickListener listener : new ArrayList<>(clickListeners)) {
			BeforeClickEvent before = new BeforeClickEvent(this);
			listener.beforeClick(before);
			if (!before.isCancel()) {
				listener.click(new EventObject(this));
			}
		}
	}
}
