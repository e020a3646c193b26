// Stand-in of the host platform: the root layout of a bill, with its mobile form and mobile list layouts if it has them.
package kd.bos.metadata.form;

public class BillFormAp {
	private final Object mobMeta;
	private final Object mobListMeta;

	public BillFormAp(Object mobMeta, Object mobListMeta) {
		this.mobMeta = mobMeta;
		this.mobListMeta = mobListMeta;
	}

	public Object getMobMeta() {
		return mobMeta;
	}

	public Object getMobListMeta() {
		return mobListMeta;
	}
}
