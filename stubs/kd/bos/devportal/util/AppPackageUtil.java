// Stand-in of the host platform: writes the XML descriptors of an install package.
package kd.bos.devportal.util;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class AppPackageUtil {

	/** <mainPath>/<app>.xml: the metadata files of the app's folder and its SQL scripts. */
	public static void createAppXML(String appNumber, List<Map<String, String>> sqlScripts, String mainPath, boolean preinsdata) {
		StringBuilder xml = new StringBuilder("<app number=\"" + appNumber + "\">\n");
		File[] files = new File(mainPath, appNumber).listFiles();
		for (File file : files == null ? new File[0] : files) {
			xml.append("  <metadata>").append(file.getName()).append("</metadata>\n");
		}
		sqlScripts.forEach(script -> xml.append("  <script>").append(script.get("name")).append("</script>\n"));
		write(mainPath + File.separator + appNumber + ".xml", xml.append("</app>\n"));
	}

	/** <datamodelPath>/datamodel.xml: the app, its version and its parts. */
	public static void createDataModelXML(String appId, Set<String> appNumbers, String datamodelPath) {
		AppMetadata app = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
		StringBuilder xml = new StringBuilder("<datamodel app=\"" + app.getNumber() + "\" version=\""
				+ DevportalUtil.getAppVerion(app.getNumber()) + "\">\n");
		appNumbers.forEach(number -> xml.append("  <app>").append(number).append("</app>\n"));
		write(datamodelPath + File.separator + "datamodel.xml", xml.append("</datamodel>\n"));
	}

	/** <zipPath>/kdpkgs.xml: the package, its data model zips with their digests, and its jars. */
	public static void createKdpkgsXML(String appId, String version, String description, List<String> dmNames,
			List<String> jarNames, String zipPath, Map<String, Map<String, String>> md5Map,
			Map<String, Map<String, String>> shaMap) {
		AppMetadata app = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
		StringBuilder xml = new StringBuilder("<kdpkgs app=\"" + app.getNumber() + "\" version=\"" + version
				+ "\" description=\"" + description + "\">\n");
		for (String name : dmNames) {
			String zip = name + ".zip";
			xml.append("  <dm name=\"").append(zip).append("\" md5=\"").append(md5Map.get("dm").get(zip))
					.append("\" sha256=\"").append(shaMap.get("dm").get(zip)).append("\"/>\n");
		}
		if (jarNames != null) {
			jarNames.forEach(jar -> xml.append("  <jar name=\"").append(jar).append("\"/>\n"));
		}
		write(zipPath + File.separator + "kdpkgs.xml", xml.append("</kdpkgs>\n"));
	}

	private static void write(String path, CharSequence xml) {
		DevportalUtil.write(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
	}
}
