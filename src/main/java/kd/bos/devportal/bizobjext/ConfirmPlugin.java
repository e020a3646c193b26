/*
 * Dialog plugin whose only action is the OK button. Clicking it sends a fixed result map back to
 * the view that opened the dialog, then closes the dialog.
 */
package kd.bos.devportal.bizobjext;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ConfirmPlugin extends AbstractFormPlugin implements ClickListener,IConfirmCallBack {
	private static final Log log = LogFactory.getLog(ConfirmPlugin.class);
	private static final String KEY_SUCCESS = "success";

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] {  "btnok" });
	}

	@Override
	public void click(EventObject evt) {
		// The key is lower-cased before the comparison, so the match against "btnok" does not
		// depend on the case of the control key.
		String key = ((Control) evt.getSource()).getKey().toLowerCase();
		if (key.equals("btnok")) {
			confirm();
		}

	}

	private void confirm() {
		Map<String, Object> map = new HashMap<>();
		map.put("btnok", "ok");
		map.put(KEY_SUCCESS, KEY_SUCCESS);
		// The parent always receives {btnok: ok, success: success}; both values are constant, so
		// the map only signals that OK was pressed.
		this.getView().returnDataToParent(map);
		this.getView().close();
	}
}
