package com.bt.engine.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * Class to handle the logging request to the file and console.
 *
 */
public class EngineLogger {

	/**
	 * boolean variable which specifies whether log should be logged to console.
	 */
	private static boolean printToConsole = true;

	/**
	 * String variable which stores the logfile name that is to be stored in the
	 * SDCARD.
	 */
	private static String logFile = Environment.getExternalStorageDirectory()
			+ "/Hotspot-Logs/";

	/**
	 * Not instantiable; all logger state is static and shared by the whole process.
	 */
	private EngineLogger() {
	}

	private static PrintStream stream;

	private static FileOutputStream out;

	private static File outputFile;

	private static File outputTempFile;

	/**
	 * Maximum size of the log file.
	 */
	private static long MAX_LOG_FILE_SIZE = 1048576;

	/**
	 * Defaults to false. File logging and most overloads are gated by this flag.
	 */
	private static boolean enableLog;

	private static final String TAG = "Logger";

	/**
	 * When set, every message is also forwarded here as a raw string, without date or tag.
	 */
	static Handler logHandler = null;

	/**
	 * Initialize the file logging system
	 */
	public static synchronized void init() {
		// Returns early when file logging is off or a stream is already open, so repeated calls
		// never reopen the file.
		if (!enableLog || stream != null) {
			return;
		}
		try {
			File f = new File(logFile);

			if (!f.exists()) {
				f.mkdirs();
			}
			outputFile = new File(logFile + "engine_logs.txt");

			// On startup a log over MAX_LOG_FILE_SIZE (1048576 bytes, 1 MiB) is renamed to
			// engine_logs_2.txt. Any older backup is deleted first, so only one backup is kept. A
			// fresh engine_logs.txt is then started.
			if (outputFile.length() > MAX_LOG_FILE_SIZE) {
				outputTempFile = new File(logFile + "engine_logs_2.txt");

				if (outputTempFile.exists()) {
					outputTempFile.delete();
				}
				outputFile.renameTo(new File(logFile + "engine_logs_2.txt"));

				outputFile = new File(logFile + "engine_logs.txt");
			}
			// Opened in append mode, so entries from earlier runs stay in the current file.
			out = new FileOutputStream(outputFile, true);
			stream = new PrintStream(out);

		} catch (Exception e) {
			// On failure stream stays null. log() then calls init again on every call while
			// enableLog is true.
			Log.e(TAG, "Creation of logfile failed: " + e.getMessage());
		} finally {
			// Initialize the log file
			if (stream != null) {
				// The first line is written only when the stream was actually opened.
				log(TAG, "Log file created...");
			}
		}

	}

	/**
	 * @param printToConsole
	 *            true to enable the logs to console else the logs not printed
	 *            to console
	 */
	public static void printToConsole(boolean printToConsole) {
		EngineLogger.printToConsole = printToConsole;
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param messageFormat
	 *            - message format for debug log
	 * @param args
	 */
	public static void d(String tag, String messageFormat, Object... args) {
		// Unlike most overloads, this one and the throwable-only d do not check enableLog. Their
		// messages still reach the handler and the console.
		log(tag, String.format(messageFormat, args));
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param throwable
	 *            - throwable for debug log
	 * @param messageFormat
	 *            - message format for debug log
	 * @param args
	 */
	public static void d(String tag, Throwable throwable,
			String messageFormat, Object... args) {
		if (!enableLog) {
			return;
		}

		log(tag, String.format(messageFormat, args)
				+ Log.getStackTraceString(throwable));
	}

	/**
	 * Logs the stack trace of the throwable
	 *
	 * @param tag
	 * @param throwable
	 */
	public static void d(String tag, Throwable throwable) {
		log(tag, Log.getStackTraceString(throwable));
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param messageFormat
	 *            - message format for debug log
	 * @param args
	 */
	public static void w(String tag, String messageFormat, Object... args) {
		if (!enableLog) {
			return;
		}
		log(tag, String.format(messageFormat, args));
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param throwable
	 *            - throwable for debug log
	 * @param messageFormat
	 *            - message format for debug log
	 * @param args
	 */
	public static void w(String tag, Throwable throwable,
			String messageFormat, Object... args) {
		if (!enableLog) {
			return;
		}

		log(tag, String.format(messageFormat, args)
				+ Log.getStackTraceString(throwable));
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param throwable
	 *            - message format
	 * @param messageFormat
	 * @param args
	 */
	public static void i(String tag, Throwable throwable,
			String messageFormat, Object... args) {
		if (!enableLog) {
			return;
		}

		log(tag, String.format(messageFormat, args)
				+ Log.getStackTraceString(throwable));
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param messageFormat
	 *            - message format for error log
	 * @param args
	 */
	public static void i(String tag, String messageFormat, Object... args) {
		if (!enableLog) {
			return;
		}

		log(tag, String.format(messageFormat, args));
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param messageFormat
	 *            - message format for error log
	 * @param args
	 */
	public static void e(String tag, String messageFormat, Object... args) {
		if (!enableLog) {
			return;
		}

		log(tag, String.format(messageFormat, args));
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param throwable
	 *            - throwable for error log
	 * @param messageFormat
	 *            - message format for error log
	 * @param args
	 */
	public static void e(String tag, Throwable throwable,
			String messageFormat, Object... args) {
		if (!enableLog) {
			return;
		}

		log(tag, String.format(messageFormat, args)
				+ Log.getStackTraceString(throwable));
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param messageFormat
	 *            - message format for verbose log
	 * @param args
	 */
	public static void v(String tag, String messageFormat, Object... args) {
		if (!enableLog) {
			return;
		}

		log(tag, String.format(messageFormat, args));
	}

	/**
	 * @param tag
	 *            - Tag to be printed in the log
	 * @param throwable
	 *            - throwable for verbose log
	 * @param messageFormat
	 *            - message format for verbose log
	 * @param args
	 */
	public static void v(String tag, Throwable throwable,
			String messageFormat, Object... args) {
		if (!enableLog) {
			return;
		}

		log(tag, String.format(messageFormat, args)
				+ Log.getStackTraceString(throwable));
	}

	/**
	 * @param className
	 *            - name of the class
	 * @param mes
	 *            - message format
	 */
	private static synchronized void log(String className, String mes) {
		// Opens the file lazily on the first message when init was not called or failed.
		if (enableLog && stream == null) {
			init();
		}
		String TAG = "";
		if (className != null) {
			TAG = "ENG " + className;
		}

		// Message.obtain takes a pooled message. The handler receives messages even when file
		// logging is off.
		if (logHandler != null) // log messages for live logger UI if required
		{
			Message m = Message.obtain();
			m.obj = mes;
			m.setTarget(logHandler);
			m.sendToTarget();
		}
		if (enableLog) {
			try {
				// Rotation while running closes both streams, keeps one backup named
				// app_logs_2.txt and starts app_logs.txt. These names differ from the engine_logs
				// names used by init.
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
				// Line format is "<date> ENG <tag> <message>". The flush after each line keeps the
				// file current if the process dies.
				stream.println(new Date().toString() + " " + TAG + " " + mes);
				stream.flush();
			} catch (Exception e) {
			}
		}
		// Every overload prints at debug level on the console. The tag is empty when className is
		// null.
		if (printToConsole) {
			Log.d(TAG, mes);
		}
	}

	/**
	 * Passing null stops forwarding to the live logger.
	 */
	public static void setLogHandler(Handler handler) {
		logHandler = handler;
	}
}
