/*
 * Checks what the list page shows right after it opens on the example data, and when there are no
 * records. Rows come newest first, with formtype read from the record. operationItems gives each
 * row's operations: reload only for row 1, delete and publish for row 2, delete and test for row
 * 3, and delete only for row 4. The list view is the default, and the empty tip replaces it when
 * the record table is empty.
 */
package kd.bos.devportal.bizobjext;

import static kd.bos.devportal.bizobjext.Pages.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeView;

class ListPageTest {

	@Test
	void opensWithTreeRecordsAndOperationsByStatus() {
		FormView page = Pages.listPage();
		TreeNode root = ((TreeView) page.getControl("treeviewap")).getRoot();
		assertEquals(List.of("cloud_C_FI", "cloud_C_SCM"), ids(root));
		assertEquals(List.of("app_A_GL", "app_A_AP"), ids(root.getChildren().get(0)));
		var rows = page.getModel().getEntryEntity("listentryentity");
		assertEquals(List.of("X_AP_PAYRPT", "X_PM_ORDER", "X_GL_ACCOUNT", "X_GL_VOUCHER", "X_AP_BILL"),
				rows.stream().map(r -> r.getString("listfid")).collect(Collectors.toList()));
		assertEquals("DynamicFormModel", rows.get(0).getString("formtype"));
		assertEquals(List.of("refreshitem"), page.operationItems("listentryentity", 1));
		assertEquals(List.of("deleteitem", "publishitem"), page.operationItems("listentryentity", 2));
		assertEquals(List.of("deleteitem", "testitem"), page.operationItems("listentryentity", 3));
		assertEquals(List.of("deleteitem"), page.operationItems("listentryentity", 4));
		// When the page opens, the list grid shows while the card entry and the empty tip stay
		// hidden.
		assertTrue(page.isVisible("listentryentity"));
		assertFalse(page.isVisible("entryentity"));
		assertFalse(page.isVisible("showifempty"));
	}

	@Test
	void showsTheEmptyTipWithoutRecords() {
		Pages.load();
		// The table is emptied before the page opens, so the page is built from zero records.
		Pages.sql("DELETE FROM t_meta_bizobj_ext");
		FormView page = Pages.open();
		assertTrue(page.isVisible("showifempty"));
		assertFalse(page.isVisible("showcards"));
		assertTrue(page.getModel().getEntryEntity("listentryentity").isEmpty());
	}
}
