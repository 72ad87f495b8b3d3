/*
 * Numeric log codes: connCode is 1 and disconnCode is 2.
 */
package com.ai.ipu.push.server.util;

public class PushConstant {
	/**
	 * 日志编码
	 */
	public enum LogCode {
		connCode(1), disconnCode(2);
		
		private final int code;
		
		LogCode(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
	}
}
