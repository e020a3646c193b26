/*
 * Drives a developer-portal page that lists light extension records of forms, grouped in a tree of
 * business clouds and their apps, and creates new extensions from a picked form. The tree is built
 * from the distinct cloud/app pairs in the extension table, with node ids prefixed by cloud_ or
 * app_. Clicking a node, entering text in either search box or switching between list and card
 * view all lead to refreshView, which builds QFilters, loads the records and fills whichever entry
 * getEntryKey picks. The page cache holds the state shared across requests: current node, current
 * view, last search text and type, and the tree JSON. Creating an extension runs in one
 * transaction: find the deepest inherited form, pick or create an ISV extension app, save a blank
 * model, bind it to the business unit and write the extension record.
 */
package kd.bos.devportal.bizobjext;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.bizobjext.DesignerDataUtil;
import kd.bos.designer.dao.DesignerData;
import kd.bos.devportal.bizobjext.imports.BillModel;
import kd.bos.devportal.common.extplugin.IBizPageListExtPlugin;
import kd.bos.devportal.common.extplugin.PluginProxyImpl;
import kd.bos.devportal.common.extplugin.event.BeforeExtendFormEvent;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.devportal.util.MetaDataUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppWriter;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.xdb.util.DateUtil;

/**
 * 我的业务对象扩展列表插件
 *
 */
public class MyBizObjExtList extends AbstractFormPlugin implements TreeNodeClickListener, SearchEnterListener, EntryGridBindDataListener {
	
	private static final Log log = LogFactory.getLog(MyBizObjExtList.class);
	
	/**
	 * Resource project name passed to ResManager for this class's tip and error messages; tree
	 * labels and card type names use a different project string.
	 */
	public static final String SYSTEM_TYPE = "bos-devportal-plugin";
	/**
	 * 扩展记录实体标识
	 */
	private static final String EXT_ENTITY_NAME = "bos_bizextmeta";
	
	private static final String KEY_SUCCESS = "success";
	
	private static final String KEY_ERRORS = "errors";
	
	/**
	 * 应用树图标识
	 */
	private static final String Key_TreeView = "treeviewap";
	
	/**
	 * Combo field that drives card sorting in propertyChanged; its values are matched as default,
	 * modeltypeorder, statusorder and modifierorder, and it is shown and hidden together with the
	 * card entry.
	 */
	private static final String Key_OrderByField = "orderbyfield";
	
	/**
	 * 卡片信息分录
	 */
	protected static final String Key_EntryEntity = "entryentity";
	/**
	 * 列表信息分录
	 */
	protected static final String Key_List_EntryEntity = "listentryentity";
	
	/**
	 * 搜索控件标识及缓存key
	 */
	protected static final String Key_Search = "search";
	/**
	 * Page cache key for the last search text; click reuses it, so switching view keeps the
	 * current search filter.
	 */
	protected static final String Key_Search_Text = "searchText";
	/**
	 * Page cache key for the search field type chosen in search: either a single field name or
	 * All.
	 */
	protected static final String Key_Search_Type = "searchType";
	/**
	 * Second search control; its text filters the cloud/app tree instead of the record list.
	 */
	protected static final String Key_SearchCloud = "searchcloud";
	

	/**
	 * 树节点缓存key
	 */
	protected static final String CacheId_TreeNodes = "nodes";
	/**
	 * 当前节点缓存key
	 */
	private static final String CacheId_CurrNode = "currnode";
	/**
	 * 当前视图缓存key
	 */
	protected static final String CacheId_CurrView = "currview";
	
	/**
	 * Key of the list toggle control, and the value stored under CacheId_CurrView while the list
	 * entry is shown.
	 */
	protected static final String ListView = "listview";
	
	/**
	 * Key of the card toggle control, and the cached view value while the card entry is shown.
	 */
	protected static final String CardView = "cardview";
	/**
	 * 顶层节点
	 */
	protected static final String Key_root_Id = "0";

	protected static final String Key_ID = "id";

	private static final String Key_Name = "name";
	
	private static final String Key_BizCloud = "bizCloud";
	
	protected static final String Key_CardId = "cardid";
	
	/**
	 * 表单名称
	 */
	private static final String Key_CardName = "cardname";
	/**
	 * 扩展设计状态
	 */
	protected static final String Key_CardStatus = "cardstatus";

	/**
	 * Prefix for app node ids; refreshView strips it to get the app id, so node id app_123 filters
	 * on bizapp = 123.
	 */
	private static final String PREFIX_APP = "app_";
	
	/**
	 * Prefix for cloud node ids; refreshView tests for it before the app prefix, so cloud_45
	 * filters on bizcloud = 45.
	 */
	private static final String PREFIX_CLOUD = "cloud_";
	/**
	 * 单据类型
	 */
	private static final String Key_modeltype = "modeltype";
	/**
	 * 单据类型名称
	 */
	private static final String Key_ModelTypeName = "modeltypename";
	
	/**
	 * 扩展设计人员
	 */
	private static final String Key_modifier = "modifier";
	private static final String Key_modifydate = "modifydate";
	
	private static final String Key_parentid = "parentid";
	/**
	 *图标
	 */
	private static final String Key_TestButton = "testbutton";
	/**
	 * Child controls inside each card; setIconButtonVisible shows or hides them per row according
	 * to the record status.
	 */
	private static final String Key_PublishButton = "publishbutton";
	private static final String Key_DeleteButton = "deletebutton";
	private static final String Key_RefreshButton = "refreshbutton";
	private static final String Key_ToBeTestIcon = "tobetested";
	private static final String Key_ToBePublishIcon = "tobereleased";
	private static final String Key_PublishedIcon = "havereleased";

	/**
	 * Root of the last tree built by buildTreeNodes; each rebuild replaces it, and markTargetPage
	 * reads it through getRootNode to find the node to focus.
	 */
	private TreeNode rootNode;

	/**
	 * 应用
	 */
	protected static final String Key_BizApp_ID = "bizapp_id";
	protected static final String Key_BizAppID = "bizappid";
	protected static final String Key_BizCloudAppName = "bizcloudappname";
	/**
	 * Card entry field holding the extension record id; findRowById and markTargetCard match
	 * against it, while list rows keep the same id under Key_List_Fid.
	 */
	protected static final String Key_Fid = "fid";
	protected static final String Key_number = "number";
	protected static final String Key_Fnumber = "Fnumber";
	protected static final String Key_bizapp = "bizapp";
	protected static final String Key_List_Fid = "listfid";
	protected static final String Key_Formmeta = "formmeta";
	protected static final String Key_FormStatus = "formstatus";
	protected static final String Key_FormType = "formtype";
	protected static final String Key_FormModifier = "formmodifier";
	protected static final String Key_OperationCol = "operationcol";
	
	/**
	 * Registers this plugin for toolbar item clicks, the two view toggles, tree node clicks, Enter
	 * in both search boxes and item clicks on the card entry; without these registrations the
	 * handlers below are never called.
	 */
	@Override
	public void initialize() {
		super.initialize();
		this.addItemClickListeners(new String[] { "tbar_main" });
		this.addClickListeners(new String[] { "listview", "cardview" });
		TreeView tView = this.getControl(Key_TreeView);
		tView.addTreeNodeClickListener(this);
		Search search = this.getControl(Key_Search);
		search.addEnterListener(this);
		Search searchCloud = this.getControl(Key_SearchCloud);
		searchCloud.addEnterListener(this);
		EntryGrid entryGrid = getControl("entryentity");
		entryGrid.addItemClickListener(this);
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
	}


	/**
	 * 使用原实体类型的副本作为新的实体类型
	 */
	@Override
	public void getEntityType(GetEntityTypeEventArgs e) {
		MainEntityType old = e.getOriginalEntityType();
		MainEntityType newType = null;
		// The clone, not the original, is handed back, so each opened page works on its own entity
		// type instance.
		try {
			newType = (MainEntityType)old.clone();
		} catch (CloneNotSupportedException ex) {
			// A type that refuses cloning stops the page from opening, surfaced as an unchecked
			// exception.
			throw new RuntimeException(ex);
		}
		
		e.setNewEntityType(newType);
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		// The tree is rebuilt from the database for every new page, which also replaces rootNode
		// and the cached tree JSON.
		TreeNode rootNode = buildTreeNodes(null);
		TreeView tView = this.getControl(Key_TreeView);
		tView.addNode(rootNode);
		tView.focusNode(rootNode);
		//打开参数中的业务云和应用id
		String bizCloudId = (String) this.getView().getFormShowParameter().getCustomParam("bizcloudId");
		// Both open parameters are optional; bizcloudId is used directly as a tree node id, so it
		// only filters when it contains the cloud_ or app_ prefix.
		String bizAppId = (String) this.getView().getFormShowParameter().getCustomParam("bizappId");
		// The view must be cached before refreshView runs, because renderEntry asks getEntryKey
		// which entry to fill and that reads this cache; list view is the starting view.
		this.getPageCache().put(CacheId_CurrView, ListView);
		// Records are loaded only when the tree has at least one cloud; an empty tree shows the
		// empty tip without querying records.
		if (rootNode.getChildren() != null&&rootNode.getChildren().size()>0) {
			this.getView().setVisible(Boolean.FALSE , new String[]{"showifempty"});
			this.getView().setVisible(Boolean.FALSE, new String[] { "nodata" });
			this.refreshView(bizCloudId, "", "");
		}else {
			showEmptyTip();
		}
		this.getView().setVisible(true, new String[]{Key_List_EntryEntity});
		// Card entry and sort field start hidden to match the list view cached above.
		this.getView().setVisible(false, new String[]{Key_EntryEntity,Key_OrderByField});

		//标记目标页面
		if (StringUtils.isNotBlank(bizAppId)) {
			// Focuses the requested cloud node and selects the matching card row, if one exists.
			markTargetPage(bizCloudId, bizAppId);
		}

	}
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String bizCloudId = (String) this.getView().getFormShowParameter().getCustomParam("bizcloudId");
		String bizAppId = (String) this.getView().getFormShowParameter().getCustomParam("bizappId");
		// Marking runs again after binding; markTargetPage skips each part whose id is blank, so a
		// page opened without parameters is left as it is.
		markTargetPage(bizCloudId, bizAppId);
		this.getView().setVisible(false, new String[]{"exportobj"});
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		String currView = this.getPageCache().get(CacheId_CurrView);
		// A click on the toggle of the view that is already active does nothing, which avoids
		// reloading the same rows.
		if (!StringUtils.equals(key, currView)) {
			if (ListView.equals(key) || CardView.equals(key)) {
				// Exactly one entry is visible afterwards: the list entry for listview, or the
				// card entry plus the sort field for cardview.
				this.getView().setVisible(ListView.equals(key), new String[]{Key_List_EntryEntity});
				this.getView().setVisible(CardView.equals(key), new String[]{Key_EntryEntity,Key_OrderByField});
				this.getPageCache().put(CacheId_CurrView, key);
				setCurrViewStyle(key);
				// Reloads with the cached node, search text and type, so the new view shows the
				// same filtered set as the old one.
				this.refreshView(this.getPageCache().get(CacheId_CurrNode), this.getPageCache().get(Key_Search_Text), this.getPageCache().get(Key_Search_Type));
			}
		}
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		String newNodeId = (String) e.getNodeId();
		String currNodeId = this.getPageCache().get(CacheId_CurrNode);
		// Clicking the focused node again is ignored; any other node clears the search and sort,
		// reloads, and then becomes the current node.
		if (newNodeId.equals(currNodeId)) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// Empties the search box on the client; the cached text and type are removed next, so a
		// later view switch doesn't bring the old search back.
		proxy.invokeControlMethod("search", "setSearchCondition", new Object[]{""});
		this.getPageCache().remove(Key_Search_Text);
		this.getPageCache().remove(Key_Search_Type);
		// Resets the card sort selection to default for the new node's rows.
		sortOrderChangeToDefault();
		this.refreshView(newNodeId, "", "");
		// The node id is cached only after the reload; markTargetPage, refreshSelectedNode and
		// refreshSelectedNodeData read it later.
		this.getPageCache().put(CacheId_CurrNode, newNodeId);
	}

	protected TreeNode getRootNode() {
		// Builds the tree lazily on first use; buildTreeNodes stores the new root in rootNode as a
		// side effect, so its return value is not needed here.
		if (rootNode == null) {
			buildTreeNodes(null);
		}
		return rootNode;
	}

	protected TreeNode buildTreeNodes(List<TreeNode> clouds) {
		// A null argument means clouds and apps are loaded from the extension table; the cloud
		// search passes an already filtered list instead.
		if (clouds == null) {
			//获取扩展对象所属的业务云和应用id，数据格式 [[{fbizcloudid, fappid}]]
			List<Object> bizObjCloudData =getBizObjCloudData();
			// The query wraps its rows in one inner list; when that list is empty, the root is
			// returned with null children and the tree JSON cache is left untouched.
			if(bizObjCloudData!=null&& ((ArrayList) bizObjCloudData.get(0)).size()==0) {
				//空列表
				TreeNode root = new TreeNode();
				root.setId(Key_root_Id);
				String text=ResManager.loadKDString("全部","MyBizObjExtList_0", "bos-lightext-plugin");
				root.setText(text);
				root.setParentid("");
				root.setIsOpened(true);
				root.setChildren(clouds);
				rootNode = root;
				return rootNode;
			}
			//构建业务云和应用的树形数据
			clouds = getCloudAndAppNodes(bizObjCloudData);
		}
		// 设置根节点
		TreeNode root = new TreeNode();
		// The root id Key_root_Id is what refreshView treats as all records, so it applies no tree
		// filter.
		root.setId(Key_root_Id);
		String text=ResManager.loadKDString("全部","MyBizObjExtList_0", "bos-lightext-plugin");
		root.setText(text);
		root.setParentid("");
		root.setIsOpened(true);
		root.setChildren(clouds);
		rootNode = root;
		// Only the cloud list is serialised, not the root, and it is stored under
		// CacheId_TreeNodes each time the tree is rebuilt.
		String json = SerializationUtils.toJsonString(clouds);
		this.getPageCache().put(CacheId_TreeNodes, json);
		return root;
	}


	private void setCurrViewStyle(String currentView) {
		// Whichever view is not current gets the other style, so passing cardview styles listview
		// as inactive, and the reverse.
		String other = CardView.equals(currentView) ? ListView : CardView;
		Map<String, Object> currMap = new HashMap<String, Object>();
		currMap.put("fc", "#3987ed");
		Map<String, Object> otherMap = new HashMap<String, Object>();
		otherMap.put("fc", "#999999");
		// Pushes the font colour change to the client for both toggle controls.
		getView().updateControlMetadata(currentView, currMap);
		getView().updateControlMetadata(other, otherMap);
	}

	public List<Object> getBizObjCloudData(){
		// Reads the distinct cloud/app pairs across all extension records, ordered by cloud and
		// then by app.
		String sql="SELECT distinct fbizcloudid,fappid FROM t_meta_bizobj_ext order by fbizcloudid,fappid";
		SqlParameter[] param = null;
		// Each row becomes a map keyed by column name, and the whole list is wrapped in a
		// single-element list, so callers read the pairs with get(0).
		ResultSetHandler<List<Object>> action = rs -> {
			List<Map<String,String>> tempIdList = new ArrayList(10);
			while (rs.next()) {
				Map<String,String> cloudApp=new HashMap();
				cloudApp.put("fbizcloudid",rs.getString("fbizcloudid"));
				cloudApp.put("fappid",rs.getString("fappid"));
				tempIdList.add(cloudApp);
			}
			return Collections.singletonList(tempIdList);
		};
		return DB.query(DBRoute.meta, sql, param, action);
	}
	
	@Override
	public void search(SearchEnterEvent e) {
		// Hides the empty hint first; refreshView shows it again if the search finds nothing.
		this.getView().setVisible(Boolean.FALSE , new String[]{"showifempty"});
		sortOrderChangeToDefault();
		Search search = (Search) e.getSource();
		if (StringUtils.equals(Key_Search, search.getKey())) {
			List<Map<String, Object>> searchFields = e.getSearchFields();
			// All means matching on number or name; a single ticked field narrows the SQL to that
			// column.
			String searchType ="All";
			if (searchFields != null) {
				// Reads the field names ticked in the first search field entry; more than one
				// ticked name keeps All.
				ArrayList searchTypeList = (ArrayList) ((Map) searchFields.get(0)).get("fieldName");
				if (searchTypeList.size() == 1) {
					 searchType = (String) searchTypeList.get(0);
				}
			}
			String searchText = e.getText();
			// Searches within the cached current node, and caches the text and type so a later
			// view switch repeats the search.
			String currNodeId = this.getPageCache().get(CacheId_CurrNode);
			this.getPageCache().put(Key_Search_Text, searchText);
			this.getPageCache().put(Key_Search_Type, searchType);
			this.refreshView(currNodeId, searchText, searchType);
			// Focus is set with a new node that carries only the root id.
			TreeNode root = new TreeNode();
			root.setId(Key_root_Id);
			TreeView tv = this.getControl(Key_TreeView);
			tv.focusNode(root);
		}else if (StringUtils.equals(Key_SearchCloud, search.getKey())){
			String searchText = e.getText();
			// The cloud search rebuilds the tree from the database, keeps the matching clouds and
			// apps, and replaces the displayed root; the record list is not reloaded.
			List<TreeNode> clouds = getAllCloudAndAppForSearch(searchText);
			TreeNode rootNode = buildTreeNodes(clouds);
			TreeView tView = this.getControl(Key_TreeView);
			tView.updateNode(rootNode);
		}
	}

	/**
	 * 刷新视图
	 */
	protected void refreshView() {
		// Uses the tree's focused node rather than CacheId_CurrNode, together with the cached
		// search.
		TreeView tv = this.getControl(Key_TreeView);
		String currNodeId = tv.getTreeState().getFocusNodeId();
		this.refreshView(currNodeId, this.getPageCache().get(Key_Search_Text), this.getPageCache().get(Key_Search_Type));
	}

	/**
	 * 刷新视图
	 */
	public void refreshView(String nodeId, String searchText, String searchType) {

		// Holds zero, one or two filters: an optional tree filter and an optional number filter
		// from the search.
		List<QFilter> filters = new ArrayList<QFilter>(1);
		// 根据业务云id和业务应用id查询单据
		if (StringUtils.isNotBlank(nodeId) && !Key_root_Id.equals(nodeId)) {
			// Uses contains, not a prefix check, and tests the cloud prefix first; blank ids and
			// the root id add no filter.
			if (nodeId.contains(PREFIX_CLOUD)) {
				filters.add(new QFilter("bizcloud", "=", nodeId.substring(PREFIX_CLOUD.length())));
			}else if (nodeId.contains(PREFIX_APP)) {
				filters.add(new QFilter("bizapp", "=", nodeId.substring(PREFIX_APP.length())));
			}
		}
		Map <Object, DynamicObject>bizObjs = new HashMap<>();
		// A search first finds the matching form numbers in the metadata tables, then limits the
		// extension records to those numbers.
		if (StringUtils.isNotBlank(searchText)) {
			Map <String,String>billList=new HashMap<String,String>();
			SqlBuilder sql = new SqlBuilder();
			sql.append(" select  distinct t1.fnumber  from t_meta_formdesign t1 inner join t_meta_formdesign_l  t2 on t1.FID = t2.FID ");
			// Joins only the localized names for the current language, so name matches use that
			// language's name.
			sql.append(" and t2.FLocaleId = ?", Lang.get());
			sql.append("where  (");
			// Keeps rows whose id differs from their entity id, or whose master id is a single
			// space.
			sql.append("t1.fid <> t1.fentityid  or t1.fmasterid = ' ') ");
			// Only bill, base data and dynamic form models are searched.
			sql.append(" and  t1.fmodeltype in (");
			sql.append("'BillFormModel','BaseFormModel','DynamicFormModel'");
			sql.append(") ");
			if (StringUtils.isNotBlank(searchText)) {
				// Type number or name searches one column; any other type, including All, matches
				// either column. For example, text sal becomes like %sal% on fnumber or on fname.
				if ("number".equalsIgnoreCase(searchType)) {
					sql.append(" and ( t1.fnumber like ? ", "%" + searchText + "%");
				} else if("name".equalsIgnoreCase(searchType)) {
					sql.append(" and ( t2.fname like ? ", "%" + searchText + "%");
				} else {
					sql.append(" and ( t1.fnumber like ? ", "%" + searchText + "%");
					sql.append(" or  t2.fname like ? ", "%" + searchText + "%");
				}
				sql.append(")");
			}
			sql.append(" order by t1.fnumber");
			// Each number is stored as both key and value, so duplicates from several rows
			// collapse into one key.
			billList = DB.query(DBRoute.meta, sql,
					rs -> {
						Map<String, String> ret = new HashMap<>(16);
						while (rs.next()) {
							ret.put(rs.getString("fnumber"), rs.getString("fnumber"));
						}
						return ret;
					});
			// When no form matches, the cards panel is hidden and the no-data hint is shown; the
			// method returns before the entries are cleared.
			if (billList.size() <= 0) {
				this.getView().setVisible(Boolean.FALSE, new String[]{"showcards"});
				this.getView().setVisible(Boolean.TRUE, new String[]{"nodata"});
				showEmptyTip();
				return;
			}
			// Limits the extension records to the matched form numbers with an in filter.
			filters.add(new QFilter("number", "in", billList.keySet()));
		}

		this.getView().setVisible(Boolean.TRUE, new String[]{"showcards"});
		this.getView().setVisible(Boolean.FALSE, new String[]{"nodata"});
		// Loads the extension records as a map; both entries are then cleared, so rows from the
		// previous node or view don't remain.
		bizObjs = MyBizObjExtUtils.loadBizObjList(filters);
		this.getModel().deleteEntryData(Key_EntryEntity);
		this.getModel().deleteEntryData(Key_List_EntryEntity);
		// If no records are left after filtering, the empty tip is shown and both entries stay
		// empty.
		if (bizObjs == null || bizObjs.isEmpty()) {
			showEmptyTip();
			return;
		}
		renderEntry(bizObjs);
	}

	/**
	 * 获取有业务对象的所有云和应用的树形数据
	 */
	private List<TreeNode> getCloudAndAppNodes(List<Object> bizObjCloudData) {
		// Takes the single inner list from getBizObjCloudData; a null or empty outer list gives no
		// clouds.
		if (bizObjCloudData==null||bizObjCloudData.size()==0) {
			return new ArrayList<>(0);
		}
		// The distinct cloud and app ids become the filter arrays for the subsystem tree; an empty
		// set leaves its array null.
		Set<String> cloudSet = new HashSet();
		Set<String> appSet = new HashSet();
		ArrayList<HashMap<String, String>> cloudAndAppList = (ArrayList<HashMap<String, String>>) bizObjCloudData.get(0);
		for (HashMap<String, String> map : cloudAndAppList) {
			cloudSet.add(map.get("fbizcloudid"));
			appSet.add(map.get("fappid"));
		}
		String[] cloudArray=null;
		String[] appArray=null;
		if (cloudSet.size()>0){
			cloudArray= new String[cloudSet.size()];
			cloudArray=cloudSet.toArray(cloudArray);
		}
		if (appSet.size()>0){
			appArray= new String[appSet.size()];
			appArray=appSet.toArray(appArray);
		}
		// Asks for the cloud/app tree limited to these ids; only the root's children, the clouds,
		// are used.
		TreeNode root = (TreeNode) BizAppServiceHelp.getSubsysTree(cloudArray,appArray, null, "app", false, false,false);
		List<TreeNode> clouds =null;
		if (root != null) {
			clouds = root.getChildren();
		}
		if (clouds==null){
			return new ArrayList<>(0);
		}
		// Each cloud is copied into a new node with a cloud_ prefixed id, while its app nodes are
		// reused and given app_ prefixed ids and that cloud as parent. For example, cloud 45 with
		// app 123 gives cloud_45 holding app_123.
		List<TreeNode> cloudsResult = new ArrayList(clouds.size());
		Iterator<TreeNode> cloudIterator = clouds.iterator();
		while(cloudIterator.hasNext()){
			TreeNode cloud = cloudIterator.next();
			TreeNode cloudNew = new TreeNode();
			cloudNew.setText(cloud.getText());
			String cloudNodeId = PREFIX_CLOUD + cloud.getId();
			cloudNew.setId(cloudNodeId);
			cloudNew.setData("cloud");
			List<TreeNode> apps = cloud.getChildren();
			// A cloud without children is removed from the source list and left out of the result.
			if (apps == null){
				cloudIterator.remove();
				continue;
			}
			cloudNew.setChildren(new ArrayList<>());
			for (TreeNode app : apps) {
				String appNodeId = PREFIX_APP + app.getId();
				app.setId(appNodeId);
				app.setParentid(cloudNodeId);
				app.setData("app");
				cloudNew.addChild(app);
			}
			cloudsResult.add(cloudNew);
		}
		return cloudsResult;
	}


	protected void markTargetPage(String bizCloudId, String bizAppId) {
		// Looks up the cloud node by id in the built tree, focuses it, and caches the id as the
		// current node.
		if (StringUtils.isNotBlank(bizCloudId)) {
			TreeView tView = this.getControl(Key_TreeView);
			TreeNode node = getRootNode().getTreeNode(bizCloudId, 10);
			tView.focusNode(node);
			this.getPageCache().put(CacheId_CurrNode, bizCloudId);
		}
		
		// Selects the row whose fid equals bizAppId, always in the card entry; findRowById gives
		// -1 when no row matches, and that index is passed on to selectRows.
		if (StringUtils.isNotBlank(bizAppId)) {
				EntryGrid grid = this.getControl(Key_EntryEntity);
				int rowIndex = findRowById(Key_EntryEntity, bizAppId);
				grid.selectRows(rowIndex, true);
		}
	}
	
	/**
	 * Scans the given entry in order, comparing the fid field as a string; the first match wins.
	 */
	private int findRowById(String entryEntityKey, String formId) {
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityKey);
		for (int i = 0; i < entryEntity.size(); i++) {
			DynamicObject info = entryEntity.get(i);
			if (formId.equals(info.getString(Key_Fid))) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Any cached view other than listview, including none, selects the card entry.
	 */
	protected String getEntryKey() {
		String view = this.getPageCache().get(CacheId_CurrView);
		return ListView.equals(view) ? Key_List_EntryEntity : Key_EntryEntity;
	}

	/**
	 * 渲染单据列表
	 */
	private void renderEntry(Map<Object, DynamicObject> bizObjs) {
		this.getView().setVisible(Boolean.FALSE , new String[]{"showifempty"});

		// The row count equals the number of distinct keys in bizObjs, so it matches the number of
		// entries iterated below.
		Set<Object> allKeys = new HashSet<Object>(16);
		allKeys.addAll(bizObjs.keySet());
		int rowCount = allKeys.size();
		String entryKey = getEntryKey();
		// Rows are created in one batch, then filled by position in the map's iteration order.
		this.getModel().batchCreateNewEntryRow(entryKey, rowCount);
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryKey);
		int index = 0;
		EntryGrid entryGrid = this.getControl(entryKey);
		Iterator<Map.Entry<Object, DynamicObject>> iter = bizObjs.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<Object, DynamicObject> entry = iter.next();
			DynamicObject form = entry.getValue();
			DynamicObject row = entryEntity.get(index);
			// The cached view decides each row's layout: list rows hold references, while card
			// rows hold formatted strings and per-card button visibility.
			if (Key_List_EntryEntity.equals(entryKey)) {
				renderListRow(row, form, entryGrid, index);
			}else {
				renderCardRow(row, form, entryGrid, index);
			}
			index++;
		}
		// Sends the filled entry to the client once, after all rows are set.
		this.getView().updateView(entryKey);
	}


	/**
	 * 从缓存中按编码加载表单元数据
	 * @param formNum 表单number
	 * @return 表单元数据
	 */
	private DynamicObject loadFormMetaCache(String formNum) {

		QFilter appRelFormFilter = new QFilter("number", "=", formNum);
		QFilter[] formMetaFilters = new QFilter[] {appRelFormFilter};
		String formMetaFields = "id,number,name,modeltype,version,basedatafield,type,parentid,createdate,modifydate,modifierid,masterid,isextended,isinherit,enabled";
		// Filters bos_formmeta by number and reads only the listed fields from the cache; callers
		// use id, name, modeltype and basedatafield.
		return BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", formMetaFields, formMetaFilters);

	}
	
	private void renderListRow(DynamicObject row, DynamicObject form, EntryGrid entryGrid, int index) {
		//分录id取扩展记录的id
		row.set(Key_List_Fid, form.getString(Key_ID));
		// Copies cloud, app, status and modifier from the extension record, then the form type
		// from the form metadata.
		row.set(Key_bizapp, form.get(Key_bizapp));
		row.set(Key_BizCloud, form.get(Key_BizCloud));
		row.set(Key_FormStatus, form.get("status"));
		row.set(Key_FormModifier, form.getDynamicObject(Key_modifier));
		//按编码加载表单元数据
		DynamicObject fromCache = loadFormMetaCache(form.getString(Key_number));
		// The metadata object is stored even when it is null; the form type is set only when
		// metadata was found.
		row.set(Key_Formmeta, fromCache);
		if (fromCache != null) {
			String formId = fromCache.getString("id");
			DynamicObject entityObject = fromCache.getDynamicObject("basedatafield");
			// A form without basedatafield has a null entity id, so it counts as a layout below.
			String entityId = entityObject==null?null:entityObject.getString("id");
			String modelType = fromCache.getString("modeltype");
			// A form whose id differs from its entity id is shown as Layout. For example, form A
			// with basedatafield B gives Layout, while form A with basedatafield A keeps its model
			// type.
			if (!formId.equals(entityId))
				// 如果是布局
				modelType = "Layout";
			row.set(Key_FormType, modelType);
		}
		row.set("formmodifydate", form.getDate(Key_modifydate));
	}
	
	private void renderCardRow(DynamicObject row, DynamicObject app, EntryGrid entryGrid, int index) {
		// The status read from the extension record selects which buttons and icons this card
		// shows, through setIconButtonVisible.
		int deployStatus = app.getInt("status");
		

		//渲染组件
		if (deployStatus == BizObjExtStatusEnum.INIT.value){
			// INIT shows only delete; TOBETEST shows test, delete and its icon; TOBEPUBLISH shows
			// publish, delete and its icon; PUBLISHED shows refresh and its icon. Any other status
			// leaves the card's controls as they are.
			setIconButtonVisible((CardEntry) entryGrid, index, false, false, true, false, false, false, false);
		}else if(deployStatus==BizObjExtStatusEnum.TOBETEST.value){
			setIconButtonVisible((CardEntry) entryGrid, index, true, false, true, false, true, false, false);
		}else if(deployStatus==BizObjExtStatusEnum.TOBEPUBLISH.value){
			setIconButtonVisible((CardEntry) entryGrid, index, false, true, true, false, false, true, false);
		}else if(deployStatus==BizObjExtStatusEnum.PUBLISHED.value){
			setIconButtonVisible((CardEntry) entryGrid, index, false, false, false, true, false, false, true);
		}
		
		// 应用
		String cloudName =null;
		// Cloud and app names are joined as cloud/app for the card subtitle.
		DynamicObject cloud = app.getDynamicObject("bizCloud");
		if(cloud!=null){
			cloudName=cloud.getLocaleString("name").toString();
		}
		//卡片id取扩展记录的id
		row.set(Key_CardId, app.getString("id"));
		// The extension record id is written to both cardid and fid; markTargetPage and
		// markTargetCard look rows up by fid.
		row.set("fid", app.getString("id"));
		row.set("bizappid", app.getString("bizapp_id"));
		DynamicObject bizApp = app.getDynamicObject("bizapp");
		String appName=null;
		if(bizApp!=null){
			appName=bizApp.getLocaleString("name").toString();
		}
		row.set(Key_BizCloudAppName, cloudName+"/"+appName);
		// Name, type and status are filled only when form metadata for the number is found.
		DynamicObject fromCache = loadFormMetaCache(app.getString("number"));
		if (fromCache != null) {
			// The card title is the localized name followed by the number in brackets; for
			// example, name Sales and number sal give Sales(sal).
			String name=fromCache.getLocaleString("name").toString();
			String fnumber="("+app.getString("number")+")";
			// 名称
			row.set(Key_CardName, name+fnumber);
			
			// 类型  卡片
			String formId = fromCache.getString("id");
			DynamicObject entityObject = fromCache.getDynamicObject("basedatafield");
			String entityId = entityObject==null?null:entityObject.getString("id");
			String modelType = fromCache.getString("modeltype");
			// Bill and base data forms whose id differs from their entity id show as layout; other
			// models take the plain type name, and unlisted model types leave the name empty.
			if (("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType)) && !formId.equals(entityId)) {
				
				row.set(Key_ModelTypeName, ResManager.loadKDString("布局","MyBizObjExtList_16", "bos-lightext-plugin"));
			}else if ("BillFormModel".equals(modelType)) {
				row.set(Key_ModelTypeName, ResManager.loadKDString("单据","MyBizObjExtList_1", "bos-lightext-plugin"));
			} else if("BaseFormModel".equals(modelType)) {
				row.set(Key_ModelTypeName, ResManager.loadKDString("基础资料","MyBizObjExtList_2", "bos-lightext-plugin"));
			}else if("DynamicFormModel".equals(modelType)) {
				row.set(Key_ModelTypeName, ResManager.loadKDString("动态表单","MyBizObjExtList_19", "bos-lightext-plugin"));
			}
			// Status is kept as a number in cardstatus; the status sort and
			// orderChangeRenderCardRow read it back from there.
			row.set(Key_CardStatus, deployStatus);
		}
	
		//扩展设计人员
		if(app.getDynamicObject(Key_modifier)!=null){
			// Stores the modifier's localized name as text, or an empty string, so the modifier
			// sort compares names.
			row.set(Key_modifier, app.getDynamicObject(Key_modifier).getLocaleString("name").toString());
		}else {
			row.set(Key_modifier, "");
		}

		// 更新时间
		row.set(Key_modifydate, DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss").format(app.getDate(Key_modifydate)));

		// Number and model type are copied so that orderChangeRenderCardRow can rebuild the card
		// from this row after sorting.
		row.set(Key_Fnumber, app.getString("number"));
		row.set(Key_modeltype, app.getString(Key_modeltype));
	}

	/**
	 *  监听 orderbyfield 字段的改变
	 * @param e 更改参数
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {

		// 监听排序字段的改变
		if (Key_OrderByField.equalsIgnoreCase(e.getProperty().getName())) {
			// 指定默认排序
			String orderExpr = "modifydate,desc";// 默认规则
			// 获取当前指定的排序
			String orderby = (String) getModel().getValue(Key_OrderByField);
			// The default sorts by modifydate descending; because card rows store that date as a
			// yyyy-MM-dd HH:mm:ss string, the string comparison below orders it by time, newest
			// first.
			if (!"default".equals(orderby)) {
				//指定排序规则,只针对卡片视图
				if ("modeltypeorder".equals(orderby)) {
					// Each other choice sorts ascending by one card field; an unknown value keeps
					// the default rule.
					orderExpr = "modeltypename,asc";
				} else if ("statusorder".equals(orderby)) {
					orderExpr = "cardstatus,asc";
				}else if ("modifierorder".equals(orderby)) {
					orderExpr = "modifier,asc";
				}
			}

			// 根据指定的排序去重新排序
			DynamicObjectCollection entryentity = this.getModel().getEntryEntity(Key_EntryEntity);
			// Only the card entry is sorted; with no rows there is nothing to redraw.
			if(entryentity == null || entryentity.size() == 0){
				return;
			}

			// orderExpr has the form field,direction; for example, statusorder gives field
			// cardstatus and direction asc.
			final String[] orderBys = orderExpr.split(",");
			// Sorts the entry rows in place, then renderCardEntry rebuilds the entry from them, so
			// the per-card buttons follow the new order.
			entryentity.sort(new Comparator<DynamicObject>() {
				@Override
				public int compare(DynamicObject o1, DynamicObject o2) {
					int result = 0;
					//根据排序字段与规则进行排序
					String s1 = o1.getString(orderBys[0]);
					String s2 = o2.getString(orderBys[0]);
					// Rows compare by the string value of the field; equal values give 0, and any
					// direction other than asc flips the sign, so modifydate,desc puts later dates
					// first.
					result = s1.compareTo(s2);
					if (result != 0){
						if (!orderBys[1].equals("asc")){
							result = -1 * result;
						}
					}
					return result;
				}
			});
			//重新渲染视图
			renderCardEntry(entryentity);
		}
	}

	/**
	 * 排序后重新渲染卡片行
	 */
	private void orderChangeRenderCardRow(DynamicObject row, DynamicObject app, EntryGrid entryGrid, int index) {
		// Unlike renderCardRow, the status comes from cardstatus, because the input is an already
		// rendered card row, not an extension record.
		int deployStatus = app.getInt("cardstatus");
	
		// 渲染组件
		if (deployStatus == BizObjExtStatusEnum.INIT.value) {
			// Uses the same status-to-control mapping as renderCardRow, applied at the row's new
			// index.
			setIconButtonVisible((CardEntry) entryGrid, index, false, false, true, false, false, false, false);
		} else if (deployStatus == BizObjExtStatusEnum.TOBETEST.value) {
			setIconButtonVisible((CardEntry) entryGrid, index, true, false, true, false, true, false, false);
		} else if (deployStatus == BizObjExtStatusEnum.TOBEPUBLISH.value) {
			setIconButtonVisible((CardEntry) entryGrid, index, false, true, true, false, false, true, false);
		} else if (deployStatus == BizObjExtStatusEnum.PUBLISHED.value) {
			setIconButtonVisible((CardEntry) entryGrid, index, false, false, false, true, false, false, true);
		}
		
		// 应用
		row.set(Key_BizAppID, app.getString(Key_BizAppID));
		// Copies each stored card field back into the new row as a string.
		row.set(Key_CardId, app.getString(Key_CardId));
		row.set(Key_CardStatus, deployStatus);
		row.set(Key_modeltype, app.getString(Key_modeltype));
		row.set(Key_ModelTypeName, app.getString(Key_ModelTypeName));
		row.set(Key_CardName, app.getString(Key_CardName));
		row.set(Key_modifier, app.getString(Key_modifier));
		row.set(Key_modifydate, app.getString(Key_modifydate));
		row.set(Key_Fid, app.getString(Key_Fid));
		row.set(Key_Fnumber, app.getString(Key_Fnumber));
		row.set(Key_BizCloudAppName,app.getString(Key_BizCloudAppName));
	}
	/**
	 * The seven flags map in order to the test, publish, delete and refresh buttons and the
	 * to-be-tested, to-be-released and released icons of the card at index.
	 */
	private static void setIconButtonVisible(CardEntry entryGrid, int index, boolean testButtonBoolean, boolean publishButtonBoolean, boolean deleteButtonBoolean, boolean refreshButtonBoolean, boolean toBeTestIconBoolean, boolean toBePublishIconBoolean, boolean publishedIcon) {
		entryGrid.setChildVisible(testButtonBoolean, index, new String[] { Key_TestButton });
		entryGrid.setChildVisible(publishButtonBoolean, index, new String[] { Key_PublishButton });
		entryGrid.setChildVisible(deleteButtonBoolean, index, new String[] { Key_DeleteButton });
		entryGrid.setChildVisible(refreshButtonBoolean, index, new String[] { Key_RefreshButton });
		entryGrid.setChildVisible(toBeTestIconBoolean, index, new String[] { Key_ToBeTestIcon });
		entryGrid.setChildVisible(toBePublishIconBoolean, index, new String[] { Key_ToBePublishIcon });
		entryGrid.setChildVisible(publishedIcon, index, new String[] { Key_PublishedIcon });
		// When none of the three status icons is shown, as for INIT, the billstate child is hidden
		// too.
		if (!toBeTestIconBoolean&&!toBePublishIconBoolean&&!publishedIcon){
			entryGrid.setChildVisible(false, index, new String[] { "billstate" });
		}
	}
	/**
	 * 重新渲染列表
	 */
	private void renderCardEntry(DynamicObjectCollection dynamicObjectCollection) {
		int rowCount = dynamicObjectCollection.size();
		// Copies the sorted rows into a separate list before the entry is cleared, so rendering
		// reads from this list rather than from the entry being rebuilt.
		List<DynamicObject> dynamicObjectList= new ArrayList<DynamicObject>(rowCount);
		for (int i = 0; i < rowCount; i++)
		{
			DynamicObject dynamicObject = dynamicObjectCollection.get(i);
			dynamicObjectList.add(dynamicObject);
		}

		this.getModel().deleteEntryData(Key_EntryEntity);
		// Recreates the same number of rows and fills them in list order.
		this.getModel().batchCreateNewEntryRow(Key_EntryEntity, rowCount);
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(Key_EntryEntity);
		int index = 0;
		EntryGrid entryGrid = this.getControl(Key_EntryEntity);
		for (DynamicObject dynamicObject : dynamicObjectList) {
			DynamicObject row = entryEntity.get(index);
			orderChangeRenderCardRow(row, dynamicObject, entryGrid, index);
			index++;
		}

		this.getView().updateView(Key_EntryEntity);
	}

	

	private List<TreeNode> getAllCloudAndAppForSearch(String searchText) {
		// Rebuilds the unfiltered cloud list from the database; a blank search text returns it as
		// it is.
		List<Object> bizObjCloudData = getBizObjCloudData();
		List<TreeNode> clouds = getCloudAndAppNodes( bizObjCloudData );
		List<TreeNode> searchResultCloudAndApp = new ArrayList<>(10);
		if (StringUtils.isBlank(searchText)) {
			return clouds;
		}
		
		// Matching is a case-sensitive substring test on the display text: a matching cloud keeps
		// all its apps; otherwise only the matching apps are kept, and the cloud is added only
		// when at least one app matches.
		for (TreeNode node : clouds) {
			String name = node.getText();
			if (StringUtils.isNotBlank(name)) {
				if (name.contains(searchText)) {
					searchResultCloudAndApp.add(node);
				} else if (node.getChildren().size() > 0) {
					List<TreeNode> cloudChildNode = new ArrayList<>(10);
					for (TreeNode appNode : node.getChildren()) {
						String appName = appNode.getText();
						if (StringUtils.isNotBlank(appName) && appName.contains(searchText)) {
							cloudChildNode.add(appNode);
						}
					}
					if (cloudChildNode.size() > 0) {
						// Replaces the cloud's children with only the matching apps; for search
						// text Fin, a cloud Ops with apps Finance and HR keeps just Finance.
						node.getChildren().clear();
						node.setChildren(cloudChildNode);
						searchResultCloudAndApp.add(node);
					}
				}
			}
		}
		return searchResultCloudAndApp;
	}
	
	/**
	 *显示空数据提示
	 */
	private void showEmptyTip(){
		// Hides the cards, the no-data hint and the sort field, and shows the empty placeholder.
		this.getView().setVisible(Boolean.FALSE, new String[]{"showcards"});
		this.getView().setVisible(Boolean.TRUE, new String[]{"showifempty"});
		this.getView().setVisible(Boolean.FALSE, new String[]{"nodata"});
		this.getView().setVisible(Boolean.FALSE, new String[]{Key_OrderByField});
	}

	/***
	 * 重建树并刷新列表，可选中指定的卡片
	 */
	public void refreshTreeAndCard(String fid) {
		// Rebuilds the tree from the database, for example after a new extension record was saved,
		// and focuses the root.
		TreeNode rootNode = buildTreeNodes(null);
		TreeView tView = this.getControl(Key_TreeView);
		tView.addNode(rootNode);
		tView.focusNode(rootNode);
		tView.updateNode(rootNode);
		if (rootNode.getChildren() != null&&rootNode.getChildren().size()>0) {
			this.getView().setVisible(Boolean.FALSE , new String[]{"showifempty"});
			this.getView().setVisible(Boolean.TRUE ,new String[]{Key_TreeView});
			this.getView().setVisible(Boolean.TRUE, new String[] { "showcards" });
			// An empty current node means all; refreshView gets blank arguments, so no tree or
			// search filter applies.
			this.getPageCache().put(CacheId_CurrNode, "");//设置当前节点为全部
			this.refreshView("", "", "");
		}else {
			showEmptyTip();
		}

		// Makes the entry of the cached view visible again after the reload.
		this.getView().setVisible(true, new String[]{getEntryKey()});
		if (StringUtils.isNotBlank(fid)) {
			// Selects the card whose fid matches, in the card entry.
			markTargetCard(fid);
		}

	}

	/**
	 * Rebuilds and refocuses the tree like refreshTreeAndCard, but reloads the records of the
	 * cached current node instead of all records.
	 */
	public void refreshSelectedNode() {
		TreeNode rootNode = buildTreeNodes(null);
		TreeView tView = this.getControl(Key_TreeView);
		tView.addNode(rootNode);
		tView.focusNode(rootNode);
		tView.updateNode(rootNode);
		String bizCloudId = (String) this.getView().getFormShowParameter().getCustomParam("bizcloudId");
		String bizAppId = (String) this.getView().getFormShowParameter().getCustomParam("bizappId");
		if (rootNode.getChildren() != null && rootNode.getChildren().size() > 0) {
			this.getView().setVisible(Boolean.FALSE , new String[]{"showifempty"});
			this.getView().setVisible(Boolean.TRUE ,new String[]{Key_TreeView});
			this.getView().setVisible(Boolean.TRUE, new String[] { "showcards" });
			//按当前节点重新加载列表
			String currNodeId = this.getPageCache().get(CacheId_CurrNode);
				this.refreshView(currNodeId, "", "");
		}else {
			showEmptyTip();
		}

		// Shows the card entry whatever view is cached.
		this.getView().setVisible(true, new String[]{Key_EntryEntity});
		//标记目标页面
		if (StringUtils.isNotBlank(bizAppId)) {
			// Re-applies focus and selection from the page's open parameters.
			markTargetPage(bizCloudId, bizAppId);
		}
	}

	/**
	 * 重新加载单据
	 */
	public void reloadForm(String id) {
		log.info("开始重新加载单据，单据Id={}", id);
		// Stops when the id is blank or no extension record has it; validateForm has already shown
		// the tip.
		DynamicObject dynamicObject = validateForm(id);
		if (dynamicObject == null) {
			return;
		}
		// 获取之后去查询单据之前的并行扩展（原单）的最后扩展一级（扩展单）
		String number = dynamicObject.getString(Key_number);
		// Resolves the deepest form sharing this number's master id; a null result stops the
		// reload with a tip.
		BillModel lastExtBill = getLastExtId(number);
		if (lastExtBill == null) {
			this.getView().showTipNotification(ResManager.loadKDString("查询扩展单据异常，请核对数据。","MyBizObjExtList_3", SYSTEM_TYPE));
			log.warn("The last parallel extension bill of the query bill is empty.Please check the data.fid={},number={}",id,number);
			return;
		}
		// Hands the extension record id to MyBizObjExtUtils.refresh.
		MyBizObjExtUtils.refresh(id);
	}
	/**
	 * 根据id查询扩展单据，校验不通过时提示并返回null
	 */
	private DynamicObject validateForm(String id){
		// A blank id and an unknown id each show their own tip and return null; otherwise the
		// record's number and status are returned.
		if (StringUtils.isBlank(id)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据操作。","MyBizObjExtList_7", SYSTEM_TYPE));
			log.debug("Failed to reload the extension bill,the fid of the bill was not obtained.");
			return null;
		}
		// Reads only the number and status of the extension record with this id.
		DynamicObject dynamicObject = QueryServiceHelper.queryOne(EXT_ENTITY_NAME, "number,status", new QFilter[] { new QFilter("id", "=", id) });
		if (dynamicObject == null) {
			this.getView().showTipNotification(ResManager.loadKDString("获取扩展单据为空。","MyBizObjExtList_8", SYSTEM_TYPE));
			log.debug("Failed to reload the extension bill,no data was queried in the bos-bizextmeta entity according to the overloaded fid。fid={}",id);
			return null;
		}
		return dynamicObject;
	}


	/**
	 * 查询可选的单据编码，用于页面选择单据使用
	 */
	protected Set<String> selectImportedFormNumber() {
		// 固定的单据编码（用户和组织）
		Set<String> fixedNumbers = new HashSet<>(Arrays.asList("bos_user", "bos_adminorg", "bos_org"));
		// 查询符合条件的所有单据number
		Map<Object, DynamicObject> result = BusinessDataReader.loadFromCache("bos_formmeta", "number",
				new QFilter[] { (new QFilter("type", "=", "2")).or( new QFilter("isextended", "=", "0")) });
		// 单据number不能重复
		Set<String> formNumbers = new HashSet<>(16);
		// Form numbers of metadata with type 2 or isextended 0 are collected, then merged with the
		// three fixed numbers; the sets drop duplicates.
		if (!result.isEmpty()) {
			for (DynamicObject dyn : result.values()) {
				formNumbers.add(dyn.getString("number"));
			}
		}
		// 合并固定number和从db中筛选出来的number
		return Stream.of(fixedNumbers, formNumbers).flatMap(Collection::stream).collect(Collectors.toSet());
	}


	/**
	 * 处理单据选择器返回的单据
	 */
	protected void saveSelectData(ClosedCallBackEvent evn) {
		// Nothing is done when the selector closed without data or with no selected rows.
		if (evn.getReturnData() == null) {
			return;
		}
		//直接获取列表返回数据
		ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) evn.getReturnData();
		int[] rowKeys = selectedRows.getRowKeys();
		if (rowKeys.length == 0) {
			return;
		}
		// 选中的数据
		String fid = (String) selectedRows.get(0).getPrimaryKeyValue();
		//根据id查询出单据数据
		DynamicObject formData = BusinessDataServiceHelper.loadSingleFromCache(fid, "bos_formmeta");
		// Only the first selected row is used; its primary key is the form metadata id, which is
		// loaded from the cache.
		if (formData == null) {
			log.warn("未获取到单据number的相关数据。单据编码：{}", fid);
			this.getView().showTipNotification(ResManager.loadKDString("未查询到查询单据元数据信息。", "MyBizObjExtList_5",SYSTEM_TYPE));
			return;
		}
		//  原单number
		String number = formData.getString("number");
		// 查询已有的扩展记录
		DynamicObject pdextDy = QueryServiceHelper.queryOne("bos_bizextmeta", "id", new QFilter("number", "=", number).toArray());
		// An existing extension record for this form number is reused; otherwise the plugins must
		// allow the extension, a new extension form is saved and the page reloads.
		String pdextId;
		if (pdextDy != null) {
			pdextId = pdextDy.getString("id");
		} else {
			//执行自定义插件，判断是否允许扩展
			if (!checkExt(number)) {
				return;
			}
			// Creates the extension form and its record in one transaction and returns the new
			// form id, which is also the record id.
			pdextId = saveFormAndBindForm(formData, false);
			//加载页面
			this.refreshTreeAndCard(pdextId);
		}
		// Opening the designer needs the light extension operation permission for the page's
		// check-right app; without it, the new record is only listed.
		boolean permission = DesignerDataUtil.isLightExtOperationPermission(getView().getFormShowParameter().getCheckRightAppId(), "4715a0df000000ac");
		if (permission) {
			MyBizObjExtUtils.refresh(pdextId);
			DevportalUtil.gotoExtPageDesinger(getView(), pdextId,"bos_bizobjext");
		}
	}

	/**
	 * 扩展前的校验
	 * @param formNumber 实体number
	 * @return 是否通过
	 */
	private boolean checkExt(String formNumber){
		//原单id，编码，实体id，应用id，业务单元id，单据类型
		BillModel bill = getLastExtId(formNumber);
		// Builds the event arguments from the deepest inherited form for this number and passes
		// them as an unmodifiable map.
		PluginProxyImpl pluginProxy = new PluginProxyImpl();
		Map<String, Object> formMap = new HashMap<>();
		formMap.put("bizid",bill.getFid());
		formMap.put("biznumber",bill.getNumber());
		formMap.put("entityid",bill.getEntityId());
		formMap.put("bizappid",bill.getBizAppId());
		formMap.put("bizunitid",bill.getUnitId());
		formMap.put("modeltype",bill.getModelType());

		BeforeExtendFormEvent formEvent = new BeforeExtendFormEvent();
		formEvent.setArgs(Collections.unmodifiableMap(formMap));
		// 处理扩展插件
		PluginProxy<IBizPageListExtPlugin> formPluginProxy = pluginProxy.create(null, IBizPageListExtPlugin.class);
		// Each registered IBizPageListExtPlugin gets beforeExtendForm, and any of them can cancel
		// with a message.
		formPluginProxy.callReplace(plugin -> {
			plugin.beforeExtendForm(formEvent);
			return null;
		});
		//获取插件事件中设置的信息
		if (formEvent.isCancel()) {
			// A cancelled event shows the plugin's message and blocks the extension.
			this.getView().showTipNotification(formEvent.getCancelMessage());
			return false;
		}
		return true;
	}

	/**
	 * 创建并保存扩展表单元数据，绑定业务单元并登记扩展记录
	 * @param data 原单表单元数据
	 * @param isReload 是否重新加载
	 * @return 扩展表单id
	 */
	private String saveFormAndBindForm(DynamicObject data, boolean isReload) {
		//原单number
		String number = data.getString("number");
		// The new form extends the deepest form in the chain: that form's id becomes parentId, and
		// its unit, entity and number feed the new model.
		BillModel billModel = getLastExtId(number);
		//原单参数
		String oriUnitId = billModel.getUnitId();
		String oriBizAppId = data.getString("bizappid");
		String oriFormId = billModel.getFid();
		//原单类型
		String modelType = data.getString("modeltype");
		String parentEntityId = billModel.getEntityId();
		MetaDataUtil metaDataUtil = new MetaDataUtil();
		String extPageNumber = getDefaultExtNumber(billModel.getNumber(), metaDataUtil);
		Object extPageName = data.get("name");

		// 关闭脏标记
		this.getModel().setDataChanged(false);

		// 生成表头单据元数据
		Map<String, Object> map = new HashMap();
		// The generated extension number is used as the id; the other keys are passed to
		// createBlankModel as built.
		map.put("bizunitid", oriUnitId);
		map.put("name", extPageName);
		map.put("id", extPageNumber);
		map.put("modelType", modelType);
		map.put("parentId", oriFormId);
		map.put("devType", "2");
		map.put("subSysId", 99);
		map.put("isLightExt", "true");
		// An entity id is passed only when the parent form's entity id differs from its own id,
		// and never for print models.
		if (!parentEntityId.equals(oriFormId) && !"PrintModel".equals(modelType)) {
			map.put("entityId", parentEntityId);
		}
		// 判断当前原单是否布局(id!=basedatafield.id)
		String form_id=data.getString("id");
		// The picked form counts as a layout when its id differs from its basedatafield id; only
		// bill and base data models set islayout.
		String entity_id=data.getString("basedatafield.id");
		if (!form_id.equals(entity_id)&&("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType))) { //基础资料和单据才有布局选项
			map.put("islayout", Boolean.TRUE);
		}
		Map<String, Object> save = new HashMap();
		// 保存表单
		TXHandle tx = TX.required("mdl_BizObjImportPlugin_saveFormAndBindForm");
		// All writes below share the transaction: any exception marks it for rollback and is
		// rethrown, and the handle is always closed.
		try {
			//获取可以保存的扩展应用id
			oriBizAppId = selectOrMakeExtApp(oriBizAppId);
			// Uses the current ISV's extension app, creating one if needed, as the app of the new
			// form.
			map.put("bizappid", oriBizAppId);
			Map<String, Object> content = metaDataUtil.createBlankModel(map);
			content.put("isDeveloper", true);
			//得到扩展单据id
			String formId = "";
			boolean isLayout = false;
			// The created model is a layout when its EntityId is set and differs from its Id.
			if (content.containsKey("formmeta")) {
				Map<String,Object> formdata = (Map<String, Object>) content.get("formmeta");
				String entityId = (String) formdata.get("EntityId");
				String fid = (String) formdata.get("Id");
				isLayout = (StringUtils.isNotEmpty(entityId) && !entityId.equals(fid)) ;
			}
			// 保存表单元数据
			save = saveMetadata(content);
			// Only an explicit false success counts as a failure; the message and the joined error
			// texts are combined as message:errors, or the errors alone when the message is empty.
			if (save.get("success") != null && !(Boolean) save.get("success")) {
				String msg = (String) save.get("message");
				List<ErrorInfo> errorInfos = (List)save.get("errors");
				String errors = buildErrMsg(errorInfos);
				if (StringUtils.isEmpty(msg)) {
					msg = errors;
				} else {
					msg = msg + ":" + errors;
				}
				log.warn("Failed to save the extension page.message:{}",msg);
				throw new KDBizException(msg);
			}
			// The saved model's id is the new form id, used for the unit binding and the extension
			// record.
			formId = (String) content.get("id");

			//扩展单集成业务单元,根据业务应用保存业务单元
			DynamicObject newUnitrelform = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
			// Binds the new form to the original business unit under the extension app.
			newUnitrelform.set("bizapp", oriBizAppId);
			newUnitrelform.set("bizunit", oriUnitId);
			newUnitrelform.set("form", formId);
			MainEntityType unitrelformEntityType = EntityMetadataCache
					.getDataEntityType("bos_devportal_unitrelform");
			BusinessDataServiceHelper.save(unitrelformEntityType, new DynamicObject[]{newUnitrelform});
			//单据已存在，重新加载的信息
			if (isReload) {
				//删除扩展表的数据
				if (!removeExt(number)) {
					// On reload, the old extension records with this number must be deleted first;
					// deleting none aborts and rolls back.
					log.error("重新加载时，删除扩展表的数据异常。单据number={}", number);
					throw new KDBizException(ResManager.loadKDString("原单删除异常，详情请查看日志。","MyBizObjExtList_12", SYSTEM_TYPE));
				}
			}
			// Writes the extension record for the new form, with the deepest form as its parent.
			saveImportExt(data, billModel.getFid(), formId, isLayout, oriBizAppId);
			return formId;

		} catch (Exception exp) {
			// 异常时回滚
			tx.markRollback();
			throw exp;
		} finally {
			tx.close();
		}
	}
	

	/**
	 * 拼接设计器返回的错误信息
	 */
	private String buildErrMsg(List<ErrorInfo> errorList) {
		// Concatenates the error texts without a separator, then turns every full-width full stop
		// except the last character into a full-width comma; for example, A。 and B。 become A，B。.
		List<String> list = new ArrayList<>(10);
		for (ErrorInfo error : errorList) {
			list.add(error.getError());
		}
		StringBuilder errMsg = new StringBuilder();
		for (String item : list) {
			errMsg.append(item);
		}
		// 除最后一个字符外，句号替换为逗号
		for (int i = 0; i < errMsg.length() -1; i++) {
			if (errMsg.charAt(i) == '。')  {
				errMsg.setCharAt(i, '，');
			}
		}
		return errMsg.toString();
	}
	/**
	 * 保存表单的元数据。
	 *
	 * @param content
	 *            表单元数据内容。
	 * @return 保存结果。
	 */
	private Map<String, Object> saveMetadata(Map<String, Object> content) {
		// Saves through the designer data layer and returns its result map, which the caller reads
		// for success, message and errors.
		DesignerData designerData = new DesignerData();
		return designerData.save(content);
	}
	private boolean removeExt(String number) {
		// True only when at least one record with this number was deleted.
		return DeleteServiceHelper.delete("bos_bizextmeta", new QFilter[]{new QFilter("number", "=", number)}) > 0;
	}
	
	/**
	 * 查询或创建当前ISV可用的扩展应用，返回其id
	 */
	private String selectOrMakeExtApp(String extBizAppId) {
		// 选取可用应用
		String isv = ISVService.getISVInfo().getId();
		//查询该应用的扩展应用
		QFilter isvFilter = new QFilter("isv", "=", isv);
		// First looks for this ISV's extension apps of the given app, matched by master id.
		QFilter parentFilter = new QFilter("masterid", "=", extBizAppId);
		QFilter[] filters={parentFilter,isvFilter};
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp", filters);
		// If none is found and the app itself is one of this ISV's type 2 apps, its deepest child
		// is used, so the same app is not extended twice; otherwise a new extension app is
		// created.
		if (dynamicObjectMap.isEmpty()){
			//没有扩展应用时，先判断应用本身是否就是扩展应用，防止被扩展多次
			QFilter idFilter = new QFilter("id", "=", extBizAppId);
			QFilter[] filters1={idFilter,isvFilter};
 			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", filters1);
			// 2:代表扩展应用
			if (dynamicObject != null && "2".equals(dynamicObject.get("type"))) {
				//最底部的扩展应用
				return getLastExtAppId(extBizAppId, isv);
			}
			//创建扩展的业务应用
			DynamicObject parentApp = BusinessDataServiceHelper
					.loadSingleFromCache(extBizAppId, "bos_devportal_bizapp");
			// The parent app record serves as the template: its fields are overwritten to describe
			// the new child app, then saved as new metadata.
			String parentId = parentApp.getString("id");
			// Fresh id for the new app; this id is the value returned.
			extBizAppId = ID.genStringId();
			// The number is derived from the parent's number; see getAppPDExtNumber.
			String extBizAppNumber = getAppPDExtNumber(parentApp.getString("number"));
			parentApp.set("parentid", parentId);
			// The master id stays the root app: the parent's master id when it is set, otherwise
			// the parent's own id.
			parentApp.set("masterid", StringUtils.isBlank(parentApp.get("masterid"))?parentId:parentApp.get("masterid"));
			String prefixValue = "";
			// The inherit path appends the parent id; for example, parent path A and parent id B
			// give A,B, and a blank path gives just B.
			if (StringUtils.isNotBlank(parentApp.get("inheritpath"))) {
				prefixValue = parentApp.get("inheritpath")  + ",";
			}
			parentApp.set("inheritpath", prefixValue + parentId);
			parentApp.set("type", "2");// 应用类型为扩展应用
			parentApp.set("id", extBizAppId);
			parentApp.set("number", extBizAppNumber);
			AppMetadata appMetadata = AppMetaServiceHelper.getAppMetadata(parentApp);
			AppWriter appWriter = new AppWriter();
			Map<String, Object> result = appWriter.save(appMetadata);
			// The save result's success value must read true, ignoring case; otherwise its message
			// is thrown.
			if (!"true".equalsIgnoreCase(result.get("success").toString())) {
				log.warn("Failed to query or generate the default extended application.Application={}",extBizAppId);
				throw new KDBizException(result.get("message") + "");
			}
			// Clears all users' app caches after the new app is saved.
			PermissionServiceHelper.clearAllUserAppCache();
		}else {
			//如果应用有很多个子级，寻找最下级的那个
			String[] inheritPaths= new String[0];
			// With several extension apps, the one with the most comma-separated inherit path
			// entries wins; for example, A,B,C beats A,B. On a tie, the first one seen is kept.
			for (DynamicObject dyn:dynamicObjectMap.values()){
				if (dyn.getString("inheritpath").split(",").length>inheritPaths.length){
					extBizAppId=dyn.getString("id");
					inheritPaths=dyn.getString("inheritpath").split(",");
				}
			}
		}
		return extBizAppId;
	}
	
	/**
	 * Follows this ISV's parentid links recursively and returns the last app found, or appId
	 * itself when it has no child.
	 */
	private String getLastExtAppId(String appId, String isv) {
		QFilter parentIdFilter = new QFilter("parentid", "=", appId);
		QFilter isvFilter = new QFilter("isv", "=", isv);
		QFilter[] filters={parentIdFilter,isvFilter};
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", filters);
		if (dynamicObject != null) {
			appId = getLastExtAppId(dynamicObject.getString("id"), isv);
		}
		return appId;
	}
	/**
	 * 扩展应用默认编码生成规则
	 * 原应用编码拼接"_pdext"（按ISV处理），若大于25位则截取前25位；若已存在，将末位替换为递增数字，最多尝试10次
	 */
	private String getAppPDExtNumber(String number) {
		
		// The number from DevportalUtil.autoIsvNumber with _pdext appended is cut to 25
		// characters, then checked for uniqueness at most ten times.
		number = DevportalUtil.autoIsvNumber(number + "_pdext");
		if (number.length() > 25) {
			number = number.substring(0, 25);
		}
		int index = 1;
		//循环验证编码没有重复
		while (true) {
			QFilter qFilter=new QFilter("number","=",number);
			boolean exists = QueryServiceHelper.exists("bos_devportal_bizapp", new QFilter[]{qFilter});
			if (exists){
				if (index >= 10) {
					log.error("Attempt 10 Failed to generate encoding, cancel the attempt");
					throw new KDBizException(ResManager.loadKDString("生成默认编码失败，详情请检查日志。","MyBizObjExtList_17", SYSTEM_TYPE));
				}
				// Each retry replaces the last character with the attempt number: x_pdext, then
				// x_pdex1, up to x_pdex9; if that tenth candidate also exists, the method throws.
				number = number.substring(0, number.length() -1) + index++;
			}else {
				return number;
			}
		}
	}
	private  String getDefaultExtNumber(String number, MetaDataUtil metaDataUtil) {
		
		// Uses the same scheme without the ISV step, checked through MetaDataUtil.checkNumber; for
		// the 20-character number abcdefghijklmnopqrst, the 26-character
		// abcdefghijklmnopqrst_pdext is cut to abcdefghijklmnopqrst_pdex.
		number = number + "_pdext";
		if (number.length() > 25) {
			number = number.substring(0, 25);
		}
		int index = 1;
		//循环验证编码没有重复
		while (true) {
			boolean exists =  metaDataUtil.checkNumber(number);
			if (!exists) {
				log.info("第{}次尝试自动生成唯一编码成功,number={},",index,number);
				return number;
			}else {
				log.info("第{}次尝试自动生成唯一编码失败,number={},",index,number);
				if (index >= 10) {
					log.warn("Attempt 10 Failed to generate encoding, cancel the attempt");
					throw new KDBizException(ResManager.loadKDString("生成默认编码失败，详情请检查日志。","MyBizObjExtList_17",
							SYSTEM_TYPE));
				}
				// Retries overwrite the last character with 1 to 9; if the tenth candidate is also
				// taken, the method throws.
				number = number.substring(0, number.length() -1) + index++;
			}
		}
	}
	
	
	private void saveImportExt(DynamicObject data, String parentId, String fid, Boolean isLayout, String extBizAppId) {
		// The new extension record takes the new form id as its id, so list rows and the designer
		// use one id.
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bos_bizextmeta");
		String bizappid = data.getString("bizappid");
		DynamicObject appObj=BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp",new QFilter[]{new QFilter("id", "=",bizappid)});
		// If the form's app can't be loaded, its cloud is unknown, and the save stops with an
		// error.
		if (appObj==null){
			//应用查不到
			log.warn("Get application object cloud information exception.Application id:{}",bizappid);
			throw new KDBizException(ResManager.loadKDString("获取应用对应云信息异常。","MyBizObjExtList_14",
					SYSTEM_TYPE));
		}

		String cloudId = appObj.getString("bizcloud.id");
		dynamicObject.set("id", fid);
		dynamicObject.set("status", "0");
		dynamicObject.set(Key_number,data.getString(Key_number));
		dynamicObject.set("bizcloud", cloudId);
		// App and master id are the app's master id when it is set, otherwise the form's own app
		// id, so the record is listed under the app's master.
		dynamicObject.set(Key_bizapp, StringUtils.isBlank(appObj.getString("masterid"))?bizappid:appObj.getString("masterid"));
		dynamicObject.set("masterid", StringUtils.isBlank(appObj.getString("masterid"))?bizappid:appObj.getString("masterid"));
		dynamicObject.set("parentid", parentId);
		dynamicObject.set(Key_modeltype, data.getString(Key_modeltype));
		dynamicObject.set("createdate", new Date());
		dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
		dynamicObject.set("creator", RequestContext.get().getCurrUserId());
		dynamicObject.set("modifydate", new Date());
		SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
	}

	private BillModel getLastExtId(String number) {
		// Gets the master id of the form with this number; the query reads that form and all forms
		// whose master id equals it.
		String masterId = MetadataDao.getIdByNumber(number, MetaCategory.Form);
		// 按继承路径排序，取最后一级
		String sql = "select a.fid,a.fnumber,b.fbizunitid,a.fentityid,a.fmodeltype,a.fbizappid,app.fbizcloudid from t_meta_formdesign a \n left join t_meta_bizunitrelform b " + " on a.fid=b.fformid \n left join t_meta_bizapp app " + " on a.fbizappid=app.fid \n where (a.fmasterid  =? or a.fid = ?) order by a.finheritpath ";
		SqlParameter[] parameter = new SqlParameter[] {new SqlParameter("masterid", Types.VARCHAR, masterId),
				new SqlParameter("masterid", Types.VARCHAR, masterId) };
		BillModel billModel = new BillModel();
		// Each row overwrites the same BillModel, which keeps the last one; with no rows, it comes
		// back with all fields null.
		return DB.query(DBRoute.meta, sql, parameter, rs -> {
			while (rs.next()) {
				// 取最后一个作为原单
				billModel.setFid(rs.getString("fid"));
				billModel.setNumber(rs.getString("fnumber"));
				billModel.setUnitId(rs.getString("fbizunitid"));
				billModel.setEntityId(rs.getString("fentityid"));
				billModel.setModelType(rs.getString("fmodeltype"));
				billModel.setBizAppId(rs.getString("fbizappid"));
				billModel.setCloudId(rs.getString("fbizcloudid"));
			}
			return billModel;
		});
	}

	public Boolean isIsvNotRegistered() {

        String currentIsv = ISVService.getISVInfo().getId();


		// True when the current ISV id is blank.
		return StringUtils.isBlank(currentIsv);
	}
	

	
	public void refreshSelectedNodeData(){
		//按当前节点刷新数据
		String currNodeId = this.getPageCache().get(CacheId_CurrNode);
		// Reloads the records of the cached current node with no search text.
		this.refreshView(currNodeId, "", "");
	}

	/**
	 * 根据fid选中卡片视图中的行
	 **/
	protected void markTargetCard(String fId) {
		// Always searches the card entry by fid, whatever view is cached; an id that is not found
		// gives index -1.
		if (StringUtils.isNotBlank(fId)) {
				EntryGrid grid = this.getControl(Key_EntryEntity);
				int rowIndex = findRowById(Key_EntryEntity, fId);
				grid.selectRows(rowIndex, true);
		}
	}
	/**
	 * 将排序字段重置为默认
	 */
	public void sortOrderChangeToDefault(){
		String orderby = (String) getModel().getValue(Key_OrderByField);
		// Writes only when the value differs, so a field that is already default is left
		// untouched.
		if(!"default".equals(orderby)) {
			getModel().setValue(Key_OrderByField,"default");
		}
	}

	/**
	 * 提示仅支持在生产环境使用轻扩展
	 */
	protected void showTips() {
		this.getView().showErrorNotification(ResManager.loadKDString("仅支持在生产环境使用轻扩展。","MyBizObjExtList_18", SYSTEM_TYPE));
	}
}
