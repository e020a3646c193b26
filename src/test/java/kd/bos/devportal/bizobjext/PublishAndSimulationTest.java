/*
 * Follows publishing and simulation testing from the list page into their child dialogs. A publish
 * opens a tip page, and only its ok button publishes; closing the tip without data leaves status
 * 2. A test opens a layout dialog that caches the chosen layout, returns it on ok and passes it to
 * the test view it opens. layouts reads the values the layout combo offers, which depend on the
 * record's model type.
 */
package kd.bos.devportal.bizobjext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormView;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

class PublishAndSimulationTest {

	private static List<String> layouts(FormView dialog) {
		return ((ComboEdit) dialog.getControl("layouttypecombo")).getComboItems().stream().map(ComboItem::getValue)
				.collect(Collectors.toList());
	}

	@Test
	void publishesAfterTheTipsOk() {
		FormView page = Pages.listPage();
		page.nodeClick("treeviewap", "app_A_GL");
		page.select("listentryentity", 0);
		page.operate("publishitem");
		FormView tip = page.getChild();
		assertEquals("bos_bizobjext_publishtip", tip.getFormShowParameter().getFormId());
		// Closing the tip with null data publishes nothing.
		tip.closeWith(null);
		assertEquals("2", Pages.value("SELECT fstatus FROM t_meta_bizobj_ext WHERE fid = ?", "X_GL_ACCOUNT"));
		page.click("publishbutton");
		tip = page.getChild();
		// Ok returns both flags and sets status 3 and fispublished 1. The GL node keeps its two
		// rows, and row 0 now offers only reload.
		tip.click("btnok");
		assertEquals(Map.of("btnok", "ok", "success", "success"), tip.getReturnData());
		assertEquals("3|1", Pages.value("SELECT CONCAT_WS('|', fstatus, fispublished) FROM t_meta_bizobj_ext WHERE fid = ?", "X_GL_ACCOUNT"));
		assertEquals(List.of("success: 发布成功。"), page.getMessages());
		assertEquals(2, page.getModel().getEntryEntity("listentryentity").size());
		assertEquals(List.of("refreshitem"), page.operationItems("listentryentity", 0));
		// User 2 lacks the publish permission, so the click adds an error as the second message
		// and opens no tip.
		System.setProperty("kd.user.id", "2");
		page.select("listentryentity", 1);
		page.click("publishbutton");
		assertEquals("error: 无“轻扩展”的“发布”权限，请联系管理员。", page.getMessages().get(1));
	}

	@Test
	void aRefusedPublishIsNoSuccess() {
		FormView page = Pages.listPage();
		// This constraint makes the database reject fispublished='1' for X_GL_ACCOUNT, so the
		// publish fails partway.
		Pages.sql("ALTER TABLE t_meta_bizobj_ext ADD CONSTRAINT unpublished CHECK (fispublished = '0' OR fid <> 'X_GL_ACCOUNT')");
		page.select("listentryentity", 2);
		page.click("publishbutton");
		page.getChild().click("btnok");
		// The failure gives one error and no success message, and the status stays 2 rather than
		// 3.
		assertEquals(1, page.getMessages().size());
		assertTrue(page.getMessages().get(0).startsWith("error: 数据库更新为已发布状态失败："));
		assertEquals("2", Pages.value("SELECT fstatus FROM t_meta_bizobj_ext WHERE fid = ?", "X_GL_ACCOUNT"));
	}

	@Test
	void testsTheChosenLayout() {
		FormView page = Pages.listPage();
		// Row 3 is X_GL_VOUCHER, a bill, which offers four layouts. The dialog labels it as
		// name(number).
		page.select("listentryentity", 3);
		page.operate("testitem");
		FormView dialog = page.getChild();
		assertEquals("bos_ext_simulation_test", dialog.getFormShowParameter().getFormId());
		assertEquals("凭证(gl_voucher)", ((Label) dialog.getControl("bizobjname")).getText());
		assertEquals(List.of("form", "ListMeta", "MobMeta", "MobListMeta"), layouts(dialog));
		// Setting the combo stores the choice in the page cache. Ok returns it and opens
		// bos_ext_testview with formId and layouttype.
		dialog.setValue("layouttypecombo", "MobListMeta");
		assertEquals("MobListMeta", dialog.getPageCache().get("layouttypecombo"));
		dialog.click("btnok");
		assertEquals("MobListMeta", ((Map<?, ?>) dialog.getReturnData()).get("layouttypecombo"));
		FormView testView = page.getChild();
		assertEquals("bos_ext_testview", testView.getFormShowParameter().getFormId());
		assertEquals("X_GL_VOUCHER", testView.getFormShowParameter().getCustomParam("formId"));
		assertEquals("MobListMeta", testView.getFormShowParameter().getCustomParam("layouttype"));
		// Closing the test view with ok data resets the list's sort and leaves no child open.
		page.setValue("orderbyfield", "statusorder");
		testView.closeWith(JSONObject.parseObject("{\"btnok\":\"ok\"}"));
		assertEquals("default", page.getModel().getValue("orderbyfield"));
		assertNull(page.getChild());
	}

	@Test
	void offersTheLayoutsOfEachModelType() {
		Pages.load();
		// X_AP_BILL is made mobile, and three records are set to status 1 so their cards show the
		// test button.
		Pages.sql("UPDATE t_meta_bizobj_ext SET fmodeltype = ? WHERE fid = ?", "MobileFormModel", "X_AP_BILL");
		Pages.sql("UPDATE t_meta_bizobj_ext SET fstatus = ? WHERE fid IN (?, ?, ?)", "1", "X_AP_BILL", "X_AP_PAYRPT", "X_GL_ACCOUNT");
		FormView page = Pages.open();
		page.click("cardview");
		// The mobile record offers only the two mobile layouts and starts with MobMeta already
		// cached.
		page.select("entryentity", 4);
		page.click("testbutton");
		assertEquals(List.of("MobMeta", "MobListMeta"), layouts(page.getChild()));
		assertEquals("MobMeta", page.getChild().getPageCache().get("layouttypecombo"));
		page.getChild().closeWith(null);
		// A dynamic form offers only "form", and base data offers "form" and "ListMeta".
		page.select("entryentity", 0);
		page.click("testbutton");
		assertEquals(List.of("form"), layouts(page.getChild()));
		page.getChild().closeWith(null);
		page.select("entryentity", 2);
		page.click("testbutton");
		assertEquals(List.of("form", "ListMeta"), layouts(page.getChild()));
		// Ok with no layout chosen passes an empty layouttype to the test view.
		page.getChild().click("btnok");
		assertEquals("", page.getChild().getFormShowParameter().getCustomParam("layouttype"));
	}
}
