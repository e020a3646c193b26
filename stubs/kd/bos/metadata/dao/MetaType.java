// Stand-in of the host platform: the metadata types a log entry can name.
package kd.bos.metadata.dao;

public enum MetaType {
	Form(1);

	private final int value;

	MetaType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
