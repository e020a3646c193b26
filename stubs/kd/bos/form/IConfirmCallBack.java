// Stand-in of the host platform: hears the answer to a confirm box.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {
	void confirmCallBack(MessageBoxClosedEvent e);
}
