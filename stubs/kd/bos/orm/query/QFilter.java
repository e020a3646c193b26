// Stand-in of the host platform: a filter on entity properties, evaluated against loaded rows.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<Object[]> nested = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	/** Only the always-true expression "1=1" is understood. */
	public static QFilter of(String expression) {
		// Any other expression throws here, unlike the platform's QFilter.of, which parses a
		// general expression.
		if (!"1=1".equals(expression.replace(" ", ""))) {
			throw new UnsupportedOperationException(expression);
		}
		return new QFilter(null, "true", null);
	}

	public QFilter and(QFilter filter) {
		nested.add(new Object[] { true, filter });
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter or(QFilter filter) {
		nested.add(new Object[] { false, filter });
		return this;
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	/** Whether the row passes; conditions joined by and/or are applied left to right. */
	public boolean test(DynamicObject row) {
		boolean result = testSelf(row);
		for (Object[] part : nested) {
			boolean other = ((QFilter) part[1]).test(row);
			result = (Boolean) part[0] ? result && other : result || other;
		}
		return result;
	}

	private boolean testSelf(DynamicObject row) {
		if ("true".equals(cp)) {
			return true;
		}
		String actual = plain(row.get(property));
		String op = cp.trim().toLowerCase();
		if ("is not null".equals(op)) {
			return actual != null;
		}
		if (actual == null) {
			return false;
		}
		switch (op) {
		case "=":
			return actual.equals(plain(value));
		case "!=":
		case "<>":
			return !actual.equals(plain(value));
		case "in":
			return values().contains(actual);
		case "not in":
			return !values().contains(actual);
		case "like":
			return like(actual);
		case "not like":
			return !like(actual);
		// Comparisons such as > and < throw here, though the platform's QFilter accepts them.
		default:
			throw new UnsupportedOperationException(cp);
		}
	}

	/** SQL's like: % stands for any text, _ for any one character. */
	private boolean like(String actual) {
		StringBuilder regex = new StringBuilder("(?s)");
		for (char c : plain(value).toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return actual.matches(regex.toString());
	}

	private Set<String> values() {
		Collection<?> items = value instanceof Collection ? (Collection<?>) value
				: value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
		return items.stream().map(QFilter::plain).collect(Collectors.toSet());
	}

	/** The comparable text of a value: a reference's id, a localized text's current value. */
	public static String plain(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		} else if (value instanceof LocaleString) {
			value = ((LocaleString) value).getLocaleValue();
		}
		return value == null ? null : value.toString();
	}
}
