// Stand-in of the host platform: product settings; the app id blacklist comes from system property kd.product.appIdBlacklist.
package kd.bos.product;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ProductSettingService {
	public List<String> getAppIdBlackList() {
		return Arrays.stream(System.getProperty("kd.product.appIdBlacklist", "").split(",")).map(String::trim)
				.filter(id -> !id.isEmpty()).collect(Collectors.toList());
	}
}
