/*
 * Keeps a process-wide logger in static state: init opens a log file on external storage in append
 * mode, first moving it aside if it has grown too large. Each level method formats its message
 * with String.format and passes it to log, which sends it to an optional UI Handler, to the file
 * when logging is enabled, and to Logcat. Because enableLog starts false, file output stays off
 * and all level methods except two of the d overloads return early.
 */
package com.bt.reporting;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class ReportingLogger {

    private static final String TAG = ReportingLogger.class.getSimpleName();

    /**
     * out and stream wrap the same file and are replaced together on rotation; stream stays null
     * until init succeeds, and log uses that to retry init.
     */
    private static FileOutputStream out = null;
    private static PrintStream stream = null;
    private static File outputFile = null;
    private static File outputTempFile = null;
    /**
     * Limit in bytes, 1024 * 1024 = 1,048,576; a file is rotated only once its length exceeds
     * this, so at 1,048,577 bytes and not at exactly the limit.
     */
    private static long MAX_LOG_FILE_SIZE = 1024 * 1024;

    private static boolean enableLog = false;
    private static boolean printToConsole = true;

    private static String logFile = Environment.getExternalStorageDirectory() + "/BT-WIFI-Logs/";

    static Handler logHandler = null;

    private ReportingLogger() {

    }

    /**
     * Does nothing when logging is off or a stream is already open, so repeated calls are
     * harmless; a failure is only logged to Logcat and leaves stream null.
     */
    public static void init() {

        if (enableLog) {
            if (stream == null) {
                try {
                    File file = new File(logFile);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    outputFile = new File(logFile + "repoerting_logs.txt");
                    // An oversized file is renamed to the second name, after any earlier copy
                    // there is deleted so the rename has a free target, and a new File for the
                    // first name is then opened.
                    if (outputFile.length() > MAX_LOG_FILE_SIZE) {
                        outputTempFile = new File(logFile + "repoerting_logs_2.txt");
                        if (outputTempFile.exists()) {
                            outputTempFile.delete();
                        }
                        outputFile.renameTo(new File(logFile + "repoerting_logs_2.txt"));
                        outputFile = new File(logFile + "repoerting_logs.txt");
                    }
                    out = new FileOutputStream(outputFile, true);
                    stream = new PrintStream(out);
                } catch (Exception e) {
                    Log.e(TAG, "Creation of logfile failed: " + e.getMessage());
                } finally {
                    if (stream != null) {
                        log(TAG, "Log file created...");
                    }
                }
            }
        }
    }

    public static void printToConsole(boolean printToConsole) {
        ReportingLogger.printToConsole = printToConsole;
    }

    /**
     * Unlike most level methods this overload does not test enableLog, so even with logging off
     * the message still reaches the UI handler and Logcat through log.
     */
    public static void d(String tag, String msg, Object... args) {
        log(tag, String.format(msg, args));
    }

    public static void d(String tag, Throwable t, String msg, Object... args) {
        if (!enableLog) {
            return;
        }
        log(tag, String.format(msg, args) + Log.getStackTraceString(t));
    }

    public static void d(String tag, Throwable t) {
        log(tag, Log.getStackTraceString(t));
    }

    public static void w(String tag, String msg, Object... args) {
        if (!enableLog) {
            return;
        }
        log(tag, String.format(msg, args));
    }

    public static void w(String tag, Throwable t, String msg, Object... args) {
        if (!enableLog) {
            return;
        }
        log(tag, String.format(msg, args) + Log.getStackTraceString(t));
    }

    public static void i(String tag, Throwable t, String msg, Object... args) {
        if (!enableLog) {
            return;
        }
        log(tag, String.format(msg, args) + Log.getStackTraceString(t));
    }

    public static void i(String tag, String msg, Object... args) {
        if (!enableLog) {
            return;
        }
        log(tag, String.format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        if (!enableLog) {
            return;
        }
        log(tag, String.format(msg, args));
    }

    public static void e(String tag, Throwable t, String msg, Object... args) {
        if (!enableLog) {
            return;
        }
        log(tag, String.format(msg, args) + Log.getStackTraceString(t));
    }

    public static void v(String tag, String msg, Object... args) {
        if (!enableLog) {
            return;
        }
        log(tag, String.format(msg, args));
    }

    public static void v(String tag, Throwable t, String msg, Object... args) {
        if (!enableLog) {
            return;
        }
        log(tag, String.format(msg, args) + Log.getStackTraceString(t));
    }

    private static void log(String tag, String msg) {


        // Opens the file lazily on first use; if init fails, stream stays null and the write below
        // fails inside the try, where the exception is swallowed.
        if (enableLog && stream == null) {
            init();
        }

        final String prefix = "OMT ";

        String output = "";
        // With a null tag the prefix is dropped too and output stays empty, which then becomes
        // both the file column and the Logcat tag.
        if (tag != null) {
            output = prefix + tag;
        }

        // send this data to UI
        if (logHandler != null) {
            // The handler receives only msg, without tag or timestamp, as the Message's obj.
            Message msgForUI = Message.obtain();
            msgForUI.obj = msg;
            msgForUI.setTarget(logHandler);
            msgForUI.sendToTarget();
        }

        if (enableLog) {
            try {
                // The size check runs on every write; the open streams are closed before renaming,
                // and the new file uses the app_logs names rather than the ones init uses.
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

                // Flushing after each line puts every entry in the file at once instead of leaving
                // it in the stream's buffer.
                stream.println((new Date()).toString() + " " + output + " " + msg);
                stream.flush();
            } catch (Exception e) {
                // fail silently
            }
        }

        if (printToConsole) {
            Log.d(output, msg);
        }
    }

    /**
     *
     * @param logHandler Field
     *            Handler: handler for log. Provides the opportunity to send it to the UI
     */
    public static void setLogHandler(Handler logHandler) {
        ReportingLogger.logHandler = logHandler;
    }
}
