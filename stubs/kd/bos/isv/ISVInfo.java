// Stand-in of the host platform: the developer registered in this data center.
package kd.bos.isv;

public class ISVInfo {
	private final String id;

	ISVInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
