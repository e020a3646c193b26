// Stand-in of the host platform: the callback id a confirm box's answer is sent with.
package kd.bos.form;

public class ConfirmCallBackListener {
	private final String callBackId;

	public ConfirmCallBackListener(String callBackId) {
		this.callBackId = callBackId;
	}

	public String getCallBackId() {
		return callBackId;
	}
}
