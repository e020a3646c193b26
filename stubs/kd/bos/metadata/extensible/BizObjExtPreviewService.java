// Stand-in of the host platform: test mode, inside which a design may be saved temporarily.
package kd.bos.metadata.extensible;

public class BizObjExtPreviewService {
	private static final ThreadLocal<String> TEST_FORM = new ThreadLocal<>();

	public static void startTestMode(String formId) {
		TEST_FORM.set(formId);
	}

	public static void endTestMode() {
		TEST_FORM.remove();
	}

	/** The form in test mode on this thread, or null outside test mode. */
	public static String getTestFormId() {
		return TEST_FORM.get();
	}
}
