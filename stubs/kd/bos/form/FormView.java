// Stand-in of the host platform: a page built from its form JSON (forms/<formId>.json on the class path). It holds the
// model, page cache and controls, sends the page's events to the form's plug-ins in order and keeps what the user sees.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.TreeListView;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {
	private static final Map<String, Class<? extends Control>> CONTROL_TYPES = Map.of("Control", Control.class,
			"Button", Button.class, "Label", Label.class, "Search", Search.class, "TreeView", TreeView.class,
			"EntryGrid", EntryGrid.class, "CardEntry", CardEntry.class, "OperationColumn", OperationColumn.class,
			"ComboEdit", ComboEdit.class, "BillList", BillList.class);

	private final FormShowParameter parameter;
	private final FormView parent;
	private final JSONObject form;
	private final List<AbstractFormPlugin> plugins = new ArrayList<>();
	private final Map<String, Control> controls = new LinkedHashMap<>();
	private final Map<String, String> cache = new HashMap<>();
	private final IClientViewProxy clientViewProxy = new IClientViewProxy();
	private final DataModel model;
	private final List<String> messages = new ArrayList<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();
	private final List<String> urls = new ArrayList<>();
	private final Set<String> hidden = new HashSet<>();
	private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
	private final IPageCache pageCache = new IPageCache() {
		@Override
		public String get(String key) {
			return cache.get(key);
		}

		@Override
		public void put(String key, String value) {
			cache.put(key, value);
		}

		@Override
		public void remove(String key) {
			cache.remove(key);
		}
	};
	private TreeListView treeListView;
	private List<IListColumn> listColumns = new ArrayList<>();
	private List<QFilter> listFilters = new ArrayList<>();
	private FormView child;
	private Object returnData;
	private ConfirmCallBackListener confirm;

	/** Opens a top page with the given custom parameters. */
	public static FormView open(String formId, Map<String, Object> params) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		params.forEach(parameter::setCustomParam);
		return open(parameter, null);
	}

	private static FormView open(FormShowParameter parameter, FormView parent) {
		FormView view = new FormView(parameter, parent);
		view.fireOpen();
		return view;
	}

	private FormView(FormShowParameter parameter, FormView parent) {
		this.parameter = parameter;
		this.parent = parent;
		this.form = readForm(parameter.getFormId());
		if (parameter.getAppId() == null) {
			parameter.setAppId(form.getString("appId"));
			parameter.setCheckRightAppId(form.getString("appId"));
		}
		JSONObject types = form.getJSONObject("controls");
		JSONObject items = form.getJSONObject("operationItems");
		try {
			for (String key : types == null ? Set.<String>of() : types.keySet()) {
				Control control = CONTROL_TYPES.get(types.getString(key)).getConstructor().newInstance();
				control.init(key, this);
				if (control instanceof OperationColumn) {
					((OperationColumn) control).getItemKeys().addAll(items.getJSONArray(key).toJavaList(String.class));
				}
				controls.put(key, control);
			}
			for (Object plugin : form.getJSONArray("plugins") == null ? List.of() : form.getJSONArray("plugins")) {
				AbstractFormPlugin instance = (AbstractFormPlugin) Class.forName((String) plugin).getConstructor().newInstance();
				instance.setView(this);
				plugins.add(instance);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Map<String, Object> fields = form.getJSONObject("fields") == null ? Map.of() : form.getJSONObject("fields");
		Map<String, List<String>> entries = new LinkedHashMap<>();
		JSONObject entryJson = form.getJSONObject("entries");
		if (entryJson != null) {
			entryJson.keySet().forEach(entry -> entries.put(entry, entryJson.getJSONArray(entry).toJavaList(String.class)));
		}
		model = new DataModel(fields, entries, this::firePropertyChanged);
		if (form.getString("tree") != null) {
			treeListView = new TreeListView((TreeView) controls.get(form.getString("tree")));
		}
	}

	private static JSONObject readForm(String formId) {
		try (InputStream in = FormView.class.getResourceAsStream("/forms/" + formId + ".json")) {
			return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void each(Consumer<AbstractFormPlugin> event) {
		new ArrayList<>(plugins).forEach(event);
	}

	private void eachList(Consumer<AbstractListPlugin> event) {
		new ArrayList<>(plugins).stream().filter(p -> p instanceof AbstractListPlugin)
				.forEach(p -> event.accept((AbstractListPlugin) p));
	}

	private boolean isList() {
		return form.getString("entity") != null;
	}

	private void fireOpen() {
		EventObject e = new EventObject(this);
		each(AbstractFormPlugin::initialize);
		each(p -> p.registerListener(e));
		each(p -> p.preOpenForm(new PreOpenFormEventArgs(parameter)));
		GetEntityTypeEventArgs entityType = new GetEntityTypeEventArgs(this, new MainEntityType(parameter.getFormId()));
		each(p -> p.getEntityType(entityType));
		if (isList()) {
			form.getJSONArray("columns").forEach(key -> listColumns.add(new ListColumn((String) key)));
			BeforeCreateListColumnsArgs columns = new BeforeCreateListColumnsArgs(this, listColumns);
			eachList(p -> p.beforeCreateListColumns(columns));
			List<QFilter> filters = new ArrayList<>();
			if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getListFilterParameter().getFilter() != null) {
				filters.add(((ListShowParameter) parameter).getListFilterParameter().getFilter());
			}
			SetFilterEvent filter = new SetFilterEvent(this, filters);
			eachList(p -> p.setFilter(filter));
			listFilters = filter.getCustomQFilters() != null ? filter.getCustomQFilters() : filter.getQFilters();
			eachList(p -> p.initializeTree(e));
			TreeModel tree = treeListView == null ? null : treeListView.getTreeModel();
			if (tree != null && tree.getRoot() != null) {
				tree.setCurrentNodeId(tree.getRoot().getId());
			}
		}
		each(p -> p.afterCreateNewData(e));
		each(p -> p.afterBindData(e));
		if (isList()) {
			refreshList();
		}
	}

	private void firePropertyChanged(String key) {
		PropertyChangedArgs args = new PropertyChangedArgs(this, key);
		each(p -> p.propertyChanged(args));
	}

	/** Queries the list again with its filters and those the plug-ins give for the tree's current node. */
	private void refreshList() {
		List<QFilter> filters = new ArrayList<>(listFilters);
		Object node = treeListView == null ? null : treeListView.getTreeModel().getCurrentNodeId();
		if (node != null) {
			BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(this, node);
			eachList(p -> p.buildTreeListFilter(event));
			filters.addAll(event.getQFilters());
		}
		billList().setRows(ORM.load(form.getString("entity"), filters.toArray(new QFilter[0]), "number"));
	}

	private BillList billList() {
		return (BillList) controls.values().stream().filter(c -> c instanceof BillList).findFirst().orElseThrow();
	}

	/** The list's cells, per row and column, as the plug-ins package them for display. */
	public List<List<String>> listCells() {
		BeforePackageDataEvent before = new BeforePackageDataEvent(this);
		eachList(p -> p.beforePackageData(before));
		List<List<String>> cells = new ArrayList<>();
		for (DynamicObject row : billList().getRows()) {
			List<String> line = new ArrayList<>();
			for (IListColumn column : listColumns) {
				PackageDataEvent cell = new PackageDataEvent(column, row, row.get(column.getListFieldKey()));
				eachList(p -> p.packageData(cell));
				line.add(cell.getFormatValue() == null ? "" : cell.getFormatValue().toString());
			}
			cells.add(line);
		}
		return cells;
	}

	/** The operation items a row of the entry shows, after the grid's packaging listeners ran. */
	public List<String> operationItems(String entryKey, int row) {
		List<String> visible = new ArrayList<>();
		for (Control control : controls.values()) {
			if (control instanceof OperationColumn && form.getJSONObject("entries").getJSONArray(entryKey).contains(control.getKey())) {
				List<OperationColItem> items = ((OperationColumn) control).newItems();
				((EntryGrid) controls.get(entryKey)).firePackageData(
						new PackageDataEvent(control, model.getEntryEntity(entryKey).get(row), items));
				items.stream().filter(OperationColItem::isVisible).forEach(item -> visible.add(item.getOperationKey()));
			}
		}
		return visible;
	}

	/** Runs a user action; an error it throws is shown to the user as the page would show it. */
	private void act(Runnable action) {
		try {
			action.run();
		} catch (RuntimeException e) {
			if (!(e instanceof KDBizException)) {
				e.printStackTrace();
			}
			messages.add("error: " + e.getMessage());
		}
	}

	public void click(String key) {
		act(() -> controls.get(key).fireClick());
	}

	/** Clicks a toolbar item; an item bound to an operation in the form JSON then runs it. */
	public void itemClick(String toolbar, String item) {
		act(() -> {
			controls.get(toolbar).fireItemClick(item);
			JSONObject operations = form.getJSONObject("itemOperations");
			if (operations != null && operations.getString(item) != null) {
				doOperation(operations.getString(item));
			}
		});
	}

	public void operate(String operation) {
		act(() -> doOperation(operation));
	}

	private void doOperation(String operation) {
		BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new Donothing(operation));
		each(p -> p.beforeDoOperation(args));
	}

	public void nodeClick(String tree, String id) {
		act(() -> {
			TreeView treeView = (TreeView) controls.get(tree);
			if (treeListView != null && treeListView.getTreeView() == treeView) {
				treeListView.getTreeModel().setCurrentNodeId(id);
				refreshList();
			}
			treeView.click(id);
		});
	}

	public void check(String tree, String... ids) {
		TreeView treeView = (TreeView) controls.get(tree);
		for (String id : ids) {
			treeView.checkNode(treeView.getRoot().getTreeNode(id));
		}
	}

	public void search(String key, String text, String field) {
		List<Map<String, Object>> fields = field == null ? null : List.of(Map.of("fieldName", new ArrayList<>(List.of(field))));
		act(() -> ((Search) controls.get(key)).enter(text, fields));
	}

	public void setValue(String field, Object value) {
		act(() -> model.setValue(field, value));
	}

	public void select(String entry, int... rows) {
		Control control = controls.get(entry);
		if (control instanceof BillList) {
			((BillList) control).select(rows);
		} else {
			((EntryGrid) control).selectRows(rows);
		}
	}

	public void dblclick(String entry, int row) {
		act(() -> {
			Control control = controls.get(entry);
			if (control instanceof BillList) {
				((BillList) control).select(row);
				ListRowClickEvent event = new ListRowClickEvent(control);
				eachList(p -> p.listRowDoubleClick(event));
			} else {
				((EntryGrid) control).rowDoubleClick(row);
			}
		});
	}

	public void link(String entry, int row) {
		act(() -> ((EntryGrid) controls.get(entry)).hyperLinkClick(row));
	}

	/** Answers the open confirm box; every plug-in hears the answer. */
	public void answer(boolean yes) {
		ConfirmCallBackListener listener = confirm;
		confirm = null;
		MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), yes ? "Yes" : "No");
		act(() -> each(p -> p.confirmCallBack(event)));
	}

	/** The user closes the page, handing the given data back. */
	public void closeWith(Object data) {
		act(() -> {
			returnData = data;
			close();
		});
	}

	/** The innermost open page: this one or the page open above it. */
	public FormView current() {
		return child == null ? this : child.current();
	}

	public FormView getChild() {
		return child;
	}

	public Object getReturnData() {
		return returnData;
	}

	public List<String> getMessages() {
		return messages;
	}

	public List<FormShowParameter> getShownForms() {
		return shownForms;
	}

	public List<String> getUrls() {
		return urls;
	}

	public List<String> getClientCalls() {
		return clientViewProxy.getCalls();
	}

	public Map<String, Map<String, Object>> getControlMetadata() {
		return controlMetadata;
	}

	public String getConfirmCallBackId() {
		return confirm == null ? null : confirm.getCallBackId();
	}

	/** Whether the control shows: it is not hidden, nor is a panel holding it (form JSON "panels"). */
	public boolean isVisible(String key) {
		for (String panel : getPanels()) {
			if (form.getJSONObject("panels").getJSONArray(panel).contains(key) && !isVisible(panel)) {
				return false;
			}
		}
		return !hidden.contains(key);
	}

	public Set<String> getPanels() {
		return form.getJSONObject("panels") == null ? Set.of() : form.getJSONObject("panels").keySet();
	}

	public Map<String, Control> getControls() {
		return controls;
	}

	public TreeListView getTreeListView() {
		return treeListView;
	}

	public List<IListColumn> getListColumns() {
		return listColumns;
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	@Override
	public IDataModel getModel() {
		return model;
	}

	@Override
	public IPageCache getPageCache() {
		return pageCache;
	}

	@Override
	public IFormView getParentView() {
		return parent;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(key);
	}

	@Override
	public <T> T getService(Class<T> type) {
		// Only IClientViewProxy is served here and any other type throws, unlike the platform,
		// which also hands out other view services, such as IPageCache, through this call.
		if (type != IClientViewProxy.class) {
			throw new IllegalArgumentException(type.getName());
		}
		return type.cast(clientViewProxy);
	}

	@Override
	public void setVisible(Boolean visible, String... keys) {
		for (String key : keys) {
			if (visible) {
				hidden.remove(key);
			} else {
				hidden.add(key);
			}
		}
	}

	/** The stand-in shows the model itself, so there is nothing to send. */
	@Override
	public void updateView(String key) {
	}

	@Override
	public void updateControlMetadata(String key, Map<String, Object> metadata) {
		controlMetadata.put(key, metadata);
	}

	@Override
	public void showTipNotification(String message) {
		messages.add("tip: " + message);
	}

	@Override
	public void showErrorNotification(String message) {
		messages.add("error: " + message);
	}

	@Override
	public void showSuccessNotification(String message) {
		messages.add("success: " + message);
	}

	@Override
	public void showSuccessNotification(String message, int duration) {
		// The duration is ignored here, unlike the platform, where it sets how long the success
		// notification stays on screen.
		showSuccessNotification(message);
	}

	@Override
	public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
		messages.add("confirm: " + message);
		confirm = listener;
	}

	/** Opens the child page: with its plug-ins when it has a form JSON, else as a plain page. */
	@Override
	public void showForm(FormShowParameter shown) {
		shownForms.add(shown);
		child = open(shown, this);
	}

	@Override
	public void returnDataToParent(Object data) {
		returnData = data;
	}

	@Override
	public void close() {
		if (parent != null) {
			parent.childClosed(this);
		}
	}

	private void childClosed(FormView closed) {
		if (child == closed) {
			child = null;
		}
		CloseCallBack callBack = closed.parameter.getCloseCallBack();
		if (callBack != null) {
			act(() -> ((AbstractFormPlugin) callBack.getPlugin())
					.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), closed.returnData)));
		}
	}

	@Override
	public void openUrl(String url) {
		urls.add(url);
	}
}
