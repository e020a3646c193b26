/*
 * Drives the business-object export two ways, through the list page's exportobj operation and
 * through the bos_bizobj_export dialog, and checks the zip package each produces. Each test builds
 * the list page through Pages and sets kd.tempfile.dir to a JUnit temp folder; this is the folder
 * the TempFileCache.saveAsUrl shown here writes to. It then reads the package back from the
 * returned file URL. checkPackage holds the shared expectations: one data model zip per extension
 * app under dm/, their digests in kdpkgs.xml, the inner layout of the app zip, and the removal of
 * the work folders under ExportUtils' private LOCALPATH. unzip turns a stream into entry names and
 * bytes, sorted by name, for these checks.
 */
package kd.bos.devportal.bizobjext.exports;

import static kd.bos.devportal.bizobjext.Pages.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.alibaba.fastjson.JSON;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.devportal.bizobjext.Pages;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeView;

class ExportTest {
	/**
	 * JUnit gives each test a fresh folder here, and the tests point kd.tempfile.dir at it before
	 * exporting.
	 */
	@TempDir
	Path temp;

	/**
	 * Reads every entry into a TreeMap, so the key set comes back sorted by name and can be
	 * compared with fixed lists. readAllBytes stops at the end of the current entry, and a
	 * repeated name keeps the last entry's bytes.
	 */
	private static Map<String, byte[]> unzip(InputStream in) throws IOException {
		Map<String, byte[]> entries = new TreeMap<>();
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				entries.put(entry.getName(), zip.readAllBytes());
			}
		}
		return entries;
	}

	/** Checks the package the URL names (a data model zip per app, each with its digests in kdpkgs.xml) and that the work folders are gone. */
	private static void checkPackage(String url) throws IOException, ReflectiveOperationException {
		// LOCALPATH is private and static, so it is opened by reflection and later read with
		// get(null). It is the root under which the per-app work folders must no longer exist.
		Field workRoot = ExportUtils.class.getDeclaredField("LOCALPATH");
		workRoot.setAccessible(true);
		// The URL is a file URI, as saveAsUrl returns, so it maps straight back to a path.
		Map<String, byte[]> pkg = unzip(Files.newInputStream(Path.of(URI.create(url))));
		// Sorted order puts dm/fi before dm/scm before kdpkgs.xml, and any extra entry fails this.
		assertEquals(List.of("dm/fi-demo_ap_pdext-dm.zip", "dm/scm-demo_pm_pdext-dm.zip", "kdpkgs.xml"), List.copyOf(pkg.keySet()));
		String kdpkgs = new String(pkg.get("kdpkgs.xml"), StandardCharsets.UTF_8);
		for (String app : List.of("fi-demo_ap_pdext-dm.zip", "scm-demo_pm_pdext-dm.zip")) {
			byte[] zip = pkg.get("dm/" + app);
			// DigestUtils gives lowercase hex. The check needs name, md5 and sha256 in that order,
			// separated by single spaces, so a reordered attribute fails even with correct values.
			assertTrue(kdpkgs.contains("name=\"" + app + "\" md5=\"" + DigestUtils.md5Hex(zip) + "\" sha256=\"" + DigestUtils.sha256Hex(zip)));
		}
		Map<String, byte[]> ap = unzip(new ByteArrayInputStream(pkg.get("dm/fi-demo_ap_pdext-dm.zip")));
		String main = "demo_ap_pdext/datamodel/1.0/main/";
		// In sorted order: the main folder's xml, then the .dym and .app inside the app's own
		// folder, then datamodel.xml and filelist.txt at the datamodel level.
		assertEquals(List.of(main + "demo_ap_pdext.xml", main + "demo_ap_pdext/ap_payrpt_pdext.dym", main + "demo_ap_pdext/demo_ap_pdext.app",
				"demo_ap_pdext/datamodel/datamodel.xml", "demo_ap_pdext/datamodel/filelist.txt"), List.copyOf(ap.keySet()));
		// The .app entry is JSON whose number and name must be the extension app's.
		Map<?, ?> app = JSON.parseObject(new String(ap.get(main + "demo_ap_pdext/demo_ap_pdext.app"), StandardCharsets.UTF_8));
		assertEquals(List.of("demo_ap_pdext", "应付扩展"), List.of(app.get("number"), app.get("name")));
		String filelist = new String(ap.get("demo_ap_pdext/datamodel/filelist.txt"), StandardCharsets.UTF_8);
		assertTrue(filelist.contains("/1.0/main/demo_ap_pdext/ap_payrpt_pdext.dym"));
		// filelist.txt lists the packed form paths but never itself.
		assertFalse(filelist.contains("filelist.txt"));
		assertTrue(unzip(new ByteArrayInputStream(pkg.get("dm/scm-demo_pm_pdext-dm.zip"))).containsKey(
				"demo_pm_pdext/datamodel/1.0/main/demo_pm_pdext/pm_order_pdext.dym"));
		Path work = Path.of((String) workRoot.get(null));
		// The work folder named after each app zip must be gone once the package is built.
		assertFalse(Files.exists(work.resolve("fi-demo_ap_pdext-dm")));
		assertFalse(Files.exists(work.resolve("scm-demo_pm_pdext-dm")));
	}

	/**
	 * Three attempts in order. No selection gives the first tip. Rows 0 and 2 give the
	 * not-published tip; since rows 0 and 1 later succeed, row 2 is the unpublished one. Rows 0
	 * and 1 then yield exactly one package URL. Messages accumulate on the page, which is why both
	 * tips are checked together.
	 */
	@Test
	void exportsTheSelectedPublishedExtensions() throws Exception {
		FormView page = Pages.listPage();
		// Set after the page is built but before any export. A system property stays set for the
		// rest of the JVM.
		System.setProperty("kd.tempfile.dir", temp.toString());
		page.operate("exportobj");
		page.select("listentryentity", 0, 2);
		page.operate("exportobj");
		assertEquals(List.of("tip: 请先选择单据。", "tip: 科目未发布，无法导出。"), page.getMessages());
		page.select("listentryentity", 0, 1);
		page.operate("exportobj");
		assertEquals(1, page.getUrls().size());
		checkPackage(page.getUrls().get(0));
	}

	/**
	 * Opens the export dialog as a child of the list page. selectId names a form to place in the
	 * right tree up front; the tests pass null when nothing is preselected.
	 */
	private static FormView exportDialog(FormView page, String selectId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_bizobj_export");
		parameter.setCustomParam("selectId", selectId);
		page.showForm(parameter);
		return page.getChild();
	}

	@Test
	void theDialogExportsTheFormsMovedToTheRight() throws Exception {
		FormView page = Pages.listPage();
		System.setProperty("kd.tempfile.dir", temp.toString());
		FormView dialog = exportDialog(page, "X_PM_ORDER");
		TreeView left = dialog.getControl("treeviewapsource");
		TreeView right = dialog.getControl("treeviewselect");
		// Left roots are clouds keyed cloud_ plus the cloud id; under FI only A_AP remains.
		assertEquals(List.of("cloud_C_FI", "cloud_C_SCM"), ids(left.getRoot()));
		assertEquals(List.of("A_AP"), ids(left.getRoot().getChildren().get(0)), "apps without published forms are dropped");
		// X_PM_ORDER, passed as selectId, already sits under A_PM on the right.
		assertEquals(List.of("X_PM_ORDER"), ids(right.getRoot().getTreeNode("A_PM")));
		dialog.check("treeviewapsource", "A_AP");
		// Adding twice must not duplicate. The right tree still ends with one SCM and one FI root,
		// the added cloud placed after the existing one.
		dialog.click("btn_addnode");
		dialog.click("btn_addnode");
		assertEquals(List.of("cloud_C_SCM", "cloud_C_FI"), ids(right.getRoot()));
		assertEquals(List.of("X_AP_PAYRPT"), ids(right.getRoot().getTreeNode("A_AP")));
		// Each search filters its tree by text: 采购 (purchase) leaves only SCM on the left, and 付款
		// (payment) leaves only FI on the right.
		dialog.search("leftsearchap", "采购", null);
		assertEquals(List.of("cloud_C_SCM"), ids(left.getRoot()));
		dialog.search("rightsearchap", "付款", null);
		assertEquals(List.of("cloud_C_FI"), ids(right.getRoot()));
		// Nothing is checked on the right, so removal is refused with a tip.
		dialog.click("btn_delnode");
		assertEquals(List.of("tip: 请选择需要移除的数据。"), dialog.getMessages());
		// A good commit returns "success", closes the dialog and yields the same package as the
		// list export.
		dialog.click("commit");
		assertEquals("success", dialog.getReturnData());
		assertNull(page.getChild());
		checkPackage(dialog.getUrls().get(0));
	}

	/**
	 * Only the form node is checked, not its app, yet the package must still carry the SCM app zip
	 * holding that form.
	 */
	@Test
	void aFormCheckedAloneKeepsItsOwningApp() throws IOException {
		FormView page = Pages.listPage();
		System.setProperty("kd.tempfile.dir", temp.toString());
		FormView dialog = exportDialog(page, null);
		dialog.check("treeviewapsource", "X_PM_ORDER");
		dialog.click("btn_addnode");
		dialog.click("commit");
		Map<String, byte[]> pkg = unzip(Files.newInputStream(Path.of(URI.create(dialog.getUrls().get(0)))));
		assertTrue(unzip(new ByteArrayInputStream(pkg.get("dm/scm-demo_pm_pdext-dm.zip"))).containsKey(
				"demo_pm_pdext/datamodel/1.0/main/demo_pm_pdext/pm_order_pdext.dym"));
	}

	/** Both the list's export and the dialog's ship the forms of one owning app in one package, whichever app lists them. */
	@Test
	void formsOfOneOwnerListedUnderTwoAppsShipTogether() throws IOException {
		FormView page = Pages.listPage();
		System.setProperty("kd.tempfile.dir", temp.toString());
		// After this update X_PM_ORDER belongs to A_AP_EXT. The expected package therefore has no
		// scm zip, and pm_order_pdext.dym sits beside ap_payrpt_pdext.dym in the fi zip.
		Pages.sql("UPDATE t_meta_formdesign SET fbizappid = ? WHERE fid = ?", "A_AP_EXT", "X_PM_ORDER");
		page.select("listentryentity", 0, 1);
		page.operate("exportobj");
		FormView dialog = exportDialog(page, null);
		// Both apps are checked, so the dialog meets the two forms under two apps.
		dialog.check("treeviewapsource", "A_AP", "A_PM");
		dialog.click("btn_addnode");
		dialog.click("commit");
		for (String url : List.of(page.getUrls().get(0), dialog.getUrls().get(0))) {
			Map<String, byte[]> pkg = unzip(Files.newInputStream(Path.of(URI.create(url))));
			assertEquals(List.of("dm/fi-demo_ap_pdext-dm.zip", "kdpkgs.xml"), List.copyOf(pkg.keySet()));
			String main = "demo_ap_pdext/datamodel/1.0/main/demo_ap_pdext/";
			assertTrue(unzip(new ByteArrayInputStream(pkg.get("dm/fi-demo_ap_pdext-dm.zip"))).keySet().containsAll(
					List.of(main + "ap_payrpt_pdext.dym", main + "pm_order_pdext.dym")));
		}
	}

	@Test
	void removedNodesLeaveTheRightTreeAndAnEmptyOneCannotBeCommitted() {
		FormView page = Pages.listPage();
		FormView dialog = exportDialog(page, "X_PM_ORDER");
		TreeView right = dialog.getControl("treeviewselect");
		// Checking the cloud node removes everything beneath it, leaving the right tree empty and
		// its rightRoot cache entry an empty string.
		dialog.check("treeviewselect", "cloud_C_SCM");
		dialog.click("btn_delnode");
		assertEquals(List.of(), ids(right.getRoot()));
		assertEquals("", dialog.getPageCache().get("rightRoot"));
		// Committing an empty right tree is refused with an error and writes no package.
		dialog.click("commit");
		assertEquals(List.of("error: 右树无数据请选择数据在提交。"), dialog.getMessages());
		assertNull(page.getChild());
		assertTrue(dialog.getUrls().isEmpty());
	}
}
