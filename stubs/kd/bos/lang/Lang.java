// Stand-in of the host platform: the locales a text can be stored in.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
	zh_CN, zh_TW, en_US;

	public static Lang get() {
		return RequestContext.get().getLang();
	}
}
