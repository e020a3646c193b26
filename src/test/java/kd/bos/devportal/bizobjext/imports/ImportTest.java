/*
 * Covers importing a platform form as a light extension from the list page: the picker that
 * gotoimportobj opens, the rows written to the metadata tables, and the designer opened
 * afterwards. importForm drives the picker by form number. The results are read back through
 * Pages.value, mostly with CONCAT_WS so that several columns compare as one string. Some tests
 * reset data with Pages.load and change rows with Pages.sql before opening the page.
 * RefusingExtPlugin is steered by its static refusedNumber, which clear resets after each test so
 * the plugin refuses nothing elsewhere.
 */
package kd.bos.devportal.bizobjext.imports;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.bizobjext.Pages;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.BillList;

class ImportTest {
	/**
	 * LIKE treats _ as any one character and % as any run. So bd_material_% matches
	 * bd_material_pdext but not bd_material itself.
	 */
	private static final String COUNT_FORMS = "SELECT COUNT(*) FROM t_meta_formdesign WHERE fnumber LIKE ?";

	@AfterEach
	void clear() {
		RefusingExtPlugin.refusedNumber = null;
	}

	/** Opens the picker from the list page, picks the form with that number and confirms. */
	private static void importForm(FormView page, String number) {
		page.click("gotoimportobj");
		FormView picker = page.getChild();
		List<DynamicObject> rows = ((BillList) picker.getControl("billlistap")).getRows();
		// Selects each row whose number matches. If none matches, nothing is selected and btnok
		// only shows the choose-a-row tip.
		for (int i = 0; i < rows.size(); i++) {
			if (number.equals(rows.get(i).getString("number"))) {
				picker.select("billlistap", i);
			}
		}
		picker.itemClick("toolbarap", "btnok");
	}

	@Test
	void importsAFormIntoTheDevelopersExtensionApp() {
		FormView page = Pages.listPage();
		page.click("cardview");
		importForm(page, "pm_supplier");
		String id = Pages.value("SELECT fid FROM t_meta_formdesign WHERE fnumber = ?", "pm_supplier_pdext");
		// CONCAT_WS skips NULL columns, so a missing value shortens the string rather than leaving
		// an empty slot. The new form has the source F_PM_SUPPLIER as master and inherit path,
		// type 2 and developer demo.
		assertEquals("A_PM_EXT,F_PM_SUPPLIER,F_PM_SUPPLIER,2,demo",
				Pages.value("SELECT CONCAT_WS(',', fbizappid, fmasterid, finheritpath, ftype, fisv) FROM t_meta_formdesign WHERE fid = ?", id));
		assertEquals(id, Pages.value("SELECT fid FROM t_meta_entitydesign WHERE fid = ?", id));
		assertEquals("UNIT_PM,A_PM_EXT", Pages.value("SELECT CONCAT_WS(',', fbizunitid, fbizappid) FROM t_meta_bizunitrelform WHERE fformid = ?", id));
		// The extension record keeps the source form's number, cloud, app and parent, with status
		// 0 and its model type.
		assertEquals("pm_supplier,C_SCM,A_PM,F_PM_SUPPLIER,0,BaseFormModel", Pages.value("SELECT CONCAT_WS(',', fnumber, fbizcloudid, fappid, "
				+ "fparentid, fstatus, fmodeltype) FROM t_meta_bizobj_ext WHERE fid = ?", id));
		// The new card comes first in the entry and is selected, and the designer opens on its id.
		assertEquals(id, page.getModel().getEntryEntity("entryentity").get(0).getString("fid"));
		assertArrayEquals(new int[] { 0 }, ((EntryGrid) page.getControl("entryentity")).getSelectRows(), "the new card is selected");
		assertEquals("bos_ext_designer", page.getChild().getFormShowParameter().getFormId());
		assertEquals(id, page.getChild().getFormShowParameter().getCustomParam("id"));
	}

	@Test
	void makesAnExtensionAppAndFreeNumbersWhereNeeded() {
		// Reloads data, then takes the default numbers demo_bd_pdext and bd_material_pdext with an
		// app and a form before the page opens.
		Pages.load();
		Pages.sql("INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid) VALUES (?, ?, ?)", "A_OTHER", "demo_bd_pdext", "C_FI");
		Pages.sql("INSERT INTO t_meta_formdesign (fid, fnumber, fentityid) VALUES (?, ?, ?)", "F_OTHER", "bd_material_pdext", "F_OTHER");
		FormView page = Pages.open();
		// User 2 lacks the modify permission, so no designer opens after the import.
		System.setProperty("kd.user.id", "2");
		importForm(page, "bd_material");
		// Both default numbers are taken, and here the free ones used end in pdex1, giving
		// demo_bd_pdex1 and bd_material_pdex1.
		String app = Pages.value("SELECT fid FROM t_meta_bizapp WHERE fnumber = ?", "demo_bd_pdex1");
		// The new app has A_BD as master, parent and inherit path, and gets a localized name row.
		assertEquals("A_BD,A_BD,A_BD,2,demo,基础资料", Pages.value("SELECT CONCAT_WS(',', a.fmasterid, a.fparentid, a.finheritpath, a.ftype, a.fisv, l.fname) "
				+ "FROM t_meta_bizapp a JOIN t_meta_bizapp_l l ON l.fid = a.fid WHERE a.fid = ?", app));
		assertEquals(app, Pages.value("SELECT fbizappid FROM t_meta_formdesign WHERE fnumber = ?", "bd_material_pdex1"));
		// The extension record still names the source app A_BD.
		assertEquals("A_BD", Pages.value("SELECT fappid FROM t_meta_bizobj_ext WHERE fnumber = ?", "bd_material"));
		assertNull(page.getChild(), "without the modify permission the designer stays closed");
	}

	@Test
	void reusesTheRecordOfAnExtendedForm() {
		FormView page = Pages.listPage();
		importForm(page, "pm_order");
		// pm_order already has the extension X_PM_ORDER, so no record is added and the designer
		// opens on the existing one. The count stays 5, the same count a failed import leaves.
		assertEquals("5", Pages.value("SELECT COUNT(*) FROM t_meta_bizobj_ext"));
		assertEquals("X_PM_ORDER", page.getChild().getFormShowParameter().getCustomParam("id"));
	}

	@Test
	void needsADeveloperAndAProductionEnvironment() {
		Pages.load();
		// With no developer registered, the import link shows a tip and opens nothing.
		Pages.sql("DELETE FROM t_meta_isv");
		FormView page = Pages.open();
		page.setValue("orderbyfield", "statusorder");
		page.click("gotoimportobj");
		assertEquals(List.of("tip: 当前数据中心未注册开发商，请用超级用户登录并注册开发商。"), page.getMessages());
		page = Pages.listPage();
		// kd.env.production=false refuses the operation with an error; once the property is
		// cleared, the import runs.
		System.setProperty("kd.env.production", "false");
		page.operate("importobj");
		assertEquals(List.of("error: 仅支持在生产环境使用轻扩展。"), page.getMessages());
		assertNull(page.getChild());
		System.clearProperty("kd.env.production");
		page.setValue("orderbyfield", "statusorder");
		page.operate("importobj");
		// Starting the import resets orderbyfield to default and opens the bos_bizobj_formmeta
		// picker.
		assertEquals("default", page.getModel().getValue("orderbyfield"));
		assertEquals("bos_bizobj_formmeta", page.getChild().getFormShowParameter().getFormId());
	}

	@Test
	void anExtensionPluginMayRefuse() {
		FormView page = Pages.listPage();
		// The plugin cancels when the event's biznumber equals this number, and its cancel message
		// reaches the page as a tip.
		RefusingExtPlugin.refusedNumber = "bd_material";
		importForm(page, "bd_material");
		assertEquals(List.of("tip: 不允许扩展bd_material"), page.getMessages());
		// No bd_material_ form is written and no designer opens.
		assertEquals("0", Pages.value(COUNT_FORMS, "bd_material_%"));
		assertNull(page.getChild());
	}

	@Test
	void aFailureRollsBackEverythingWritten() {
		Pages.load();
		Pages.sql("INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid, fmasterid, finheritpath, ftype, fisv) VALUES (?, ?, ?, ?, ?, ?, ?)",
				"A_LOST_EXT", "demo_lost_pdext", "C_FI", "A_LOST", "A_LOST", "2", "demo");
		// F_GL_REPORT is moved into A_LOST, for which the import fails to get cloud information.
		// The counts below match the fixture, so every write of the failed import was undone.
		Pages.sql("UPDATE t_meta_formdesign SET fbizappid = ? WHERE fid = ?", "A_LOST", "F_GL_REPORT");
		FormView page = Pages.open();
		importForm(page, "gl_report");
		assertEquals(List.of("error: 获取应用对应云信息异常。"), page.getMessages());
		assertEquals("0", Pages.value(COUNT_FORMS, "gl_report_pdext"));
		assertEquals("0", Pages.value("SELECT COUNT(*) FROM t_meta_entitydesign WHERE fnumber = ?", "gl_report_pdext"));
		assertEquals("8", Pages.value("SELECT COUNT(*) FROM t_meta_bizunitrelform"));
		assertEquals("5", Pages.value("SELECT COUNT(*) FROM t_meta_bizobj_ext"));
	}
}
