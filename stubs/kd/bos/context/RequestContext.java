// Stand-in of the host platform: the current request's user, locale and trace id, taken from system properties.
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

public class RequestContext {
	private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

	private final String traceId = UUID.randomUUID().toString();

	public static RequestContext get() {
		return CURRENT.get();
	}

	public long getCurrUserId() {
		return Long.parseLong(System.getProperty("kd.user.id", "1"));
	}

	public Lang getLang() {
		return Lang.valueOf(System.getProperty("kd.lang", "zh_CN"));
	}

	public String getTraceId() {
		return traceId;
	}
}
