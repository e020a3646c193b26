// Stand-in of the host platform: marks a listener of entry grid data binding; no binding event is sent here.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
}
