// Stand-in of the host platform: a combo box and the choices it offers.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {
	private List<ComboItem> comboItems = new ArrayList<>();

	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems;
	}

	public List<ComboItem> getComboItems() {
		return comboItems;
	}
}
