// Stand-in of the host platform: a tree control: its nodes, focused node, checked nodes and click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
	private final List<TreeNodeClickListener> listeners = new ArrayList<>();
	private final Set<String> checked = new LinkedHashSet<>();
	private TreeNode root;
	private String focusNodeId;

	public void addTreeNodeClickListener(TreeNodeClickListener listener) {
		listeners.add(listener);
	}

	public TreeNode getRoot() {
		return root;
	}

	/** A node whose parent is in the tree goes under it; any other node becomes the root. */
	public void addNode(TreeNode node) {
		TreeNode parent = root == null ? null : root.getTreeNode(node.getParentid());
		if (parent == null) {
			root = node;
		} else {
			parent.addChild(node);
		}
	}

	/** Replaces the node of the same id with the given one. */
	public void updateNode(TreeNode node) {
		if (root == null || node.getId().equals(root.getId())) {
			root = node;
			return;
		}
		TreeNode parent = root.getTreeNode(node.getParentid());
		if (parent != null && parent.getChildren() != null) {
			parent.getChildren().replaceAll(child -> child.getId().equals(node.getId()) ? node : child);
		}
	}

	public void deleteAllNodes() {
		root = null;
		checked.clear();
	}

	public void deleteNodes(List<String> ids) {
		ids.forEach(id -> root.deleteChildNode(id));
		checked.removeAll(ids);
	}

	/** The stand-in lists the root and every node expanded, so the next three change nothing it shows. */
	public void setRootVisible(boolean rootVisible) {
	}

	public void focusNode(TreeNode node) {
		focusNodeId = node == null ? null : node.getId();
	}

	/** Checks the node and, as a check box tree does, all nodes under it. */
	public void checkNode(TreeNode node) {
		checked.add(node.getId());
		if (node.getChildren() != null) {
			node.getChildren().forEach(this::checkNode);
		}
	}

	public void uncheckNode(String id) {
		checked.remove(id);
	}

	public void showNode(String id) {
	}

	public void expand(String id) {
	}

	/** The user clicks a node: it takes the focus and the listeners hear of it. */
	public void click(String id) {
		focusNodeId = id;
		listeners.forEach(l -> l.treeNodeClick(new TreeNodeEvent(this, id)));
	}

	public TreeState getTreeState() {
		return new TreeState();
	}

	/** What the client reports of the tree: focus, checked ids and the checked nodes' details. */
	public class TreeState {
		public String getFocusNodeId() {
			return focusNodeId;
		}

		public List<String> getCheckedNodeIds() {
			return new ArrayList<>(checked);
		}

		public List<Map<String, Object>> getSelectedNodes() {
			List<Map<String, Object>> nodes = new ArrayList<>();
			for (String id : checked) {
				TreeNode node = root.getTreeNode(id);
				Map<String, Object> info = new HashMap<>();
				info.put("id", id);
				info.put("parentid", node.getParentid());
				info.put("text", node.getText());
				info.put("isParent", node.getChildren() != null && !node.getChildren().isEmpty());
				nodes.add(info);
			}
			return nodes;
		}
	}
}
