// Stand-in for the outside library's TimeUtil: the current time as text.
package com.ai.ipu.common.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String getSysTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
