-- Made-up data of the console's stand-in host: clouds, apps, forms, menus, users, permissions, a developer, extensions.
INSERT INTO t_meta_isv (fid, fname) VALUES ('demo', 'Demo Software');
INSERT INTO t_sec_user (fid, fnumber) VALUES (1, 'admin'), (2, 'guest');
INSERT INTO t_sec_user_l (fid, flocaleid, fname) VALUES (1, 'zh_CN', '管理员'), (2, 'zh_CN', '访客');
-- in the developer tools app, whose rights the light extension page checks, user 1 may import, modify, publish and delete
-- light extensions; user 2 may do nothing
INSERT INTO t_perm_userperm (fuserid, fappid, fpermitemid) VALUES (1, 'A_IDE', '4730fc9f000003ae'), (1, 'A_IDE', '4715a0df000000ac'),
  (1, 'A_IDE', '1CAAHEJOTG0U'), (1, 'A_IDE', '4715e1f1000000ac');

INSERT INTO t_meta_bizcloud (fid, fnumber, fsequence) VALUES ('C_FI', 'fi', 1), ('C_SCM', 'scm', 2), ('C_SYS', 'SYS', 8), ('C_DEV', 'DEV', 9);
INSERT INTO t_meta_bizcloud_l (fid, flocaleid, fname) VALUES ('C_FI', 'zh_CN', '财务云'), ('C_SCM', 'zh_CN', '供应链云'),
  ('C_SYS', 'zh_CN', '系统服务云'), ('C_DEV', 'zh_CN', '开发服务云');

INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid, fmasterid, fparentid, finheritpath, ftype, fisv, fsequence, fversion) VALUES
  ('A_GL', 'gl', 'C_FI', ' ', ' ', ' ', '0', 'std', 1, '1.0'),
  ('A_AP', 'ap', 'C_FI', ' ', ' ', ' ', '0', 'std', 2, '1.0'),
  ('A_PM', 'pm', 'C_SCM', ' ', ' ', ' ', '0', 'std', 1, '1.0'),
  ('A_BD', 'bd', 'C_SCM', ' ', ' ', ' ', '0', 'std', 2, '1.0'),
  ('A_BOS', 'bos', 'C_SYS', ' ', ' ', ' ', '0', 'std', 1, '1.0'),
  ('A_IDE', 'ide', 'C_DEV', ' ', ' ', ' ', '0', 'std', 1, '1.0'),
  ('A_GL_EXT', 'demo_gl_pdext', 'C_FI', 'A_GL', 'A_GL', 'A_GL', '2', 'demo', 3, '1.0'),
  ('A_AP_EXT', 'demo_ap_pdext', 'C_FI', 'A_AP', 'A_AP', 'A_AP', '2', 'demo', 4, '1.0'),
  ('A_PM_EXT', 'demo_pm_pdext', 'C_SCM', 'A_PM', 'A_PM', 'A_PM', '2', 'demo', 3, '1.0');
INSERT INTO t_meta_bizapp_l (fid, flocaleid, fname) VALUES ('A_GL', 'zh_CN', '总账'), ('A_AP', 'zh_CN', '应付'),
  ('A_PM', 'zh_CN', '采购'), ('A_BD', 'zh_CN', '基础资料'), ('A_BOS', 'zh_CN', '基础服务'), ('A_IDE', 'zh_CN', '开发工具'),
  ('A_GL_EXT', 'zh_CN', '总账扩展'), ('A_AP_EXT', 'zh_CN', '应付扩展'), ('A_PM_EXT', 'zh_CN', '采购扩展');
INSERT INTO t_meta_appruntime_l (fappid, flocaleid, fname) VALUES ('gl', 'zh_CN', '总账管理'), ('ap', 'zh_CN', '应付管理'),
  ('pm', 'zh_CN', '采购管理'), ('bd', 'zh_CN', '基础资料'), ('bos', 'zh_CN', '基础服务'), ('ide', 'zh_CN', '开发工具');

-- standard forms (no master) and the developer's extension forms (ftype 2) under them
INSERT INTO t_meta_formdesign (fid, fnumber, fmodeltype, fentityid, fmasterid, fparentid, finheritpath, fbizappid, fisv, ftype,
  fisextended, fistemplate, fmodifydate, fmodifierid, fdata) VALUES
  ('F_GL_VOUCHER', 'gl_voucher', 'BillFormModel', 'F_GL_VOUCHER', ' ', ' ', ' ', 'A_GL', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_GL_ACCOUNT', 'gl_account', 'BaseFormModel', 'F_GL_ACCOUNT', ' ', ' ', ' ', 'A_GL', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_GL_REPORT', 'gl_report', 'DynamicFormModel', 'F_GL_REPORT', ' ', ' ', ' ', 'A_GL', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_GL_LOCKED', 'gl_locked', 'BillFormModel', 'F_GL_LOCKED', ' ', ' ', ' ', 'A_GL', 'std', '0', '0', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_AP_BILL', 'ap_bill', 'BillFormModel', 'F_AP_BILL', ' ', ' ', ' ', 'A_AP', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_AP_PAYRPT', 'ap_payrpt', 'DynamicFormModel', 'F_AP_PAYRPT', ' ', ' ', ' ', 'A_AP', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_PM_ORDER', 'pm_order', 'BillFormModel', 'F_PM_ORDER', ' ', ' ', ' ', 'A_PM', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_PM_ORDER_M', 'pm_order_mob', 'BillFormModel', 'F_PM_ORDER', ' ', ' ', ' ', 'A_PM', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_PM_SUPPLIER', 'pm_supplier', 'BaseFormModel', 'F_PM_SUPPLIER', ' ', ' ', ' ', 'A_PM', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_BD_MATERIAL', 'bd_material', 'BaseFormModel', 'F_BD_MATERIAL', ' ', ' ', ' ', 'A_BD', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_BOS_TPL', 'bos_tplbill', 'BillFormModel', 'F_BOS_TPL', ' ', ' ', ' ', 'A_BOS', 'std', '0', '1', '1', '2026-01-05 10:00:00', '1', NULL),
  ('F_BOS_LOG', 'bos_log', 'BillFormModel', 'F_BOS_LOG', ' ', ' ', ' ', 'A_BOS', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('F_IDE_PAGE', 'ide_page', 'DynamicFormModel', 'F_IDE_PAGE', ' ', ' ', ' ', 'A_IDE', 'std', '0', '1', '0', '2026-01-05 10:00:00', '1', NULL),
  ('X_AP_BILL', 'ap_bill_pdext', 'BillFormModel', 'X_AP_BILL', 'F_AP_BILL', 'F_AP_BILL', 'F_AP_BILL', 'A_AP_EXT', 'demo', '2', '1', '0', '2026-02-01 09:00:00', '1', NULL),
  ('X_GL_VOUCHER', 'gl_voucher_pdext', 'BillFormModel', 'X_GL_VOUCHER', 'F_GL_VOUCHER', 'F_GL_VOUCHER', 'F_GL_VOUCHER', 'A_GL_EXT', 'demo', '2', '1', '0', '2026-02-02 09:00:00', '1',
    '{"MobMeta": "gl_voucher_mob", "MobListMeta": "gl_voucher_moblist"}'),
  ('X_GL_ACCOUNT', 'gl_account_pdext', 'BaseFormModel', 'X_GL_ACCOUNT', 'F_GL_ACCOUNT', 'F_GL_ACCOUNT', 'F_GL_ACCOUNT', 'A_GL_EXT', 'demo', '2', '1', '0', '2026-02-03 09:00:00', '1', NULL),
  ('X_PM_ORDER', 'pm_order_pdext', 'BillFormModel', 'X_PM_ORDER', 'F_PM_ORDER', 'F_PM_ORDER', 'F_PM_ORDER', 'A_PM_EXT', 'demo', '2', '1', '0', '2026-02-04 09:00:00', '1', NULL),
  ('X_AP_PAYRPT', 'ap_payrpt_pdext', 'DynamicFormModel', 'X_AP_PAYRPT', 'F_AP_PAYRPT', 'F_AP_PAYRPT', 'F_AP_PAYRPT', 'A_AP_EXT', 'demo', '2', '1', '0', '2026-02-05 09:00:00', '1', NULL);
INSERT INTO t_meta_formdesign_l (fid, flocaleid, fname, fnumber) VALUES
  ('F_GL_VOUCHER', 'zh_CN', '凭证', 'gl_voucher'), ('F_GL_ACCOUNT', 'zh_CN', '科目', 'gl_account'), ('F_GL_REPORT', 'zh_CN', '总账报表', 'gl_report'),
  ('F_GL_LOCKED', 'zh_CN', '结账单', 'gl_locked'), ('F_AP_BILL', 'zh_CN', '应付单', 'ap_bill'), ('F_AP_PAYRPT', 'zh_CN', '付款报表', 'ap_payrpt'),
  ('F_PM_ORDER', 'zh_CN', '采购订单', 'pm_order'), ('F_PM_ORDER_M', 'zh_CN', '采购订单移动', 'pm_order_mob'), ('F_PM_SUPPLIER', 'zh_CN', '供应商', 'pm_supplier'),
  ('F_BD_MATERIAL', 'zh_CN', '物料', 'bd_material'), ('F_BOS_TPL', 'zh_CN', '单据模板', 'bos_tplbill'), ('F_BOS_LOG', 'zh_CN', '日志', 'bos_log'),
  ('F_IDE_PAGE', 'zh_CN', '页面', 'ide_page'),
  ('X_AP_BILL', 'zh_CN', '应付单', 'ap_bill_pdext'), ('X_GL_VOUCHER', 'zh_CN', '凭证', 'gl_voucher_pdext'), ('X_GL_ACCOUNT', 'zh_CN', '科目', 'gl_account_pdext'),
  ('X_PM_ORDER', 'zh_CN', '采购订单', 'pm_order_pdext'), ('X_AP_PAYRPT', 'zh_CN', '付款报表', 'ap_payrpt_pdext');
INSERT INTO t_meta_entitydesign (fid, fnumber, fmasterid, fparentid, finheritpath, fbizappid, fisv, fmodifydate) VALUES
  ('F_GL_VOUCHER', 'gl_voucher', ' ', ' ', ' ', 'A_GL', 'std', '2026-01-05 10:00:00'),
  ('F_GL_ACCOUNT', 'gl_account', ' ', ' ', ' ', 'A_GL', 'std', '2026-01-05 10:00:00'),
  ('F_AP_BILL', 'ap_bill', ' ', ' ', ' ', 'A_AP', 'std', '2026-01-05 10:00:00'),
  ('F_PM_ORDER', 'pm_order', ' ', ' ', ' ', 'A_PM', 'std', '2026-01-05 10:00:00'),
  ('X_AP_BILL', 'ap_bill_pdext', 'F_AP_BILL', 'F_AP_BILL', 'F_AP_BILL', 'A_AP_EXT', 'demo', '2026-02-01 09:00:00'),
  ('X_GL_VOUCHER', 'gl_voucher_pdext', 'F_GL_VOUCHER', 'F_GL_VOUCHER', 'F_GL_VOUCHER', 'A_GL_EXT', 'demo', '2026-02-02 09:00:00'),
  ('X_GL_ACCOUNT', 'gl_account_pdext', 'F_GL_ACCOUNT', 'F_GL_ACCOUNT', 'F_GL_ACCOUNT', 'A_GL_EXT', 'demo', '2026-02-03 09:00:00'),
  ('X_PM_ORDER', 'pm_order_pdext', 'F_PM_ORDER', 'F_PM_ORDER', 'F_PM_ORDER', 'A_PM_EXT', 'demo', '2026-02-04 09:00:00'),
  ('X_AP_PAYRPT', 'ap_payrpt_pdext', 'F_AP_PAYRPT', 'F_AP_PAYRPT', 'F_AP_PAYRPT', 'A_AP_EXT', 'demo', '2026-02-05 09:00:00');
INSERT INTO t_meta_bizunitrelform (fid, fbizunitid, fformid, fbizappid) VALUES
  ('U_1', 'UNIT_GL', 'F_GL_VOUCHER', 'A_GL'), ('U_2', 'UNIT_GL', 'F_GL_ACCOUNT', 'A_GL'), ('U_3', 'UNIT_AP', 'F_AP_BILL', 'A_AP'),
  ('U_4', 'UNIT_PM', 'F_PM_ORDER', 'A_PM'), ('U_5', 'UNIT_PM', 'F_PM_SUPPLIER', 'A_PM'), ('U_6', 'UNIT_BD', 'F_BD_MATERIAL', 'A_BD'),
  ('U_7', 'UNIT_AP', 'X_AP_BILL', 'A_AP_EXT'), ('U_8', 'UNIT_GL', 'X_GL_VOUCHER', 'A_GL_EXT');

-- menus: a fast menu per app and the form menus under it
INSERT INTO t_meta_appmenu (fid, fappid, fparentid, fformid, fsequence) VALUES
  ('M_GL', 'A_GL', ' ', NULL, 1), ('M_GL_VOUCHER', 'A_GL', 'M_GL', 'F_GL_VOUCHER', 2), ('M_GL_ACCOUNT', 'A_GL', 'M_GL', 'F_GL_ACCOUNT', 3),
  ('M_GL_RPT', 'A_GL', ' ', NULL, 4), ('M_GL_REPORT', 'A_GL', 'M_GL_RPT', 'F_GL_REPORT', 5),
  ('M_AP', 'A_AP', ' ', NULL, 1), ('M_AP_BILL', 'A_AP', 'M_AP', 'F_AP_BILL', 2), ('M_AP_PAYRPT', 'A_AP', 'M_AP', 'F_AP_PAYRPT', 3),
  ('M_PM', 'A_PM', ' ', NULL, 1), ('M_PM_ORDER', 'A_PM', 'M_PM', 'F_PM_ORDER', 2), ('M_PM_SUPPLIER', 'A_PM', 'M_PM', 'F_PM_SUPPLIER', 3),
  ('M_BD', 'A_BD', ' ', 'F_BD_MATERIAL', 1), ('M_BD_SUPPLIER', 'A_BD', 'M_BD', 'F_PM_SUPPLIER', 2);
INSERT INTO t_meta_appmenu_l (fid, flocaleid, fname) VALUES ('M_GL', 'zh_CN', '账务处理'), ('M_GL_VOUCHER', 'zh_CN', '凭证录入'),
  ('M_GL_ACCOUNT', 'zh_CN', '会计科目'), ('M_GL_RPT', 'zh_CN', '账表'), ('M_GL_REPORT', 'zh_CN', '总账报表'), ('M_AP', 'zh_CN', '应付处理'),
  ('M_AP_BILL', 'zh_CN', '应付单'), ('M_AP_PAYRPT', 'zh_CN', '付款报表'), ('M_PM', 'zh_CN', '采购业务'), ('M_PM_ORDER', 'zh_CN', '采购订单'),
  ('M_PM_SUPPLIER', 'zh_CN', '供应商'), ('M_BD', 'zh_CN', '物料'), ('M_BD_SUPPLIER', 'zh_CN', '供应商档案');

-- light extension records, one per status (0 initial, 1 to test, 2 to publish, 3 published); the record's number is the
-- extended form's, its app the app's master
INSERT INTO t_meta_bizobj_ext (fid, fnumber, fbizcloudid, fappid, fmodeltype, fmasterid, fparentid, fstatus, fispublished,
  fcreatedate, fcreator, fmodifier, fmodifydate) VALUES
  ('X_AP_BILL', 'ap_bill', 'C_FI', 'A_AP', 'BillFormModel', 'A_AP', 'F_AP_BILL', '0', '0', '2026-02-01 09:00:00', 1, 1, '2026-03-01 09:00:00'),
  ('X_GL_VOUCHER', 'gl_voucher', 'C_FI', 'A_GL', 'BillFormModel', 'A_GL', 'F_GL_VOUCHER', '1', '0', '2026-02-02 09:00:00', 1, 1, '2026-03-02 09:00:00'),
  ('X_GL_ACCOUNT', 'gl_account', 'C_FI', 'A_GL', 'BaseFormModel', 'A_GL', 'F_GL_ACCOUNT', '2', '0', '2026-02-03 09:00:00', 1, 2, '2026-03-03 09:00:00'),
  ('X_PM_ORDER', 'pm_order', 'C_SCM', 'A_PM', 'BillFormModel', 'A_PM', 'F_PM_ORDER', '3', '1', '2026-02-04 09:00:00', 1, 1, '2026-03-04 09:00:00'),
  ('X_AP_PAYRPT', 'ap_payrpt', 'C_FI', 'A_AP', 'DynamicFormModel', 'A_AP', 'F_AP_PAYRPT', '3', '1', '2026-02-05 09:00:00', 1, 1, '2026-03-05 09:00:00');
