// Stand-in of the host platform: a logger writing to standard error.
package kd.bos.logging;

public class Log {
	private final String name;

	Log(String name) {
		this.name = name;
	}

	private void write(String level, Object message, Object... args) {
		if (Boolean.getBoolean("kd.log.enabled") || "ERROR".equals(level)) {
			String text = String.valueOf(message);
			for (Object arg : args) {
				text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
			}
			System.err.println(level + " " + name + " " + text);
		}
	}

	public void debug(String message, Object... args) {
		write("DEBUG", message, args);
	}

	public void info(String message, Object... args) {
		write("INFO", message, args);
	}

	public void warn(String message, Object... args) {
		write("WARN", message, args);
	}

	public void error(String message, Object... args) {
		write("ERROR", message, args);
	}

	/**
	 * Prints only the throwable's text, with no stack trace, unlike the platform's logger, which
	 * records the trace.
	 */
	public void error(Throwable e) {
		write("ERROR", e);
	}
}
