// Stand-in of the host platform: base of list plug-ins: the list's column, filter, tree and packaging events.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
	}

	public void setFilter(SetFilterEvent e) {
	}

	public void initializeTree(EventObject e) {
	}

	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
	}

	public void beforePackageData(BeforePackageDataEvent e) {
	}

	public void packageData(PackageDataEvent e) {
	}

	public void listRowDoubleClick(ListRowClickEvent evt) {
	}
}
