package kd.bos.devportal.bizobjext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MyBizObjExtUtilsTest {

	@Test
	void loadsNewestFirstAndDropsRecordsWhoseFormIsGone() {
		Pages.load("DELETE FROM t_meta_formdesign WHERE fid = 'X_GL_ACCOUNT'");
		assertEquals(List.of("X_AP_PAYRPT", "X_PM_ORDER", "X_GL_VOUCHER", "X_AP_BILL"),
				new ArrayList<>(MyBizObjExtUtils.loadBizObjList(null).keySet()));
		assertNull(Pages.value("SELECT fid FROM t_meta_bizobj_ext WHERE fid = 'X_GL_ACCOUNT'"));
		assertEquals(List.of("X_AP_PAYRPT", "X_PM_ORDER"),
				new ArrayList<>(MyBizObjExtUtils.queryPublishedBizObjList(null, false).keySet()));
	}

	@Test
	void namesEachStatus() {
		assertEquals(List.of("初始状态", "待测试", "待发布", "已发布"),
				List.of(BizObjExtStatusEnum.INIT.getName(), BizObjExtStatusEnum.TOBETEST.getName(),
						BizObjExtStatusEnum.TOBEPUBLISH.getName(), BizObjExtStatusEnum.PUBLISHED.getName()));
	}
}
