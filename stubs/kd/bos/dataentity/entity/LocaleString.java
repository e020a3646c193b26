// Stand-in of the host platform: a text held once per locale; it reads as the current locale's text.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString {
	private final Map<String, String> values = new HashMap<>();

	public LocaleString() {
	}

	public LocaleString(String value) {
		setItem(Lang.get().toString(), value);
	}

	public void setItem(String locale, String value) {
		values.put(locale, value);
	}

	public Map<String, String> getItems() {
		return values;
	}

	public String getLocaleValue() {
		return values.get(Lang.get().toString());
	}

	@Override
	public String toString() {
		String value = getLocaleValue();
		return value == null ? "" : value;
	}
}
