/*
 * Wraps android.util.Log under one tag, prefixing each message with a file name and line number
 * taken from the current call stack. Each public level method checks SHOW_LOG and its own level
 * flag, then delegates to printLog, which builds the prefix and calls the matching Log method,
 * passing the Throwable when one is given. While SHOW_LOG is false, none of these methods produces
 * any output.
 */
package com.ixvirio.opensdk.Utils;

import android.util.Log;

public class LogUtil {
	/**
	 * Per-level switches; each one has an effect only when SHOW_LOG is also true.
	 */
	public static final boolean SHOW_DEBUG = true;
	public static final boolean SHOW_ERROR = true;
	/**
	 * Master switch that every public method checks first; while it is false, all output is
	 * suppressed, including printStackTrace.
	 */
	public static final boolean SHOW_LOG = false;
	public static final boolean SHOW_INFO = true;
	public static final boolean SHOW_VERBOSE = true;
	public static final boolean SHOW_WARN = true;
	public static final boolean SHOW_EXCEPT = true;
	public static final boolean USE_WHITE_LIST = false; //是否需要白名单校验log

	private static final String[] LOG_WHITE_LIST = new String[] {
			"XiaenaiSDK"
	};
	/**
	 * Stripped from stack file names, so "DiskUtil.java" becomes "DiskUtil".
	 */
	private static final String FILE_TYPE = ".java";
	/**
	 * Tag used for every Log call made here.
	 */
	private static final String TAG = "ixvirioSDK";

	/**
	 * Selects which android.util.Log method printLog calls.
	 */
	private enum LogLevel {
		DEBUG, ERROR, INFO, VERBOSE, WARN
	}

	/**
	 * 打印Debug级别log
	 *
	 * @param aMessage
	 */
	public static void d(String aMessage) {
		// Every public method passes stack level 4 and aShowMethod false to printLog.
		if (SHOW_LOG && SHOW_DEBUG)
			printLog(LogLevel.DEBUG, aMessage, 4, false, null);
	}

	/**
	 * 打印Debug级别log
	 *
	 * @param aMessage
	 * @param aThrow
	 */
	public static void d(String aMessage, Throwable aThrow) {
		if (SHOW_LOG && SHOW_DEBUG)
			printLog(LogLevel.DEBUG, aMessage, 4, false, aThrow);
	}

	/**
	 * 打印Error级别log
	 *
	 * @param aMessage
	 */
	public static void e(String aMessage) {
		if (SHOW_LOG && SHOW_ERROR)
			printLog(LogLevel.ERROR, aMessage, 4, false, null);
	}

	/**
	 * 打印Error级别log
	 *
	 * @param aMessage
	 * @param aThrow
	 */
	public static void e(String aMessage, Throwable aThrow) {
		if (SHOW_LOG && SHOW_ERROR)
			printLog(LogLevel.ERROR, aMessage, 4, false, aThrow);
	}

	/**
	 * 打印Info级别log
	 *
	 * @param aMessage
	 */
	public static void i(String aMessage) {
		if (SHOW_LOG && SHOW_INFO)
			printLog(LogLevel.INFO, aMessage, 4, false, null);
	}

	/**
	 * 打印Info级别log
	 *
	 * @param aMessage
	 * @param aThrow
	 */
	public static void i(String aMessage, Throwable aThrow) {
		if (SHOW_LOG && SHOW_INFO)
			printLog(LogLevel.INFO, aMessage, 4, false, aThrow);
	}

	/**
	 * 打印Verbose级别log
	 *
	 * @param aMessage
	 */
	public static void v(String aMessage) {
		if (SHOW_LOG && SHOW_VERBOSE)
			printLog(LogLevel.VERBOSE, aMessage, 4, false, null);
	}

	/**
	 * 打印Verbose级别log
	 *
	 * @param aMessage
	 * @param aThrow
	 */
	public static void v(String aMessage, Throwable aThrow) {
		if (SHOW_LOG && SHOW_VERBOSE)
			printLog(LogLevel.VERBOSE, aMessage, 4, false, aThrow);
	}

	/**
	 * 打印Warn级别log
	 *
	 * @param aMessage
	 */
	public static void w(String aMessage) {
		if (SHOW_LOG && SHOW_WARN)
			printLog(LogLevel.WARN, aMessage, 4, false, null);
	}

	/**
	 * 打印Warn级别log
	 *
	 * @param aMessage
	 * @param aThrow
	 */
	public static void w(String aMessage, Throwable aThrow) {
		if (SHOW_LOG && SHOW_WARN)
			printLog(LogLevel.WARN, aMessage, 4, false, aThrow);
	}

	/**
	 * Logs only the stack frames, one per line, through e(), so SHOW_ERROR must also be true; a
	 * null exception is ignored.
	 */
	public static void printStackTrace(Exception e) {
		if (SHOW_LOG && SHOW_EXCEPT && e != null) {
			StringBuilder sb = new StringBuilder();
			StackTraceElement[] stack = e.getStackTrace();
			for (StackTraceElement element : stack) {
				sb.append(element.toString());
				sb.append("\n");
			}
			LogUtil.e(sb.toString());
		}
	}

	/**
	 * 打印log信息
	 *
	 * @param aLevel
	 * @param aMessage
	 * @param aStackTraceLevel
	 * @param aShowMethod
	 * @param aThrow
	 */
	private static void printLog(LogLevel aLevel, String aMessage,
			int aStackTraceLevel, boolean aShowMethod, Throwable aThrow) {

		// 获取Stack信息
		StackTraceElement stack = new Throwable().getStackTrace()[aStackTraceLevel];

		// stack is the entry aStackTraceLevel positions into a fresh Throwable's trace, where
		// index 0 is printLog itself; its file name and line number go into the prefix.
		String filename = stack.getFileName(); // 文件名
		String methodname = stack.getMethodName(); // 方法名
		int linenumber = stack.getLineNumber(); // 任务行号
		String output = "";

		// 删去文件名的后缀
		if (filename != null && filename.contains(FILE_TYPE)) {
			filename = filename.replace(FILE_TYPE, "");
		}
		// 拼装输出信息
		if (aShowMethod) {
			output = String.format("<%s: %s: %d> %s", filename, methodname,
					linenumber, aMessage);
		} else {
			output = String.format("<%s: %d> %s", filename, linenumber,
					aMessage);
		}

		// Each level maps to its own Log method; the three-argument form is used only when a
		// Throwable was given, so that its stack trace is appended to the output.
		switch (aLevel) {
		case DEBUG:
			if (aThrow == null) {
				Log.d(TAG, output);
			} else {
				Log.d(TAG, output, aThrow);
			}
			break;
		case ERROR:
			if (aThrow == null) {
				Log.e(TAG, output);
			} else {
				Log.e(TAG, output, aThrow);
			}
			break;
		case INFO:
			if (aThrow == null) {
				Log.i(TAG, output);
			} else {
				Log.i(TAG, output, aThrow);
			}
			break;
		case VERBOSE:
			if (aThrow == null) {
				Log.v(TAG, output);
			} else {
				Log.v(TAG, output, aThrow);
			}
			break;
		case WARN:
			if (aThrow == null) {
				Log.w(TAG, output);
			} else {
				Log.w(TAG, output, aThrow);
			}
			break;
		default:
			break;
		}
	}
}
