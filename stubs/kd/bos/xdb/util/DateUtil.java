// Stand-in of the host platform: date formats.
package kd.bos.xdb.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateUtil {
	public static DateFormat getDateFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}
}
