/*
 * Drives the list page's delete operation through Pages and checks both the page and the meta
 * tables. The first test follows the confirm path: a no leaves the record in place, and a yes
 * removes it from four tables, writes a log row, resets the sort and reloads the tree node. The
 * second test covers three refusals that come before any confirm, and a design that disappears
 * between the confirm and the yes.
 */
package kd.bos.devportal.bizobjext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeView;

class DeleteTest {

	@Test
	void deletesThePageAfterYes() {
		FormView page = Pages.listPage();
		page.nodeClick("treeviewap", "app_A_GL");
		page.select("listentryentity", 1);
		page.operate("deleteitem");
		assertEquals(List.of("confirm: 确定删除页面: 凭证(gl_voucher) 吗？"), page.getMessages());
		page.answer(false);
		assertEquals("X_GL_VOUCHER", Pages.value("SELECT fid FROM t_meta_bizobj_ext WHERE fid = ?", "X_GL_VOUCHER"));
		// The card delete button adds one message, so the success message lands at index 2. The
		// sort is changed just before the yes so the test can show that a delete resets it to
		// default.
		page.click("deletebutton");
		page.setValue("orderbyfield", "statusorder");
		page.answer(true);
		// A successful delete leaves no row for X_GL_VOUCHER in any of these four tables. The
		// lookup is by fid, except in t_meta_bizunitrelform, where it is by fformid.
		for (String sql : List.of("SELECT fid FROM t_meta_bizobj_ext WHERE fid = ?", "SELECT fid FROM t_meta_formdesign WHERE fid = ?",
				"SELECT fid FROM t_meta_entitydesign WHERE fid = ?", "SELECT fid FROM t_meta_bizunitrelform WHERE fformid = ?")) {
			assertNull(Pages.value(sql, "X_GL_VOUCHER"), sql);
		}
		// The log row joins ftype and fuserid with '|'. User 1 is the one in effect after
		// Pages.load clears kd.user.id.
		assertEquals("2|1", Pages.value("SELECT CONCAT_WS('|', ftype, fuserid) FROM t_meta_log WHERE fformid = ?", "X_GL_VOUCHER"));
		assertEquals("default", page.getModel().getValue("orderbyfield"));
		// Only one record is left under app_A_GL, which shows the node was queried again rather
		// than trimmed on the page.
		assertEquals(1, page.getModel().getEntryEntity("listentryentity").size(), "the app's node is reloaded");
		assertEquals("success: 删除成功。", page.getMessages().get(2));
		// This deletes the GL app's last record, so the rebuilt tree drops app_A_GL. The list then
		// shows all three remaining records (five minus the two deleted).
		page.select("listentryentity", 0);
		page.operate("deleteitem");
		page.answer(true);
		TreeNode root = ((TreeView) page.getControl("treeviewap")).getRoot();
		assertEquals(List.of("app_A_AP"), root.getChildren().get(0).getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()),
				"an app without records leaves the rebuilt tree");
		assertEquals(3, page.getModel().getEntryEntity("listentryentity").size());
	}

	@Test
	void refusesOrReportsAFailedDelete() {
		Pages.load();
		// A published record cannot be deleted; this is the first refusal expected below.
		Pages.sql("UPDATE t_meta_bizobj_ext SET fispublished = ? WHERE fid = ?", "1", "X_GL_ACCOUNT");
		FormView page = Pages.open();
		page.select("listentryentity", 2);
		page.operate("deleteitem");
		// Each step below changes one more condition, so the three messages show the order of the
		// checks. With user 1 the published check fires, with user 2 the permission check fires
		// first, and outside production the environment check fires first. So the order is
		// environment, then permission, then published.
		System.setProperty("kd.user.id", "2");
		page.operate("deleteitem");
		System.setProperty("kd.env.production", "false");
		page.operate("deleteitem");
		assertEquals(List.of("error: 该业务对象已经发布过，不可删除。", "error: 无“轻扩展”的“删除”权限，请联系管理员。",
				"error: 仅支持在生产环境使用轻扩展。"), page.getMessages());
		// None of the refusals left a confirm pending.
		assertNull(page.getConfirmCallBackId());
		Pages.load();
		page = Pages.open();
		page.select("listentryentity", 4);
		page.operate("deleteitem");
		// The design is removed after the confirm but before the yes, so the yes reports a missing
		// page instead of deleting.
		Pages.sql("DELETE FROM t_meta_formdesign WHERE fid = ?", "X_AP_BILL");
		page.answer(true);
		assertEquals(List.of("confirm: 确定删除页面: 应付单(ap_bill) 吗？", "error: 页面不存在，无法删除。"), page.getMessages());
	}
}
