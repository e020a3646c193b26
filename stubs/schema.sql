-- Stand-in of the host platform: the meta database's tables, made on first use.
CREATE TABLE t_meta_bizcloud (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(50), fsequence INT DEFAULT 0);
CREATE TABLE t_meta_bizcloud_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(100));
CREATE TABLE t_meta_bizapp (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(50), fbizcloudid VARCHAR(36), fmasterid VARCHAR(36),
  fparentid VARCHAR(36), finheritpath VARCHAR(500), ftype VARCHAR(2) DEFAULT '0', fisv VARCHAR(50), fsequence INT DEFAULT 0,
  fimage VARCHAR(100), fdeploystatus VARCHAR(2), fvisible VARCHAR(1) DEFAULT '1', fdevtype VARCHAR(2) DEFAULT '0', fversion VARCHAR(20) DEFAULT '1.0');
CREATE TABLE t_meta_bizapp_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(100), fdescription VARCHAR(200));
CREATE TABLE t_meta_appruntime_l (fappid VARCHAR(50), flocaleid VARCHAR(10), fname VARCHAR(100), fdescription VARCHAR(200));
CREATE TABLE t_meta_appmenu (fid VARCHAR(36) PRIMARY KEY, fappid VARCHAR(36), fparentid VARCHAR(36), fformid VARCHAR(36), fsequence INT DEFAULT 0);
CREATE TABLE t_meta_appmenu_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(100));
CREATE TABLE t_meta_formdesign (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(50), fmodeltype VARCHAR(50), fentityid VARCHAR(36),
  fmasterid VARCHAR(36), fparentid VARCHAR(36), finheritpath VARCHAR(500), fbizappid VARCHAR(36), fisv VARCHAR(50),
  ftype VARCHAR(2) DEFAULT '0', fisextended VARCHAR(1) DEFAULT '1', fisinherit VARCHAR(1) DEFAULT '0', fenabled VARCHAR(1) DEFAULT '1',
  fistemplate VARCHAR(1) DEFAULT '0', fversion INT DEFAULT 1, fcreatedate TIMESTAMP, fmodifydate TIMESTAMP, fmodifierid VARCHAR(36), fdata CLOB);
CREATE TABLE t_meta_formdesign_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(100), fnumber VARCHAR(50));
CREATE TABLE t_meta_entitydesign (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(50), fmasterid VARCHAR(36), fparentid VARCHAR(36),
  finheritpath VARCHAR(500), fbizappid VARCHAR(36), fisv VARCHAR(50), fmodifydate TIMESTAMP, fdata CLOB);
CREATE TABLE t_meta_bizunitrelform (fid VARCHAR(36) PRIMARY KEY, fbizunitid VARCHAR(36), fformid VARCHAR(36), fbizappid VARCHAR(36));
CREATE TABLE t_meta_bizobj_ext (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(50), fbizcloudid VARCHAR(36), fappid VARCHAR(36),
  fmodeltype VARCHAR(50), fmasterid VARCHAR(36), fparentid VARCHAR(36), fstatus VARCHAR(2) DEFAULT '0', fispublished VARCHAR(1) DEFAULT '0',
  fcreatedate TIMESTAMP, fcreator BIGINT, fmodifier BIGINT, fmodifydate TIMESTAMP, fformdata_tag CLOB, fentitydata_tag CLOB);
CREATE TABLE t_sec_user (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50));
CREATE TABLE t_sec_user_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(100));
CREATE TABLE t_perm_userperm (fuserid BIGINT, fappid VARCHAR(36), fpermitemid VARCHAR(36));
CREATE TABLE t_meta_isv (fid VARCHAR(50) PRIMARY KEY, fname VARCHAR(100));
CREATE TABLE t_meta_log (fid BIGINT PRIMARY KEY, fformid VARCHAR(36), fnumber VARCHAR(50), ftype INT, fmetatype INT, fuserid BIGINT, fcreatedate TIMESTAMP);
CREATE SEQUENCE seq_global_id START WITH 100000;
