/*
 * Covers the bos_bizobj_formtree picker opened over the list page. Its custom parameters pick a
 * mode: none, doOpenParent or FieldEdit. treePicker builds those parameters from key and value
 * pairs, and texts reads a node's child captions. The tests check the cloud and app tree, how a
 * clicked node filters the form list, and what each mode returns: a selected-row collection, a
 * form id string, or the current node id.
 */
package kd.bos.devportal.bizobjext.imports;

import static kd.bos.devportal.bizobjext.Pages.numbers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.devportal.bizobjext.Pages;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;

class TreePickerTest {

	/** Opens the tree picker over the list page, as the host does, with these custom parameters. */
	private static FormView treePicker(String... params) {
		FormView page = Pages.open();
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_bizobj_formtree");
		Map<String, Object> values = new HashMap<>();
		// Params are read as key and value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
		for (int i = 0; i < params.length; i += 2) {
			values.put(params[i], params[i + 1]);
		}
		values.forEach(parameter::setCustomParam);
		page.showForm(parameter);
		return page.getChild();
	}

	private static List<String> texts(TreeNode node) {
		return node.getChildren().stream().map(TreeNode::getText).collect(Collectors.toList());
	}

	@Test
	void treeOfCloudsAndAppsFiltersTheList() {
		Pages.load();
		// Apps named in either blacklist property are left out of the tree.
		System.setProperty("kd.runmode.appIdBlacklist", "A_IDE");
		System.setProperty("kd.product.appIdBlacklist", "A_BD");
		FormView picker = treePicker();
		TreeNode root = picker.getTreeListView().getTreeModel().getRoot();
		assertEquals("-1", root.getId());
		assertEquals(List.of("财务云", "供应链云", "系统服务云", "开发服务云"), texts(root));
		assertEquals(List.of("总账管理", "应付管理"), texts(root.getChildren().get(0)), "only apps of type 0, named in the locale");
		assertEquals(List.of("采购管理"), texts(root.getChildren().get(1)), "blacklisted apps are left out");
		// The fourth cloud has no app left, and such a node reports null children rather than an
		// empty list.
		assertNull(root.getChildren().get(3).getChildren());
		assertFalse(numbers(picker).contains("bos_tplbill"), "system templates are left out");
		assertEquals(17, numbers(picker).size());
		picker.nodeClick("treeview", "C_FI");
		assertEquals(List.of("ap_bill", "ap_bill_pdext", "ap_payrpt", "ap_payrpt_pdext", "gl_account", "gl_account_pdext", "gl_locked", "gl_report",
				"gl_voucher", "gl_voucher_pdext"), numbers(picker), "a cloud lists the forms of all its apps");
		picker.nodeClick("treeview", "A_AP");
		assertEquals(List.of("ap_bill", "ap_bill_pdext", "ap_payrpt", "ap_payrpt_pdext"), numbers(picker));
		// A form with no entity id drops out of the list, taking the count from 17 to 16.
		Pages.sql("UPDATE t_meta_formdesign SET fentityid = NULL WHERE fid = ?", "F_IDE_PAGE");
		picker.nodeClick("treeview", "-1");
		assertEquals(16, numbers(picker).size());
	}

	@Test
	void withoutSelectActionReturnsTheSelectedRows() {
		Pages.load();
		FormView picker = treePicker();
		picker.itemClick("toolbarap", "btnok");
		assertEquals(List.of("tip: 请选择一条数据。"), picker.getMessages());
		// btnselect also needs a row, which adds a second tip.
		picker.click("btnselect");
		assertEquals(2, picker.getMessages().size());
		// Row 2 is ap_payrpt, after ap_bill and ap_bill_pdext. A double click returns it and
		// closes the picker.
		picker.dblclick("billlistap", 2);
		assertEquals("F_AP_PAYRPT", ((ListSelectedRowCollection) picker.getReturnData()).get(0).getPrimaryKeyValue());
		assertNull(((FormView) picker.getParentView()).getChild());
	}

	@Test
	void openParentModeListsTheAppsCloudAndTheSystemClouds() {
		Pages.load();
		// doOpenParent for A_PM lists its cloud's forms plus bos_log and ide_page. It returns the
		// chosen form's id as a plain string; row 3 is pm_order.
		FormView picker = treePicker("selectaction", "doOpenParent", "bizappid", "A_PM");
		picker.nodeClick("treeview", "-1");
		assertEquals(List.of("bd_material", "bos_log", "ide_page", "pm_order", "pm_order_mob", "pm_order_pdext", "pm_supplier"), numbers(picker));
		picker.select("billlistap", 3);
		picker.itemClick("toolbarap", "btnok");
		assertEquals("F_PM_ORDER", picker.getReturnData());
		// With pagetype extend and refappid A_GL, the second cloud lists the referenced app as 总账,
		// and C_SCM lists the four GL forms, of which row 3 is gl_voucher.
		FormView extend = treePicker("selectaction", "doOpenParent", "bizappid", "A_PM", "pagetype", "extend", "refappid", "A_GL");
		assertEquals(List.of("总账"), texts(extend.getTreeListView().getTreeModel().getRoot().getChildren().get(1)));
		extend.nodeClick("treeview", "C_SCM");
		assertEquals(List.of("gl_account", "gl_locked", "gl_report", "gl_voucher"), numbers(extend));
		extend.dblclick("billlistap", 3);
		assertEquals("F_GL_VOUCHER", extend.getReturnData());
	}

	@Test
	void fieldEditModeReturnsTheTreeSelectionOfAReRootedBillTree() {
		Pages.load();
		// FieldEdit re-roots the tree at treeRootNodeId, shows only the number and name columns,
		// and keeps BillFormModel forms of the current node. Its btnok, with no row chosen,
		// returns currentNodeId.
		FormView picker = treePicker("selectaction", "FieldEdit", "treeRootNodeId", "C_FI", "currentNodeId", "A_AP",
				"modeltype", "BillFormModel");
		assertEquals("C_FI", picker.getTreeListView().getTreeModel().getRoot().getId());
		assertEquals("单据列表", picker.getFormShowParameter().getCaption());
		assertEquals(List.of("number", "name"), picker.getListColumns().stream().map(c -> c.getListFieldKey()).collect(Collectors.toList()));
		assertEquals(List.of("ap_bill", "ap_bill_pdext"), numbers(picker));
		picker.itemClick("toolbarap", "btnok");
		assertEquals("A_AP", picker.getReturnData());
	}
}
