// Stand-in of the host platform: a form's runtime metadata; bills and base data have a BillFormAp as root layout.
package kd.bos.metadata.form;

public class FormMetadata {
	private final Object rootAp;

	public FormMetadata(Object rootAp) {
		this.rootAp = rootAp;
	}

	public Object getRootAp() {
		return rootAp;
	}
}
