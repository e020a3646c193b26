// Stand-in of the host platform: one error found while saving a design.
package kd.bos.metadata.exception;

public class ErrorInfo {
	private final String error;

	public ErrorInfo(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
