package com.evtemex.chinapost.app;

import android.util.Log;

/**
 * Logger
 * 
 */
public final class Logger {

	/**
	 * Copied from LogConfig.level once, when this class is first loaded; later changes to
	 * LogConfig.level have no effect.
	 */
	private static int level = LogConfig.level;

	/**
	 * Whether VERBOSE log is enabled
	 * 
	 */
	public static boolean isVerboseEnabled() {
		return Log.VERBOSE >= level;
	}

	/**
	 * Whether DEBUG log is enabled
	 * 
	 */
	public static boolean isDebugEnabled() {
		return Log.DEBUG >= level;
	}

	/**
	 * ERROR log levels
	 * 
	 * @param msg
	 *            log message
	 * @param tag
	 *            log tag
	 */
	public static void error(final String tag, final String msg) {
		// Priorities rise from VERBOSE 2 to ERROR 6; a message logs when its priority is at least
		// level, so level ERROR lets only errors through.
		if (Log.ERROR >= level) {
			Log.e(tag, msg);
		}
	}

	/**
	 * WARN log levels
	 * 
	 * @param msg
	 *            log message
	 * @param tag
	 *            log tag
	 */
	public static void warn(final String tag, final String msg) {
		if (Log.WARN >= level) {
			Log.w(tag, msg);
		}
	}

	/**
	 * WARN log levels
	 * 
	 */
	public static void warn(final String tag, final Throwable tr) {
		if (Log.WARN >= level) {
			Log.w(tag, tr);
		}
	}

	/**
	 * INFO log levels
	 * 
	 * @param msg
	 *            log message
	 * @param tag
	 *            log tag
	 */
	public static void info(final String tag, final String msg) {
		if (Log.INFO >= level) {
			Log.i(tag, msg);
		}
	}

	/**
	 * VERBOSE log levels
	 * 
	 * @param msg
	 *            log message
	 * @param tag
	 *            log tag
	 */
	public static void verbose(final String tag, final String msg) {
		if (Log.VERBOSE >= level) {
			Log.v(tag, msg);
		}
	}

	/**
	 * DEBUG log levels
	 * 
	 * @param msg
	 *            log message
	 * @param tag
	 *            log tag
	 */
	public static void debug(final String tag, final String msg) {
		if (Log.DEBUG >= level) {
			Log.d(tag, msg);
		}
	}

}
