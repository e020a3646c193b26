// Stand-in of the host platform: hears double clicks on entry grid rows.
package kd.bos.form.control.events;

public interface RowClickEventListener {
	void entryRowDoubleClick(RowClickEvent evt);
}
