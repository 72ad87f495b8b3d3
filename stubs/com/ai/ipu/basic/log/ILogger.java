// Stand-in for the outside logging library's ILogger: only the members LogUtil calls.
package com.ai.ipu.basic.log;

public interface ILogger {
	void debug(String content);
	
	void info(String content);
	
	void warn(String content);
	
	void error(String content);
}
