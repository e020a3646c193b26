// Stand-in of the host platform: base of a form-metadata tree list: a tree "all -> clouds -> apps" whose chosen node
// filters the list through the plug-in's getModelFilter, and OK/row selection handling.
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.list.BillList;
import kd.bos.list.TreeListView;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public abstract class AbstractEntityTreePlugin extends AbstractListPlugin {

	@Override
	public void registerListener(EventObject e) {
		addItemClickListeners("toolbarap");
		addClickListeners("btnselect");
	}

	public TreeListView getTreeListView() {
		return ((FormView) getView()).getTreeListView();
	}

	public TreeModel getTreeModel() {
		return getTreeListView().getTreeModel();
	}

	/** The root "-1" with the clouds in order, each holding the app nodes getAppNodesByCloudId gives for it. */
	@Override
	public void initializeTree(EventObject e) {
		TreeNode root = new TreeNode("", "-1", ResManager.loadKDString("全部", "AbstractEntityTreePlugin_0", "bos-designer-plugin"));
		root.setIsOpened(true);
		List<String> cloudIds = new ArrayList<>();
		for (DynamicObject cloud : ORM.load("bos_devportal_bizcloud", null, "sequence")) {
			root.addChild(new TreeNode(root.getId(), cloud.getString("id"), cloud.getString("name")));
			cloudIds.add(cloud.getString("id"));
		}
		for (TreeNode app : getAppNodesByCloudId(cloudIds)) {
			root.getTreeNode(app.getParentid(), 1).addChild(app);
		}
		getTreeModel().setRoot(root);
	}

	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
		e.addQFilter(getModelFilter(e.getNodeId().toString()));
		e.setCancel(true);
	}

	protected abstract List<TreeNode> getAppNodesByCloudId(List<String> cloudIds);

	protected abstract QFilter getModelFilter(String nodeId);

	/** The model types the list shows: the one the modeltype parameter names, else bills, base data and dynamic forms. */
	protected List<String> getModelFilterContent() {
		Object modelType = getView().getFormShowParameter().getCustomParam("modeltype");
		return modelType != null ? List.of((String) modelType) : Arrays.asList("BillFormModel", "BaseFormModel", "DynamicFormModel");
	}

	/** Only original models (no master) when ismodel; each business control switched on must be set on the form. */
	protected List<QFilter> addModelFilter(boolean ismodel, Map<String, Boolean> businessControl) {
		List<QFilter> filters = new ArrayList<>();
		if (ismodel) {
			filters.add(new QFilter("masterid", "=", " "));
		}
		if (businessControl != null) {
			businessControl.forEach((property, on) -> {
				if (Boolean.TRUE.equals(on)) {
					filters.add(new QFilter(property, "=", "1"));
				}
			});
		}
		return filters;
	}

	/** The id of the first selected list row, or null. */
	protected Object getCurrentSelector() {
		ListSelectedRowCollection rows = ((BillList) getControl("billlistap")).getSelectedRows();
		return rows.isEmpty() ? null : rows.get(0).getPrimaryKeyValue();
	}

	/** Returns the tree's current node to the opener and closes. */
	protected void returnData() {
		getView().returnDataToParent(getTreeModel().getCurrentNodeId());
		getView().close();
	}
}
