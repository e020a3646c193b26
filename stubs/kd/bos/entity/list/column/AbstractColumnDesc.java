// Stand-in of the host platform: describes a list column while its cells are packaged.
package kd.bos.entity.list.column;

public abstract class AbstractColumnDesc {
	private final String fieldKey;

	protected AbstractColumnDesc(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldKey() {
		return fieldKey;
	}
}
