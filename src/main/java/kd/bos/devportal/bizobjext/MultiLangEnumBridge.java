/*
 * Carries an enum constant's default text, its resource key and resource group, and loads the
 * localized text when asked.
 */
package kd.bos.devportal.bizobjext;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
	private final String description;
	private final String resourceID;
	private final String systemType;

	public MultiLangEnumBridge(String description, String resourceID, String systemType) {
		this.description = description;
		this.resourceID = resourceID;
		this.systemType = systemType;
	}

	public String loadKDString() {
		return ResManager.loadKDString(description, resourceID, systemType);
	}
}
