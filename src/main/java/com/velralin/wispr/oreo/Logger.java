/*
 * Static file-backed logger that writes to a file under external storage, and optionally to
 * logcat, only while enableLog is true. init opens app_logs.txt for appending once. log writes
 * each timestamped line and rotates the file to app_logs_2.txt once it passes 1 MB, keeping a
 * single older copy. Each public level method formats its pattern with String.format and hands the
 * result to the synchronized log method.
 */
package com.velralin.wispr.oreo;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class Logger {

	private final static String TAG = "Logger";

	/**
	 * False by default. It must be set true before init, because init does nothing otherwise and
	 * log returns early.
	 */
	public static boolean enableLog = false;

	private static boolean printToConsole = true;

	private static PrintStream stream;

	/**
	 * Built once when the class loads; the trailing slash lets file names be appended directly.
	 */
	private static String logFile = Environment.getExternalStorageDirectory() + "/BT-WIFI-Logs/";

	private static File outputFile;

	private static File outputTempFile;

	private static FileOutputStream out;

	/**
	 * 1,048,576 bytes, so a file of 1,048,577 bytes is rotated.
	 */
	private static long MAX_LOG_FILE_SIZE = 1024 * 1024;// 1 MB

	private Logger() {
	}

	/**
	 * Runs at most once while stream stays null. A failure is sent to logcat and leaves stream
	 * null.
	 */
	public static void init() {
		if (enableLog && stream == null) {
			try {
				File myDirectory = new File(logFile);
				if (!myDirectory.exists()) {
					myDirectory.mkdirs();
				}

				outputFile = new File(logFile + "app_logs.txt");
				// Deletes any previous backup, renames the full file to app_logs_2.txt, then
				// starts a fresh app_logs.txt.
				if (outputFile.length() > MAX_LOG_FILE_SIZE) {
					outputTempFile = new File(logFile + "app_logs_2.txt");
					if (outputTempFile.exists()) {
						outputTempFile.delete();
					}
					outputFile.renameTo(new File(logFile + "app_logs_2.txt"));
					outputFile = new File(logFile + "app_logs.txt");
				}
				out = new FileOutputStream(outputFile, true);
				stream = new PrintStream(out);
			} catch (Exception e) {
				Log.e(TAG, "Creation of logfile failed: " + e.getMessage());
			} finally {
				if (stream != null)
					Logger.log(TAG, "Log file created...");
			}

		}
	}

	public static void printToConsole(boolean printToConsole) {
		Logger.printToConsole = printToConsole;
	}

	/**
	 * Not guarded, so String.format runs even when logging is off; log then discards the message.
	 */
	public static void d(String tag, String pattern, Object... args) {
		String message = String.format(pattern, args);
		log(tag, message);
	}

	public static void d(String tag, Throwable throwable, String pattern, Object... args) {
		if (!enableLog) {
			return;
		}
		String stackTrace = Log.getStackTraceString(throwable);
		String message = String.format(pattern, args);
		log(tag, message + stackTrace);
	}

	public static void d(String tag, Throwable throwable) {
		String stackTrace = Log.getStackTraceString(throwable);
		log(tag, stackTrace);
	}

	public static void w(String tag, String pattern, Object... args) {
		if (!enableLog) {
			return;
		}
		String message = String.format(pattern, args);
		log(tag, message);
	}

	public static void w(String tag, Throwable throwable, String pattern, Object... args) {
		if (!enableLog) {
			return;
		}
		String stackTrace = Log.getStackTraceString(throwable);
		String message = String.format(pattern, args);
		log(tag, message + stackTrace);
	}

	public static void i(String tag, Throwable throwable, String pattern, Object... args) {
		if (!enableLog) {
			return;
		}
		String stackTrace = Log.getStackTraceString(throwable);
		String message = String.format(pattern, args);
		log(tag, message + stackTrace);
	}

	public static void i(String tag, String pattern, Object... args) {
		if (!enableLog) {
			return;
		}
		String message = String.format(pattern, args);
		log(tag, message);
	}

	public static void e(String tag, String pattern, Object... args) {
		if (!enableLog) {
			return;
		}
		String message = String.format(pattern, args);
		log(tag, message);
	}

	public static void e(String tag, Throwable throwable, String pattern, Object... args) {
		if (!enableLog) {
			return;
		}
		String stackTrace = Log.getStackTraceString(throwable);
		String message = String.format(pattern, args);
		log(tag, message + stackTrace);
	}

	public static void v(String tag, String pattern, Object... args) {
		if (!enableLog) {
			return;
		}
		String message = String.format(pattern, args);
		log(tag, message);
	}

	public static void v(String tag, Throwable throwable, String pattern, Object... args) {
		if (!enableLog) {
			return;
		}
		String stackTrace = Log.getStackTraceString(throwable);
		String message = String.format(pattern, args);
		log(tag, message + stackTrace);
	}

	/**
	 * Synchronized on the class so rotation and writes from several threads do not interleave. If
	 * init was never called, outputFile is null and the exception is swallowed, but the console
	 * copy is still printed.
	 */
	private static synchronized void log(String tag, String message) {
		if (!enableLog) {
			return;
		}
		try {
			if (enableLog) {
				if (outputFile.length() > MAX_LOG_FILE_SIZE) {
					out.close();
					stream.close();
					outputTempFile = new File(logFile + "app_logs_2.txt");
					if (outputTempFile.exists()) {
						outputTempFile.delete();
					}
					outputFile.renameTo(new File(logFile + "app_logs_2.txt"));
					outputFile = new File(logFile + "app_logs.txt");
					out = new FileOutputStream(outputFile, true);
					stream = new PrintStream(out);
				}
				stream.println(new Date().toString() + " " + tag + " " + message);
				stream.flush();
			}
		} catch (Exception exception) {

		}
		// Reached only when enableLog is true, so printToConsole alone never produces output.
		if (printToConsole) {
			Log.d(tag, message);
		}
	}

}
