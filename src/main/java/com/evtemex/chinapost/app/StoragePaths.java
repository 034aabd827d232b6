package com.evtemex.chinapost.app;

import java.io.File;

/**
 * 文件路径常量定义
 * 
 */
public final class StoragePaths {

	// CHECKSTYLE:OFF
	public static final String BASE_DIR = "CPMAS" + File.separator;

	// images
	public static final String IMAGES_DIR = BASE_DIR + "images";

	/**
	 * 头像路径
	 */
	public static final String AVATAR_DIR = BASE_DIR + "userinfo/avatar";

	/**
	 * 日志路径
	 */
	public static final String LOG_DIR = BASE_DIR + "logs";

	/**
	 * 应用崩溃日志路径
	 */
	public static final String CRASH_LOG_DIR = BASE_DIR + "logs/crash";

	/** 缓存目录 */
	public static final String CACHE_DIR = BASE_DIR + "cache";
	// CHECKSTYLE:ON
}
