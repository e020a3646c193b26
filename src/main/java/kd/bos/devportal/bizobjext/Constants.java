/*
 * Shared string keys: the extension entity name and the resource group used by localized texts.
 */
package kd.bos.devportal.bizobjext;

public class Constants {
	/** 平台基础需求元数据 **/
	public static final String BOS_BIZOBJEXT = "bos_bizobjext";// 基础物理实体

	public static final String SYSTEM_TYPE = "bos-lightext-plugin";
	/**
	 * Constructor
	 */
	private Constants() {
		throw new IllegalStateException("Utility class");
	}

}
