/*
 * Runs the list page of light-extension business objects, in card view or list view. It shows each
 * row's operation links according to the row's status. It sends toolbar items, buttons,
 * double-clicks and hyperlinks to the design, test, publish, delete and export actions. Most
 * actions check a permission and that a form design row exists, put the selected form id in the
 * page cache, and open a modal form. closedCallBack handles that form's close: it reads the cached
 * id back, does the deploy, reload or test, resets the sort field to "default" and refreshes the
 * view. Deletion instead uses a yes/no confirm that returns through confirmCallBack.
 */
package kd.bos.devportal.bizobjext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.designer.bizobjext.DesignerDataUtil;
import kd.bos.devportal.bizobjext.exports.ExportUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.devportal.util.DevportalUtilProxy;
import kd.bos.devportal.util.IDevportalUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.dao.MetaType;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * 元数据业务操作插件
 */
public class MyBizObjExtListOperatePlugin extends MyBizObjExtList implements RowClickEventListener, IConfirmCallBack, HyperLinkClickListener {
    private static final Log log = LogFactory.getLog(MyBizObjExtListOperatePlugin.class);
    private static final String Key_TreeView = "treeviewap";
    private static final String BIZAPPID = "bizappid";
    private static final String FORMID = "formid";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SUCCESS = "success";
    private static final String BOS_BIZEXTMETA = "bos_bizextmeta";
    private static final String Key_Fid = "fid";
    private static final String Key_CardName = "cardname";

    /**
     * Has the same value as BIZAPPID. It is both the map key in getSelectInfo and the page-cache
     * key that carries the app id from deletePageConfirm to the delete callback.
     */
    protected static final String Key_BizAppID = "bizappid";
    /**
     * Page-cache key for the current tree node. The publish and simulation-test callbacks read it
     * to refresh that node; this class only reads it and never writes it.
     */
    private static final String CacheId_CurrNode = "currnode";

    /**
     * Used both as a key in the selection map and as the model field name read from the card grid
     * in getSelectInfo.
     */
    private static final String Key_Fnumber = "Fnumber";

    private static final String Key_TestButton = "testbutton";
    private static final String Key_PublishButton = "publishbutton";
    private static final String Key_DeleteButton = "deletebutton";
    private static final String Key_refreshButton = "refreshbutton";
    private static final String KEY_SOURCE = "source";
    private static final String Key_modeltype = "modeltype";

    /**
     * Runs the second delete step, for the form page and its app and business-unit links, after
     * the extension metadata row has been deleted.
     */
    private IDevportalUtil devportalUtil = new DevportalUtilProxy();

    private static final String PREFIX_APP = "app_";
    private static final String PAGETYPE = "PAGE_TYPE";
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final String Key_TestItem = "testitem";
    private static final String Key_DeleteItem = "deleteitem";
    private static final String Key_RefreshItem = "refreshitem";
    private static final String Key_PublishItem = "publishitem";

    /**
     * Control keys that click acts on. Item keys are in the list so their clicks pass the
     * form-design check too. The switch in click only handles the three buttons. Key_refreshButton
     * is not listed, so click ignores it after calling the super class.
     */
    private static final List<String> clickList = Arrays.asList(Key_TestButton, Key_PublishButton, Key_DeleteButton, Key_TestItem, Key_DeleteItem, Key_RefreshItem, Key_PublishItem);

    /**
     * Only registers a listener here. Per-row visibility is decided later, each time the list grid
     * packages its cell data for the client.
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid listEntry = getControl("listentryentity");
        listEntry.addPackageDataListener(e -> {
            // Acts only on the "operationcol" column. Every other cell is packaged unchanged.
            if (e.getSource() instanceof OperationColumn && "operationcol".equals(((OperationColumn) e.getSource()).getKey())) {
                List<OperationColItem> operationColItems = (List<OperationColItem>) e.getFormatValue();
                DynamicObject rowData = e.getRowData();
                String strStatus = rowData.getString("formstatus");
                // A missing formstatus counts as 0. A non-numeric value makes Integer.parseInt
                // throw while the row is packaged.
                int status = 0;
                if (strStatus != null) {
                    status = Integer.parseInt(strStatus);
                }
                // Every item is hidden unless its status allows it. INIT shows delete. TOBETEST
                // shows delete and test. TOBEPUBLISH shows delete and publish. PUBLISHED shows
                // only refresh. Example: a row in TOBEPUBLISH state shows deleteitem and
                // publishitem and hides testitem and refreshitem. Any status outside these four
                // hides every item.
                for (OperationColItem item : operationColItems) {
                    String opKey = item.getOperationKey();
                    boolean visible = false;
                    if (status == BizObjExtStatusEnum.INIT.getValue()) {
                        if (Key_DeleteItem.equals(opKey)) {
                            visible = true;
                        }
                    } else if (status == BizObjExtStatusEnum.TOBETEST.getValue()) {
                        if (Key_DeleteItem.equals(opKey) || Key_TestItem.equals(opKey)) {
                            visible = true;
                        }
                    } else if (status == BizObjExtStatusEnum.TOBEPUBLISH.getValue()) {
                        if (Key_DeleteItem.equals(opKey) || Key_PublishItem.equals(opKey)) {
                            visible = true;
                        }
                    } else if (status == BizObjExtStatusEnum.PUBLISHED.getValue() && Key_RefreshItem.equals(opKey)) {
                        visible = true;
                    }
                    item.setVisible(visible);
                }
            }

        });
    }

    /**
     * Both the card grid "entryentity" and the list grid "listentryentity" get row-click and
     * hyperlink listeners. This lets double-click and hyperlink open the designer in either view.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(clickList.toArray(new String[0]));
        this.addItemClickListeners("toolbarap");
        EntryGrid grid = this.getView().getControl("entryentity");
        grid.addRowClickListener(this);
        this.addClickListeners(new String[]{"btnok"});
        grid.addHyperClickListener(this);
        EntryGrid listEntry = this.getView().getControl("listentryentity");
        listEntry.addRowClickListener(this);
        listEntry.addHyperClickListener(this);
    }

    /**
     * 双击业务对象进入设计器
     */
    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        //进入页面设计器
        gotoPageDesigner(getSelectInfo());
    }

    /**
     * Opens the extension page designer for the selected row. If the form design row does not
     * exist yet, it offers to create the extension instead. With an empty selection map the fid is
     * null, so the lookup finds nothing and the creation path runs.
     */
    private void gotoPageDesigner(Map<String, String> map) {

        // The permission check comes first. Without the right, only an error notification is shown
        // and nothing is opened or created.
        boolean permission = DesignerDataUtil.isLightExtOperationPermission(this.getView().getFormShowParameter().getCheckRightAppId(), "4715a0df000000ac");
        if (!permission) {
            this.getView().showErrorNotification(ResManager.loadKDString("无“轻扩展”的“修改”权限，请联系管理员。", "MyBizObjExtListOperatePlugin_0", "bos-lightext-plugin", new Object[0]));
            return;
        }
        String fid = map.get(Key_Fid);
        String bill = this.isBillExistsByFappId(fid);
        if (bill == null) {
            this.createExtBill(fid);
            return;
        }
        // Refreshes the extension data for this fid before the designer opens. The designer is
        // always opened with the fixed number "bos_bizobjext".
        MyBizObjExtUtils.refresh(fid);
        DevportalUtil.gotoExtPageDesinger(getView(), fid, "bos_bizobjext");
    }

    /**
     * Outside the environment accepted by isProductEnvIgnoreKingDeeIsv, only a tip is shown.
     * Otherwise the fid goes into the page cache under FORMID, and a modal update-tip form opens
     * with the fid wrapped as a one-element JSON array, e.g. ["abc"]. handleCreateExtBillCallBack
     * reads the cached FORMID when that form closes.
     */
    private void createExtBill(String fid) {
        if (!EnvTypeHelper.isProductEnvIgnoreKingDeeIsv()) {
            this.showTips();
            return;
        }
        IPageCache cache = this.getPageCache();
        cache.put(FORMID, fid);
        JSONArray pageArray = new JSONArray() {{
            add(fid);
        }};
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_bizobjext_updatetip");
        parameter.setCustomParam(KEY_SOURCE, pageArray.toJSONString());
        parameter.setCustomParam("type", "page");
        parameter.setCloseCallBack(new CloseCallBack(this, "createExtBillCallBack"));
        this.getView().showForm(parameter);
    }

    @Override
    public void click(EventObject evt) {
        // The super class gets the click first. Keys outside clickList return right after it.
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (!clickList.contains(key)) {
            return;
        }
        Map<String, String> map = getSelectInfo();
        String formId = map.get(Key_Fid);
        // An empty or missing form design row sends every listed key to the creation flow, the
        // item keys included. The button actions below therefore always act on a form that has a
        // design row.
        String bill = this.isBillExistsByFappId(formId);
        if (bill == null || Objects.equals("", bill)) {
            this.createExtBill(formId);
            return;
        }
        switch (key) {
            case Key_PublishButton:
                publishBill();
                break;
            case Key_TestButton:
                simulationTest();
                break;
            case Key_DeleteButton:
                deleteCard();
                break;
            default:
        }
    }

    /**
     * Opens the publish confirmation form for the selected form. The form id is cached under
     * FORMID because handlePublishBillCallBack reads it back when the modal closes with "ok".
     */
    private void publishBill() {
        boolean permission = DesignerDataUtil.isLightExtOperationPermission(this.getView().getFormShowParameter().getCheckRightAppId(), "1CAAHEJOTG0U");
        if (!permission) {
            this.getView().showErrorNotification(ResManager.loadKDString("无“轻扩展”的“发布”权限，请联系管理员。", "MyBizObjExtListOperatePlugin_1", "bos-lightext-plugin", new Object[0]));
            return;
        }
        Map<String, String> map = this.getSelectInfo();
        String formId = map.get(Key_Fid);
        JSONArray pageArray = new JSONArray() {{
            add(formId);
        }};
        IPageCache pageCache = this.getPageCache();
        pageCache.put(FORMID, formId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_bizobjext_publishtip");
        parameter.setCustomParam(KEY_SOURCE, pageArray.toJSONString());
        parameter.setCustomParam("type", "page");
        parameter.setCloseCallBack(new CloseCallBack(this, "publishBillCallBack"));
        this.getView().showForm(parameter);
    }

    /**
     * 模拟测试
     */
    private void simulationTest() {
        // Passes the id, display name and model type of the selected row to the simulation-test
        // form. The model type is null when no grid row is selected. When the modal closes,
        // handleSimulationTestCallBack runs.
        Map<String, String> map = this.getSelectInfo();
        String formId = map.get(Key_Fid);
        String formName = map.get(Key_CardName);
        JSONArray pageArray = new JSONArray() {{
            add(formId);
        }};
        IPageCache pageCache = this.getPageCache();
        pageCache.put(FORMID, formId);
        String modeltype = this.getSelectModelType();
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_ext_simulation_test");
        parameter.setCustomParam(KEY_SOURCE, pageArray.toJSONString());
        parameter.setCustomParam("type", "page");
        parameter.setCustomParam("formId", formId);
        parameter.setCustomParam("formName", formName);
        parameter.setCustomParam(Key_modeltype, modeltype);
        parameter.setCloseCallBack(new CloseCallBack(this, "simulationTestCallBack"));
        this.getView().showForm(parameter);
    }

    /**
     * The checks run in a fixed order: environment, delete permission, published flag, blank id.
     * Only after all of them pass does the yes/no confirm open. The actual delete waits for the
     * user's answer.
     */
    private void deleteCard() {
        if (!EnvTypeHelper.isProductEnvIgnoreKingDeeIsv()) {
            this.showTips();
            return;
        }
        boolean permission = DesignerDataUtil.isLightExtOperationPermission(this.getView().getFormShowParameter().getCheckRightAppId(), "4715e1f1000000ac");
        if (!permission) {
            this.getView().showErrorNotification(ResManager.loadKDString("无“轻扩展”的“删除”权限，请联系管理员。", "MyBizObjExtListOperatePlugin_2", "bos-lightext-plugin", new Object[0]));
            return;
        }
        Map<String, String> map = this.getSelectInfo();
        String fid = map.get(Key_Fid);

        String isPublishedByFid = getIsPublishedByFid(fid);
        // getIsPublishedByFid returns the stored flag as text. Only "1" (any case) blocks
        // deletion; null or any other value lets it continue.
        if ("1".equalsIgnoreCase(isPublishedByFid)) {
            this.getView().showErrorNotification(ResManager.loadKDString("该业务对象已经发布过，不可删除。", "MyBizObjExtListOperatePlugin_3", "bos-lightext-plugin", new Object[0]));
            return;
        }
        if (StringUtils.isBlank(map.get(Key_Fid))) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择单据。", "MyBizObjExtListOperatePlugin_4", "bos-lightext-plugin", new Object[0]));
            return;
        }
        deletePageConfirm(map);
    }

    /**
     * 工具栏点击
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Handles only Donothing operations, dispatched by operate key. The four row-item keys
        // simulate a click on the matching button, which re-enters click and so passes the
        // form-design check there.
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Donothing) {
            Donothing op = (Donothing) args.getSource();
            String key = op.getOperateKey();
            switch (key) {
                case "refresh":
                    // Rebuilds the tree from scratch, clears the search box and the cached search
                    // text and type, and resets the sort. The node update and view refresh are
                    // skipped when the rebuilt root has no children.
                    TreeNode rootNode = buildTreeNodes(null);
                    IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                    proxy.invokeControlMethod("search", "setSearchCondition", new Object[]{""});
                    this.getPageCache().remove("searchText");
                    this.getPageCache().remove("searchType");
                    // 排序重置为默认
                    sortOrderChangeToDefault();
                    if (rootNode.getChildren() == null || rootNode.getChildren().size() == 0) {
                        return;
                    }
                    TreeView tView = this.getControl(Key_TreeView);
                    tView.updateNode(rootNode);
                    // Refreshes the view and marks the target page with the root node id and empty
                    // filters.
                    refreshView(Key_root_Id, "", "");
                    this.markTargetPage(Key_root_Id, "");
                    break;
                case "exportobj":
                    this.export();
                    break;
                case Key_TestItem:
                    ((Button) this.getControl(Key_TestButton)).click();
                    break;
                case Key_PublishItem:
                    ((Button) this.getControl(Key_PublishButton)).click();
                    break;
                case Key_DeleteItem:
                    ((Button) this.getControl(Key_DeleteButton)).click();
                    break;
                case Key_RefreshItem:
                    ((Button) this.getControl(Key_refreshButton)).click();
                    break;
                default:
            }
        }
    }

    /**
     * 导出
     */
    private void export() {
        // Exports the selected objects only when all of them are published. It prunes a copy of
        // the cached tree in "nodes" down to the clouds and apps that hold the selected forms,
        // then hands that tree to ExportUtils.confirmToExport.
        List<String> selectIds = getSelectIds();
        if (selectIds.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择单据。", "MyBizObjExtListOperatePlugin_4", "bos-lightext-plugin", new Object[0]));
            return;
        }
        SqlBuilder sql = new SqlBuilder();
        // Joins extension rows to their form design and to the form name in the current language.
        // The IN list is built from the selected ids.
        sql.append("select distinct e.fid, e.fstatus,f.fnumber, l.fname,e.fappid srcapp,f.fbizappid extapp from t_meta_bizobj_ext e ").append(" inner join t_meta_formdesign f on e.fid = f.fid ")
                .append("left join t_meta_formdesign_L l on f.fid=l.fid and flocaleid = ? ", new Object[]{Lang.get()}).appendIn("where e.fid ", selectIds.toArray());

        List<TreeNode> unPublished = new ArrayList<>();
        Map<String, List<TreeNode>> appMap = new HashMap<>();
        // The handler fills unPublished and appMap as side effects. The value it returns is not
        // used.
        DB.query(DBRoute.meta, sql, rs -> {
            while (rs.next()) {
                TreeNode formNode = new TreeNode();
                formNode.setId(rs.getString("fid"));
                formNode.setText(rs.getString("fname"));
                // Each form node gets parent id "app_" + source app id. This is the key that must
                // match the app node ids in the cached tree for the pruning below to attach it.
                formNode.setParentid(PREFIX_APP + rs.getString("srcapp"));
                formNode.setLongNumber(rs.getString("fnumber"));
                formNode.setLongText(rs.getString("extapp"));
                // Status is compared as text against the PUBLISHED value. Example: if the value is
                // 3, only rows with fstatus "3" go into appMap, grouped by parent id. All other
                // rows go to unPublished.
                if (rs.getString("fstatus").equals(BizObjExtStatusEnum.PUBLISHED.getValue() + "")) {
                    appMap.computeIfAbsent(formNode.getParentid(), k -> new ArrayList<>()).add(formNode);
                } else {
                    unPublished.add(formNode);
                }
            }
            return appMap;
        });
        if (!unPublished.isEmpty()) {

            // Lists the names of all unpublished selections, joined with commas, and stops without
            // exporting anything.
            this.getView().showTipNotification(String.format(ResManager.loadKDString("%1s未发布，无法导出。", "MyBizObjExtListOperatePlugin_14", "bos-lightext-plugin", new Object[0]), unPublished.stream().map(item -> item.getText()).collect(Collectors.joining(","))));
            return;
        }
        String treeJson = this.getView().getPageCache().get("nodes");

        TreeNode root = new TreeNode("", "rootnode", "");
        // When "nodes" is blank, the root stays empty and is still passed to confirmToExport.
        if (StringUtils.isNotBlank(treeJson)) {
            List<TreeNode> clouds = JSON.parseArray(treeJson, TreeNode.class);
            clouds.forEach(cloudNode -> {
                List<TreeNode> appNodes = cloudNode.getChildren();
                Iterator<TreeNode> iterator = appNodes.iterator();
                while (iterator.hasNext()) {
                    TreeNode appNode = iterator.next();
                    String appkey = appNode.getId();
                    // App nodes without a selected form are removed through the iterator, so
                    // removal is safe while iterating. Kept apps receive their form nodes, and
                    // each form is refreshed before export. A cloud node with no apps left is not
                    // added to the root.
                    if (appMap.containsKey(appkey)) {
                        List<TreeNode> formNodes = appMap.get(appkey);
                        appNode.addChildren(formNodes);
                        // need to refresh
                        formNodes.stream().forEach(form -> MyBizObjExtUtils.refresh(form.getId()));
                    } else {
                        iterator.remove();
                    }
                }
                if (appNodes.size() > 0) {
                    root.addChild(cloudNode);
                }
            });
        }
        ExportUtils.confirmToExport(root, this.getView());
    }

    /**
     * Opens the export form modally, passing the current row's id (or null) as "selectId". Its
     * close arrives with action id "exportConfirm".
     */
    private void gotoExportView() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_bizobj_export");
        //传递已选中的分支id
        showParameter.setCustomParam("selectId", getSelectId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "exportConfirm"));
        this.getView().showForm(showParameter);
    }

    /**
     * 获取选中卡片Id
     */
    private List<String> getSelectIds() {
        // Collects ids from all selected rows: "listfid" in the list grid, "fid" in the card grid.
        // A reference value gives its primary key, a string is used as is, and any other value,
        // including null, is skipped. An empty selection gives an empty list.
        List<String> ids = new ArrayList<>();
        String entryEntityKey = getEntryKey();
        EntryGrid grid = this.getView().getControl(entryEntityKey);
        int[] selRows = grid.getSelectRows();
        if (selRows == null || selRows.length < 1) {
            return ids;
        }
        String formKey = "listentryentity".equals(entryEntityKey) ? "listfid" : Key_Fid;
        for (int index : selRows) {
            Object value = this.getModel().getValue(formKey, index);
            if (value instanceof DynamicObject) {
                ids.add(((DynamicObject) value).getPkValue().toString());
            } else if (value instanceof String) {
                ids.add((String) value);
            }
        }
        return ids;
    }

    /**
     * 获取选中卡片Id
     */
    private String getSelectId() {
        // Only checks that some row is selected. The id is read from the entry's current row
        // index, which may differ from the selected rows.
        String entryEntityKey = getEntryKey();
        EntryGrid grid = this.getView().getControl(entryEntityKey);
        int[] selRows = grid.getSelectRows();
        if (selRows == null || selRows.length < 1) {
            return null;
        }
        int index = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
        String formKey = "listentryentity".equals(entryEntityKey) ? "listfid" : Key_Fid;
        Object value = this.getModel().getValue(formKey, index);
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue().toString();
        } else {
            return value.toString();
        }
    }

    /**
     * Dispatches on the action id given to each CloseCallBack. Unknown ids are ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        if ("cloudWindowClose".equals(actionId)) {
            //其他页面关闭后，需要刷新当前云树
            this.refreshView();
        } else if ("viewcallback".equals(actionId)) {
            this.handleViewCallback(e);
        } else if ("appinstallcallback".equals(actionId)) {
            this.refreshView();
        } else if ("entranceAppWindowClose".equals(actionId)) {
            //维护应用入口关闭时刷新
            this.refreshView();
        } else if ("refreshCloudTree".equals(actionId)) {
            // Return data is expected to be a JSONObject. The success notification appears only
            // when "msg" is "success", but the tree is rebuilt and updated whatever was returned.
            if (e.getReturnData() != null) {
                JSONObject message = (JSONObject) e.getReturnData();
                String msg = message.getString("msg");
                if ("success".equals(msg)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "MyBizObjExtListOperatePlugin_5", "bos-lightext-plugin", new Object[0]));
                }
            }
            //重新构建并更新树
            TreeNode rootNode = buildTreeNodes(null);
            TreeView tView = this.getControl(Key_TreeView);
            tView.updateNode(rootNode);
        } else if ("publishBillCallBack".equals(actionId)) {
            this.handlePublishBillCallBack(e);
        } else if ("simulationTestCallBack".equals(actionId)) {
            this.handleSimulationTestCallBack(e);
        } else if ("simulationTestOKCallBack".equals(actionId)) {
            this.handleSimulationTestOKCallBack(e);
        } else if ("createExtBillCallBack".equals(actionId)) {
            this.handleCreateExtBillCallBack(e);
        }
    }

    /**
     * Used only in card view. It selects the first card row whose "cardid" equals the returned
     * "bizappid" and stops there. With no return data, or in any other view, it does nothing.
     */
    private void handleViewCallback(ClosedCallBackEvent e) {
        if (e.getReturnData() == null) {
            return;
        }
        String currView = this.getPageCache().get("currview");
        String bizappId = ((JSONObject) e.getReturnData()).getString("bizappid");
        if (!"cardview".equals(currView)) {
            return;
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        EntryGrid grid = this.getControl("entryentity");
        for (int i = 0; i < entryEntity.size(); ++i) {
            DynamicObject info = entryEntity.get(i);
            if (bizappId.equals(info.getString("cardid"))) {
                grid.selectRows(i, true);
                return;
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Only the delete confirmation id is handled here. Other confirm callbacks are left to the
        // super class.
        if ("pageDeleteCallBack".equals(e.getCallBackId())) {
            handlePageDeleteConfirmCallBack(e);
        }
    }

    private void deletePageConfirm(Map<String, String> map) {
        String formId = map.get(Key_Fid);

        String formName = map.get(Key_CardName);

        // The form id and app id are cached before the confirm opens.
        // handlePageDeleteConfirmCallBack needs both, and the confirm callback itself carries
        // neither.
        IPageCache pageCache = this.getPageCache();
        pageCache.put(FORMID, formId);
        String bizAppId = map.get(Key_BizAppID);
        pageCache.put(Key_BizAppID, bizAppId);
        this.getView().showConfirm(String.format(ResManager.loadKDString("确定删除页面: %s 吗？", "MyBizObjExtListOperatePlugin_6", "bos-lightext-plugin", new Object[0]), formName), MessageBoxOptions.YesNo, new ConfirmCallBackListener("pageDeleteCallBack"));
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        //进入页面设计器
        gotoPageDesigner(getSelectInfo());
    }

    /**
     * 删除扩展元数据
     */
    public Map<String, Object> deletePage(String formId) {
        // Deletes the bos_bizextmeta record with this id. On an exception the map holds only
        // "message". On success it holds only "success", with a localized text.
        Map<String, Object> result = new HashMap<>();
        try {
            Object[] ids = new Object[]{formId};
            IDataEntityType type = EntityMetadataCache.getDataEntityType(BOS_BIZEXTMETA);
            DeleteServiceHelper.delete(type, ids);
        } catch (Exception e) {
            result.put(KEY_MESSAGE, e.getMessage());
            return result;
        }
        result.put(KEY_SUCCESS, ResManager.loadKDString("删除成功。", "MyBizObjExtListOperatePlugin_7", "bos-lightext-plugin", new Object[0]));
        return result;
    }

    /**
     * Builds the selection map (fid, cardname, Fnumber, bizappid) from the current row of the
     * active grid. With no selected rows it returns an empty map, so every lookup on it gives
     * null.
     */
    private Map<String, String> getSelectInfo() {
        String entryEntityKey = getEntryKey();
        EntryGrid grid = this.getView().getControl(entryEntityKey);
        int[] selRows = grid.getSelectRows();
        Map<String, String> map = new HashMap<>();
        if (selRows == null || selRows.length < 1) {
            return map;
        }
        int index = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
        // The list grid stores references. The display name is "name(number)", e.g. name "Sales"
        // and number "sal_01" give "Sales(sal_01)". The formmeta and bizapp references must be set
        // on the row, or the reads throw. The card grid keeps plain string fields.
        if ("listentryentity".equals(entryEntityKey)) {
            DynamicObject form = (DynamicObject) this.getModel().getValue("formmeta", index);
            String fname = form.getString("name");
            String fnumber = form.getString("number");
            DynamicObject app = (DynamicObject) this.getModel().getValue("bizapp", index);
            map.put(Key_Fid, (String) this.getModel().getValue("listfid", index));
            map.put(Key_CardName, fname + "(" + fnumber + ")");
            map.put(Key_Fnumber, fnumber);
            map.put(Key_BizAppID, (String) app.getPkValue());
        } else {
            String fid = (String) this.getModel().getValue(Key_Fid, index);
            map.put(Key_Fid, fid);
            String cardName = (String) this.getModel().getValue(Key_CardName, index);
            map.put(Key_CardName, cardName);
            String bizAppId = (String) this.getModel().getValue("bizappid", index);
            map.put(Key_Fnumber, (String) this.getModel().getValue("Fnumber", index));
            map.put(Key_BizAppID, bizAppId);
        }
        return map;
    }

    /**
     * Runs only on a "yes" answer. The cached form id is taken out of the cache, while the app id
     * stays cached and is read later in this method.
     */
    private void handlePageDeleteConfirmCallBack(MessageBoxClosedEvent event) {
        if (event == null || !"yes".equalsIgnoreCase(String.valueOf(event.getResult()))) {
            return;
        }
        IPageCache pageCache = this.getPageCache();
        String formId = pageCache.get(FORMID);
        pageCache.remove(FORMID);

        Map<String, Object> result = deletePage(formId);
        // deletePage sets only "message" on failure. A message with no success entry therefore
        // stops the flow here, before the page and its links are removed.
        if (result != null && result.get(KEY_MESSAGE) != null && (result.get(KEY_SUCCESS) == null || !((Boolean) result.get(KEY_SUCCESS)).booleanValue())) {
            this.getView().showErrorNotification(result.get(KEY_MESSAGE).toString());
            return;
        }
        String bizAppId = pageCache.get(Key_BizAppID);
        AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        String type = appMeta.getDevType();
        // 获取该表单对应的业务单元
        String bizUnitId = this.getBizUnitIdByFid(formId);
        boolean isCollection = false;
        writeLog(formId, null, MetaLogType.PageDelete);
        Map<String, Object> deletedResult = this.devportalUtil.deletePage(formId, bizUnitId, isCollection, bizAppId, type, PAGETYPE, BOS_FORMMETA);
        if (deletedResult != null && deletedResult.get(KEY_MESSAGE) != null && (deletedResult.get(KEY_SUCCESS) == null || !((Boolean) deletedResult.get(KEY_SUCCESS)).booleanValue())) {
            this.getView().showErrorNotification(deletedResult.get(KEY_MESSAGE).toString());
            return;
        }
        String orderby = (String) this.getModel().getValue("orderbyfield");
        if (!"default".equals(orderby)) {
            this.getModel().setValue("orderbyfield", "default");
        }
        // If the app still has extension rows, only the selected node's data is refreshed.
        // Otherwise the whole tree and card area is rebuilt with an empty id.
        String isHaveBill = this.isHaveBillByFappId(bizAppId);
        if (isHaveBill != null) {
            super.refreshSelectedNodeData();
        } else {
            this.refreshTreeAndCard("");
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "MyBizObjExtListOperatePlugin_7", "bos-lightext-plugin", new Object[0]), 1000);
    }

    /**
     * Returns the first business-unit id linked to the form, or null when there is no link row.
     */
    private String getBizUnitIdByFid(String fid) {
        String sql = "SELECT fbizunitid FROM t_meta_bizunitrelform where fid = ?";
        SqlParameter[] params = new SqlParameter[]{new SqlParameter(":fid", Types.VARCHAR, fid)};
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    /**
     * Every log entry gets a new global id. Any failure is only written to the error log, so the
     * caller's delete continues.
     */
    private void writeLog(String formId, String formNumber, MetaLogType type) {
        try {
            long fid = DB.genGlobalLongId();
            MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
            logService.addMetaLog(formId, formNumber, type.getValue(), fid, MetaType.Form.getValue());
        } catch (Exception e) {
            log.error(ResManager.loadKDString("保存元数据日志失败，err：", "MyBizObjExtListOperatePlugin_8", "bos-lightext-plugin", new Object[0]) + ExceptionUtils.getExceptionStackTraceMessage(e));
        }
    }

    /**
     * Acts only when the publish form returns "ok" under "btnok". It deploys the cached form, then
     * clears its extension cache in that order. A failure is logged at info level and shown as an
     * error notification, and nothing else follows.
     */
    private void handlePublishBillCallBack(ClosedCallBackEvent event) {
        Map<String, Object> map = (Map<String, Object>) event.getReturnData();
        if (map == null || !"ok".equals(map.get("btnok"))) {
            return;
        }
        IPageCache pageCache = this.getPageCache();
        String formId = pageCache.get(FORMID);
        try {
            DesignerDataUtil.extDeploy(formId);
            DesignerDataUtil.clearBizExtCache(formId);
        } catch (Exception e) {
            String errMess = String.format(ResManager.loadKDString("数据库更新为已发布状态失败：%s", "MyBizObjExtListOperatePlugin_9", "bos-lightext-plugin", new Object[0]), e.getMessage());
            log.info(errMess);
            this.getView().showErrorNotification(errMess);
            return;
        }

        this.getView().showSuccessNotification(ResManager.loadKDString("发布成功。", "MyBizObjExtListOperatePlugin_10", "bos-lightext-plugin", new Object[0]), 1000);
        // Resets the sort to "default" before the refresh, so the view reloads in default order at
        // the node that was current.
        String currNodeId = pageCache.get(CacheId_CurrNode);
        String orderby = (String) this.getModel().getValue("orderbyfield");
        if (!"default".equals(orderby)) {
            this.getModel().setValue("orderbyfield", "default");
        }
        this.refreshView(currNodeId, "", "");
    }

    /**
     * Runs only on "ok" under "btnok". The layout "form" (any case) becomes an empty string. The
     * test view is built with the fixed locale "zh_CN", and its close goes to
     * simulationTestOKCallBack. If building throws, an error notification is shown and no form
     * opens.
     */
    private void handleSimulationTestCallBack(ClosedCallBackEvent event) {
        Map<String, Object> map = (Map<String, Object>) event.getReturnData();

        if (map == null || !"ok".equals(map.get("btnok"))) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        boolean isShowForm = true;
        try {
            String fid = (String) map.get("formId");
            String layouttype = (String) map.get("layouttypecombo");
            if ("form".equalsIgnoreCase(layouttype)) {
                layouttype = "";
            }
            showParameter = DesignerDataUtil.createTestViewShowParameter(fid, layouttype, "zh_CN");
            showParameter.setCloseCallBack(new CloseCallBack(this, "simulationTestOKCallBack"));
        } catch (Exception e) {
            isShowForm = false;
            String errMess = String.format(ResManager.loadKDString("调起模拟测试页面失败：%s", "MyBizObjExtListOperatePlugin_15", "bos-lightext-plugin", new Object[0]), e.getMessage());
            log.info(errMess);
            this.getView().showErrorNotification(errMess);
        }

        if (isShowForm) {
            this.getView().showForm(showParameter);
        }
    }

    /**
     * The return data is turned into a string and parsed as JSON. It therefore must print as a
     * JSON object, and other text makes the parse throw. Only "ok" under "btnok" leads to the sort
     * reset and the refresh of the current node.
     */
    private void handleSimulationTestOKCallBack(ClosedCallBackEvent e) {
        if (e.getReturnData() == null) {
            return;
        }
        JSONObject mapData = (JSONObject) JSONObject.parse(String.valueOf(e.getReturnData()));
        log.debug("=========handleSimulationTestOKCallBack--mapData:========" + e.getReturnData().toString());
        if (mapData == null || !"ok".equals(mapData.get("btnok"))) {
            return;
        }
        IPageCache pageCache = this.getPageCache();
        String currNodeId = pageCache.get(CacheId_CurrNode);
        log.debug("=========handleSimulationTestOKCallBack--currNodeId:========" + currNodeId);
        String orderby = (String) this.getModel().getValue("orderbyfield");
        if (!"default".equals(orderby)) {
            this.getModel().setValue("orderbyfield", "default");
        }
        this.refreshView(currNodeId, "", "");
    }

    /**
     * Reads "formtype" in the list grid and "modeltype" in the card grid, from the current row. It
     * returns null when no row is selected.
     */
    private String getSelectModelType() {
        String entryEntityKey = getEntryKey();
        EntryGrid grid = this.getView().getControl(entryEntityKey);
        int[] selRows = grid.getSelectRows();
        if (selRows == null || selRows.length < 1) {
            return null;
        }
        int index = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
        String typeKey = "listentryentity".equals(entryEntityKey) ? "formtype" : Key_modeltype;
        return (String) this.getModel().getValue(typeKey, index);
    }

    /**
     * Returns fispublished of the first matching extension row as text, or null when no row
     * exists. deleteCard treats null as not published.
     */
    public String getIsPublishedByFid(String fid) {
        String sql = "SELECT fispublished FROM t_meta_bizobj_ext where fid = ?";
        SqlParameter[] params = new SqlParameter[]{new SqlParameter(":fid", Types.VARCHAR, fid)};
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    /**
     * Returns the id of any extension row belonging to the app, or null when none remains. After a
     * delete, this decides between a node refresh and a full tree rebuild.
     */
    public String isHaveBillByFappId(String fappId) {
        String sql = "SELECT fid FROM t_meta_bizobj_ext where fappId = ?";
        SqlParameter[] params = new SqlParameter[]{new SqlParameter(":fappId", Types.VARCHAR, fappId)};
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    /**
     * Looks up t_meta_formdesign by form id and returns that id, or null when no design row
     * exists. Callers read null as "no design yet" and start the creation flow.
     */
    public String isBillExistsByFappId(String fid) {
        String sql = "SELECT fid FROM t_meta_formdesign where fid = ?";
        SqlParameter[] params = new SqlParameter[]{new SqlParameter(":fid", Types.VARCHAR, fid)};
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    /**
     * Runs only on "ok" under "btnok". It reloads the cached form, shows any reload failure as an
     * error, and then resets the sort to "default". It does not refresh the view itself.
     */
    private void handleCreateExtBillCallBack(ClosedCallBackEvent event) {
        Map<String, Object> map = (Map<String, Object>) event.getReturnData();
        if (map == null || !"ok".equals(map.get("btnok"))) {
            return;
        }
        IPageCache pageCache = this.getPageCache();
        String formId = pageCache.get(FORMID);
        try {
            reloadForm(formId);
        } catch (Exception e) {
            String errMess = String.format(ResManager.loadKDString("重新加载失败：%s", "MyBizObjExtListOperatePlugin_12", "bos-lightext-plugin", new Object[0]), e.getMessage());
            log.info(errMess);
            this.getView().showErrorNotification(errMess);
        }

        String orderby = (String) this.getModel().getValue("orderbyfield");
        if (!"default".equals(orderby)) {
            this.getModel().setValue("orderbyfield", "default");
        }
    }
}
