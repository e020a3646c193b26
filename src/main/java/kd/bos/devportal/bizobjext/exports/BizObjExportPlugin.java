/*
 * Lets a user pick extension business objects from a cloud → app → form tree and downloads them as
 * one deployable zip. The left tree comes from the parent view's cached cloud/app tree, reduced to
 * apps that have forms with a t_meta_bizobj_ext row in status '3'. The user copies nodes into the
 * right tree. Both trees are kept as JSON in the page cache under "leftRoot" and "rightRoot" and
 * re-read on every click or search. On commit, the selected forms are regrouped by the app that
 * owns them. Each app's metadata is exported into a per-request temp directory, zipped with
 * MD5/SHA-256 digests, and bundled into one package that is uploaded to the temp file cache and
 * opened as a URL. The working directories are deleted afterwards.
 */
package kd.bos.devportal.bizobjext.exports;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.AppPackageUtil;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.FileUtils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Handles both button clicks and the enter key in the two search boxes. Apart from
 * selectAppFileInfoMap, every handler rebuilds its state from the page cache.
 */
public class BizObjExportPlugin extends AbstractFormPlugin implements BizObjExportPluginConstant, SearchEnterListener {
	private static final Log logger = LogFactory.getLog(BizObjExportPlugin.class);

	/**
	 * Key under which the parent view's page cache holds the cloud/app tree JSON that initLeftTree
	 * starts from.
	 */
	private static final String CacheId_TreeNodes = "nodes";

	/**
	 * search() tells the two search boxes apart by these control keys.
	 */
	private static final String Key_LeftSearch = "leftsearchap";

	private static final String Key_RightSearch = "rightsearchap";
	/**
	 * Used both as the key of the flag in metaConfirmToExport's result map and as the value handed
	 * back to the parent view.
	 */
	private static final String SUCCESS_MSG = "success";

	/**
	 * The three button keys listed here are the only ones click() dispatches on.
	 */
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[] { "btn_addnode", "btn_delnode", "commit" });
		Search leftTreeSearch = this.getControl(Key_LeftSearch);
		leftTreeSearch.addEnterListener(this);
		Search rightTreeSearch = this.getControl(Key_RightSearch);
		rightTreeSearch.addEnterListener(this);
	}

	/**
	 * Draws both trees: the left one filled, the right one with only its hidden root. If the
	 * opener passed a selectId form id, that form is checked and moved to the right tree straight
	 * away.
	 */
	public void afterCreateNewData(EventObject e) {
		TreeNode leftRoot = this.initLeftTree();
		TreeView leftTree = this.getView().getControl("treeviewapsource");
		leftTree.addNode(leftRoot);
		leftTree.setRootVisible(false);

		TreeNode rightRoot = new TreeNode("", "rootnode",
				ResManager.loadKDString("已选元模型", "BizObjExportPlugin_0", "bos-lightext-plugin", new Object[0]));
		rightRoot.setIsOpened(true);
		TreeView rightTree = this.getView().getControl("treeviewselect");
		rightTree.addNode(rightRoot);
		rightTree.setRootVisible(false);
		String nodeId = (String) this.getView().getFormShowParameter().getCustomParam("selectId");
		if (StringUtils.isNotBlank(nodeId)) {
			List<TreeNode> checkNodes = new ArrayList(10);
			TreeNode billNode = leftRoot.getTreeNode(nodeId, 16);
			if (billNode != null) {
				// The app node is put into the list before the form node, so the form's parent
				// app is already in the right tree when the form is processed.
				if (billNode.getParentid() != null) {
					TreeNode appNode = leftRoot.getTreeNode(billNode.getParentid(), 16);
					if (appNode != null) {
						checkNodes.add(appNode);
					}
				}
				checkNodes.add(billNode);

				// Checking the node only updates the left tree's display. Because addNode gets an
				// explicit list, it does not read the checked state for its content.
				leftTree.checkNode(billNode);
				this.addNode(checkNodes);
			}

		}

	}

	/**
	 * Builds the export source tree from the parent's cached clouds. Each app gets its forms as
	 * children, apps without forms are dropped, and clouds left with no apps are skipped. The
	 * result is cached as "leftRoot" for buildRightTreeNode and search.
	 */
	private TreeNode initLeftTree() {
		String treeJson = (String) this.getView().getParentView().getPageCache().get("nodes");
		List<TreeNode> clouds = new ArrayList(10);
		if (StringUtils.isNotBlank(treeJson)) {
			clouds = JSON.parseArray(treeJson, TreeNode.class);
		}

		TreeNode leftRoot = new TreeNode("", "rootnode",
				ResManager.loadKDString("源数据", "BizObjExportPlugin_1", "bos-lightext-plugin", new Object[0]));
		leftRoot.setIsOpened(true);

		List<TreeNode> exportLeftTree = new ArrayList();
		Iterator<TreeNode> cloudIterator = clouds.iterator();

		while (cloudIterator.hasNext()) {
			TreeNode cloudNode = cloudIterator.next();
			cloudNode.setParentid(leftRoot.getId());
			List<TreeNode> appNodes = cloudNode.getChildren();
			List<String> removeAppNodeId = new ArrayList();
			Iterator iterator = appNodes.iterator();

			while (iterator.hasNext()) {
				TreeNode appNode = (TreeNode) iterator.next();
				// Passed the still-prefixed id; getBillListByAppId strips the prefix itself.
				List<Map<String, String>> billList = this.getBillListByAppId(appNode.getId());
				if (billList.size() > 0) {
					// strip the "app_" prefix from the node id
					String appId = appNode.getId().substring(4);
					// From here on, the app node and its form children use the bare app id, so
					// right-tree parent ids match it.
					appNode.setId(appId);
					List<TreeNode> billNodes = new ArrayList(billList.size());
					Iterator<Map<String, String>> billIterator = billList.iterator();

					while (billIterator.hasNext()) {
						Map<String, String> bill = billIterator.next();
						TreeNode billNode = new TreeNode();
						billNode.setId(bill.get("fid"));
						billNode.setText(bill.get("fname"));
						billNode.setParentid(appNode.getId());
						billNode.setLongNumber(bill.get("fnumber"));
						// longText holds fbizappid, the app that actually owns the form. This can
						// differ from the app node the form is listed under; confirmToExport
						// regroups by it.
						billNode.setLongText(bill.get("fbizappid"));
						billNodes.add(billNode);
					}

					appNode.setChildren(billNodes);
				} else {
					// Ids are collected and removed after the loop, so the list being iterated is
					// never changed inside it.
					removeAppNodeId.add(appNode.getId());
				}
			}

			iterator = removeAppNodeId.iterator();

			while (iterator.hasNext()) {
				String appNodeId = (String) iterator.next();
				cloudNode.deleteChildNode(appNodeId);
			}

			// A cloud whose apps were all removed does not appear in the left tree.
			if (cloudNode.getChildren() != null && cloudNode.getChildren().size() > 0) {
				exportLeftTree.add(cloudNode);
			}
		}

		leftRoot.addChildren(exportLeftTree);
		String leftTreeNodesValue = SerializationUtils.toJsonString(leftRoot);
		// buildRightTreeNode and search depend on this cached copy. Without it, adding nodes only
		// shows an error and returns an empty root.
		this.getPageCache().put("leftRoot", leftTreeNodesValue);
		return leftRoot;
	}

	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		// Lower-casing with a fixed locale keeps the comparison independent of the server's
		// default locale.
		String key = control.getKey().toLowerCase(Locale.ENGLISH);
		switch (key) {
		case "btn_addnode":
			this.addNode(null);
			break;
		case "btn_delnode":
			this.delNode();
			break;
		case "commit":
			this.commitExportData();
		}

	}

	/**
	 * Exports whatever the cached right tree holds, not what is currently drawn. Any exception
	 * from the export is logged and shown instead of propagating.
	 */
	private void commitExportData() {
		String rightNodeCache = this.getPageCache().get("rightRoot");
		TreeNode rightRoot = null;
		if (StringUtils.isNotBlank(rightNodeCache)) {
			rightRoot = SerializationUtils.fromJsonString(rightNodeCache, TreeNode.class);

			try {
				this.confirmToExport(rightRoot);
			} catch (Exception e) {
				logger.error(e);
				this.getView().showErrorNotification(e.getMessage());
			}
		} else {

			getView().showErrorNotification(ResManager.loadKDString("右树无数据请选择数据在提交。", "BizObjExportPlugin_2",
					"bos-lightext-plugin", new Object[0]));
		}

		// Runs on every path: after a successful export, after an export error, and after the
		// empty-selection message.
		this.getView().close();
	}

	/**
	 * Removes checked nodes from both the cached right tree and the displayed one. If no children
	 * are left, the cache is set to blank so a later commit reports that nothing was selected.
	 */
	private void delNode() {
		TreeView selectTree = this.getView().getControl("treeviewselect");
		List<String> ids = selectTree.getTreeState().getCheckedNodeIds();
		if (ids.isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择需要移除的数据。", "BizObjExportPlugin_3", "bos-lightext-plugin", new Object[0]));
			return;
		}
		// The root id is dropped from the checked ids so the hidden root itself is never deleted.
		ids.remove("rootnode");
		String rightNodeCache = this.getPageCache().get("rightRoot");
		if (StringUtils.isNotBlank(rightNodeCache)) {
			TreeNode selectNode = SerializationUtils.fromJsonString(rightNodeCache, TreeNode.class);
			ids.forEach((id) -> {
				selectNode.deleteChildNode(id);
			});
			// deleteChildNode is applied to every checked id, whatever its level, so removing an
			// app also drops its forms from the cached copy.
			if (!CollectionUtils.isEmpty(selectNode.getChildren())) {
				rightNodeCache = SerializationUtils.toJsonString(selectNode);
				this.getPageCache().put("rightRoot", rightNodeCache);
			} else {
				this.getPageCache().put("rightRoot", "");
			}
		}

		// The UI tree is updated after the cache, using the same id list without the root.
		selectTree.deleteNodes(ids);
		selectTree.uncheckNode("rootnode");
	}

	/**
	 * Merges the nodes to add into the cached right tree and caches the result. They come either
	 * from the explicit list, converted to the same id/parentid/text maps the tree state returns,
	 * or from the left tree's selected nodes. If the left-tree cache is missing or empty, it shows
	 * an error and returns a fresh empty root without touching the cache.
	 */
	private TreeNode buildRightTreeNode(List<TreeNode> leftSelectIds) {
		TreeView leftTree = this.getView().getControl("treeviewapsource");
		List<Map<String, Object>> selectNodes = leftTree.getTreeState().getSelectedNodes();
		if (leftSelectIds != null) {
			List<Map<String, Object>> nodes = new ArrayList(leftSelectIds.size());
			Iterator<TreeNode> nodeIterator = leftSelectIds.iterator();

			while (nodeIterator.hasNext()) {
				TreeNode node = nodeIterator.next();
				Map<String, Object> info = new HashMap(3);
				info.put("id", node.getId());
				info.put("parentid", node.getParentid());
				info.put("text", node.getText());
				nodes.add(info);
			}

			selectNodes = nodes;
		}

		String rightNodeCache = this.getPageCache().get("rightRoot");
		String leftRootCache = this.getPageCache().get("leftRoot");
		if(StringUtils.isBlank(leftRootCache)) {
			
			getView().showErrorNotification(ResManager.loadKDString("请检查数据是否正确。", "BizObjExportPlugin_4",
					"bos-lightext-plugin", new Object[0]));
			return new TreeNode("", "rootnode",
					ResManager.loadKDString("已选元模型", "BizObjExportPlugin_0", "bos-lightext-plugin", new Object[0]));
			
		}
		TreeNode leftRoot = SerializationUtils.fromJsonString(leftRootCache, TreeNode.class);
		if(null == leftRoot || CollectionUtils.isEmpty(leftRoot.getChildren())) {
			getView().showErrorNotification(ResManager.loadKDString("请检查数据是否正确。", "BizObjExportPlugin_4",
					"bos-lightext-plugin", new Object[0]));
			return new TreeNode("", "rootnode",
					ResManager.loadKDString("已选元模型", "BizObjExportPlugin_0", "bos-lightext-plugin", new Object[0]));
		}
		TreeNode rightRoot;
		// The right tree is built up across calls: each add starts from the cached result of the
		// previous one.
		if (StringUtils.isNotBlank(rightNodeCache)) {
			rightRoot = SerializationUtils.fromJsonString(rightNodeCache, TreeNode.class);
		} else {
			rightRoot = new TreeNode("", "rootnode",
					ResManager.loadKDString("已选业务对象", "BizObjExportPlugin_5", "bos-lightext-plugin", new Object[0]));
		}

		Iterator<Map<String, Object>> selectIterator = selectNodes.iterator();

		while (selectIterator.hasNext()) {
			Map<String, Object> selectNode = selectIterator.next();
			String parentId = (String) selectNode.get("parentid");
			String id = (String) selectNode.get("id");
			String text = (String) selectNode.get("text");
			// A node already in the right tree is skipped, so adding the same selection twice
			// changes nothing.
			TreeNode treeNode = rightRoot.getTreeNode(id);
			if (null == treeNode) {
				TreeNode curNode = new TreeNode(parentId, id, text);
				TreeNode leftRootAppNode = new TreeNode();
				boolean isBillNode = false;
				// neither a cloud node nor an app node: look up its app node in the left tree
				if (!curNode.getId().startsWith("cloud_") && !curNode.getParentid().startsWith("cloud_")) {
					// Finds the left-tree app whose id equals the form's parent id. The break only
					// leaves the inner loop, so a later cloud holding an app with the same id
					// would replace the match.
					Iterator<TreeNode> cloudIterator = leftRoot.getChildren().iterator();

					while (cloudIterator.hasNext()) {
						TreeNode cloudNode = cloudIterator.next();
						List<TreeNode> appNodeList = cloudNode.getChildren();
						Iterator<TreeNode> appIterator = appNodeList.iterator();

						while (appIterator.hasNext()) {
							TreeNode appNode = appIterator.next();
							if (appNode.getId().equalsIgnoreCase(curNode.getParentid())) {
								leftRootAppNode = appNode;
								break;
							}
						}
					}

					// Any node whose id and parent id both lack the cloud prefix is treated as a
					// form, whether or not a matching app was found above.
					isBillNode = true;
				}

				// saveTreeNode rebuilds any ancestors that are missing before attaching the node.
				this.saveTreeNode(leftRoot, rightRoot, curNode, leftRootAppNode, isBillNode);
			}
		}

		String rightNode = SerializationUtils.toJsonString(rightRoot);
		this.getPageCache().put("rightRoot", rightNode);
		return rightRoot;
	}

	// Attaches curNode to the right tree, recreating missing ancestors from the left tree.
	private void saveTreeNode(TreeNode leftRoot, TreeNode rightRoot, TreeNode curNode, TreeNode leftRootAppNode,
			boolean isBillNode) {
		// Walks upwards through the left tree. For example, with an empty right tree, form F under
		// app A under cloud C: F is wrapped in a copy of A, then A in a copy of C, whose parent
		// "rootnode" is already in the right tree, so C with A and F beneath it is attached there.
		// isBillNode is passed unchanged through the recursion. At higher levels, the lookup
		// below finds no matching id and leaves the node as it is.
		if (isBillNode) {
			// Scans the owning app's forms for this node's id and copies the owning-app id of the
			// match, whether or not the node's parent is already in the right tree.
			for (TreeNode billNode : leftRootAppNode.getChildren()) {
				if (billNode.getId().equalsIgnoreCase(curNode.getId())) {
					curNode.setLongText(billNode.getLongText());
					break;
				}
			}
		}
		String parentId = curNode.getParentid();
		TreeNode parentNode = rightRoot.getTreeNode(parentId);
		// The parent is not yet in the right tree, so its data is taken from the left tree
		// instead.
		if (null == parentNode) {
			parentNode = leftRoot.getTreeNode(parentId);
			String parentid = parentNode.getParentid();
			// An empty parent id means the left root itself has been reached, and nothing is
			// attached.
			if (!"".equalsIgnoreCase(parentid)) {
				TreeNode treeNode = new TreeNode(parentid, parentNode.getId(), parentNode.getText());
				treeNode.addChild(curNode);
				this.saveTreeNode(leftRoot, rightRoot, treeNode, leftRootAppNode, isBillNode);
			}

		} else {
			parentNode.addChild(curNode);
		}
	}

	private void addNode(List<TreeNode> leftSelectNodes) {
		TreeView rightTree = this.getView().getControl("treeviewselect");
		TreeView leftTree = this.getView().getControl("treeviewapsource");
		List<String> leftSelectIds;
		// Null means the call came from the add button, so the user's checked ids decide whether
		// anything happens.
		if (leftSelectNodes == null) {
			leftSelectIds = leftTree.getTreeState().getCheckedNodeIds();
		} else {
			leftSelectIds = leftSelectNodes.stream().map(TreeNode::getId).collect(Collectors.toList());
		}

		// Returns with nothing to do when nothing is checked or the passed list is empty. The
		// right tree is then left untouched.
		if (leftSelectIds.isEmpty()) {
			return;
		}

		// The whole right tree is redrawn from the merged cache rather than patched node by node.
		TreeNode selectedNode = this.buildRightTreeNode(leftSelectNodes);
		selectedNode.setIsOpened(true);
		rightTree.deleteAllNodes();
		rightTree.addNode(selectedNode);
		rightTree.updateNode(selectedNode);
		// With exactly one id, the right tree scrolls to it. An inner node is shown and expanded
		// itself; a leaf shows and expands its parent. The first selected node is read from the
		// left tree state, not from the passed list.
		if (leftSelectIds.size() == 1) {
			List<Map<String, Object>> selectNodes = leftTree.getTreeState().getSelectedNodes();
			Map<String, Object> selectNodeInfo = selectNodes.get(0);
			String nodeId = (String) selectNodeInfo.get("id");
			String parentNodeId = (String) selectNodeInfo.get("parentid");
			boolean isParent = (Boolean) selectNodeInfo.get("isParent");
			if (isParent) {
				rightTree.showNode(nodeId);
				rightTree.expand(nodeId);
			} else {
				rightTree.showNode(parentNodeId);
				rightTree.expand(parentNodeId);
			}
		}

	}

	private List<Map<String, String>> getBillListByAppId(String nodeId) {
		// The prefix is cut at a fixed offset once contains() finds it. For example, "app_123"
		// becomes "123", and "cloud_9" loses its first six characters.
		if (StringUtils.isNotBlank(nodeId)) {
			if (nodeId.contains("cloud_")) {
				nodeId = nodeId.substring(6);
			} else if (nodeId.contains("app_")) {
				nodeId = nodeId.substring(4);
			}
		}

		Map<String, Object> billList = new HashMap();
		SqlBuilder sql = new SqlBuilder();
		// Returns each form's id, owning app, number and name in the current language. Only forms
		// with an extension row in status '3' for the given app are included, ordered by number.
		sql.append(
				"select distinct t1.fid,t1.fbizappid,t2.fnumber,t2.fname from t_meta_formdesign t1 inner join t_meta_formdesign_l t2 on t1.FID = t2.FID ",
				new Object[0]).append("and t2.FLocaleId = ?", new Object[] { Lang.get() })
				.append("inner join t_meta_bizobj_ext t3 on t1.FID = t3.FID and t3.fstatus = '3' ", new Object[0])
				.append("where t3.FappId = ?", new Object[] { nodeId });
		sql.append("order by t2.fnumber ", new Object[0]);
		// The query callback also builds a "keyset" map of form ids. Only the "result" list is
		// read afterwards.
		billList = DB.query(DBRoute.meta, sql, (rs) -> {
			Map<String, Object> ret = new HashMap(2);
			Map<String, String> keyset = new HashMap(16);
			List<Map<String, String>> result = new ArrayList(16);

			while (rs.next()) {
				keyset.put(rs.getString("fid"), rs.getString("fid"));
				Map<String, String> row = new HashMap();
				row.put("fid", rs.getString("fid"));
				row.put("fname", rs.getString("fname"));
				row.put("fnumber", rs.getString("fnumber"));
				row.put("fbizappid", rs.getString("fbizappid"));
				result.add(row);
			}

			ret.put("keyset", keyset);
			ret.put("result", result);
			return ret;
		});
		// If the query returns no rows, this is an empty list, which makes initLeftTree drop the
		// app.
		return (List<Map<String, String>>) billList.get("result");
	}

	private final static Charset UTF8 = StandardCharsets.UTF_8;
	private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
	private static final String KEY_MD5 = "md5";
	private static final String KEY_SHA256 = "sha256";
    protected static final String BIZAPPID = "bizappid";
    /**
     * Root of all working directories. Each export uses LOCALPATH/<cloud>-<app>-dm/<hash>.
     */
    private static final String LOCALPATH = System.getProperty("java.io.tmpdir") + File.separator + "KINGDEEDOWNLOAD";
    protected static final String DATAMODEL = "datamodel";
    protected static final String MAIN = "main";
    protected static final String PREINSDATA = "preinsdata";
    protected static final String KEY_RESOURCETYPE_JAR = "jar";
	/**
	 * Maps an app id to its file names, and each file name to a list of SQL script entries.
	 * metaConfirmToExport fills it, and the packaging loop in confirmToExport reads it for each
	 * app, so that order of calls is required.
	 */
	private Map<String, Map<String, List<Map<String, String>>>> selectAppFileInfoMap = new HashMap<>();

	/**
	 * Turns the right tree into a map from owning-app id to an app node holding that app's
	 * selected forms. For example, an app node holding f1 (owner X) and f2 (owner Y) yields X→{f1}
	 * and Y→{f2}.
	 */
	private void confirmToExport(TreeNode rightRoot) {
		List<TreeNode> rightCloudNodes = rightRoot.getChildren();
		Set<String> allSelectAppIdSet = new HashSet(10);
		Map<String, TreeNode> allAppNodesMap = new HashMap(16);
		Iterator<TreeNode> cloudIterator = rightCloudNodes.iterator();

		// regroup the selected bill nodes by the app they actually belong to
		while (cloudIterator.hasNext()) {
			TreeNode cloudNode = cloudIterator.next();
			if (cloudNode.getChildren() != null && cloudNode.getChildren().size() > 0) {
				List<TreeNode> rightAppNodes = cloudNode.getChildren();
				Iterator<TreeNode> appIterator = rightAppNodes.iterator();

				while (appIterator.hasNext()) {
					TreeNode appNode = appIterator.next();
					List<TreeNode> billNodes = appNode.getChildren();
					Iterator<TreeNode> billIterator = billNodes.iterator();

					while (billIterator.hasNext()) {
						TreeNode billNode = billIterator.next();
						String actualityAppId = billNode.getLongText();
						// An owner app is grouped the first time it is seen in each app node. Its
						// forms there are added to those collected from earlier app nodes.
						TreeNode groupedAppNode = allAppNodesMap.get(actualityAppId);
						if (groupedAppNode == null || !groupedAppNode.getChildren().contains(billNode)) {
							allSelectAppIdSet.add(actualityAppId);
							TreeNode actAppNode = new TreeNode();
							actAppNode.setId(actualityAppId);
							List<TreeNode> actbillNodes = groupedAppNode == null ? new ArrayList() : groupedAppNode.getChildren();
							Iterator<TreeNode> billInfoIterator = billNodes.iterator();

							while (billInfoIterator.hasNext()) {
								TreeNode billNodeInfo = billInfoIterator.next();
								if (billNodeInfo.getLongText().equalsIgnoreCase(actualityAppId)) {
									actbillNodes.add(billNodeInfo);
								}
							}

							actAppNode.setChildren(actbillNodes);
							allAppNodesMap.put(actualityAppId, actAppNode);
						}
					}
				}
			}
		}
		// The first id from the HashSet, whose order is unspecified, names the outer package and
		// its working directory. An empty selection throws here, and commitExportData reports the
		// error.
		String defaultAppId = allSelectAppIdSet.iterator().next();
		AppMetadata defaultAppMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(defaultAppId, false);
		String defaultAppNum = defaultAppMeta.getNumber().toLowerCase();
		DynamicObject defaultCloudObject = BizCloudServiceHelp.getBizCloudByAppID(defaultAppId);
		String defaultCloudNum = defaultCloudObject.getString("number").toLowerCase();
		// For example, cloud number "fi" with app number "gl" gives "fi-gl-dm".
		String defaultAppPackageName = String.format("%1$s-%2$s-dm", defaultCloudNum, defaultAppNum);
		String defaultZipPath = getZipPath(defaultAppId);
		// Must run before the loop below, because it exports the metadata and registers every app
		// in selectAppFileInfoMap. On failure, the message is shown and nothing is packaged.
		Map<String, Object> resultMap = this.metaConfirmToExport(allAppNodesMap, defaultZipPath);
		if(!Boolean.parseBoolean(resultMap.get(SUCCESS_MSG).toString())) {
			getView().showErrorNotification(resultMap.get("message").toString());
			AppUtils.deleteKd(new File(defaultZipPath));
			return;
		}
		// Digests of each per-app zip, keyed by zip file name and grouped under "dm", are passed
		// to createKdpkgsXML.
		Map<String, Map<String, String>> md5Map = new HashMap<>(16);
		Map<String, Map<String, String>> shaMap = new HashMap<>(16);
		List<String> appZipNames = new ArrayList<>();
		Map<String, String> appMD5Map = new HashMap<>();
		Map<String, String> appSHAMap = new HashMap<>();
		md5Map.put("dm", appMD5Map);
		shaMap.put("dm", appSHAMap);
		// Each selected app gets the layout <zip>/<appnum>/datamodel/<version>/main. Its metadata
		// was already exported there by metaConfirmToExport.
		for (String selectAppId : allSelectAppIdSet) {
			try {
			AppMetadata selectAppMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(selectAppId, false);
			String selectAppNum = selectAppMeta.getNumber().toLowerCase();
			String selectAppVersion = DevportalUtil.getAppVerion(selectAppNum);
			String deployDataExpPath = getDeployDataExportPath(defaultZipPath, selectAppNum);
			String datamodelPath = getDataModelPath(defaultZipPath, selectAppNum);
			String mainPath = getMainPath(defaultZipPath, selectAppVersion, selectAppNum);
			File deployDataExpFile;
			try {
				// mkdirs' result is not checked. Only an IOException from resolving the canonical
				// path stops the export.
				deployDataExpFile = (new File(deployDataExpPath)).getCanonicalFile();
				if (!deployDataExpFile.exists()) {
					deployDataExpFile.mkdirs();
				}
			} catch (IOException e) {
				String errMsg = String.format(ResManager.loadKDString("安装包创建失败。失败原因：%s","BizObjExportPlugin_6","bos-lightext-plugin", new Object[0]),e.getMessage());
				logger.error(errMsg);
				this.getView().showErrorNotification(errMsg);
				AppUtils.deleteKd(new File(defaultZipPath));
				return;
			}
			logger.info(String.format(ResManager.loadKDString("已选应用(%1$s)成功创建文件夹: %2$s", "BizObjExportPlugin_7", "bos-lightext-plugin", new Object[0]), selectAppNum, deployDataExpPath));
			Map<String, List<Map<String, String>>> funcAppMap = selectAppFileInfoMap.get(selectAppId);
			// For each registered file, createAppXML writes the descriptor under main.
			// metaConfirmToExport registers the app number with an empty script list, so there is
			// one entry per app.
			for (Map.Entry<String, List<Map<String, String>>> entry:funcAppMap.entrySet()) {
				List<Map<String, String>> sqlScriptList = entry.getValue();
				String funcAppFile = entry.getKey();
				AppPackageUtil.createAppXML(funcAppFile, sqlScriptList, mainPath, false);
			}
			// The data model descriptor lists the same file names that were just written.
			Set<String> funcAppFileNameSet = funcAppMap.keySet();
			AppPackageUtil.createDataModelXML(selectAppId, funcAppFileNameSet, datamodelPath);
			DynamicObject selectCloudObject = BizCloudServiceHelp.getBizCloudByAppID(selectAppId);
			String selectCloudNum = selectCloudObject.getString("number").toLowerCase();
			String appPackageName = String.format("%1$s-%2$s-dm", selectCloudNum, selectAppNum);
			appZipNames.add(appPackageName);
			List<String> fileList = new ArrayList<>();
			List<String> appSourceList = DevportalUtil.recursiveFiles(datamodelPath, fileList);
			StringBuilder appRelPathBuilder = new StringBuilder();
			appSourceList.forEach((appSource) -> {
				// Each path is made relative by cutting everything up to and including the first
				// "datamodel" in it. For example, ".../gl/datamodel/<ver>/main/gl/x" becomes
				// "/<ver>/main/gl/x".
				int datamodelIndex = appSource.indexOf(DATAMODEL);
				String appRelPath = appSource.substring(datamodelIndex + DATAMODEL.length());
				// filelist.txt is left out so a file left over from earlier never lists itself.
				if (!appRelPath.endsWith("filelist.txt")) {
					appRelPathBuilder.append(appRelPath);
					appRelPathBuilder.append(System.lineSeparator());
				}

			});
			String appInfoPath = String.format("%1$s%2$s%3$s", datamodelPath, File.separator, "filelist.txt");
			this.createLogInfo(appRelPathBuilder.toString(), appInfoPath);
			// Zips the per-app directory into <zip>/dm/<package>.zip. The next line rebuilds that
			// same path so it can be hashed.
			this.zipDMFile(deployDataExpPath, appPackageName, defaultZipPath);
			String dmPath = String.format("%1$s%2$s%3$s%4$s%5$s.zip", defaultZipPath, File.separator, "dm", File.separator, appPackageName);
			getEncodeVal(dmPath, appMD5Map, appSHAMap);
			// The unpacked per-app directory is removed once zipped; its zip under dm remains.
			if (deployDataExpFile.exists()) {
				AppUtils.deleteKd(deployDataExpFile);
			}
		} catch (Exception e) {
			// A failure in any one app stops the whole export, and the stack trace is shown to the
			// user.
			this.getView().showErrorNotification(ExceptionUtils.getExceptionStackTraceMessage(e));
			AppUtils.deleteKd(new File(defaultZipPath));
			return;
		}
	}
	// Kept outside the try so the finally block can close the upload stream.
	InputStream zipInput = null;
	try {
		String pkVersion = "5.0.028";
		String pkgDesc = ResManager.loadKDString("压缩包指定","BizObjExportPlugin_8","bos-lightext-plugin", new Object[0]);
		// Writes the package descriptor for the default app, with the fixed version and
		// description, every per-app zip name, and their digests.
		AppPackageUtil.createKdpkgsXML(defaultAppId, pkVersion, pkgDesc, appZipNames, null, defaultZipPath, md5Map, shaMap);
		DevportalUtil.zipFiles(appZipNames, defaultZipPath, defaultAppPackageName);
		String downloadPath = FileUtils.cleanString(defaultZipPath + File.separator + defaultAppPackageName + ".zip");
		String filePath = FileUtils.cleanString(DevportalUtil.checkFilePath(downloadPath));
		Path downloadFilePath = Paths.get(filePath);
		File downloadFile = new File(downloadPath);
		if (downloadFile.exists()) {
			// This block only logs the package size; the bytes read here are not used afterwards.
			try (InputStream input = Files.newInputStream(downloadFilePath)) {
				byte[] b = new byte[input.available()];
				int len = input.read(b);
				BigDecimal zipBigDecimal = new BigDecimal(len);
				BigDecimal kbBigDecimal = new BigDecimal(1024);
				// Dividing by 1024 always gives an exact decimal, so divide() without a scale
				// cannot throw. The rounding mode is half-up: for example, 2560 bytes logs as
				// "2.5kb".
				BigDecimal kb = zipBigDecimal.divide(kbBigDecimal);
				logger.info(String.format(ResManager.loadKDString("安装包zip文件大小为：%s", "BizObjExportPlugin_9", "bos-lightext-plugin", new Object[0]), kb.setScale(1, BigDecimal.ROUND_HALF_UP) + "kb"));
			} catch (Exception exception) {
				logger.error("generate patch error: {}", exception.getMessage());
			}
		}
		// A separate stream is opened for the upload and is closed in the finally block.
		zipInput = Files.newInputStream(downloadFilePath);
		String zipName = ResManager.loadKDString("导出扩展对象","BizObjExportPlugin_10","bos-lightext-plugin", new Object[0]);
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dataFormat = sdf.format(date);
		// The download name is the localized prefix plus a yyyyMMddHHmmss timestamp.
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipName + "-" + dataFormat + ".zip", zipInput, 5000);
		logger.info(url);
		this.getView().openUrl(url);
	} catch (IOException e) {
		this.getView().showErrorNotification(e.getMessage());
		return;
	} finally {
		// Cleanup runs even after an IOException. It removes the per-request directory and then
		// the package directory if nothing else is left in it.
		try {
			if (zipInput != null) {
				zipInput.close();
			}
			String filePath = FileUtils.cleanString(defaultZipPath);
			File zipFile = (new File(filePath)).getCanonicalFile();
			if (zipFile.exists()) {
				AppUtils.deleteKd(zipFile);
				// This is the package directory above the hashed working directory, so exports
				// that share it are not disturbed while they still have files there.
				String appNumberStr = LOCALPATH + File.separator + defaultAppPackageName;
				File appNumberPath = new File(FileUtils.cleanString(appNumberStr));
				if (appNumberPath.listFiles().length == 0) {
					boolean deleteFlag = appNumberPath.delete();
					logger.info(appNumberPath + "delete:" + deleteFlag);
				}
			}
		} catch (Exception ioExp) {
			logger.error(ioExp);
		}
	}
	// Reached only when packaging did not throw; it hands the success marker back to the opener.
	this.getView().returnDataToParent(SUCCESS_MSG);
	this.getView().close();
}

/**
 * Same cloud-app naming rule as in confirmToExport, for example "fi-gl-dm".
 */
private String getAppPackageName(String appId) {
	AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
	String appNum = appMeta.getNumber().toLowerCase();
	DynamicObject cldObj = BizCloudServiceHelp.getBizCloudByAppID(appId);
	String cloudNum = cldObj.getString("number").toLowerCase();
	return String.format("%1$s-%2$s-dm", cloudNum, appNum);
}

private String getDMPath(String appId) {
	String appPackageName = getAppPackageName(appId);
	return FileUtils.cleanString(String.format("%1$s%2$s%3$s", LOCALPATH, File.separator, appPackageName));
}

/**
 * Hashing the request's trace id gives each request its own subdirectory, so two exports for the
 * same default app write to different places.
 */
private String getZipPath(String appId) {
	String dmPath = getDMPath(appId);
	String traceIdHash = Hashing.sha256().hashString(RequestContext.get().getTraceId(), StandardCharsets.UTF_8).toString();
	return FileUtils.cleanString(String.format("%1$s%2$s%3$s", dmPath, File.separator, traceIdHash));
}

/**
 * For each owning app, creates <main>/<appnum>, registers the app in selectAppFileInfoMap, then
 * exports the app metadata and each selected form. It stops at the first exception with the
 * success flag false and the message set; files already written for earlier apps stay on disk until
 * confirmToExport removes its work folder.
 */
private Map<String, Object> metaConfirmToExport(Map<String, TreeNode> allAppNodesMap, String defaultZipPath) {
	Map<String, Object> resultMap = new HashMap<>();
	resultMap.put(SUCCESS_MSG, true);
	for (Map.Entry<String, TreeNode> nodeEntry:allAppNodesMap.entrySet()) {
		String selectAppId = nodeEntry.getKey();
		TreeNode appNode = nodeEntry.getValue();
		List<String> pageIds = new ArrayList<>();
		// An app node with no children still gets its app metadata exported.
		if (appNode.getChildren() != null && appNode.getChildren().size() > 0) {
			List<TreeNode> formNodes = appNode.getChildren();
			for (TreeNode formNode:formNodes) {
				String pageId = formNode.getId();
				pageIds.add(pageId);
			}
		}
		AppMetadata selectAppMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(selectAppId, false);
		String selectAppNum = selectAppMeta.getNumber().toLowerCase();
		String selectAppVersion = DevportalUtil.getAppVerion(selectAppNum);
		DynamicObject selectCldObj = BizCloudServiceHelp.getBizCloudByAppID(selectAppId);
		selectCldObj.getPkValue().toString();
		String mainPath = getMainPath(defaultZipPath, selectAppVersion, selectAppNum);
		String appPath = FileUtils.cleanString(String.format("%1$s%2$s%3$s", mainPath, File.separator, selectAppNum));
		File appFile;
		try {
			appFile = (new File(appPath)).getCanonicalFile();
			if (!appFile.exists()) {
				appFile.mkdirs();
			}
			// Registers the app number with an empty script list. The packaging loop later
			// produces one app XML from this entry.
			this.updateFileDirInfo(selectAppId, selectAppNum, new ArrayList<>());
			DevportalUtil.expAppMetadata(selectAppId, appPath, "EXPORT_APP");
			if (!pageIds.isEmpty()) {
				for (String pageId:pageIds) {
					// Form ids with no bos_formmeta record are skipped without error.
					if (QueryServiceHelper.exists("bos_formmeta", pageId)) {
						DevportalUtil.expFormMetadata(pageId, appPath, "EXPORT_PAGE");
					}
				}
			}
		} catch (Exception e) {
			// Callers must check the success flag before reading "message", which is only set
			// here.
			resultMap.put(SUCCESS_MSG, false);
			resultMap.put("message", e.getMessage());
			return resultMap;
		}
	}
	return resultMap;
}

private String getDeployDataExportPath(String defaultZipPath, String selectAppNum) {
	// A blank path falls back to the working directory of the app passed by the opener as
	// bizappid.
	if (StringUtils.isBlank(defaultZipPath)) {
		String defaultAppId = (String)this.getView().getFormShowParameter().getCustomParam(BIZAPPID);
		defaultZipPath = getZipPath(defaultAppId);
	}
	return FileUtils.cleanString(String.format("%1$s%2$s%3$s", defaultZipPath, File.separator, selectAppNum));
}

private String getDataModelPath(String defaultZipPath, String selectAppNum) {
	String exportPath = getDeployDataExportPath(defaultZipPath, selectAppNum);
	return FileUtils.cleanString(String.format("%1$s%2$s%3$s", exportPath, File.separator, DATAMODEL));
}

/**
 * For example, <zip>/gl/datamodel/<ver>/main.
 */
private String getMainPath(String defaultZipPath, String appVer, String selectAppNum) {
	String datamodelPath = getDataModelPath(defaultZipPath, selectAppNum);
	return FileUtils.cleanString(String.format("%1$s%2$s%3$s%4$s%5$s", datamodelPath, File.separator, appVer, File.separator, MAIN));
}

/**
 * Merges scripts into the per-app map. A new file name stores the caller's list object itself, and
 * an existing one has the new entries appended.
 */
private void updateFileDirInfo(String selectAppId, String funcAppFileName, List<Map<String, String>> sqlList) {
	Map<String, List<Map<String, String>>> funcAppInfoMap = selectAppFileInfoMap.get(selectAppId);
	if (funcAppInfoMap == null) {
		funcAppInfoMap = new HashMap<>();
		funcAppInfoMap.put(funcAppFileName, sqlList);
		selectAppFileInfoMap.put(selectAppId, funcAppInfoMap);
	} else {
		List<Map<String, String>> sqlScriptlist = funcAppInfoMap.get(funcAppFileName);
		if (sqlScriptlist == null) {
			funcAppInfoMap.put(funcAppFileName, sqlList);
		} else {
			sqlScriptlist.addAll(sqlList);
		}
	}
}

private void getEncodeVal(String filePath, Map<String, String> fileMD5Map, Map<String, String> fileSHAMap) {
	filePath = FileUtils.cleanString(filePath);
	Path fileFullPath = Paths.get(filePath);
	Map<String, String> fileEncodeMap = this.encodeFile(fileFullPath);
	String md5Val = fileEncodeMap.get(KEY_MD5);
	String shaVal = fileEncodeMap.get(KEY_SHA256);
	// Separators are normalised so the name after the last slash is found on any platform. For
	// example, ".../dm/fi-gl-dm.zip" gives "fi-gl-dm.zip".
	filePath = filePath.replace(File.separator, "/");
	String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
	fileMD5Map.put(fileName, md5Val);
	fileSHAMap.put(fileName, shaVal);
}

/**
 * Reads the whole file into memory and computes MD5 and SHA-256 as lowercase hex. If reading
 * fails, the error is only logged and both values stay empty.
 */
private Map<String, String> encodeFile(Path filePath) {
	Map<String, String> encodeMap = new HashMap<>(2);
	String md5Val = "";
	String shaVal = "";
	try(InputStream inputStream = Files.newInputStream(filePath)) {
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[1024];
			int len;
			// read() returns -1 only at end of stream, so a zero-length read keeps the loop going.
			while ((len = inputStream.read(buffer)) > -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			byteArrayOutputStream.flush();
			md5Val = DigestUtils.md5Hex(byteArrayOutputStream.toByteArray());
			shaVal = DigestUtils.sha256Hex(byteArrayOutputStream.toByteArray());
		}
	} catch (Exception exception) {
		logger.error(exception);
	}
	encodeMap.put(KEY_MD5, md5Val);
	encodeMap.put(KEY_SHA256, shaVal);
	return encodeMap;
}

/**
 * Replaces any existing file at packagePath with the given text in UTF-8. Errors are logged and
 * not thrown, so a missing file list does not stop the export.
 */
public void createLogInfo(String detailErrorInfo, String packagePath) {
	String checkPackagePath = DevportalUtil.checkFilePath(packagePath);
	checkPackagePath = FileUtils.cleanString(checkPackagePath);
	File packageFile = new File(FileUtils.cleanString(packagePath));
	OutputStream fos = null;
	try {
		if (packageFile.exists()) {
			boolean packageDelete = packageFile.delete();
			logger.debug(packageFile + "delete:" + packageDelete);
		}
		// If createNewFile returns false, nothing is written and no error is raised.
		boolean packageCreate = packageFile.createNewFile();
		if (packageCreate) {
			Path customZipPath = Paths.get(checkPackagePath);
			fos = Files.newOutputStream(customZipPath);
			fos.write(detailErrorInfo.getBytes(UTF8));
		}
	} catch (IOException e) {
		logger.error("createLogInfo error: {}", e.getMessage());
	} finally {
		if (fos != null) {
			try {
				fos.close();
			} catch (Exception exception) {
				logger.error("createLogInfo error: {}", exception.getMessage());
			}
		}
	}
}

/**
 * Zips the source directory, if it exists, into <dmFileExpPath>/dm/<appPackageName>.zip, creating
 * the dm folder first.
 */
private void zipDMFile(String sourcePath, String appPackageName, String dmFileExpPath) {
	JSONArray files = new JSONArray();
	File file = new File(sourcePath);
	if (file.exists()) {
		files.add(sourcePath);
	}
	File dmFile = new File(String.format("%1$s%2$s%3$s", dmFileExpPath, File.separator, "dm"));
	if (!dmFile.exists()) {
		dmFile.mkdirs();
	}
	String zipFilePath = dmFileExpPath + File.separator + "dm" + File.separator + appPackageName + ".zip";
	Path customZipPath = Paths.get(DevportalUtil.checkFilePath(zipFilePath));
	try {
		// The manual close in finally mirrors try-with-resources: an exception from close() is
		// added as suppressed to the original one.
		ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(customZipPath));
		Throwable e = null;
		try {
			DevportalUtil.zipFile(files, out, "");
		} catch (Throwable e1) {
			e = e1;
			throw e1;
		} finally {
			if (out != null) {
				if (e != null) {
					try {
						out.close();
					} catch (Throwable e1) {
						e.addSuppressed(e1);
					}
				} else {
					out.close();
				}
			}
		}
	} catch (IOException e) {
		// The IOException is wrapped so it reaches the generic catch in confirmToExport.
		throw new RuntimeException(e);
	}
}

/**
 * Filters a fresh copy of the cached tree each time, so earlier searches never narrow later ones.
 * A blank search text redraws the full tree, and the cache is never overwritten with a filtered
 * tree.
 */
public void search(SearchEnterEvent e) {
	Search search = (Search) e.getSource();
	String searchText = e.getText();
	TreeNode root;
	String leftTreeNodesValue;
	TreeNode leftRoot;
	List<TreeNode> clouds;
	if (StringUtils.equals(Key_LeftSearch, search.getKey())) {
		leftTreeNodesValue = this.getPageCache().get("leftRoot");
		leftRoot = null;
		clouds = new ArrayList();
		if (StringUtils.isNotBlank(leftTreeNodesValue)) {
			leftRoot = SerializationUtils.fromJsonString(leftTreeNodesValue, TreeNode.class);
			clouds = leftRoot.getChildren();
		}

		if (StringUtils.isNotBlank(searchText)) {
			searchTree(searchText, clouds);
		}

		TreeView leftTree = this.getView().getControl("treeviewapsource");
		leftTree.deleteAllNodes();
		leftTree.addNode(leftRoot);
		leftTree.setRootVisible(false);
		leftTree.focusNode(leftRoot);
	} else if (StringUtils.equals(Key_RightSearch, search.getKey())) {
		// The right tree uses the same filtering as the left one. When nothing is selected, an
		// empty root is drawn instead.
		leftTreeNodesValue = this.getPageCache().get("rightRoot");
		root = new TreeNode();
		clouds = new ArrayList();
		if (StringUtils.isNotBlank(leftTreeNodesValue)) {
			root = SerializationUtils.fromJsonString(leftTreeNodesValue, TreeNode.class);
			clouds = root.getChildren();
		}

		if (StringUtils.isNotBlank(searchText)) {
			searchTree(searchText, clouds);
		}

		TreeView rightTree = this.getView().getControl("treeviewselect");
		rightTree.deleteAllNodes();
		root.setIsOpened(true);
		rightTree.addNode(root);
		rightTree.setRootVisible(false);
		rightTree.focusNode(root);
		rightTree.updateNode(root);
	}

}

// Prunes cloud, app and bill nodes whose text and descendants do not match the search text.
private static void searchTree(String searchText, List<TreeNode> clouds) {
	// Clouds are removed only after the loop, so the list being iterated is never changed inside
	// it. Matching uses case-sensitive contains().
	List<TreeNode> removeCloudNode = new ArrayList();
	Iterator<TreeNode> cloudIterator = clouds.iterator();

	while (true) {
		TreeNode cloudNode;
		do {
			if (!cloudIterator.hasNext()) {
				cloudIterator = removeCloudNode.iterator();

				while (cloudIterator.hasNext()) {
					cloudNode = cloudIterator.next();
					clouds.remove(cloudNode);
				}

				return;
			}

			// A cloud whose own text matches is kept with all its apps unfiltered.
			cloudNode = cloudIterator.next();
		} while (cloudNode.getText().contains(searchText));

		List<TreeNode> appNodes = cloudNode.getChildren();
		List<String> removeAppNodeId = new ArrayList();
		Iterator appIterator = appNodes.iterator();

		while (appIterator.hasNext()) {
			TreeNode appNode = (TreeNode) appIterator.next();
			// An app whose text matches keeps all its forms. Otherwise, only forms whose text
			// matches survive.
			if (!appNode.getText().contains(searchText)) {
				List<TreeNode> billNodes = appNode.getChildren();
				List<String> removeBillId = new ArrayList();
				Iterator billIterator = billNodes.iterator();

				while (billIterator.hasNext()) {
					TreeNode bill = (TreeNode) billIterator.next();
					if (!bill.getText().contains(searchText)) {
						removeBillId.add(bill.getId());
					}
				}

				// An app with no matching forms is removed whole, including an app with no forms
				// at all, where both counts are zero. For example, searching "gl" under app
				// "General" keeps "gl voucher" and removes "ap bill".
				if (removeBillId.size() == billNodes.size()) {
					removeAppNodeId.add(appNode.getId());
				} else {
					billIterator = removeBillId.iterator();

					while (billIterator.hasNext()) {
						String billID = (String) billIterator.next();
						appNode.deleteChildNode(billID);
					}
				}
			}
		}

		// A cloud is dropped when every one of its apps was removed. Otherwise, only the
		// non-matching apps are taken out.
		if (removeAppNodeId.size() == appNodes.size()) {
			removeCloudNode.add(cloudNode);
		} else {
			appIterator = removeAppNodeId.iterator();

			while (appIterator.hasNext()) {
				String appID = (String) appIterator.next();
				cloudNode.deleteChildNode(appID);
			}
		}
	}
}
}
