// Stand-in of the host platform: developer portal helpers: numbers, the designer, app versions, metadata files, zips.
package kd.bos.devportal.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class DevportalUtil {

	/** Puts the registered developer's id before the number, unless it is there already. */
	public static String autoIsvNumber(String number) {
		String isv = ISVService.getISVInfo().getId();
		return isv == null || number.startsWith(isv + "_") ? number : isv + "_" + number;
	}

	/** Opens the designer on the extension page. */
	public static void gotoExtPageDesinger(IFormView view, String formId, String number) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_ext_designer");
		parameter.setCustomParam("id", formId);
		parameter.setCustomParam("number", number);
		view.showForm(parameter);
	}

	/** Numbers of the forms that are system templates. */
	public static Set<String> getSystemTemplate() {
		return DB.query(DBRoute.meta, "SELECT fnumber FROM t_meta_formdesign WHERE fistemplate = ?", new Object[] { "1" }, rs -> {
			Set<String> numbers = new HashSet<>();
			while (rs.next()) {
				numbers.add(rs.getString(1));
			}
			return numbers;
		});
	}

	public static String getAppVerion(String appNumber) {
		return DB.query(DBRoute.meta, "SELECT fversion FROM t_meta_bizapp WHERE LOWER(fnumber) = LOWER(?)",
				new Object[] { appNumber }, rs -> rs.next() ? rs.getString(1) : null);
	}

	public static String checkFilePath(String path) {
		return Paths.get(path).normalize().toString();
	}

	/** Adds the paths of all files under the folder to the list and returns it. */
	public static List<String> recursiveFiles(String path, List<String> files) {
		File[] children = new File(path).listFiles();
		for (File child : children == null ? new File[0] : children) {
			if (child.isDirectory()) {
				recursiveFiles(child.getPath(), files);
			} else {
				files.add(child.getPath());
			}
		}
		return files;
	}

	/** Writes <path>/<app number>.app with the app's metadata. */
	public static void expAppMetadata(String appId, String path, String type) {
		AppMetadata app = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("id", app.getId());
		values.put("number", app.getNumber());
		values.put("name", app.getName().toString());
		for (String name : List.of("bizcloud_id", "version", "type", "masterid")) {
			values.put(name, app.getData().get(name));
		}
		write(path + File.separator + app.getNumber() + ".app", JSON.toJSONString(values));
	}

	/** Writes <path>/<form number>.dym with the form's designer content. */
	public static void expFormMetadata(String formId, String path, String type) {
		Map<String, Object> content = MetadataDao.loadDesignerMetadata(formId, null);
		String number = (String) ((Map<?, ?>) content.get("formmeta")).get("Number");
		write(path + File.separator + number + ".dym", JSON.toJSONString(content));
	}

	static void write(String path, String text) {
		try {
			Files.writeString(Paths.get(path), text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Zips each given file or folder, folders with all they hold, under base + its name. */
	public static void zipFile(JSONArray files, ZipOutputStream out, String base) throws IOException {
		for (Object path : files) {
			File file = new File((String) path);
			String name = base + file.getName();
			if (file.isDirectory()) {
				JSONArray children = new JSONArray();
				for (File child : file.listFiles()) {
					children.add(child.getPath());
				}
				zipFile(children, out, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/** Zips dm/<name>.zip of each name and kdpkgs.xml of the folder into <folder>/<packageName>.zip. */
	public static void zipFiles(List<String> dmNames, String folder, String packageName) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Paths.get(folder, packageName + ".zip")))) {
			JSONArray dm = new JSONArray();
			dmNames.forEach(name -> dm.add(folder + File.separator + "dm" + File.separator + name + ".zip"));
			zipFile(dm, out, "dm/");
			JSONArray descriptor = new JSONArray();
			descriptor.add(folder + File.separator + "kdpkgs.xml");
			zipFile(descriptor, out, "");
		}
	}
}
