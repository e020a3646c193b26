// Stand-in of the host platform: an operation that does nothing itself and leaves the work to the plug-ins.
package kd.bos.entity.operate;

public class Donothing {
	private final String operateKey;

	public Donothing(String operateKey) {
		this.operateKey = operateKey;
	}

	public String getOperateKey() {
		return operateKey;
	}
}
