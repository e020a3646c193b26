/*
 * Builds a tree of clouds, apps and top-level ("fast") menus from the cached cloud, app and menu
 * metadata, and limits the business object list to the form IDs reachable under the selected node.
 * initializeTree builds the nodes and a nested map from cloud to app to fast menu to a list of
 * formIds, and stores that map as JSON in the page cache. buildTreeListFilter later parses the map
 * back and turns a node ID into a "number in" filter. beforePackageData fills formMenuNameMap and
 * pdextNumbers, which packageData reads to format the menupath and pdextstatus columns, so
 * packageData relies on beforePackageData having run first.
 */
package kd.bos.devportal.bizobjext.imports;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.CloudInfo;
import kd.bos.entity.CloudMetadataCache;
import kd.bos.entity.NodeInfo;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 按菜单树加载业务对象元数据插件，先初始化好 云 -> 应用 -> 菜单 -> formId 的映射关系。
 */
public class MenuTreePlugin extends BizImportTreePlugin {
    /**
     * Maps a formId to its "cloud->app->fast menu->menu" path strings. It stays null until
     * beforePackageData assigns it.
     */
    private Map<String, List<String>> formMenuNameMap;
    /**
     * Numbers found in bos_bizextmeta; entries are only added, never cleared, so repeated
     * beforePackageData calls accumulate into the same set.
     */
    private Set<String> pdextNumbers = new HashSet<>();

    @Override
    public void initializeTree(EventObject e) {
        Map<String, CloudInfo> allCloudInfo = CloudMetadataCache.getAllCloudInfo();
        Map<String, AppInfo> allAppInfo = AppMetadataCache.getAllAppInfo();
        Map<String, List<AppMenuInfo>> allAppMenus = AppMetadataCache.getAllAppMenus();

        List<TreeNode> cloudNodes = this.getCloudNodes(allCloudInfo);
        // cloudMenuFormMap 根据云ID可以找到 appId -> menuId的map, 再通过 menuId 可以找到 formId列表
        Map<String, Map<String, Map<String, List<String>>>> cloudMenuFormMap = buildAppNodesAndMenus(allAppInfo, allAppMenus, cloudNodes);
        TreeNode root = this.buildTreeRoot(cloudNodes, allAppInfo);
        // The map goes into the page cache rather than a field; buildTreeListFilter reads it back
        // from there.
        getPageCache().put("cloudMenuFormMap", JSONObject.toJSONString(cloudMenuFormMap));
        this.getTreeListView().getTreeModel().setRoot(root);
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);

        Map<String, CloudInfo> allCloudInfo = CloudMetadataCache.getAllCloudInfo();
        Map<String, AppInfo> allAppInfo = AppMetadataCache.getAllAppInfo();
        Map<String, List<AppMenuInfo>> allAppMenus = AppMetadataCache.getAllAppMenus();
        formMenuNameMap = getFormMenuNameMap(allCloudInfo, allAppInfo, allAppMenus);
        // Reads at most 10000 rows ordered by number; try-with-resources closes the DataSet even
        // if reading fails.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("BillDataFormatPlugin", "bos_bizextmeta",
                "number", QFilter.of("1=1").toArray(), "number", 10000)) {
            while (dataSet.hasNext()) {
                pdextNumbers.add(dataSet.next().getString("number"));
            }
        }
    }

    public void packageData(PackageDataEvent e) {
        AbstractColumnDesc desc = (AbstractColumnDesc) e.getSource();
        String fieldKey = desc.getFieldKey();
        // 获取菜单路径
        if ("menupath".equals(fieldKey)) {
            String number = e.getRowData().getString("number");
            List<String> menuPaths = formMenuNameMap.get(number);
            if (menuPaths != null) {
                // A form reached from several menus gets one path per line, e.g. two menus give
                // "pathA\r\npathB"; with no entry, the format value is left unset.
                e.setFormatValue(String.join("\r\n", menuPaths));
            }
        } else if ("pdextstatus".equals(fieldKey)) {
            String number = e.getRowData().getString("number");
            if (pdextNumbers.contains(number)) {
                e.setFormatValue(ResManager.loadKDString("已扩展", "MenuTreePlugin_1", "bos-lightext-plugin"));
            } else {
                e.setFormatValue(ResManager.loadKDString("未扩展", "MenuTreePlugin_2", "bos-lightext-plugin"));
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent nodeEvent) {
        String nodeId = (String) nodeEvent.getNodeId();
        // "-1" is the id of the "all" root built in buildTreeRoot, so no number filter is added
        // for it.
        if ("-1".equals(nodeId)) {
            nodeEvent.setCancel(true);
            return;
        }

        // 取出关联的formIds
        String cloudMenuFormMapStr = this.getPageCache().get("cloudMenuFormMap");
        // fastjson yields nested Maps whose leaves are Lists of formIds. A cloud id collects every
        // formId of its apps, an app id every formId of its fast menus, and a fast-menu id its own
        // list. An unknown id yields an empty list.
        Map<String, Object> cloudMenuFormMap = (Map<String, Object>) JSONObject.parse(cloudMenuFormMapStr);
        List<String> formIds = getLeafValuesRecursive(cloudMenuFormMap, nodeId);
        nodeEvent.addQFilter(new QFilter("number", "in", formIds));
        nodeEvent.setCancel(true);
    }

    /**
     * 构建树的根节点
     */
    private TreeNode buildTreeRoot(List<TreeNode> cloudNodes, Map<String, AppInfo> allAppInfo) {
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("全部", "MenuTreePlugin_0", "bos-lightext-plugin"));
        root.setParentid("");
        root.setId("-1");
        root.setIsOpened(true);
        // 排序云下的children
        cloudNodes = cloudNodes.stream().filter(cloudNode -> {
            List<TreeNode> appNodes = cloudNode.getChildren();
            if (appNodes != null) {
                appNodes = appNodes.stream()
                        .sorted(Comparator.comparing(appNode -> allAppInfo.get(appNode.getId()).getOrder()))
                        .collect(Collectors.toList());
                cloudNode.setChildren(appNodes);
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        root.setChildren(cloudNodes);
        return root;
    }

    /**
     * 获取所有云的元数据
     */
    private List<TreeNode> getCloudNodes(Map<String, CloudInfo> allCloudInfo) {
        // Clouds are sorted by order. Each node gets parent id "-1" (the root) and the cloud
        // number as its id, which buildAppNodesAndMenus matches against AppInfo.getCloudNum().
        return allCloudInfo.values().stream().sorted(Comparator.comparing(NodeInfo::getOrder))
                .map(cloud -> new TreeNode("-1", cloud.getNumber(), getNodeName(cloud))).collect(Collectors.toList());
    }

    /**
     * 构建云下面所有的应用展示节点和关联的菜单项
     * cloudMenuFormMap中保留快速菜单与其下菜单项formId的对应关系
     */
    private Map<String, Map<String, Map<String, List<String>>>> buildAppNodesAndMenus(
            Map<String, AppInfo> allAppInfo, Map<String, List<AppMenuInfo>> menus, List<TreeNode> cloudNodes) {
        Map<String, Map<String, Map<String, List<String>>>> cloudMenuFormMap = new HashMap<>();
        Map<String, TreeNode> cloudMap = new HashMap<>();
        cloudNodes.forEach(node -> cloudMap.put(node.getId(), node));

        // Menus are keyed by app; an app absent from allAppInfo, or whose cloud has no node, is
        // skipped with all its menus, so those formIds never reach the filter map.
        menus.forEach((appId, appMenus) -> {
            AppInfo appInfo = allAppInfo.get(appId);
            if (appInfo == null) {
                return;
            }

            String cloudNum = appInfo.getCloudNum();
            // 根据应用关联到所属的云节点下
            TreeNode cloudNode = cloudMap.get(cloudNum);
            if (cloudNode == null) {
                return;
            }

            TreeNode appNode = new TreeNode(cloudNum, appInfo.getNumber(), getNodeName(appInfo));
            cloudNode.addChild(appNode);

            // 查询所有菜单项并构建菜单的层级关系
            Map<String, Map<String, List<String>>> appMenuFormMap = cloudMenuFormMap.computeIfAbsent(cloudNum, key -> {
                return new HashMap<>();
            });

            List<TreeNode> menuNodes = getMenuNodes(appNode, appMenus, appMenuFormMap);
            appNode.addChildren(menuNodes);
        });
        return cloudMenuFormMap;
    }

    /**
     * 获得节点名称的本地化后的数值
     */
    private String getNodeName(NodeInfo nodeInfo) {
        // Null info or a missing name both yield an empty string, so path joins never see null.
        if (nodeInfo == null) {
            return "";
        }
        LocaleString name = nodeInfo.getName();
        if (name != null) {
            return name.getLocaleValue();
        }
        return "";
    }

    /**
     * 构建应用下的快速菜单节点，并记录快速菜单关联的formId
     */
    private List<TreeNode> getMenuNodes(TreeNode appNode, List<AppMenuInfo> menus,
                                        Map<String, Map<String, List<String>>> appMenuFormMap) {
        // Index by id so getFastMenu can walk parent links within this app's menus.
        Map<String, AppMenuInfo> menuMap = new HashMap<>(menus.size());
        menus.forEach(menu -> menuMap.put(menu.getId(), menu));

        Map<String, List<String>> groupMenuFormMap = new HashMap<>();
        // Registered before the stream runs; the stream's map step fills it as a side effect.
        appMenuFormMap.put(appNode.getId(), groupMenuFormMap);

        // Every menu is mapped to its fast menu, and its non-blank formId is recorded under that
        // fast menu's id. distinct then leaves one node per fast menu. Example: A (root), B
        // (parent A, form f1), C (parent B, form f2) gives {A: [f1, f2]} and a single node A.
        return menus.stream()
                .map(menu -> {
                    // 找到所属的快速菜单
                    AppMenuInfo fastMenu = getFastMenu(menu, menuMap);
                    if (StringUtils.isNotBlank(menu.getFormId())) {
                        groupMenuFormMap.computeIfAbsent(fastMenu.getId(), key -> new ArrayList<>()).add(menu.getFormId());
                    }

                    return fastMenu;
                }).filter(menu -> menu != null).distinct()
                .sorted(Comparator.comparing(NodeInfo::getOrder)).map(menu -> new TreeNode(appNode.getId(), menu.getId(), getNodeName(menu)))
                .collect(Collectors.toList());
    }

    /**
     * 构建 formId 与菜单路径的关联关系
     */
    public Map<String, List<String>> getFormMenuNameMap(Map<String, CloudInfo> allCloudInfo,
                                                        Map<String, AppInfo> allAppInfo,
                                                        Map<String, List<AppMenuInfo>> allAppMenus) {
        Map<String, AppMenuInfo> menuIdMap = new HashMap<>();
        Map<String, List<AppMenuInfo>> menuFormMap = new HashMap<>();
        // menuIdMap covers the menus of all apps, so a parent chain is resolved across apps here,
        // unlike getMenuNodes.
        allAppMenus.values().stream().flatMap(Collection::stream).forEach(menu -> {
            menuIdMap.put(menu.getId(), menu);
            if (StringUtils.isNotBlank(menu.getFormId())) {
                menuFormMap.computeIfAbsent(menu.getFormId(), k -> new ArrayList<>()).add(menu);
            }
        });

        // 构建form -> 菜单路径
        Map<String, List<String>> formMenuNameMap = new HashMap<>();
        // Every formId gets a list even if all its menus are skipped below; packageData then joins
        // an empty list into an empty string.
        menuFormMap.forEach((formId, formMenus) -> {
            List<String> menuNames = new ArrayList<>(formMenus.size());
            formMenuNameMap.put(formId, menuNames);

            formMenus.forEach(formMenu -> {
                // 获取所属应用
                AppMenuInfo fastMenu = getFastMenu(formMenu, menuIdMap);
                // The app is taken from the fast menu's appId, not from the form's own menu.
                AppInfo appInfo = allAppInfo.get(fastMenu.getAppId());
                if (appInfo == null) {
                    return;
                }
                CloudInfo cloudInfo = allCloudInfo.get(appInfo.getCloudNum());
                if (cloudInfo == null) {
                    return;
                }


                // For example "Cloud->App->Dev->Form page". If the form's menu is itself the fast
                // menu, its name appears twice.
                String menuPath = String.join("->",
                        getNodeName(cloudInfo),
                        getNodeName(appInfo),
                        getNodeName(fastMenu),
                        getNodeName(formMenu));
                menuNames.add(menuPath);
            });
        });

        return formMenuNameMap;
    }

    /**
     * A hit at this level returns directly: a Map is flattened into all its leaf lists, and a List
     * is returned as is. Otherwise the search goes depth-first into nested maps and returns the
     * first non-empty result, so a key whose list is empty keeps the search going.
     */
    private List<String> getLeafValuesRecursive(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Map) {
            return this.getMapValue((Map<String, Object>) value);
        } else if (value instanceof List) {
            return (List<String>) value;
        }

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            value = entry.getValue();
            // If the entry value is a map, recursively search it
            if (value instanceof Map) {
                List<String> list = getLeafValuesRecursive((Map<String, Object>) value, key);
                if (list.size() > 0) {
                    return list;
                }
            }
        }

        return Collections.emptyList();
    }

    /**
     * Collects every List below this map, in the map's iteration order; duplicates are kept.
     */
    private List<String> getMapValue(Map<String, Object> map) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                list.addAll(getMapValue((Map<String, Object>) value));
            } else if (value instanceof List) {
                list.addAll((List<String>) value);
            }
        }
        return list;
    }

    /**
     * 获取应用下的快速菜单进入，例如
     * 开发
     * -看板
     * --数据模型
     * --- 基础资料
     * -----表单页面 menu -> parent 路径
     * 其中 开发为快速菜单，需要返回
     */
    private static AppMenuInfo getFastMenu(AppMenuInfo menu, Map<String, AppMenuInfo> menuIdMap) {
        // Walks parentId links upward and returns the topmost menu whose parent is not in
        // menuIdMap; for the example above it returns "开发". The visited set stops a cycle by
        // returning the current menu once a parent id repeats. A null parentId is treated the same
        // as a missing parent.
        Set<String> visitedMenus = new HashSet<>(16);
        while (true) {
            String parentId = menu.getParentId();
            if (visitedMenus.contains(parentId)) {
                return menu;
            }
            visitedMenus.add(parentId);

            AppMenuInfo parentMenu = menuIdMap.get(parentId);
            if (parentMenu == null) {
                return menu;
            }
            menu = parentMenu;
        }
    }
}
