/*
 * Records uncaught exceptions to a per-crash log file, then passes them on to whichever default
 * handler was installed before. Constructing an instance installs it for the whole process and
 * keeps the previous handler. uncaughtException writes the log synchronously on the crashing
 * thread through CrashSaveTask, then chains to that saved handler.
 */
package com.evtemex.chinapost.app.crash;

import android.content.Context;
import android.text.format.DateFormat;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.PreferenceStore;

import java.io.File;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.UUID;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	static final String TAG = CrashHandler.class.getSimpleName();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context) {
		this.context = context;
		// The old handler must be read before this instance replaces it; read afterwards, it would
		// be this object and uncaughtException would call itself forever.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Returns without writing if there is no crash directory or the file can't be created.
	 * Otherwise it writes a header and then the stack trace, e.g. Crash_12_<id>_<timestamp>.fy,
	 * where kk is the 1-24 hour.
	 */
	final void writeCrashLog(Throwable ex) {
		String appVersion = String.valueOf(AppHelper.getVersionCode(context));
		String deviceId = PreferenceStore.getUniqueId(context);
		// The random id is used only in the file name; the header re-reads the stored id and may
		// print null.
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString().replace("-", "");
		}
		Calendar cal = Calendar.getInstance();
		String fileName = "Crash_" + appVersion + "_" + deviceId + "_"
				+ DateFormat.format("yyyyMMddkkmmss", cal).toString() + ".fy";
		File crashDir = AppHelper.getCrashLogDir();
		if (crashDir == null) {
			return;
		}
		File crashFile = new File(crashDir, fileName);
		if (!crashFile.exists()) {
			try {
				crashFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!crashFile.exists()) {
			return;
		}
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(crashFile);
			deviceId = PreferenceStore.getUniqueId(context);
			writer.append("-----------------------------------------------------------");
			writer.append("\n");
			writer.append("Version: ").append(appVersion);
			writer.append("\n");
			writer.append("DeviceID: ").append(deviceId);
			writer.append("\n");
			String time = DateFormat.format("yyyy-MM-dd kk:mm:ss", cal).toString();
			writer.append("Time: ").append(time);
			writer.append("\n");
			writer.append("-----------------------------------------------------------");
			writer.append("\n");
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// run() is called directly, not on a new thread, so the file is finished before the
		// default handler gets the exception.
		new CrashSaveTask(this, ex).run();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
