/*
 * Writes timestamped log lines to a text file on external storage while logging is on, through
 * static state shared by all callers. Every level method funnels into writeLine, which does
 * nothing until setEnabled(true) has opened a file.
 */
package com.velralin.wispr.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
	private static BufferedWriter out = null;
	private static FileWriter writer = null;

	private static final String TAG = FileLogger.class.getName();
	private static boolean enabled;
	
    private static DateFormat logDateFormat;

	public static void setEnabled(boolean shouldEnable) {
		// Only a switch from off to on opens a new file; turning logging off leaves the writer
		// open until a later enable closes it.
		if (shouldEnable && !enabled) {
			createFile();
		}
		enabled = shouldEnable;
	}

	public static boolean getEnabled() {
		return enabled;
	}

	public static void e(String TAG, String msg, Throwable tr) {
		FileLogger.writeLine(TAG, msg);
		// Writes tr.toString(), not the stack trace. tr must not be null, since this runs even
		// when logging is off.
		FileLogger.writeLine(TAG, tr.toString());
	}

	public static void w(String TAG, String msg) {
		FileLogger.writeLine(TAG, msg);
	}

	public static void d(String TAG, String msg) {
		FileLogger.writeLine(TAG, msg);
	}

	public static void v(String TAG, String msg) {
		FileLogger.writeLine(TAG, msg);
	}

	public static void i(String TAG, String msg) {
		FileLogger.writeLine(TAG, msg);
	}

	private static void writeLine(String TAG, String msg) {
		if (out == null || !enabled) {
			return;
		}

		try {
			out.write(logDateFormat.format(new Date()) + " " + TAG + ": " + msg + "\n");
			// Flushed after each line so entries reach the file even if the process dies; write
			// errors are dropped.
			out.flush();
		} catch (Exception e) {
		} 
	}

	private static void createFile() {
		try {

			File root = Environment.getExternalStorageDirectory();
			// When storage is not writable nothing is opened, and out keeps its previous value.
			if (root.canWrite()) {
		        SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
		        String uid = timestamp.format(new Date());

				String fileName = "btquickconnect-" + uid + ".txt";
				File logFile = new File(root, fileName);

				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				writer = new FileWriter(logFile);
				out = new BufferedWriter(writer);
				
				logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}

		} catch (IOException e) {
		}
	}
}
