// Stand-in of the host platform: the tree side of a tree list page: its tree model and tree control.
package kd.bos.list;

import kd.bos.form.control.TreeView;

public class TreeListView {
	private final TreeModel treeModel = new TreeModel();
	private final TreeView treeView;

	public TreeListView(TreeView treeView) {
		this.treeView = treeView;
	}

	public TreeModel getTreeModel() {
		return treeModel;
	}

	public TreeView getTreeView() {
		return treeView;
	}
}
