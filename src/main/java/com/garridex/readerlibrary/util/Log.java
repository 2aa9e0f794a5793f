/*
 * Routes messages from the d, i, v, w and e calls to logcat and, when saving is enabled, to a log
 * file in the app's private files folder. File writes never run on the caller's thread. Each
 * message becomes a LogRecordRunnable queued on a single-thread executor, which lazily builds a
 * java.util.logging Logger with an appending FileHandler and LogFormatter. init or
 * setShouldSaveLogs must run first, because they set the saving flag and the folder path that
 * getLogFile reads. On request the file is zipped in memory, encrypted and written to external
 * cache storage, and an optional default uncaught-exception handler logs crashes before passing
 * them on.
 */
package com.garridex.readerlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.garridex.readerlibrary.crypto.Encrypter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Allows logging to the console and saving the logs to a file.
 */
public class Log {
    /**
     * Simple class name, used both as the tag for this class's own logcat errors and as the
     * java.util.logging logger name.
     */
    private static final String LOG_TAG = Log.class.getSimpleName();

    private static final String LOGGER_NAME = LOG_TAG;
    private static final String LOGGER_PREFS = "logging";

    private static final String LOG_FILE_NAME = "Kobo.log";
    private static final String LOG_FILE_ENCRYPTION_KEY = "KoboLog";
    private static final String LOG_FOLDER_NAME = "log";

    private static final String SETTINGS_SAVE_LOGS_OPTION_SELECTED_TIME = "SETTINGS_SAVE_LOGS_OPTION_SELECTED_TIME";
    private static final String SETTINGS_LOG_FILE_FOLDER_PATH = "SETTINGS_LOG_FILE_FOLDER_PATH";
    private static final String SETTINGS_SHOULD_SAVE_LOGS = "SETTINGS_SHOULD_SAVE_LOGS";

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, i.e. thirty minutes; nothing in this class reads it.
     */
    public static final long TIME_TO_WAIT_BEFORE_LOG_EMAIL_PROMPT = 1000 * 60 * 30;
    /**
     * 16384 bytes serves both as the read buffer size and as the BufferedInputStream buffer size
     * when zipping the log.
     */
    public static final int ZIP_BUFFER_SIZE = 16384;

    /**
     * Set only by init and checked by d, i and v; e and w always write to logcat whatever its
     * value.
     */
    private static boolean WRITE_TO_LOGCAT = false;
    /**
     * Built on first use by getLogger and reused afterwards; it stays null if setup throws, so the
     * next call tries again.
     */
    private static Logger sLogger;
    /**
     * One worker thread runs queued records in submission order, so a message record is always
     * written before the throwable record queued right after it, and file I/O stays off callers'
     * threads.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();
    /**
     * Handler that was the default before ours was installed; our handler forwards crashes to it,
     * and it is put back when crash logging is turned off.
     */
    private static Thread.UncaughtExceptionHandler sDefaultUncaughtExceptionHandler = null;
    /**
     * Guards against installing twice, which would save our own handler as the previous one and
     * make it forward crashes to itself.
     */
    private static boolean sIsDefaultUncaughtExceptionHandlerSet = false;
    /**
     * Read on every log call from any thread; when false, writeToLogFile queues nothing and builds
     * no message.
     */
    private static boolean sShouldSaveLogs;
    private static long sSaveLogsOptionSelectedTime;
    /**
     * Absolute folder path cached so getLogFile needs no Context; set by init and
     * setShouldSaveLogs, and needed before the first file write or export.
     */
    private static String sLogFileFolderPath;

    private static final String SEPARATOR = "  -  ";

    /**
     * Longest slice writeToLogcat sends in one call, so each entry stays within logcat's per-entry
     * size limit.
     */
    private static final int MAX_LOGCAT_LEN = 4000;

    private Log() {
    }

    /**
     * Setup the persisted configuration related to logging.
     *
     * @param context
     */
    public static synchronized void init(Context context) {
        init(context, false);
    }

    /**
     * Setup the persisted configuration related to logging.
     *
     * @param context
     * @param writeToLogcat should logs be written to the console
     */
    public static synchronized void init(Context context, boolean writeToLogcat) {
        WRITE_TO_LOGCAT = writeToLogcat;
        // Both saved settings fall back to off and zero when nothing has been persisted yet.
        SharedPreferences preferences = context.getSharedPreferences(LOGGER_PREFS, Context.MODE_PRIVATE);
        sShouldSaveLogs = preferences.getBoolean(SETTINGS_SHOULD_SAVE_LOGS, false);
        sSaveLogsOptionSelectedTime = preferences.getLong(SETTINGS_SAVE_LOGS_OPTION_SELECTED_TIME, 0);
        sLogFileFolderPath = getLogFileFolder(context).getAbsolutePath();
    }

    /**
     * Adds the given message to the log.
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (WRITE_TO_LOGCAT) {
            writeToLogcat(tag, msg, null);
        }
        // File logging does not depend on WRITE_TO_LOGCAT, only on sShouldSaveLogs.
        writeToLogFile(tag, msg);
    }

    /**
     * Adds the given message and throwable (stacktrace) to the log.
     *
     * @param tag
     * @param msg
     * @param t
     */
    public static void d(String tag, String msg, Throwable t) {
        if (WRITE_TO_LOGCAT) {
            writeToLogcat(tag, msg, t);
        }
        writeToLogFile(tag, msg, t);
    }

    /**
     * Splits msg into slices of at most MAX_LOGCAT_LEN chars, so a 9000-char message goes out as
     * 0–4000, 4000–8000 and 8000–9000. An empty message makes the loop run zero times, so nothing
     * is written, not even the throwable.
     */
    private static void writeToLogcat(String tag, String msg, Throwable t) {
        for (int i = 0; i < msg.length(); i += MAX_LOGCAT_LEN) {
            int subStrEnd = Math.min(msg.length(), i + MAX_LOGCAT_LEN);
            String substring = msg.substring(i, subStrEnd);
            // The throwable rides only on the last slice, so its stack trace is printed once,
            // after the whole message.
            if (t != null && subStrEnd >= msg.length()) {
                android.util.Log.d(tag, substring, t);
            } else {
                android.util.Log.d(tag, substring);
            }
        }
    }

    /**
     * Adds the given message to the log.
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        // Errors and warnings bypass WRITE_TO_LOGCAT and always reach logcat.
        android.util.Log.e(tag, msg);
        writeToLogFile(tag, msg);
    }

    /**
     * Adds the given message and throwable (stacktrace) to the log.
     *
     * @param tag
     * @param msg
     * @param t
     */
    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
        writeToLogFile(tag, msg, t);
    }

    /**
     * Adds the given message to the log.
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        if (WRITE_TO_LOGCAT) {
            android.util.Log.i(tag, msg);
        }
        writeToLogFile(tag, msg);
    }

    /**
     * Adds the given message and throwable (stacktrace) to the log.
     *
     * @param tag
     * @param msg
     * @param t
     */
    public static void i(String tag, String msg, Throwable t) {
        if (WRITE_TO_LOGCAT) {
            android.util.Log.i(tag, msg, t);
        }
        writeToLogFile(tag, msg, t);
    }

    /**
     * Adds the given message to the log.
     *
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg) {
        if (WRITE_TO_LOGCAT) {
            android.util.Log.v(tag, msg);
        }
        writeToLogFile(tag, msg);
    }

    /**
     * Adds the given message and throwable (stacktrace) to the log.
     *
     * @param tag
     * @param msg
     * @param t
     */
    public static void v(String tag, String msg, Throwable t) {
        if (WRITE_TO_LOGCAT) {
            android.util.Log.v(tag, msg, t);
        }
        writeToLogFile(tag, msg, t);
    }

    /**
     * Adds the given message to the log.
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        writeToLogFile(tag, msg);
    }

    /**
     * Adds the given message and throwable (stacktrace) to the log.
     *
     * @param tag
     * @param msg
     * @param t
     */
    public static void w(String tag, String msg, Throwable t) {
        android.util.Log.w(tag, msg, t);
        writeToLogFile(tag, msg, t);
    }

    /**
     * Synchronized so two threads cannot both see sLogger as null and attach two FileHandlers to
     * the same named logger, which would write every record twice.
     */
    private static synchronized Logger getLogger() {
        if (sLogger != null) {
            return sLogger;
        }
        final File logFile = getLogFile();

        try {
            // The parent folder and an empty file are created up front so FileHandler opens an
            // existing path.
            if (!logFile.exists()) {
                File parent = logFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                logFile.createNewFile();
            }

            // Append mode keeps earlier entries across process restarts instead of truncating the
            // file.
            FileHandler logHandler = new FileHandler(logFile.getAbsolutePath(), true);
            logHandler.setFormatter(new LogFormatter());
            sLogger = Logger.getLogger(LOGGER_NAME);
            sLogger.setLevel(Level.ALL);
            sLogger.addHandler(logHandler);
            // Keeps records from also flowing to the root logger's handlers, so they reach only
            // this file.
            sLogger.setUseParentHandlers(false);
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "Unable to init log file", e);
        }

        return sLogger;
    }

    private static void writeToLogFile(String tag, String msg) {
        writeToLogFile(tag, msg, null);
    }

    private static void writeToLogFile(String tag, String msg, Throwable t) {
        if (sShouldSaveLogs) {
            // Entries read "tag  -  msg". The throwable goes in a separate SEVERE record with an
            // empty message, so one call can produce two file entries.
            StringBuilder message = new StringBuilder(tag).append(SEPARATOR).append(msg);
            QUEUE.execute(new LogRecordRunnable(Level.INFO, message.toString()));
            if (t != null) {
                QUEUE.execute(new LogRecordRunnable(Level.SEVERE, t));
            }
        }
    }

    /**
     * The record is its own task: when QUEUE runs it, it fetches the logger on the worker thread
     * and logs itself, so logger setup and file writes both happen there.
     */
    private static class LogRecordRunnable extends LogRecord implements Runnable {
        public LogRecordRunnable(Level level, String msg) {
            super(level, msg);
        }

        public LogRecordRunnable(Level level, Throwable t) {
            // Empty message, because LogFormatter prints only the stack trace for records that
            // carry a throwable.
            this(level, "");
            setThrown(t);
        }

        @Override
        public void run() {
            Logger logger = getLogger();
            // getLogger returns null when the log file cannot be opened; the record is then dropped.
            if (logger != null) {
                logger.log(this);
            }
        }
    }

    /**
     * Formats each record as "date  -  locale  -  text". The text is the message plus a newline,
     * or, when the record holds a throwable, its full stack trace, which already ends with a line
     * break. The locale is the default at format time, for example en_US.
     */
    private static class LogFormatter extends Formatter {
        @Override
        public String format(LogRecord r) {
            StringBuilder content = null;
            // The date comes from the record's own timestamp, so a queued record keeps the time it
            // was created rather than the time it is written.
            final String date = DateUtil.getDateString(DateUtil.getDeviceCalendar(r.getMillis()), false);
            final Locale locale = Locale.getDefault();
            PrintWriter pw = null;
            try {
                Throwable t = r.getThrown();
                if (t != null) {
                    final StringWriter sw = new StringWriter();
                    pw = new PrintWriter(sw);
                    t.printStackTrace(pw);
                    content = new StringBuilder(date)
                            .append(SEPARATOR)
                            .append(locale)
                            .append(SEPARATOR)
                            .append(sw);
                }
            } catch (Exception e) {
                android.util.Log.e(LOG_TAG, "Unable to format log message", e);
            } finally {
                if (pw != null) {
                    try {
                        pw.close();
                    } catch (Exception e) {
                        android.util.Log.e(LOG_TAG, "Unable to close stream", e);
                    }
                }
            }

            // Also reached when formatting the stack trace threw, so the record still yields a
            // line.
            if (content == null) {
                content = new StringBuilder(date)
                        .append(SEPARATOR)
                        .append(locale)
                        .append(SEPARATOR)
                        .append(r.getMessage())
                        .append("\n");
            }

            return content.toString();
        }
    }

    /**
     * Returns the folder in which the log file is stored on the device.
     *
     * @param context
     * @return the folder in which the log file is stored on the device
     */
    public static File getLogFileFolder(Context context) {
        // Folder "log" under the app's internal files directory.
        return new File(context.getFilesDir() + File.separator + LOG_FOLDER_NAME);
    }

    private static File getLogFile() {
        return new File(sLogFileFolderPath, LOG_FILE_NAME);
    }

    /**
     * Returns the file reference to where the encrypted log file is located on the SDCard.
     *
     * @param context
     * @return the file reference to where the encrypted log file is located on the SDCard
     */
    public static File getEncryptedLogFile(Context context) {
        // The export goes to the app's external cache folder, under the same file name as the
        // plain log.
        return new File(context.getExternalCacheDir(), LOG_FILE_NAME);
    }

    /**
     * Generates the encrypted log file for the given user id and user key.
     *
     * @param userId
     * @param userKey
     * @param handler
     * @param context
     */
    public static void getEncryptedLogFile(String userId, String userKey, OnLogSavedHandler handler, Context context) {
        // Does nothing, and never calls the handler, when there is no log yet or external storage
        // is not mounted.
        final File logFile = getLogFile();
        if (logFile.exists() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The user key is a credential and is kept out of the log.
            StringBuilder message = new StringBuilder().append("UserID = ").append(userId);
            Future<?> userIdLogged = QUEUE.submit(new LogRecordRunnable(Level.INFO, message.toString()));
            final File encryptedLogFile = getEncryptedLogFile(context);
            if (encryptedLogFile.exists()) {
                // Any earlier export is removed before the new one is built.
                encryptedLogFile.delete();
            }
            try {
                encryptedLogFile.createNewFile();

                // Zipping, encrypting and writing all run on the calling thread, so this method
                // blocks until they finish. It first waits until the user id line, and every record
                // queued before it, is in the log file.
                userIdLogged.get();
                byte[] zippedData = zipAndGetBytes(logFile);
                if (zippedData == null) {
                    // On a zip failure the method returns with the new export file left empty and
                    // the handler not called.
                    return;
                }
                Encrypter encrypter = new Encrypter(LOG_FILE_ENCRYPTION_KEY);
                byte[] encryptedData = encrypter.encrypt(zippedData);
                boolean isLogSaved = writeByteArrayToFile(encryptedData, encryptedLogFile);
                // The handler runs on the calling thread, and only when the encrypted bytes were
                // written.
                if (isLogSaved && handler != null) {
                    handler.onLogFileSaved(encryptedLogFile);
                }
            } catch (Exception e) {
                android.util.Log.e(LOG_TAG, "Unable to encrypt log file", e);
            }
        }
    }

    /**
     * Writes the whole array in one call, replacing any content. It returns true once the write
     * finished, even if closing then fails.
     */
    private static boolean writeByteArrayToFile(byte[] data, File file) {
        OutputStream out = null;
        boolean ret = false;
        try {
            out = new FileOutputStream(file);
            out.write(data, 0, data.length);
            ret = true;
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "Unable to write to log file", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                android.util.Log.e(LOG_TAG, "Unable to close log file", e);
            }
        }

        return ret;
    }

    /**
     * Builds a zip in memory holding one entry named after the log file and returns its bytes, or
     * null if reading or zipping fails.
     */
    private static byte[] zipAndGetBytes(File logFile) {
        byte[] ret = null;
        ZipOutputStream out = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream origin = null;

        try {
            out = new ZipOutputStream(baos);
            byte[] buffer = new byte[ZIP_BUFFER_SIZE];
            FileInputStream fi = new FileInputStream(logFile);
            origin = new BufferedInputStream(fi, ZIP_BUFFER_SIZE);
            ZipEntry entry = new ZipEntry(logFile.getName());
            out.putNextEntry(entry);
            int count;
            // read returns -1 at end of file. Each pass copies up to 16384 bytes, so a 40000-byte
            // log takes passes of 16384, 16384 and 7232.
            while ((count = origin.read(buffer, 0, ZIP_BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, count);
            }
            out.closeEntry();
            // Write the central directory before taking the bytes.
            out.finish();
            ret = baos.toByteArray();
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "Unable to write to log zip stream", e);
        } finally {
            try {
                if (origin != null) {
                    origin.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                android.util.Log.e(LOG_TAG, "Unable to close log zip stream", e);
            }
        }
        return ret;
    }

    /**
     * Sets/clears logging callback for uncaught exceptions.
     *
     * @param shouldLog
     */
    public static void setUncaughtExceptionHandler(boolean shouldLog) {
        // Repeated calls with the same value do nothing, because the flag records whether our
        // handler is installed.
        if (shouldLog) {
            if (!sIsDefaultUncaughtExceptionHandlerSet) {
                // Setup handler for uncaught exceptions.
                sDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(getLogUncaughtExceptionHandler());
                sIsDefaultUncaughtExceptionHandlerSet = true;
            }
        } else {
            if (sIsDefaultUncaughtExceptionHandlerSet) {
                // Restore the previous handler for uncaught exceptions.
                Thread.setDefaultUncaughtExceptionHandler(sDefaultUncaughtExceptionHandler);
                sDefaultUncaughtExceptionHandler = null;
                sIsDefaultUncaughtExceptionHandlerSet = false;
            }
        }
    }

    /**
     * Sets the configuration for saving the logs and the folder containing the file of the logs.
     *
     * @param shouldSaveLogs
     * @param selectedOptionTime
     * @param context
     */
    public static synchronized void setShouldSaveLogs(boolean shouldSaveLogs, long selectedOptionTime, Context context) {
        // The fields change before the preferences are written, so the next log call already
        // follows the new choice.
        Log.sShouldSaveLogs = shouldSaveLogs;
        Log.sSaveLogsOptionSelectedTime = selectedOptionTime;
        sLogFileFolderPath = Log.getLogFileFolder(context).getAbsolutePath();

        // Persist in a lightweight manner
        SharedPreferences preferences = context.getSharedPreferences(LOGGER_PREFS, Context.MODE_PRIVATE);
        // commit writes the preferences synchronously on the calling thread.
        preferences.edit()
                .putBoolean(SETTINGS_SHOULD_SAVE_LOGS, shouldSaveLogs)
                .putLong(SETTINGS_SAVE_LOGS_OPTION_SELECTED_TIME, selectedOptionTime)
                .putString(SETTINGS_LOG_FILE_FOLDER_PATH, sLogFileFolderPath)
                .commit();
    }

    /**
     * Whether or not the logs are to be saved.
     *
     * @return whether or not the logs are to be saved
     */
    public static boolean shouldSaveLogs() {
        return sShouldSaveLogs;
    }

    /**
     * Returns the configured time for the save logs option.
     *
     * @return the configured time for the save logs option
     */
    public static long getSaveLogsOptionSelectedTime() {
        return sSaveLogsOptionSelectedTime;
    }

    /**
     * Queues the crash as a SEVERE record and waits until it is written, since the previous default
     * handler usually ends the process; then hands the crash to that handler so the usual crash
     * handling still runs.
     */
    private static Thread.UncaughtExceptionHandler getLogUncaughtExceptionHandler() {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    QUEUE.submit(new LogRecordRunnable(Level.SEVERE, ex)).get();
                } catch (Exception e) {
                    android.util.Log.e(LOG_TAG, "Unable to log uncaught exception", e);
                }
                if (sDefaultUncaughtExceptionHandler != null) {
                    sDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                }
            }
        };
    }

    /**
     * Allows the caller to be notified of when the encrypted log file has been saved.
     */
    public interface OnLogSavedHandler {
        void onLogFileSaved(File file);
    }
}
