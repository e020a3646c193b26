// Stand-in of the host platform: an app's metadata (a row of t_meta_bizapp).
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class AppMetadata {
	private final DynamicObject data;

	public AppMetadata(DynamicObject data) {
		this.data = data;
	}

	public DynamicObject getData() {
		return data;
	}

	public String getId() {
		return data.getString("id");
	}

	public String getNumber() {
		return data.getString("number");
	}

	public LocaleString getName() {
		return data.getLocaleString("name");
	}

	public String getDevType() {
		return data.getString("devtype");
	}
}
