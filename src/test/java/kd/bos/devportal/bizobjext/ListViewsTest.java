/*
 * Exercises the list page's list and card views of the same records, along with the tree filter,
 * the record and tree search boxes, sorting and the toolbar refresh. column reads one field down
 * every row of an entry. shownChildren lists which card buttons and status tags one card row
 * shows, so a test can compare whole columns and rows. Most tests start from Pages.listPage, which
 * reloads the example data and opens the page.
 */
package kd.bos.devportal.bizobjext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.TreeView;

class ListViewsTest {

	private static List<String> column(FormView page, String entry, String field) {
		return page.getModel().getEntryEntity(entry).stream().map(r -> r.getString(field)).collect(Collectors.toList());
	}

	/**
	 * This checks only the buttons and tags; billstate is left out of the list.
	 */
	private static List<String> shownChildren(FormView page, int row) {
		CardEntry cards = page.getControl("entryentity");
		return List.of("testbutton", "publishbutton", "deletebutton", "refreshbutton", "tobetested", "tobereleased", "havereleased")
				.stream().filter(child -> cards.isChildVisible(row, child)).collect(Collectors.toList());
	}

	@Test
	void switchesToCardsWithTheSameRecords() {
		Pages.load();
		// Giving F_AP_BILL another form's entity changes the model type name shown for the last
		// card (X_AP_BILL) to the layout name.
		Pages.sql("UPDATE t_meta_formdesign SET fentityid = ? WHERE fid = ?", "F_PM_ORDER", "F_AP_BILL");
		FormView page = Pages.open();
		// The cloud node keeps the four records in that cloud, so X_PM_ORDER drops out of both
		// views.
		page.nodeClick("treeviewap", "cloud_C_FI");
		page.click("cardview");
		assertTrue(page.isVisible("entryentity"));
		assertTrue(page.isVisible("orderbyfield"));
		assertFalse(page.isVisible("listentryentity"));
		// The active view's button gets fc #3987ed and the other one gets #999999.
		assertEquals("#3987ed", page.getControlMetadata().get("cardview").get("fc"));
		assertEquals("#999999", page.getControlMetadata().get("listview").get("fc"));
		assertEquals(List.of("付款报表(ap_payrpt)", "科目(gl_account)", "凭证(gl_voucher)", "应付单(ap_bill)"), column(page, "entryentity", "cardname"));
		// Each card shows its cloud name and app name joined by "/".
		assertEquals(List.of("财务云/应付", "财务云/总账", "财务云/总账", "财务云/应付"), column(page, "entryentity", "bizcloudappname"));
		assertEquals(List.of("动态表单", "基础资料", "单据", "布局"), column(page, "entryentity", "modeltypename"));
		assertEquals(List.of("管理员", "访客", "管理员", "管理员"), column(page, "entryentity", "modifier"));
		// The cards show the buttons for each status: reload and the released tag; publish, delete
		// and the to-release tag; test, delete and the to-test tag; and delete alone.
		assertEquals(List.of("refreshbutton", "havereleased"), shownChildren(page, 0));
		assertEquals(List.of("publishbutton", "deletebutton", "tobereleased"), shownChildren(page, 1));
		assertEquals(List.of("testbutton", "deletebutton", "tobetested"), shownChildren(page, 2));
		assertEquals(List.of("deletebutton"), shownChildren(page, 3));
		// Going back to the list keeps the same node filter, so the same four records show in the
		// same order.
		page.click("listview");
		assertEquals(List.of("X_AP_PAYRPT", "X_GL_ACCOUNT", "X_GL_VOUCHER", "X_AP_BILL"), column(page, "listentryentity", "listfid"));
		assertFalse(page.isVisible("entryentity"));
	}

	@Test
	void filtersByTreeNodeAndIgnoresTheSameNodeTwice() {
		FormView page = Pages.listPage();
		// The search and the sort are set first so the node click can be seen to undo both.
		page.search("search", "gl", "number");
		page.setValue("orderbyfield", "statusorder");
		// The node click resets the sort to default and clears the search box with one client
		// call. The list shows only the SCM record.
		page.nodeClick("treeviewap", "cloud_C_SCM");
		assertEquals(List.of("X_PM_ORDER"), column(page, "listentryentity", "listfid"));
		assertEquals("default", page.getModel().getValue("orderbyfield"));
		assertEquals(List.of("search.setSearchCondition[]"), page.getClientCalls());
		// A second click on the same node adds no client call, so it does not reload.
		page.nodeClick("treeviewap", "cloud_C_SCM");
		assertEquals(1, page.getClientCalls().size());
		page.nodeClick("treeviewap", "app_A_AP");
		assertEquals(List.of("X_AP_PAYRPT", "X_AP_BILL"), column(page, "listentryentity", "listfid"));
	}

	@Test
	void searchesByNumberNameOrBoth() {
		FormView page = Pages.listPage();
		// A null field searches number and name: "gl_" matches the two GL numbers.
		page.search("search", "gl_", null);
		assertEquals(List.of("X_GL_ACCOUNT", "X_GL_VOUCHER"), column(page, "listentryentity", "listfid"));
		page.search("search", "应付", "name");
		assertEquals(List.of("X_AP_BILL"), column(page, "listentryentity", "listfid"));
		// The same text limited to numbers matches nothing, so the empty tip replaces the list.
		page.search("search", "应付", "number");
		assertTrue(page.isVisible("showifempty"));
		assertFalse(page.isVisible("listentryentity"));
		// With the PM app chosen, the search looks only inside that node, so a GL name finds
		// nothing.
		page.nodeClick("treeviewap", "app_A_PM");
		page.search("search", "科目", null);
		assertTrue(page.isVisible("showifempty"), "the search stays inside the chosen node");
	}

	@Test
	void searchesTheTreeByCloudOrAppName() {
		FormView page = Pages.listPage();
		TreeView tree = page.getControl("treeviewap");
		// A match on a cloud name keeps that cloud with both its apps.
		page.search("searchcloud", "财务", null);
		assertEquals(List.of("cloud_C_FI"), tree.getRoot().getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
		assertEquals(2, tree.getRoot().getChildren().get(0).getChildren().size());
		// A match on an app name keeps the cloud with only that app.
		page.search("searchcloud", "采购", null);
		TreeNode cloud = tree.getRoot().getChildren().get(0);
		assertEquals("cloud_C_SCM", cloud.getId());
		assertEquals(List.of("app_A_PM"), cloud.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
		// The tree search leaves the record list untouched.
		assertEquals(5, page.getModel().getEntryEntity("listentryentity").size(), "the records stay as they were");
	}

	@Test
	void sortsCardsWithTheirButtons() {
		FormView page = Pages.listPage();
		page.click("cardview");
		// statusorder sorts statuses in ascending order, and each card's buttons move with its
		// row: row 0 (status 0) shows only delete, and row 4 (status 3) shows reload and the
		// released tag.
		page.setValue("orderbyfield", "statusorder");
		assertEquals(List.of("0", "1", "2", "3", "3"), column(page, "entryentity", "cardstatus"));
		assertEquals(List.of("deletebutton"), shownChildren(page, 0));
		assertEquals(List.of("refreshbutton", "havereleased"), shownChildren(page, 4));
		// Each order key re-sorts the same five cards. modifierorder puts the second modifier name
		// last, and default brings back the newest-first order.
		page.setValue("orderbyfield", "modeltypeorder");
		assertEquals(List.of("动态表单", "单据", "单据", "单据", "基础资料"), column(page, "entryentity", "modeltypename"));
		page.setValue("orderbyfield", "modifierorder");
		assertEquals("访客", column(page, "entryentity", "modifier").get(4));
		page.setValue("orderbyfield", "default");
		assertEquals(List.of("X_AP_PAYRPT", "X_PM_ORDER", "X_GL_ACCOUNT", "X_GL_VOUCHER", "X_AP_BILL"), column(page, "entryentity", "fid"));
	}

	@Test
	void refreshRebuildsTheTreeAndShowsAllRecords() {
		FormView page = Pages.listPage();
		page.nodeClick("treeviewap", "app_A_GL");
		page.search("search", "凭证", null);
		page.setValue("orderbyfield", "statusorder");
		// Moving X_AP_BILL to app A_BD in cloud C_SCM changes the data only; the refresh below is
		// what makes it show.
		Pages.sql("UPDATE t_meta_bizobj_ext SET fappid = ?, fbizcloudid = ? WHERE fid = ?", "A_BD", "C_SCM", "X_AP_BILL");
		// Refresh rebuilds the tree, so app_A_BD appears under SCM. It also clears the node
		// filter, search (a second client call) and sort, so all five records show.
		page.itemClick("toolbarap", "refresh");
		assertEquals("default", page.getModel().getValue("orderbyfield"));
		assertEquals(List.of("search.setSearchCondition[]", "search.setSearchCondition[]"), page.getClientCalls());
		assertEquals(5, page.getModel().getEntryEntity("listentryentity").size());
		TreeNode scm = ((TreeView) page.getControl("treeviewap")).getRoot().getChildren().get(1);
		assertEquals(List.of("app_A_PM", "app_A_BD"), scm.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
	}
}
