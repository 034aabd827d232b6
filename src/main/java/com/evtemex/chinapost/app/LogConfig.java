package com.evtemex.chinapost.app;

import android.util.Log;

/**
 * 日志配置
 *
 */
public final class LogConfig {

	/** Logger level, default level is "Log.ERROR" */
	public static int level = Log.ERROR;

}
