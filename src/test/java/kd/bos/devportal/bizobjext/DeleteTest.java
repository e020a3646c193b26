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
		page.select("listentryentity", 3);
		page.operate("deleteitem");
		assertEquals(List.of("confirm: 确定删除页面: 凭证(gl_voucher) 吗？"), page.getMessages());
		page.answer(false);
		assertEquals("X_GL_VOUCHER", Pages.value("SELECT fid FROM t_meta_bizobj_ext WHERE fid = 'X_GL_VOUCHER'"));
		page.click("deletebutton");
		page.setValue("orderbyfield", "statusorder");
		page.answer(true);
		assertNull(Pages.value("SELECT fid FROM t_meta_bizobj_ext WHERE fid = 'X_GL_VOUCHER'"));
		assertNull(Pages.value("SELECT fid FROM t_meta_formdesign WHERE fid = 'X_GL_VOUCHER'"));
		assertNull(Pages.value("SELECT fid FROM t_meta_entitydesign WHERE fid = 'X_GL_VOUCHER'"));
		assertNull(Pages.value("SELECT fid FROM t_meta_bizunitrelform WHERE fformid = 'X_GL_VOUCHER'"));
		assertEquals("2|1", Pages.value("SELECT CONCAT_WS('|', ftype, fuserid) FROM t_meta_log WHERE fformid = 'X_GL_VOUCHER'"));
		assertEquals("default", page.getModel().getValue("orderbyfield"));
		assertEquals(4, page.getModel().getEntryEntity("listentryentity").size());
		assertEquals("success: 删除成功。", page.getMessages().get(2));
	}

	@Test
	void rebuildsTheTreeWhenTheAppHasNoRecordLeft() {
		FormView page = Pages.listPage("DELETE FROM t_meta_bizobj_ext WHERE fid = 'X_AP_PAYRPT'");
		page.nodeClick("treeviewap", "app_A_AP");
		page.select("listentryentity", 0);
		page.operate("deleteitem");
		page.answer(true);
		TreeNode root = ((TreeView) page.getControl("treeviewap")).getRoot();
		assertEquals(List.of("app_A_GL"), root.getChildren().get(0).getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
		assertEquals(3, page.getModel().getEntryEntity("listentryentity").size());
	}

	@Test
	void refusesWithoutProductionPermissionOrWhenPublished() {
		FormView page = Pages.listPage("UPDATE t_meta_bizobj_ext SET fispublished = '1' WHERE fid = 'X_GL_ACCOUNT'");
		page.select("listentryentity", 2);
		page.operate("deleteitem");
		System.setProperty("kd.user.id", "2");
		page.operate("deleteitem");
		System.setProperty("kd.env.production", "false");
		page.operate("deleteitem");
		assertEquals(List.of("error: 该业务对象已经发布过，不可删除。", "error: 无“轻扩展”的“删除”权限，请联系管理员。",
				"error: 仅支持在生产环境使用轻扩展。"), page.getMessages());
		assertNull(page.getConfirmCallBackId());
	}

	@Test
	void showsTheMessageOfAFailedPageDelete() {
		FormView page = Pages.listPage();
		page.select("listentryentity", 4);
		page.operate("deleteitem");
		Pages.sql("DELETE FROM t_meta_formdesign WHERE fid = 'X_AP_BILL'");
		page.answer(true);
		assertEquals("error: 页面不存在，无法删除。", page.getMessages().get(1));
	}
}
