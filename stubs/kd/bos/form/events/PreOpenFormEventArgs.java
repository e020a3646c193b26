// Stand-in of the host platform: a page about to open; its source is the page's show parameter.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
	private static final long serialVersionUID = 1L;

	public PreOpenFormEventArgs(FormShowParameter parameter) {
		super(parameter);
	}

	public FormShowParameter getFormShowParameter() {
		return (FormShowParameter) getSource();
	}
}
