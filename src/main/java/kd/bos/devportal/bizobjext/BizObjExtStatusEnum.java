/*
 * Lifecycle states of a light extension record. Each state pairs the numeric code stored in the
 * status column with a localized name from the bos-lightext-plugin resource group.
 */
package kd.bos.devportal.bizobjext;

public enum BizObjExtStatusEnum {
	INIT(0, new MultiLangEnumBridge("初始状态","BizObjExtStatusEnum_0", Constants.SYSTEM_TYPE)),
	TOBETEST(1,new MultiLangEnumBridge("待测试","BizObjExtStatusEnum_1", Constants.SYSTEM_TYPE)),
	TOBEPUBLISH(2,new MultiLangEnumBridge("待发布","BizObjExtStatusEnum_2", Constants.SYSTEM_TYPE)),
	PUBLISHED(3,new MultiLangEnumBridge("已发布","BizObjExtStatusEnum_3", Constants.SYSTEM_TYPE));

	/**
	 * MyBizObjExtUtils compares and stores this code as a string, so PUBLISHED is matched as "3".
	 */
	public int value;
	private MultiLangEnumBridge bridge = null;

	BizObjExtStatusEnum(int value, MultiLangEnumBridge bridge) {
		this.value = value;
		this.bridge = bridge;
	}

	public int getValue() {
		return value;
	}
	public String getName(){
		return bridge.loadKDString();
	}
}
