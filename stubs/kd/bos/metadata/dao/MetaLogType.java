// Stand-in of the host platform: the changes the metadata log records.
package kd.bos.metadata.dao;

public enum MetaLogType {
	PageDelete(2);

	private final int value;

	MetaLogType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
