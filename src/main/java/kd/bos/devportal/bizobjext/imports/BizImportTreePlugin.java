/*
 * Drives a tree-plus-list picker of form metadata: the tree lists clouds and their apps, and the
 * list shows forms whose modeltype passes getModelFilterContent and addModelFilter. Custom show
 * parameters steer all of it: selectaction decides whether OK or a double click returns the tree
 * selection or the selected list rows, pagetype extend narrows everything to the refappid app, and
 * treeRootNodeId and currentNodeId re-root and focus the tree. Expanding a node turns cloud and
 * app ids into bizappid filters through getUnitIdsByCloudId and getUnitIdsByAppId. App nodes take
 * names localized for the current language from a metadata query, and apps per cloud are cached in
 * cloudAppInfos for the plugin instance. Opened with modeltype BillFormModel, the list gets a
 * bill-list caption and loses its modeltype column.
 */
package kd.bos.devportal.bizobjext.imports;

import com.alibaba.fastjson.JSONArray;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.designer.property.AbstractEntityTreePlugin;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 为单据字段表格的“必录”“显示”字段提供【单据属性】的树形界面
 */
public class BizImportTreePlugin extends AbstractEntityTreePlugin {
    /**
     * Custom parameter key whose value FIELD_EDIT or DO_OPEN_PARENT picks how a selection is
     * returned; when absent, the selected list rows are returned.
     */
    private static final String SELECTACTION = "selectaction";
    private static final String FIELD_EDIT = "FieldEdit";
    private static final String DO_OPEN_PARENT = "doOpenParent";
    private static final String BIZAPPID = "bizappid";
    private static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";
    private static final String MODELTYPE = "modeltype";
    @Override
    public void itemClick(ItemClickEvent evt){
        String type = (String)this.getView().getFormShowParameter().getCustomParam(SELECTACTION);
        if (type != null){
            //按选择方式返回选中结果
            if ("btnok".equalsIgnoreCase(evt.getItemKey()) && type.equals(FIELD_EDIT)) {
                returnData();//返回树形框选中的表
            } else if("btnok".equalsIgnoreCase(evt.getItemKey()) && type.equals(DO_OPEN_PARENT)) {
                // Returns whatever getCurrentSelector gives and closes; the list rows are not used
                // in this mode.
                getView().returnDataToParent(getCurrentSelector());
                getView().close();
            }
        }else{

            //返回列表选中行
            BillList billList = this.getView().getControl("billlistap");
            // This branch handles any item key, not only btnok; with no selected row the form
            // stays open and only a tip is shown.
            if(billList.getSelectedRows().size() == 0) {
                //请选择一条数据。
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "BizImportTreePlugin_0", "bos-lightext-plugin", new Object[0]));
            } else {
                this.getView().returnDataToParent(billList.getSelectedRows());
                this.getView().close();
            }
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        BillList billList = this.getView().getControl("billlistap");
        // Every Button click is handled here the same way for any button key, and the click is
        // cancelled in both outcomes so the button's default action does not follow; clicks on
        // other controls go to the base class.
        if (evt.getSource() instanceof Button) {
            if(billList.getSelectedRows().size() == 0) {
                //请选择一条数据。
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "BizImportTreePlugin_0", "bos-lightext-plugin", new Object[0]));
            } else {
                this.getView().returnDataToParent(billList.getSelectedRows());
                this.getView().close();
            }
            evt.setCancel(true);
        } else {
            super.beforeClick(evt);
        }

    }


    @Override
    public void setFilter(SetFilterEvent e) {
        // Starts the combined filter from modeltype in getModelFilterContent; the later conditions
        // are ANDed onto this same object.
        QFilter typeFilter  = filter();
        Boolean ismodel = (Boolean)getView().getFormShowParameter().getCustomParam("ismodel");
        List<QFilter> list = null;
        // businesscontrol may be missing; it is passed to addModelFilter as it is, null included.
        Map<String,Boolean> businessControlConfig = (Map<String,Boolean>)this.getView().getFormShowParameter().getCustomParam("businesscontrol");
        // A missing ismodel parameter is treated as false.
        if (ismodel != null) {
            list = addModelFilter(ismodel, businessControlConfig);
        } else {
            list = addModelFilter(false, businessControlConfig);
        }
        Set<String> systemTemplateList = DevportalUtil.getSystemTemplate();
        // System templates are excluded by number only when the template set has entries, so no
        // not-in filter with an empty list is built.
        if (systemTemplateList != null && !systemTemplateList.isEmpty()) {
            typeFilter.and(new QFilter("number", "not in", systemTemplateList));
        }
        for(QFilter qFilter : list){
            typeFilter.and(qFilter);
        }
        List<QFilter> templist = new ArrayList<>();
        templist.add(typeFilter);
        // The framework's existing filters are kept and the combined filter is appended to them
        // before they are set as the custom filters.
        List<QFilter> filters = e.getQFilters();
        filters.addAll(templist);
        e.setCustomQFilters(filters);
    }

    /**
     * Mirrors itemClick for a double click, except that without selectaction the selected rows are
     * returned directly; the event is cancelled in every case, including an unknown selectaction
     * value that returns nothing.
     */
    public void listRowDoubleClick(ListRowClickEvent evt) {
        String type = (String)this.getView().getFormShowParameter().getCustomParam(SELECTACTION);
        if (type != null){
            if(type.equals(FIELD_EDIT)) {
                returnData();
            }else if(type.equals(DO_OPEN_PARENT)){
                getView().returnDataToParent(getCurrentSelector());
                getView().close();
            }
        } else{
            BillList billList = this.getView().getControl("billlistap");
            this.getView().returnDataToParent(billList.getSelectedRows());
            this.getView().close();
        }
        evt.setCancel(true);
    }

    /**
     * Shared base condition for setFilter and buildTreeListFilter: modeltype must be one of the
     * values from getModelFilterContent.
     */
    protected QFilter filter() {
        return new QFilter("modeltype", "in", getModelFilterContent());
    }

    /**
     * doOpenParent方式打开时，按应用构建树节点的列表过滤条件
     * */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent nodeEvent) {
        FormShowParameter showParameter = getView().getFormShowParameter();
        // Only the doOpenParent mode uses the app-based node filters below; other modes keep the
        // inherited node filtering.
        if(!DO_OPEN_PARENT.equals(showParameter.getCustomParam(SELECTACTION))){
            super.buildTreeListFilter(nodeEvent);
            return;
        }
        String nodeId = nodeEvent.getNodeId().toString();

        String thisAppId = (String) getView().getFormShowParameter().getCustomParam(BIZAPPID);//当前表体模型所属应用id
        String pagetype =  (String)getView().getFormShowParameter().getCustomParam("pagetype");
        //扩展页面：只取引用应用
        if(pagetype != null && "extend".equals(pagetype)){
            String refappId=  (String)getView().getFormShowParameter().getCustomParam("refappid");
            QFilter filters = new QFilter("bizappid", "in", refappId);
            filters.and(this.filter());
            nodeEvent.addQFilter(filters);
            nodeEvent.setCancel(true);
            return;
        }
        //根节点展开：当前应用所属云及SYS、DEV云下的应用
        if(nodeId.equals("-1") && StringUtils.isNotEmpty(thisAppId)){
            ORM orm = ORM.create();
            JSONArray clouds = new JSONArray();
            clouds.add("SYS");
            clouds.add("DEV");
            QFilter filter = new QFilter("number", "in", clouds);
            // try-with-resources closes the DataSet once the cloud ids have been read from it.
            try (DataSet dataset = orm.queryDataSet(BOS_DEVPORTAL_BIZCLOUD, BOS_DEVPORTAL_BIZCLOUD, "id,number", new QFilter[]{filter})) {
                JSONArray apps = new JSONArray();
                if(StringUtils.isNotEmpty(thisAppId)){
                    //取出当前节点云ID
                    DynamicObject thisCloud =  BizCloudServiceHelp.getBizCloudByAppID(thisAppId);
                    String thisCloudId = thisCloud.getString("id");
                    JSONArray cloudAppIds = getUnitIdsByCloudId(thisCloudId);
                    apps.addAll(cloudAppIds);
                }
                List<String> tempList = new ArrayList<>();
                for (Row row : dataset) {
                    // Column 0 is id, the first field of the "id,number" select list.
                    tempList.add(row.getString(0));
                }
                for (String cloudId : tempList) {
                    // If the current app's cloud is itself SYS or DEV its app ids are added twice;
                    // an in condition treats repeated values as one.
                    JSONArray cloudAppIds = getUnitIdsByCloudId(cloudId);
                    apps.addAll(cloudAppIds);
                }
                QFilter filters = new QFilter("bizappid", "in", apps);
                filters.and(this.filter());
                nodeEvent.addQFilter(filters);
                nodeEvent.setCancel(true);
            }
        }else{
            super.buildTreeListFilter(nodeEvent);
        }
    }
    //按云id缓存的应用
    private Map<String, List<DynamicObject>> cloudAppInfos = new HashMap<>(10);

    /**
     * Loads all apps in one cached query, excluding blacklisted app ids from both
     * RunModeServiceHelper and the product service, and groups them by bizcloud.id; later calls
     * only read the map. An unknown cloud id gets a new empty list, and if the load finds no apps
     * the map stays empty and the query runs again on the next call.
     */
    private List<DynamicObject> getAllBizAppsByCloudId(String cloudId) {
        if (cloudAppInfos.isEmpty()) {
            QFilter[] filters = RunModeServiceHelper.getAppIdBlacklistFilters(null, "id");
            filters = appendAppIdQFilter(filters, "id");
            Map<Object, DynamicObject> mapObject = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp",
                    "id,number,name,description,sequence,image,masterid,type,parentid,inheritpath,bizcloud,deploystatus,visible",
                    filters);
            Collection<DynamicObject> allBizapps = mapObject.values();
            for (DynamicObject app : allBizapps) {
                String bizcloudId = app.getString("bizcloud.id");
                if (cloudAppInfos.get(bizcloudId) == null) {
                    cloudAppInfos.put(bizcloudId, new ArrayList<>(10));
                }
                cloudAppInfos.get(bizcloudId).add(app);
            }
        }
        return cloudAppInfos.getOrDefault(cloudId, new ArrayList<>(3));
    }

    /**
     * Adds an id not-in condition for the product service's app id blacklist; with an empty
     * blacklist the input array is returned unchanged, and a null input yields an array holding
     * only the new condition.
     */
    private QFilter[] appendAppIdQFilter(QFilter[] appIdFilter, String fieldName) {
        ProductSettingService productService = ServiceFactory.getService(ProductSettingService.class);
        List<String> appids = productService.getAppIdBlackList();
        if (!appids.isEmpty()) {
            List<QFilter> list = new ArrayList<>();
            if (appIdFilter != null) {
                list.addAll(Arrays.asList(appIdFilter));
            }
            list.add(new QFilter(fieldName, "not in", appids.toArray()));
            return list.toArray(new QFilter[list.size()]);
        }
        return appIdFilter;
    }

    /**
     * Builds app tree nodes under the given cloud ids. In an extend page each cloud gets one node
     * for the refappid app, named from its cached metadata; otherwise only apps of type "0" are
     * listed, each with the cloud id as parentid.
     */
    protected List<TreeNode> getAppNodesByCloudId(List<String> cloudIds) {
        List<TreeNode> appNodes = new ArrayList<>();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String pageType = (String) formShowParameter.getCustomParam("pagetype");
        //扩展页面
        if (pageType != null && "extend".equals(pageType)) {
            String refAppId = (String) formShowParameter.getCustomParam("refappid");
            AppMetadata refAppMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(refAppId, true);
            String refAppName = refAppMeta.getName().toString();
            for (String cloudId : cloudIds) {
                TreeNode node = new TreeNode(cloudId, refAppId, refAppName);
                appNodes.add(node);
            }
        } else {
            // 获取应用信息及当前语言下的应用名称
            List<String> appIds = new ArrayList<>(10);
            // Ids of all apps are gathered first so a single query can fetch every localized name.
            DynamicObjectCollection  allBizApps =  BizAppServiceHelp.getAllBizApps();
            for (DynamicObject app : allBizApps) {
                appIds.add(app.getString("id"));
            }
            Map<String, Map<String, Object>> dictionaries = getDictionaries(appIds);
            for (String cloudId : cloudIds) {
                List<DynamicObject> dynamicObjects = getAllBizAppsByCloudId(cloudId);
                for (DynamicObject dynamicObject :dynamicObjects) {
                    // Default name from the app record, used when the language query has no row
                    // for this app.
                    String name = ((OrmLocaleValue)dynamicObject.get("name")).toString();
                    String type = dynamicObject.getString("type");
                    if ("0".equals(type)) {
                        TreeNode node = new TreeNode();
                        String nodeId = dynamicObject.getString("id");
                        // Dictionary keys are unique app ids, so at most one entry matches and
                        // overrides the default name.
                        for (Map.Entry<String, Map<String, Object>> map : dictionaries.entrySet()) {
                            if (nodeId.equals(map.getKey())) {
                                name = (String) map.getValue().get("name");
                            }
                        }
                        node.setId(nodeId);
                        node.setText(name);
                        node.setParentid(cloudId);
                        appNodes.add(node);
                    }
                }
            }
        }
        return appNodes;
    }

    /**
     * Runs one SQL query on the meta route joining apps to their runtime names by app number and
     * keeping only rows of the current language from Lang.get(); the result maps app fid to a map
     * with name and description. With no usable ids the in list becomes the text null, which
     * matches no row, so the map is empty.
     */
    private Map<String, Map<String, Object>> getDictionaries(List<String> appIds) {
        String sql = "select b.fid, d.fname, d.fdescription from t_meta_bizapp b left join t_meta_appruntime_l d on b.fnumber = d.fappid where b.fid in (%s) and d.flocaleid = '%s'";
        sql = String.format(sql, changeSetToSqlStr(appIds), Lang.get().toString());
        return DB.query(DBRoute.meta, sql, new ResultSetHandler<Map<String, Map<String, Object>>>() {

            @Override
            public Map<String, Map<String, Object>> handle(ResultSet resultSet) throws Exception {
                // A later row with the same fid would replace the earlier entry.
                Map<String, Map<String, Object>> rs = new HashMap<String, Map<String, Object>>(16);
                while (resultSet.next()) {
                    Map<String, Object> map = new HashMap<String, Object>(16);
                    String id = resultSet.getString(1);
                    map.put("name", resultSet.getString(2));
                    map.put("description", resultSet.getString(3));
                    rs.put(id, map);
                }
                return rs;
            }
        });
    }

    /**
     * Turns the list into a comma-separated run of single-quoted values for an SQL in list,
     * skipping null and empty items, with Map.Entry items contributing their value; e.g. a, null,
     * an empty string and b give 'a','b'. Returns null for a null or empty list or when no item is
     * kept.
     */
    private static String changeSetToSqlStr(List<String> set) {
        if (set == null || set.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (Object item : set) {
            if (item == null) {
                continue;
            }

            String val = null;
            if (item instanceof String) {
                val = item.toString();
            } else if (item instanceof Map.Entry) {
                Object tVal = ((Map.Entry<?, ?>) item).getValue();
                val = tVal == null ? null : tVal.toString();
            }

            if (StringUtils.isNotEmpty(val)) {
                sb.append('\'').append(val).append("',");
            }

        }

        String str = sb.toString();
        if (str.length() > 0) {
            // Drops the trailing comma left by the last append.
            return str.substring(0, str.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * Picks the list condition for an expanded node: the root -1 allows any row with an entityid,
     * a node that exists as a cloud record allows forms of that cloud's apps, and any other node
     * is treated as an app id.
     */
    protected QFilter getModelFilter(String nodeId) {

        QFilter qFilter = null;
        ORM orm = ORM.create();
        boolean isCloud = orm.exists(BOS_DEVPORTAL_BIZCLOUD,nodeId);
        if(nodeId.equals("-1")){
            qFilter = new QFilter("entityid", "is not null" , "");
        }else if(isCloud){
            //云节点展开
            JSONArray units =  getUnitIdsByCloudId(nodeId);
            qFilter = new QFilter(BIZAPPID,"in",units);
        }else{
            //应用节点展开
            JSONArray units =  getUnitIdsByAppId(nodeId);
            qFilter = new QFilter(BIZAPPID,"in",units);
        }
        return qFilter;
    }

    /**
     * Ids of the cloud's apps, taken from the apps getAllBizAppsByCloudId caches per cloud.
     */
    private JSONArray getUnitIdsByCloudId(String cloudId) {
        JSONArray appIds = new JSONArray();
        for (DynamicObject app : getAllBizAppsByCloudId(cloudId)) {
            appIds.add(app.getString("id"));
        }
        return appIds;
    }

    /**
     * Loads the app's cloud, then scans every app of that cloud for a masterid equal to appId; the
     * app itself is always added last, e.g. app A with apps X and Y whose masterid is A gives X, Y
     * and A. An app without these apps yields just its own id.
     */
    private JSONArray getUnitIdsByAppId(String appId) {
        //取应用所属云下masterid为该应用的应用，以及该应用自身
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp", "id, bizcloud");
        DynamicObject bizcloud = app.getDynamicObject("bizcloud");
        String cloudId = bizcloud.getString("id");
        DynamicObjectCollection  appList =  BizAppServiceHelp.getAllBizAppsByCloudID(cloudId);
        JSONArray  appIds = new JSONArray() ;
        for(DynamicObject obj : appList){
            String bizAppId = obj.getString("id");
            String masterId = obj.getString("masterid");
            if(StringUtils.equals(appId, masterId)){
                appIds.add(bizAppId);
            }
        }
        appIds.add(appId);
        return appIds;
    }

    @Override
    public void initializeTree(EventObject e) {

        //初始化树信息
        super.initializeTree(e);

        //按传入的根节点id初始化树根节点
        String treeNodeId = (String) this.getView().getFormShowParameter().getCustomParam("treeRootNodeId");
        // After the base tree is built, a treeRootNodeId parameter re-roots the tree at that node;
        // clearing its parentid makes it the top node, and it is opened and made current.
        if (StringUtils.isNotBlank(treeNodeId)) {

            //查询节点信息
            TreeNode node = this.getTreeModel().getRoot().getTreeNode(treeNodeId, 10);
            // An id that getTreeNode does not find leaves the default tree untouched.
            if (node != null) {
                node.setParentid("");
                //treeView根节点初始化展开
                node.setIsOpened(true);
                this.getTreeListView().getTreeModel().setRoot(node);
                //treeListView默认选中
                this.getTreeModel().setCurrentNodeId(node.getId());
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        //定位到传入的当前节点
        String currentNodeId = (String) this.getView().getFormShowParameter().getCustomParam("currentNodeId");
        // A currentNodeId parameter is made current in the tree model and focused in the tree view
        // so both show the same node; an id that is not found is ignored.
        if (StringUtils.isNotBlank(currentNodeId)) {

            //查询节点信息
            TreeNode node = this.getTreeModel().getRoot().getTreeNode(currentNodeId, 10);
            if (node != null) {
                //treeListView与treeView当前选中同步选中行
                this.getTreeModel().setCurrentNodeId(currentNodeId);
                this.getTreeListView().getTreeView().focusNode(node);
            }
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The base handling runs in every case; only BillFormModel gets the localized bill-list
        // caption.
        if (!isBillFormModel(args.getFormShowParameter())){
            return;
        }
        FormShowParameter form = (FormShowParameter) args.getSource();
        form.setCaption(ResManager.loadKDString("单据列表","BizImportTreePlugin_1","bos-devportal-plugin", new Object[0]));
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Only BillFormModel lists are changed; other model types keep all columns.
        if (!isBillFormModel(this.getView().getFormShowParameter())){
            return;
        }
        List<IListColumn> columns = args.getListColumns();
        if (CollectionUtils.isEmpty(columns)){
            return;
        }
        Iterator<IListColumn> iterator = columns.iterator();
        while (iterator.hasNext()){
            IListColumn listColumn = iterator.next();
            // Only a ListColumn keyed modeltype is removed; other column kinds with that key stay.
            if (StringUtils.equals(MODELTYPE, listColumn.getListFieldKey()) && listColumn instanceof ListColumn){
                // Returning right after removal means only the first match is dropped and the
                // iterator is not used again after the change.
                iterator.remove();
                return;
            }
        }
    }

    /**
     * True only when the modeltype custom parameter is exactly BillFormModel; a null parameter
     * object or a missing value gives false.
     */
    private boolean isBillFormModel(FormShowParameter showParameter){
        if (showParameter == null || showParameter.getCustomParam(MODELTYPE) == null) {
            return false;
        }
        String modeltype = (String) showParameter.getCustomParam(MODELTYPE);
        if (StringUtils.isNotEmpty(modeltype) && StringUtils.equals("BillFormModel", modeltype)) {
            return true;
        }
        return false;
    }
}
