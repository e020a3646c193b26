// Stand-in of the host platform: a node of a tree control, with its children.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	private String parentid;
	private String id;
	private String text;
	private List<TreeNode> children;
	private boolean isOpened;
	private Object data;
	private String longText;
	private String longNumber;

	public TreeNode() {
	}

	public TreeNode(String parentid, String id, String text) {
		this.parentid = parentid;
		this.id = id;
		this.text = text;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public boolean getIsOpened() {
		return isOpened;
	}

	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getLongText() {
		return longText;
	}

	public void setLongText(String longText) {
		this.longText = longText;
	}

	public String getLongNumber() {
		return longNumber;
	}

	public void setLongNumber(String longNumber) {
		this.longNumber = longNumber;
	}

	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	public void addChildren(List<TreeNode> nodes) {
		nodes.forEach(this::addChild);
	}

	public TreeNode getTreeNode(String nodeId) {
		return getTreeNode(nodeId, Integer.MAX_VALUE);
	}

	/** This node or a descendant at most depth levels down with that id, else null. */
	public TreeNode getTreeNode(String nodeId, int depth) {
		if (nodeId != null && nodeId.equals(id)) {
			return this;
		}
		if (children != null && depth > 0) {
			for (TreeNode child : children) {
				TreeNode found = child.getTreeNode(nodeId, depth - 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Removes every descendant with that id, at any level. */
	public void deleteChildNode(String nodeId) {
		if (children != null) {
			children.removeIf(child -> child.getId().equals(nodeId));
			children.forEach(child -> child.deleteChildNode(nodeId));
		}
	}
}
