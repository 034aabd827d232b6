/*
 * Maps each URL to its cache file, named "Cache_" plus KeyHasher.hash(url), in AppHelper's cache
 * directory.
 */
package com.evtemex.chinapost.app.util;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.common.core.codec.KeyHasher;

import java.io.File;

public class CacheFiles {

	public static File getCacheFile(String url) {
		File targetDir = AppHelper.getCacheDir();
		return new File(targetDir, "Cache_" + KeyHasher.hash(url));
	}
}
