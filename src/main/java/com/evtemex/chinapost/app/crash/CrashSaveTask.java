/*
 * Runnable that logs a crash notice and writes the throwable through CrashHandler.writeCrashLog;
 * CrashHandler runs it inline on the crashing thread.
 */
package com.evtemex.chinapost.app.crash;

import com.evtemex.chinapost.app.Logger;

class CrashSaveTask implements Runnable {
	final CrashHandler handler;
	private final Throwable throwable;

	CrashSaveTask(CrashHandler handler, Throwable throwable) {
		this.handler = handler;
		this.throwable = throwable;
	}

	@Override
	public void run() {
		Logger.info(CrashHandler.TAG, "Crash Exception.");
		handler.writeCrashLog(throwable);
	}
}
