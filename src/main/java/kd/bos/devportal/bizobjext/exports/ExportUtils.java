/*
 * Exports the selected forms and their owning apps as one installable package zip and opens it as
 * a download. confirmToExport regroups the selected tree by the app id each bill node carries.
 * metaConfirmToExport writes app and form metadata into a per-request temp directory and records
 * each app in a shared map. Each app's datamodel folder then gets XML descriptors and a
 * filelist.txt, is zipped into dm/<cloud>-<app>-dm.zip and hashed. A package descriptor is written
 * from those digests, everything is zipped, pushed to the temp file cache and opened by URL, and
 * the temp directory is removed.
 */
package kd.bos.devportal.bizobjext.exports;

import com.alibaba.fastjson.JSONArray;
import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.AppPackageUtil;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.FileUtils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * @description 导出公共工具类
 */
public class ExportUtils {
	public static final Log logger = LogFactory.getLog(ExportUtils.class);
	private static final String SUCCESS_MSG = "success";
	private static final Charset UTF8 = StandardCharsets.UTF_8;
	private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
	private static final String KEY_MD5 = "md5";
	private static final String KEY_SHA256 = "sha256";
	protected static final String BIZAPPID = "bizappid";
	/**
	 * Root of all export work folders under the JVM temp directory; each default app package gets
	 * its own subfolder here.
	 */
	private static final String LOCALPATH = System.getProperty("java.io.tmpdir") + File.separator + "KINGDEEDOWNLOAD";
	/**
	 * Used both as a folder name and as the marker at which file paths are cut when filelist.txt
	 * is built.
	 */
	protected static final String DATAMODEL = "datamodel";
	protected static final String MAIN = "main";
	protected static final String PREINSDATA = "preinsdata";
	protected static final String KEY_RESOURCETYPE_JAR = "jar";

	/**
	 * Expects root's children to be cloud nodes, their children app nodes, and theirs bill nodes
	 * whose long text holds the id of the app that owns the bill. Every failure is shown on
	 * formView as a notification and ends the method, so nothing is thrown to the caller from the
	 * steps it catches.
	 */
	public static void confirmToExport(TreeNode root, IFormView formView) {
		Map<String, Map<String, List<Map<String, String>>>> selectAppFileInfoMap = new HashMap<>();
		List<TreeNode> rightCloudNodes = root.getChildren();
		// Distinct owning app ids; as a HashSet it has no fixed order, so which app becomes the
		// default below is not fixed either.
		Set<String> allSelectAppIdSet = new HashSet<>(10);
		Map<String, TreeNode> allAppNodesMap = new HashMap<>(16);
		for (TreeNode cloudNode : rightCloudNodes) {
			if (cloudNode.getChildren() == null || cloudNode.getChildren().size() <= 0) {
				continue;
			}
			List<TreeNode> rightAppNodes = cloudNode.getChildren();
			for (TreeNode appNode : rightAppNodes) {
				List<TreeNode> billNodes = appNode.getChildren();
				for (TreeNode billNode : billNodes) {
					// The owning app id comes from the bill node's long text, not from the app
					// node it sits under.
					String actualityAppId = billNode.getLongText();
					TreeNode groupedAppNode = allAppNodesMap.get(actualityAppId);
					if (groupedAppNode != null && groupedAppNode.getChildren().contains(billNode)) {
						//已在该应用的分组中，不再填充
						continue;
					}
					allSelectAppIdSet.add(actualityAppId);
					TreeNode actAppNode = new TreeNode();
					actAppNode.setId(actualityAppId);
					List<TreeNode> actbillNodes = groupedAppNode == null ? new ArrayList<>() : groupedAppNode.getChildren();
					// Collects every sibling bill of the same owner (compared case-insensitively)
					// under this app node, so each app id gets one synthetic node holding all its
					// bills, added to those already grouped from an earlier app node.
					for (TreeNode billNodeInfo : billNodes) {
						if (billNodeInfo.getLongText().equalsIgnoreCase(actualityAppId)) {
							actbillNodes.add(billNodeInfo);
						}
					}
					actAppNode.setChildren(actbillNodes);
					allAppNodesMap.put(actualityAppId, actAppNode);
				}

			}
		}

		//构建安装包路径
		String defaultAppId = allSelectAppIdSet.iterator().next();
		AppMetadata defaultAppMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(defaultAppId, false);
		String defaultAppNum = defaultAppMeta.getNumber().toLowerCase();
		DynamicObject defaultCloudObject = BizCloudServiceHelp.getBizCloudByAppID(defaultAppId);
		String defaultCloudNum = defaultCloudObject.getString("number").toLowerCase();
		// For example cloud number "abc" and app number "xyz" give "abc-xyz-dm"; this names the
		// outer package and its work folder.
		String defaultAppPackageName = String.format("%1$s-%2$s-dm", defaultCloudNum, defaultAppNum);
		//临时安装包目录
		String defaultZipPath = getZipPath(defaultAppId);
		//导出元数据
		Map<String, Object> resultMap = metaConfirmToExport(allAppNodesMap, defaultZipPath, selectAppFileInfoMap);
		if (!Boolean.parseBoolean(resultMap.get(SUCCESS_MSG).toString())) {
			formView.showErrorNotification(resultMap.get("message").toString());
			AppUtils.deleteKd(new File(defaultZipPath));
			return;
		}
		//压缩包摘要信息
		Map<String, Map<String, String>> md5Map = new HashMap<>(16);
		Map<String, Map<String, String>> shaMap = new HashMap<>(16);
		List<String> appZipNames = new ArrayList<>();
		Map<String, String> appMD5Map = new HashMap<>();
		Map<String, String> appSHAMap = new HashMap<>();
		md5Map.put("dm", appMD5Map);
		shaMap.put("dm", appSHAMap);


		//逐个应用生成数据包
		for (String selectAppId : allSelectAppIdSet) {
			try {
				AppMetadata selectAppMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(selectAppId, false);
				String selectAppNum = selectAppMeta.getNumber().toLowerCase();
				String selectAppVersion = DevportalUtil.getAppVerion(selectAppNum);
				String deployDataExpPath = getDeployDataExportPath(defaultZipPath, selectAppNum);
				String datamodelPath = getDataModelPath(defaultZipPath, selectAppNum);
				String mainPath = getMainPath(defaultZipPath, selectAppVersion, selectAppNum);
				File deployDataExpFile;
				try {
					deployDataExpFile = new File(deployDataExpPath).getCanonicalFile();
					if (!deployDataExpFile.exists()) {
						deployDataExpFile.mkdirs();
					}
				} catch (IOException e) {
					String errMsg = String.format(ResManager.loadKDString("安装包创建失败。失败原因：%s", "ExportUtils_0",
							"bos-lightext-plugin", new Object[0]), e.getMessage());
					logger.error(errMsg);
					formView.showErrorNotification(errMsg);
					AppUtils.deleteKd(new File(defaultZipPath));
					return;
				}
				logger.info(String.format(ResManager.loadKDString("已选应用(%1$s)成功创建文件夹: %2$s",
						"BizObjExportPlugin_7", "bos-lightext-plugin", new Object[0]),
						selectAppNum, deployDataExpPath));
				//构建XML内容
				Map<String, List<Map<String, String>>> funcAppMap = selectAppFileInfoMap.get(selectAppId);
				for (Map.Entry<String, List<Map<String, String>>> entry : funcAppMap.entrySet()) {
					List<Map<String, String>> sqlScriptList = entry.getValue();
					String funcAppFile = entry.getKey();
					//根据脚本名称创建xml文件
					AppPackageUtil.createAppXML(funcAppFile, sqlScriptList, mainPath, false);
				}
				Set<String> funcAppFileNameSet = funcAppMap.keySet();
				//创建datamodel描述xml
				AppPackageUtil.createDataModelXML(selectAppId, funcAppFileNameSet, datamodelPath);
				DynamicObject selectCloudObject = BizCloudServiceHelp.getBizCloudByAppID(selectAppId);
				String selectCloudNum = selectCloudObject.getString("number").toLowerCase();
				String appPackageName = String.format("%1$s-%2$s-dm", selectCloudNum, selectAppNum);
				//应用包列表
				appZipNames.add(appPackageName);

				List<String> fileList = new ArrayList<>();
				//遍历datamodel路径下所有文件
				List<String> appSourceList = DevportalUtil.recursiveFiles(datamodelPath, fileList);
				//记录压缩包日志
				StringBuilder appRelPathBuilder = new StringBuilder();
				// Paths are cut after "datamodel", e.g. ".../xyz/datamodel/1.0/main/xyz/a.dym"
				// becomes "/1.0/main/xyz/a.dym", one per line.
				appSourceList.forEach((String appSource) -> {
					int datamodelIndex = appSource.indexOf(DATAMODEL);
					String appRelPath = appSource.substring(datamodelIndex + DATAMODEL.length());
					// 不记录 filelist 自身
					if (appRelPath.endsWith("filelist.txt")) {
						return;
					}
					appRelPathBuilder.append(appRelPath);
					appRelPathBuilder.append(System.lineSeparator());
				});

				String appInfoPath = String.format("%1$s%2$s%3$s", datamodelPath, File.separator, "filelist.txt");
				// Written inside datamodelPath, which lies under the folder zipped next, so the
				// list ships in the zip.
				createLogInfo(appRelPathBuilder.toString(), appInfoPath);

				// Zips the app's whole folder into <defaultZipPath>/dm/<appPackageName>.zip, the
				// same path built on the next line.
				zipDMFile(deployDataExpPath, appPackageName, defaultZipPath);
				String dmPath = String.format("%1$s%2$s%3$s%4$s%5$s.zip", defaultZipPath, File.separator, "dm", File.separator, appPackageName);
				//获取压缩包信息， 例如md5、sha256
				getEncodeVal(dmPath, appMD5Map, appSHAMap);
				//删除数据包临时文件
				if (deployDataExpFile.exists()) {
					AppUtils.deleteKd(deployDataExpFile);
				}

			} catch (Exception e) {
				formView.showErrorNotification(ExceptionUtils.getExceptionStackTraceMessage(e));
				AppUtils.deleteKd(new File(defaultZipPath));
				return;
			}
		}

		//返回前端自定义文件下载流文件
		InputStream zipInput = null;
		try {
			//生成安装包xml，并压缩安装包
			String pkVersion = "5.0.028";
			String pkgDesc = ResManager.loadKDString("压缩包指定", "ExportUtils_1",
					"bos-lightext-plugin", new Object[0]);
			// The descriptor lists every inner zip name and its MD5/SHA-256 values gathered above.
			AppPackageUtil.createKdpkgsXML(defaultAppId, pkVersion, pkgDesc, appZipNames, null,
					defaultZipPath, md5Map, shaMap);
			// The outer zip is named after the default app, e.g. "abc-xyz-dm.zip" in
			// defaultZipPath.
			DevportalUtil.zipFiles(appZipNames, defaultZipPath, defaultAppPackageName);
			//流式下发
			String downloadPath = FileUtils.cleanString(defaultZipPath + File.separator + defaultAppPackageName + ".zip");
			String filePath = FileUtils.cleanString(DevportalUtil.checkFilePath(downloadPath));
			Path downloadFilePath = Paths.get(filePath);
			File downloadFile = new File(downloadPath);

			// Only logs the size: bytes read divided by 1024 and rounded half-up to one decimal,
			// e.g. 2560 bytes gives "2.5kb"; a failure here is just logged.
			if (downloadFile.exists()) {
				try (InputStream input = Files.newInputStream(downloadFilePath)) {
					byte[] b = new byte[input.available()];
					int len = input.read(b);
					BigDecimal zipBigDecimal = new BigDecimal(len);
					BigDecimal kbBigDecimal = new BigDecimal(1024);
					BigDecimal kb = zipBigDecimal.divide(kbBigDecimal);
					logger.info(String.format(ResManager.loadKDString("安装包zip文件大小为：%s",
							"BizObjExportPlugin_9", "bos-lightext-plugin", new Object[0]), kb.setScale(1, BigDecimal.ROUND_HALF_UP) + "kb"));
				} catch (Exception exception) {
					logger.error("generate patch error: {}", exception.getMessage());
				}
			}
			// A second stream is opened for the upload and closed in the finally block after the
			// cache has read it.
			zipInput = Files.newInputStream(downloadFilePath);
			String zipName = ResManager.loadKDString("导出扩展对象", "ExportUtils_2",
					"bos-lightext-plugin", new Object[0]);
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// Fourteen-digit timestamp to the second appended to the download name so repeated
			// exports get distinct names.
			String dataFormat = sdf.format(date);
			String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
					.saveAsUrl(zipName + "-" + dataFormat + ".zip", zipInput, 5000);
			logger.info(url);
			formView.openUrl(url);
		} catch (IOException e) {
			formView.showErrorNotification(e.getMessage());
			return;
		} finally {
			// Runs on success and on IOException; deletes this request's folder, then the per-app
			// parent if empty, and any failure here, including a missing parent folder, is only
			// logged.
			try {
				if (zipInput != null) {
					zipInput.close();
				}
				//删除临时目录及压缩包
				String filePath = FileUtils.cleanString(defaultZipPath);
				File zipFile = new File(filePath).getCanonicalFile();
				if (zipFile.exists()) {
					AppUtils.deleteKd(zipFile);
					// This parent is LOCALPATH/<defaultAppPackageName>, the folder getDMPath
					// builds and getZipPath nests the request folder in.
					String appNumberStr = LOCALPATH + File.separator + defaultAppPackageName;
					File appNumberPath = new File(FileUtils.cleanString(appNumberStr));
					if (appNumberPath.listFiles().length == 0) {
						boolean deleteFlag = appNumberPath.delete();
						logger.info(appNumberPath + "delete:" + deleteFlag);
					}
				}

			} catch (Exception ioExp) {
				logger.error(ioExp);
			}

		}
	}

	/**
	 * Lowercases both numbers and joins them as "<cloud>-<app>-dm", the same name confirmToExport
	 * builds inline.
	 */
	private static String getAppPackageName(String appId) {
		AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
		String appNum = appMeta.getNumber().toLowerCase();
		DynamicObject cldObj = BizCloudServiceHelp.getBizCloudByAppID(appId);
		String cloudNum = cldObj.getString("number").toLowerCase();
		return String.format("%1$s-%2$s-dm", cloudNum, appNum);
	}

	/**
	 * 获取动态包根目录
	 *
	 * @return dm包路径
	 */
	private static String getDMPath(String appId) {
		// Gives LOCALPATH/<cloud>-<app>-dm, shared by every request exporting with the same
		// default app.
		String appPackageName = getAppPackageName(appId);
		return FileUtils.cleanString(String.format("%1$s%2$s%3$s", LOCALPATH, File.separator, appPackageName));
	}

	/**
	 * 获取本次导出的临时目录（按请求traceId区分）
	 *
	 * @return 安装包路径
	 */
	private static String getZipPath(String appId) {
		String dmPath = getDMPath(appId);
		// The trace id is hashed to 64 hex characters, giving each request its own folder whose
		// name never depends on the trace id's characters.
		String traceIdHash = Hashing.sha256().hashString(RequestContext.get().getTraceId(), StandardCharsets.UTF_8).toString();
		return FileUtils.cleanString(String.format("%1$s%2$s%3$s", dmPath, File.separator, traceIdHash));
	}

	/**
	 * For each app, creates its main/<appNum> folder, registers it in selectAppFileInfoMap and
	 * exports the app and each existing form. Stops at the first exception, returning success
	 * false with the exception message; files written for earlier apps stay on disk.
	 */
	private static Map<String, Object> metaConfirmToExport(Map<String, TreeNode> allAppNodesMap, String defaultZipPath,
														   Map<String, Map<String, List<Map<String, String>>>> selectAppFileInfoMap) {
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put(SUCCESS_MSG, true);
		for (Map.Entry<String, TreeNode> nodeEntry : allAppNodesMap.entrySet()) {
			String selectAppId = nodeEntry.getKey();
			TreeNode appNode = nodeEntry.getValue();
			List<String> pageIds = new ArrayList<>();
			// The child node ids are used as form metadata ids.
			if (appNode.getChildren() != null && appNode.getChildren().size() > 0) {
				List<TreeNode> formNodes = appNode.getChildren();
				for (TreeNode formNode : formNodes) {
					String pageId = formNode.getId();
					pageIds.add(pageId);
				}
			}
			AppMetadata selectAppMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(selectAppId, false);
			String selectAppNum = selectAppMeta.getNumber().toLowerCase();
			String selectAppVersion = DevportalUtil.getAppVerion(selectAppNum);
			DynamicObject selectCldObj = BizCloudServiceHelp.getBizCloudByAppID(selectAppId);
			selectCldObj.getPkValue().toString();

			String mainPath = getMainPath(defaultZipPath, selectAppVersion, selectAppNum);
			// E.g. <zip>/xyz/datamodel/1.0/main/xyz, where "1.0" stands for the app's version.
			String appPath = FileUtils.cleanString(String.format("%1$s%2$s%3$s", mainPath, File.separator, selectAppNum));
			try {
				File appFile = new File(appPath).getCanonicalFile();
				if (!appFile.exists()) {
					appFile.mkdirs();
				}
				//记录对应元数据路径
				updateFileDirInfo(selectAppId, selectAppNum, new ArrayList<>(), selectAppFileInfoMap);

				//导出应用
				DevportalUtil.expAppMetadata(selectAppId, appPath, "EXPORT_APP");
				//导出表单元数据
				if (!pageIds.isEmpty()) {
					for (String pageId : pageIds) {
						//校验页面是否存在
						if (QueryServiceHelper.exists("bos_formmeta", pageId)) {
							DevportalUtil.expFormMetadata(pageId, appPath, "EXPORT_PAGE");
						}
					}
				}
			} catch (Exception e) {
				resultMap.put(SUCCESS_MSG, false);
				resultMap.put("message", e.getMessage());
				return resultMap;
			}
		}
		return resultMap;
	}

	private static String getDeployDataExportPath(String defaultZipPath, String selectAppNum) {
		if (StringUtils.isBlank(defaultZipPath)) {
			String defaultAppId = "";
			defaultZipPath = getZipPath(defaultAppId);
		}
		// Gives <defaultZipPath>/<appNum>, the per-app folder that zipDMFile later packs.
		return FileUtils.cleanString(String.format("%1$s%2$s%3$s", defaultZipPath, File.separator, selectAppNum));
	}

	private static String getDataModelPath(String defaultZipPath, String selectAppNum) {
		String exportPath = getDeployDataExportPath(defaultZipPath, selectAppNum);
		// Gives <defaultZipPath>/<appNum>/datamodel.
		return FileUtils.cleanString(String.format("%1$s%2$s%3$s", exportPath, File.separator, DATAMODEL));
	}

	private static String getMainPath(String defaultZipPath, String appVer, String selectAppNum) {
		String datamodelPath = getDataModelPath(defaultZipPath, selectAppNum);
		// Gives <defaultZipPath>/<appNum>/datamodel/<appVer>/main, so all three helpers nest under
		// one app folder.
		return FileUtils.cleanString(String.format("%1$s%2$s%3$s%4$s%5$s", datamodelPath, File.separator, appVer, File.separator, MAIN));
	}

	/**
	 * 记录应用与对应脚本的信息
	 */
	private static void updateFileDirInfo(String selectAppId, String funcAppFileName, List<Map<String, String>> sqlList,
										  Map<String, Map<String, List<Map<String, String>>>> selectAppFileInfoMap) {
		/*
		   数据结构：
		   key: 功能应用名  value:脚本数据列表
		   key: 用户选定的应用ID   value: key为功能应用的Map
		*/
		Map<String, List<Map<String, String>>> funcAppInfoMap = selectAppFileInfoMap.get(selectAppId);
		// A new app entry stores sqlList by reference; for an existing file name the new scripts
		// are appended to the list already held, mutating it in place.
		if (funcAppInfoMap == null) {
			funcAppInfoMap = new HashMap<>();
			funcAppInfoMap.put(funcAppFileName, sqlList);
			selectAppFileInfoMap.put(selectAppId, funcAppInfoMap);
		} else {
			List<Map<String, String>> sqlScriptlist = funcAppInfoMap.get(funcAppFileName);
			if (sqlScriptlist == null) {
				funcAppInfoMap.put(funcAppFileName, sqlList);
			} else {
				sqlScriptlist.addAll(sqlList);
			}
		}
	}

	/**
	 * 获取文件的摘要值
	 */
	private static void getEncodeVal(String fileFullPathStr,
									 Map<String, String> fileMD5Map, Map<String, String> fileSHAMap) {
		// Hashes the file, then turns separators into "/" so the last segment can be taken as the
		// key on Windows and Linux alike.
		fileFullPathStr = FileUtils.cleanString(fileFullPathStr);
		Path fileFullPath = Paths.get(fileFullPathStr);
		Map<String, String> fileEncodeMap = encodeFile(fileFullPath);
		String md5Val = fileEncodeMap.get(KEY_MD5);
		String shaVal = fileEncodeMap.get(KEY_SHA256);

		//适配window/linux
		fileFullPathStr = fileFullPathStr.replace(File.separator, "/");
		String fileName = fileFullPathStr.substring(fileFullPathStr.lastIndexOf("/") + 1);
		fileMD5Map.put(fileName, md5Val);
		fileSHAMap.put(fileName, shaVal);
	}

	/**
	 * @return md5/sha256摘要的map
	 * @description 根据路径，获取文件的md5与sha256
	 */
	private static Map<String, String> encodeFile(Path filePath) {
		// Reads the whole file into memory and hashes the same bytes twice; if reading fails the
		// error is logged and both keys keep their initial values, so callers never see a missing
		// key.
		Map<String, String> encodeMap = new HashMap<>(2);
		String md5Val = "";
		String shaVal = "";
		try (InputStream inputStream = Files.newInputStream(filePath);
			 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 only at end of stream, so a zero-length read simply loops again.
			while ((len = inputStream.read(buffer)) > -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			byteArrayOutputStream.flush();
			md5Val = DigestUtils.md5Hex(byteArrayOutputStream.toByteArray());
			shaVal = DigestUtils.sha256Hex(byteArrayOutputStream.toByteArray());
		} catch (Exception exception) {
			logger.error(exception);
		}
		encodeMap.put(KEY_MD5, md5Val);
		encodeMap.put(KEY_SHA256, shaVal);
		return encodeMap;
	}

	public static void createLogInfo(String detailErrorInfo, String packagePath) {
		// Existence, deletion and creation use packagePath, while the bytes are written through
		// the checked path.
		String checkPackagePath = DevportalUtil.checkFilePath(packagePath);
		checkPackagePath = FileUtils.cleanString(checkPackagePath);
		File packageFile = new File(FileUtils.cleanString(packagePath));
		OutputStream fos = null;
		try {
			if (packageFile.exists()) {
				boolean packageDelete = packageFile.delete();
				logger.debug(packageFile + "delete:" + packageDelete);
			}
			// Content is written as UTF-8 only when a fresh file was created; IO errors are
			// logged, not thrown, so a missing file list does not stop the export.
			boolean packageCreate = packageFile.createNewFile();
			if (packageCreate) {
				Path customZipPath = Paths.get(checkPackagePath);
				fos = Files.newOutputStream(customZipPath);
				fos.write(detailErrorInfo.getBytes(UTF8));
			}
		} catch (IOException e) {
			logger.error("createLogInfo error: {}", e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception exception) {
					logger.error("createLogInfo error: {}", exception.getMessage());
				}
			}
		}
	}

	/**
	 * dm文件压缩
	 *
	 * @param sourcePath     待压缩的源目录
	 * @param appPackageName 应用包名
	 * @param dmFileExpPath  导出目录
	 */
	private static void zipDMFile(String sourcePath, String appPackageName, String dmFileExpPath) {
		// Holds sourcePath only if it exists; otherwise an empty array is passed to zipFile.
		JSONArray files = new JSONArray();
		File file = new File(sourcePath);
		if (file.exists()) {
			files.add(sourcePath);
		}
		// The dm folder is created on first use and shared by every app's zip in this request.
		File dmFile = new File(String.format("%1$s%2$s%3$s", dmFileExpPath, File.separator, "dm"));
		if (!dmFile.exists()) {
			dmFile.mkdirs();
		}
		String zipFilePath = dmFileExpPath + File.separator + "dm" + File.separator + appPackageName + ".zip";
		Path customZipPath = Paths.get(DevportalUtil.checkFilePath(zipFilePath));
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(customZipPath))) {
			DevportalUtil.zipFile(files, out, "");
		} catch (IOException e) {
			// Rethrown unchecked so confirmToExport's per-app catch reports it and ends the
			// export.
			throw new RuntimeException(e);
		}
	}

}
