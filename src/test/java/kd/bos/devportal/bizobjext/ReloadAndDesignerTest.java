/*
 * Covers reloading a published extension and opening its designer. staleAndInherited makes
 * X_PM_ORDER's design newer than its record and gives it new form and entity data. It also adds
 * Y_PM_ORDER, a form from the same developer on the same master. The reload then copies the new
 * data into the record, re-parents both designs to Y_PM_ORDER and marks the record published
 * again. The checks run on environment, permission and selection.
 */
package kd.bos.devportal.bizobjext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.bos.metadata.extensible.BizObjExtPreviewService;

class ReloadAndDesignerTest {
	/**
	 * %s takes the design table name, so one query reads the parent and inherit path of either the
	 * form or the entity design.
	 */
	private static final String PARENT_AND_PATH = "SELECT CONCAT_WS('|', fparentid, finheritpath) FROM %s WHERE fid = ?";

	/** The published extension's design changed after its record, and another form of the developer now inherits its parent. */
	private static void staleAndInherited() {
		Pages.load();
		Pages.sql("UPDATE t_meta_formdesign SET fmodifydate = ?, fdata = ? WHERE fid = ?", "2026-04-01 00:00:00", "{\"v\":2}", "X_PM_ORDER");
		Pages.sql("UPDATE t_meta_entitydesign SET fdata = ? WHERE fid = ?", "{\"e\":2}", "X_PM_ORDER");
		// Y_PM_ORDER shares master F_PM_ORDER and developer demo, so it becomes the newer parent
		// to follow.
		Pages.sql("INSERT INTO t_meta_formdesign (fid, fnumber, fmodeltype, fentityid, fmasterid, fparentid, finheritpath, fisv) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", "Y_PM_ORDER", "pm_order_y", "BillFormModel", "Y_PM_ORDER", "F_PM_ORDER", "F_PM_ORDER",
				"F_PM_ORDER", "demo");
	}

	@Test
	void reloadCopiesAChangedDesignAndFollowsANewerParent() {
		staleAndInherited();
		// Before the reload the record is unpublished and modified by user 2; afterwards it is
		// status 3, published 1, and modified by user 1.
		Pages.sql("UPDATE t_meta_bizobj_ext SET fispublished = ?, fmodifier = ? WHERE fid = ?", "0", 2, "X_PM_ORDER");
		FormView page = Pages.open();
		page.select("listentryentity", 1);
		page.setValue("orderbyfield", "statusorder");
		page.operate("refreshitem");
		assertEquals("{\"v\":2}|{\"e\":2}|Y_PM_ORDER|3|1|1", Pages.value("SELECT CONCAT_WS('|', fformdata_tag, fentitydata_tag, fparentid, "
				+ "fstatus, fispublished, fmodifier) FROM t_meta_bizobj_ext WHERE fid = ?", "X_PM_ORDER"));
		// Both designs now name Y_PM_ORDER as parent, and their inherit paths end with it.
		assertEquals("Y_PM_ORDER|F_PM_ORDER,Y_PM_ORDER", Pages.value(String.format(PARENT_AND_PATH, "t_meta_formdesign"), "X_PM_ORDER"));
		assertEquals("Y_PM_ORDER|F_PM_ORDER,Y_PM_ORDER", Pages.value(String.format(PARENT_AND_PATH, "t_meta_entitydesign"), "X_PM_ORDER"));
		assertEquals("default", page.getModel().getValue("orderbyfield"));
		assertEquals(List.of(), page.getMessages());
	}

	@Test
	void aFailedReloadLeavesTestMode() {
		staleAndInherited();
		// Making the entity update fail makes refresh throw. The preview test form id is still
		// cleared, so the failure does not leave test mode on.
		Pages.sql("ALTER TABLE t_meta_entitydesign ADD CONSTRAINT keeps_parent CHECK (fparentid <> 'Y_PM_ORDER')");
		assertThrows(RuntimeException.class, () -> MyBizObjExtUtils.refresh("X_PM_ORDER"));
		assertNull(BizObjExtPreviewService.getTestFormId());
	}

	@Test
	void reloadChecksEnvironmentPermissionAndRecord() {
		FormView page = Pages.listPage();
		// With nothing selected the reload only shows a tip.
		page.click("refreshbutton");
		assertEquals(List.of("tip: 请选择一条数据操作。"), page.getMessages());
		page.select("listentryentity", 1);
		// With the record deleted after selection, the reload finds no extension record and shows
		// a tip.
		Pages.sql("DELETE FROM t_meta_bizobj_ext WHERE fid = ?", "X_PM_ORDER");
		page.click("refreshbutton");
		assertEquals("tip: 获取扩展单据为空。", page.getMessages().get(1));
		// Each later step changes one more condition, so the messages show the order of the
		// checks: environment, then permission, then the record lookup.
		System.setProperty("kd.user.id", "2");
		page.click("refreshbutton");
		assertEquals("error: 无“轻扩展”的“导入”权限，请联系管理员。", page.getMessages().get(2));
		System.setProperty("kd.env.production", "false");
		page.click("refreshbutton");
		assertEquals("error: 仅支持在生产环境使用轻扩展。", page.getMessages().get(3));
	}

	@Test
	void opensTheDesignerOfTheSelectedRow() {
		staleAndInherited();
		FormView page = Pages.open();
		// A double click reloads the stale design before opening the designer, as the record's new
		// parent at 866 shows.
		page.dblclick("listentryentity", 1);
		assertEquals("bos_ext_designer", page.getChild().getFormShowParameter().getFormId());
		assertEquals("X_PM_ORDER", page.getChild().getFormShowParameter().getCustomParam("id"));
		assertEquals("Y_PM_ORDER", Pages.value("SELECT fparentid FROM t_meta_bizobj_ext WHERE fid = ?", "X_PM_ORDER"));
		page.getChild().closeWith(null);
		page.click("cardview");
		// In card view, the link on row 3 opens the designer for X_GL_VOUCHER.
		page.link("entryentity", 3);
		assertEquals("X_GL_VOUCHER", page.getChild().getFormShowParameter().getCustomParam("id"));
	}

	@Test
	void withoutADesignOffersToReload() {
		FormView page = Pages.listPage();
		// With no design, a double click opens the update tip instead of the designer.
		Pages.sql("DELETE FROM t_meta_formdesign WHERE fid = ?", "X_PM_ORDER");
		page.dblclick("listentryentity", 1);
		FormView tip = page.getChild();
		assertEquals("bos_bizobjext_updatetip", tip.getFormShowParameter().getFormId());
		// Ok tries a reload, which fails without the design, so the page gets an error and no
		// child opens.
		tip.click("btnok");
		assertNull(page.getChild());
		assertTrue(page.getMessages().get(0).startsWith("error: 重新加载失败："), "the reload needs the design it lost");
		// User 2 lacks the modify permission, so the link is refused before anything opens.
		System.setProperty("kd.user.id", "2");
		page.link("listentryentity", 1);
		assertEquals("error: 无“轻扩展”的“修改”权限，请联系管理员。", page.getMessages().get(1));
	}
}
