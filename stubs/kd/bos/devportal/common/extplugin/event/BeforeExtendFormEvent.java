// Stand-in of the host platform: a form is about to be extended; a plug-in may cancel with a message.
package kd.bos.devportal.common.extplugin.event;

import java.util.Map;

public class BeforeExtendFormEvent {
	private Map<String, Object> args;
	private boolean cancel;
	private String cancelMessage;

	public Map<String, Object> getArgs() {
		return args;
	}

	public void setArgs(Map<String, Object> args) {
		this.args = args;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}
}
