/*
 * Calls MyBizObjExtUtils directly on the example data. The tests cover loading records newest
 * first, the last-version check that compares design and record modify times, the lookup of the
 * last form that inherits the same master, and the status names.
 */
package kd.bos.devportal.bizobjext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MyBizObjExtUtilsTest {
	/**
	 * The SQL moves a form design's modify time.
	 */
	private static final String FORM_DATE = "UPDATE t_meta_formdesign SET fmodifydate = ? WHERE fid = ?";

	@Test
	void loadsNewestFirstAndDropsRecordsWhoseFormIsGone() {
		Pages.load();
		// Once its form design is gone, loadBizObjList leaves the record out and also deletes it
		// from t_meta_bizobj_ext.
		Pages.sql("DELETE FROM t_meta_formdesign WHERE fid = ?", "X_GL_ACCOUNT");
		assertEquals(List.of("X_AP_PAYRPT", "X_PM_ORDER", "X_GL_VOUCHER", "X_AP_BILL"),
				new ArrayList<>(MyBizObjExtUtils.loadBizObjList(null).keySet()));
		assertNull(Pages.value("SELECT fid FROM t_meta_bizobj_ext WHERE fid = ?", "X_GL_ACCOUNT"));
		// With false, queryPublishedBizObjList returns only the two published records, still
		// newest first.
		assertEquals(List.of("X_AP_PAYRPT", "X_PM_ORDER"),
				new ArrayList<>(MyBizObjExtUtils.queryPublishedBizObjList(null, false).keySet()));
	}

	@Test
	void isLastVersionUntilADesignChangesAfterTheRecord() {
		Pages.load();
		// When the design time equals the record's time, the record counts as the last version.
		Pages.sql(FORM_DATE, "2026-03-04 09:00:00", "X_PM_ORDER");
		assertTrue(MyBizObjExtUtils.isLastVersion("X_PM_ORDER"), "equal times");
		// An entity design one second newer makes it stale, because X_PM_ORDER uses its own
		// entity.
		Pages.sql("UPDATE t_meta_entitydesign SET fmodifydate = ? WHERE fid = ?", "2026-03-04 09:00:01", "X_PM_ORDER");
		assertFalse(MyBizObjExtUtils.isLastVersion("X_PM_ORDER"), "the form owns the changed entity");
		// Once the form points at another entity, the entity's time is no longer compared, so the
		// record is the last version again.
		Pages.sql("UPDATE t_meta_formdesign SET fentityid = ? WHERE fid = ?", "F_PM_ORDER", "X_PM_ORDER");
		assertTrue(MyBizObjExtUtils.isLastVersion("X_PM_ORDER"), "a layout's entity is not compared");
		// A form design one second newer always makes it stale.
		Pages.sql(FORM_DATE, "2026-03-04 09:00:01", "X_PM_ORDER");
		assertFalse(MyBizObjExtUtils.isLastVersion("X_PM_ORDER"));
	}

	@Test
	void lastInheritPrefersTheDeveloperAndSkipsItsOwnPath() {
		String insert = "INSERT INTO t_meta_formdesign (fid, fnumber, fmasterid, finheritpath, fisv) VALUES (?, ?, ?, ?, ?)";
		Pages.load();
		// No other form shares the master, so the result is null.
		assertNull(MyBizObjExtUtils.getLastInherit("X_PM_ORDER"));
		// Y_OWN has X_PM_ORDER in its inherit path, so it is skipped. Y_GL has a different master.
		// That leaves Y_OTHER as the only candidate, even though its developer differs.
		Pages.sql(insert, "Y_OWN", "y_own", "F_PM_ORDER", "F_PM_ORDER,X_PM_ORDER", "demo");
		Pages.sql(insert, "Y_OTHER", "y_other", "F_PM_ORDER", "F_PM_ORDER,Y_DEMO", "other");
		Pages.sql(insert, "Y_GL", "y_gl", "F_GL_VOUCHER", "F_GL_VOUCHER", "demo");
		assertEquals("Y_OTHER", MyBizObjExtUtils.getLastInherit("X_PM_ORDER").getString("id"));
		// A second candidate from the same developer, demo, wins over Y_OTHER.
		Pages.sql(insert, "Y_DEMO", "y_demo", "F_PM_ORDER", "F_PM_ORDER", "demo");
		assertEquals("Y_DEMO", MyBizObjExtUtils.getLastInherit("X_PM_ORDER").getString("id"));
	}

	@Test
	void namesEachStatus() {
		assertEquals(List.of("初始状态", "待测试", "待发布", "已发布"),
				List.of(BizObjExtStatusEnum.INIT.getName(), BizObjExtStatusEnum.TOBETEST.getName(),
						BizObjExtStatusEnum.TOBEPUBLISH.getName(), BizObjExtStatusEnum.PUBLISHED.getName()));
	}
}
