/*
 * Covers the picker the list page opens through gotoimportobj: its tree of clouds, apps and menus,
 * the form rows and their cells, filtering by tree node, and confirming a choice. Rows come sorted
 * by number, so indexes follow that order.
 */
package kd.bos.devportal.bizobjext.imports;

import static kd.bos.devportal.bizobjext.Pages.ids;
import static kd.bos.devportal.bizobjext.Pages.numbers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.devportal.bizobjext.Pages;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;

class PickerTest {

	private static FormView picker() {
		FormView page = Pages.listPage();
		page.click("gotoimportobj");
		return page.getChild();
	}

	@Test
	void listsImportableFormsUnderTheMenuTree() {
		FormView picker = picker();
		TreeNode root = picker.getTreeListView().getTreeModel().getRoot();
		assertEquals("-1", root.getId());
		assertEquals(List.of("fi", "scm"), ids(root));
		assertEquals(List.of("gl", "ap"), ids(root.getChildren().get(0)));
		assertEquals(List.of("M_GL", "M_GL_RPT"), ids(root.getChildren().get(0).getChildren().get(0)));
		assertEquals(List.of("ap_bill", "ap_payrpt", "bd_material", "bos_log", "gl_account", "gl_report", "gl_voucher", "ide_page",
				"pm_order", "pm_order_mob", "pm_supplier"), numbers(picker));
		List<List<String>> cells = picker.listCells();
		// Cells are number, name, model type, menu path and status. A layout with no menu has an
		// empty path.
		assertEquals(List.of("pm_order_mob", "采购订单移动", "布局", "", "未扩展"), cells.get(9));
		assertEquals(List.of("gl_voucher", "凭证", "BillFormModel", "财务云->总账->账务处理->凭证录入", "已扩展"), cells.get(6));
		// A form under two menus shows both paths, joined by CRLF.
		assertEquals("供应链云->采购->采购业务->供应商\r\n供应链云->基础资料->物料->供应商档案", cells.get(10).get(3));
		assertEquals("供应链云->基础资料->物料->物料", cells.get(2).get(3));
	}

	@Test
	void aNodeListsTheFormsUnderIt() {
		FormView picker = picker();
		picker.nodeClick("treeview", "M_GL_RPT");
		assertEquals(List.of("gl_report"), numbers(picker));
		picker.nodeClick("treeview", "gl");
		assertEquals(List.of("gl_account", "gl_report", "gl_voucher"), numbers(picker));
		picker.nodeClick("treeview", "scm");
		assertEquals(List.of("bd_material", "pm_order", "pm_supplier"), numbers(picker));
		// The root -1 lists all 11 forms again.
		picker.nodeClick("treeview", "-1");
		assertEquals(11, numbers(picker).size());
	}

	@Test
	void okNeedsARowAndReturnsTheSelection() {
		FormView picker = picker();
		FormView page = (FormView) picker.getParentView();
		// Without a selected row, btnok only shows a tip, and the picker stays the page's child.
		picker.itemClick("toolbarap", "btnok");
		assertEquals(List.of("tip: 请选择一条数据。"), picker.getMessages());
		assertSame(picker, page.getChild());
		// Index 8 is pm_order in the sorted list (ap_bill is 0, ide_page is 7). btnselect returns
		// it as a selected-row collection and opens the designer.
		picker.select("billlistap", 8);
		picker.click("btnselect");
		assertEquals("F_PM_ORDER", ((ListSelectedRowCollection) picker.getReturnData()).get(0).getPrimaryKeyValue());
		assertEquals("bos_ext_designer", page.getChild().getFormShowParameter().getFormId());
	}
}
