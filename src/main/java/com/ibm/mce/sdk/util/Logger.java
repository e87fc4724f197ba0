/*
 * Sends SDK log calls to Android's log and, when file logging is on, to a cycling set of numbered
 * log files plus a separate profile file. Static flags, set from a numeric or enum level, decide
 * which calls pass; file output also needs initLogPersistence to have built the shared
 * LogPersistence, otherwise file writes are skipped. File writes are queued on one single-thread
 * executor, so entries land in submission order off the caller's thread. The current file index
 * and the time of the next switch are kept in SdkPreferences, so a restarted app keeps writing to
 * the same file until that time passes.
 */
package com.ibm.mce.sdk.util;

import android.content.Context;
import android.util.Log;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logger {

	public static final String COPYRIGHT = "\n\n" + //
			"Licensed Materials - Property of IBM\n" + //
			"5725E28, 5725S01, 5725I03\n" + //
			"© Copyright IBM Corp. 2015, ${YEAR}.\n" + //
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //
			"restricted by GSA ADP Schedule Contract with IBM Corp.\n" + //
			"\n";

	/**
	 * Owns the log and profile writers and the rotation state; its queued jobs run on the shared
	 * executor, while the reopen branches run on the caller's thread.
	 */
	public static class LogPersistence {

		public static final String PROFILE_FILE_NAME = "profile.log";
		public BufferedWriter logWriter;
		public BufferedWriter profileWriter;
		public Context context;
		/**
		 * Zero-based index of the active log file; the file on disk is named index + 1, and -1
		 * read from preferences means no file has been started yet.
		 */
		public int currentIteration;
		public int numOfIterations;
		public Date nextIterationTime;
		public long iterationDuration;
		/**
		 * Number of lines written before an explicit flush; a value of 0 or 1 flushes after every
		 * line.
		 */
		public int logBufferSize;
		public File logDirectory;
		/**
		 * Lines written since the last flush; reset on flush and on rotation.
		 */
		public int pendingBufferLines;

		/**
		 * Static, so every LogPersistence instance shares one worker thread and its ordering.
		 */
		public static ExecutorService logPersistenceQueue = Executors.newSingleThreadExecutor();

		public LogPersistence(Context context, int numOfIterations, long iterationDuration, int logBufferSize, File logDirectory) throws IOException {
			this.context = context;
			this.numOfIterations = numOfIterations;
			this.iterationDuration = iterationDuration;
			this.logBufferSize = logBufferSize;
			this.logDirectory = logDirectory;
			this.currentIteration = SdkPreferences.getCurrentLogIteration(context);
			this.nextIterationTime = new Date(SdkPreferences.getNextLogIterationTime(context));

			// create profile logger
			File profileFile = new File(logDirectory, PROFILE_FILE_NAME);
			// The profile file never rotates: it is appended to if present, otherwise created.
			profileWriter = new BufferedWriter(new FileWriter(profileFile, profileFile.exists()));

			// A stored index resumes the old file only while its switch time has not passed;
			// otherwise, or with no stored index, a new iteration begins.
			if (currentIteration != -1) {
				// check if we can continue the iteration we already started
				if (!new Date(System.currentTimeMillis()).after(nextIterationTime)) {
					// open the file of the current iteration from preferences and append to it
					File logFile = new File(logDirectory, getLogFileName());
					// An empty file is opened in overwrite mode and a non-empty one in append
					// mode, so either way existing lines are kept.
					boolean fileHasItems = logFile.length() > 0;
					logWriter = new BufferedWriter(new FileWriter(logFile, fileHasItems));
				} else {
					// this was the last iteration, prepare a new one
					nextIteration();
				}
			} else {
				// no iteration stored yet, start the first one
				nextIteration();
			}
		}

		private String getLogFileName() {
			// Index 0 maps to "1.log"; with three iterations the files cycle 1.log, 2.log, 3.log,
			// then 1.log again.
			return (currentIteration + 1) + ".log";
		}

		private void nextIteration() throws IOException {
			if (logWriter != null) {
				logWriter.flush();
				logWriter.close();
			}
			// Trace with numOfIterations 3: index 2 becomes 3 % 3 = 0, and index -1 becomes 0.
			// Math.max(1, ...) keeps a count of 0 from dividing by zero, which leaves a single
			// file that is reused on each rotation.
			currentIteration = ++currentIteration % Math.max(1, numOfIterations);
			File logFile = new File(logDirectory, getLogFileName());
			// Opened without append, so the reused file's previous contents are truncated and the
			// oldest iteration is overwritten.
			logWriter = new BufferedWriter(new FileWriter(logFile, false));
			pendingBufferLines = 0;
			// set next iteration time
			if (iterationDuration > 0) {
				// The duration is in milliseconds; initLogPersistence passes hours × 3,600,000,
				// e.g. 24 hours gives 86,400,000 ms.
				nextIterationTime = new Date(System.currentTimeMillis() + iterationDuration);
			} else {
				// no duration configured, use a fixed fallback interval
				nextIterationTime = new Date(System.currentTimeMillis() + 1094004736L);
			}
			// store in preferences for next run of the application
			SdkPreferences.setCurrentLogIteration(context, currentIteration);
			// Persisted so the constructor on the next app start can decide whether to resume this
			// file.
			SdkPreferences.setNextLogIterationTime(context, nextIterationTime.getTime());
		}

		/**
		 * Only the log writer needs this, because profile writes flush after every line.
		 */
		public void flush() throws IOException {
			if (logWriter != null) {
				logWriter.flush();
			}
		}

		/**
		 * With a writer present, the entry is queued; with none, the caller's thread tries once to
		 * reopen the current file and, if that works, calls itself again to reach the queued
		 * branch.
		 */
		public void writeToLog(final int level, final String tag, final String message) {
			if (logWriter != null) {
				// submit the job to write to log
				logPersistenceQueue.submit(new Runnable() {

					@Override
					public void run() {
						try {
							// first check with current timestamp if we need to create a new iteration
							long now = System.currentTimeMillis();
							// Rotation is checked only when an entry is written, not on a timer,
							// so an idle app switches files on its next write.
							if (new Date(now).after(nextIterationTime)) {
								// we are past the current iteration, start the next one
								nextIteration();
							}
							// Formatted with the device's default locale.
							String logMessage = DateFormat.getDateTimeInstance().format(now);
							// A level outside these cases, such as Log.ASSERT, writes nothing but
							// is still counted toward the flush threshold below.
							switch (level) {
								case android.util.Log.VERBOSE:
									logWriter.write(logMessage + " VERBOSE / " + tag + " " + message);
									logWriter.newLine();
									break;
								case android.util.Log.DEBUG:
									logWriter.write(logMessage + " DEBUG   / " + tag + " " + message);
									logWriter.newLine();
									break;
								case android.util.Log.INFO:
									logWriter.write(logMessage + " INFO    / " + tag + " " + message);
									logWriter.newLine();
									break;
								case android.util.Log.WARN:
									logWriter.write(logMessage + " WARN    / " + tag + " " + message);
									logWriter.newLine();
									break;
								case android.util.Log.ERROR:
									logWriter.write(logMessage + " ERROR   / " + tag + " " + message);
									logWriter.newLine();
									break;
								// Event lines are comma-separated with their own fixed-pattern
								// timestamp and omit the level label and the locale timestamp used
								// above.
								case event:
									String eventTag = "event, " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + //
											" , " + tag + " , " + message;
									logWriter.write(eventTag);
									logWriter.newLine();
									break;
							}

							// With logBufferSize 10, the tenth line triggers a flush and the count
							// restarts at 0.
							pendingBufferLines++;
							if (pendingBufferLines >= logBufferSize) {
								pendingBufferLines = 0;
								logWriter.flush();
							}
						} catch (Exception e) {
							// check if log file still exist
							File logFile = new File(logDirectory, getLogFileName());
							// Recovery happens only when the file has vanished; if it still
							// exists, the failed entry is dropped and the same writer is kept.
							if (!logFile.exists()) {
								try {
									if (logDirectory.exists() || logDirectory.mkdirs()) {
										// Reopened in append mode under the same iteration name,
										// so rotation state is unchanged.
										logWriter = new BufferedWriter(new FileWriter(logFile, true));
									} else {
										Log.e(TAG, "Can't create log folder. Disabling logging", e);
										// A null writer sends later calls into the reopen branch
										// instead of the queue.
										logWriter = null;
									}
								} catch (Exception e1) {
									Log.e(TAG, "Can't write to log file. Disabling logging", e);
									logWriter = null;
								}
							}
						}
					}
				});
			} else {
				// logging was disabled, try to re-create the writer
				if (logDirectory.exists() || logDirectory.mkdirs()) {
					// Any failure here is swallowed, and this message is not written.
					try {
						File logFile = new File(logDirectory, getLogFileName());
						// The file is appended to if it exists, otherwise created.
						logWriter = new BufferedWriter(new FileWriter(logFile, logFile.exists()));
						Log.i(TAG, "Re-enabling logging");
						writeToLog(level, tag, message);
					} catch (Exception e) {}
				}
			}
		}

		/**
		 * Follows the same queue-or-reopen pattern as writeToLog, without rotation or buffering
		 * thresholds.
		 */
		public void writeToProfile(final String tag, final String message) {
			if (profileWriter != null) {
				// submit the job to write to profile
				logPersistenceQueue.submit(new Runnable() {

					@Override
					public void run() {
						try {
							long now = System.currentTimeMillis();
							String nowFriendly = DateFormat.getDateTimeInstance().format(now);
							// prefix the entry with the timestamp in brackets
							String logMessage = "[" + nowFriendly + "] " + tag + " : " + message;
							profileWriter.write(logMessage);
							profileWriter.newLine();
							// Flushed on every entry, so profile lines are on disk as soon as the
							// job runs.
							profileWriter.flush();
						} catch (Exception e) {
							// check if profile file still exist
							File profileFile = new File(logDirectory, PROFILE_FILE_NAME);
							if (!profileFile.exists()) {
								try {
									if (logDirectory.exists() || logDirectory.mkdirs()) {
										profileWriter = new BufferedWriter(new FileWriter(profileFile, true));
									} else {
										Log.e(TAG, "Can't create log folder. Disabling profile logging", e);
										profileWriter = null;
									}
								} catch (Exception e1) {
									Log.e(TAG, "Can't write to profile file. Disabling profile logging", e);
									profileWriter = null;
								}
							}
						}
					}
				});
			} else {
				// profile logging was disabled, try to re-create the writer
				if (logDirectory.exists() || logDirectory.mkdirs()) {
					try {
						File profileFile = new File(logDirectory, PROFILE_FILE_NAME);
						profileWriter = new BufferedWriter(new FileWriter(profileFile, profileFile.exists()));
						Log.i(TAG, "Re-enabling profile logging");
						writeToProfile(tag, message);
					} catch (Exception e) {}
				}
			}
		}
	}

	/**
	 * Higher numbers enable more output: each flag in setLogLevel turns on once the level reaches
	 * its threshold.
	 */
	public static final int NONE_LOG_LEVEL = 0;
	public static final int ERROR_LOG_LEVEL = 1;
	public static final int WARN_LOG_LEVEL = 2;
	public static final int INFO_LOG_LEVEL = 3;
	public static final int VERBOSE_LOG_LEVEL = 4;

	/**
	 * Filled by the static block below with every LogLevel value, so setLogLevel(LogLevel) finds
	 * an entry for any non-null value.
	 */
	public static final Map<LogLevel, Integer> LEVEL_TO_LEVEL_NUMBER = new HashMap<LogLevel, Integer>();
	public static final String LOGGING_FOLDER = "/ibm-mce-android-sdk/logs";
	// custom logging code 222 is used for events
	public static final int event = 222;

	static {
		LEVEL_TO_LEVEL_NUMBER.put(LogLevel.none, NONE_LOG_LEVEL);
		LEVEL_TO_LEVEL_NUMBER.put(LogLevel.error, ERROR_LOG_LEVEL);
		LEVEL_TO_LEVEL_NUMBER.put(LogLevel.warn, WARN_LOG_LEVEL);
		LEVEL_TO_LEVEL_NUMBER.put(LogLevel.info, INFO_LOG_LEVEL);
		LEVEL_TO_LEVEL_NUMBER.put(LogLevel.verbose, VERBOSE_LOG_LEVEL);
	}

	/**
	 * All flags start false, so nothing is logged until setLogLevel runs.
	 */
	public static boolean logErrors = false;
	public static boolean logWarnings = false;
	public static boolean logInfo = false;
	public static boolean logVerbose = false;
	public static boolean logToFile = false;
	/**
	 * Persist class used to write the log file, keeps the BufferedWriter object and manage the iteration of the
	 * log files
	 */
	public static LogPersistence logPersistence;

	public static enum LogLevel {
		none, error, warn, info, verbose;
	}

	public static enum LogEvent {
		SDK_REG, MCE_LOC_UPDATE, MCE_SEND_EVENTS, DEVICE_BOOT_COMPLETE, C2DM_REG, C2DM_ERROR, C2DM_MSG,
	}

	/**
	 * Prefixed to every caller tag, giving each Android log and file entry a common searchable
	 * prefix.
	 */
	public static final String TAG = "IBM.MCE " + MceSdk.getSdkVerNumber() + " : ";

	public static void setLogLevel(int logLevel) {
		// Trace with level 2: errors and warnings are on, info and verbose off. Level 0 or below
		// disables all, and anything above 4 acts like 4.
		logErrors = logLevel >= ERROR_LOG_LEVEL;
		logWarnings = logLevel >= WARN_LOG_LEVEL;
		logInfo = logLevel >= INFO_LOG_LEVEL;
		logVerbose = logLevel >= VERBOSE_LOG_LEVEL;
	}

	/**
	 * An IOException during the flush is swallowed.
	 */
	public static void flush() {
		if (logToFile && logPersistence != null) {
			try {
				logPersistence.flush();
			} catch (IOException e) {}
		}
	}

	public static void setLogLevel(LogLevel logLevel) {
		// A null level has no mapping, so intValue() throws a NullPointerException.
		setLogLevel(LEVEL_TO_LEVEL_NUMBER.get(logLevel).intValue());
	}

	public static void setLogToFile(boolean isLogFile) {
		Logger.logToFile = isLogFile;
	}

	/**
	 * Debug output is controlled by the verbose flag and is written only to the file, never to
	 * Android's log.
	 */
	public static void d(String tag, String message) {
		if (logVerbose) {
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.DEBUG, TAG + tag, message);
			}
		}
	}

	public static void d(String tag, String message, Throwable throwable) {
		if (logVerbose) {
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.DEBUG, TAG + tag, errLog(message, throwable));
			}
		}
	}

	public static void e(String tag, String message) {
		if (logErrors) {
			android.util.Log.e(TAG + tag, message);
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.ERROR, TAG + tag, message);
			}
		}
	}

	/**
	 * Android's log gets the full throwable with its stack trace, while the file gets only the
	 * string built by errLog.
	 */
	public static void e(String tag, String message, Throwable throwable) {
		if (logErrors) {
			android.util.Log.e(TAG + tag, message, throwable);
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.ERROR, TAG + tag, errLog(message, throwable));
			}
		}
	}

	public static void i(String tag, String message) {
		if (logInfo) {
			android.util.Log.i(TAG + tag, message);
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.INFO, TAG + tag, message);
			}
		}
	}

	/**
	 * Same split as the error variant: the stack trace goes to Android's log and the short form to
	 * the file.
	 */
	public static void i(String tag, String message, Throwable throwable) {
		if (logInfo) {
			android.util.Log.i(TAG + tag, message, throwable);
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.INFO, TAG + tag, errLog(message, throwable));
			}
		}
	}

	/**
	 * Like debug, verbose output goes only to the file.
	 */
	public static void v(String tag, String message) {
		if (logVerbose) {
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.VERBOSE, TAG + tag, message);
			}
		}
	}

	public static void v(String tag, String message, Throwable throwable) {
		if (logVerbose) {
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.VERBOSE, TAG + tag, errLog(message + " / ", throwable));
			}
		}
	}

	public static void w(String tag, String message) {
		if (logWarnings) {
			android.util.Log.w(TAG + tag, message);
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.WARN, TAG + tag, message);
			}
		}
	}

	public static void w(String tag, String message, Throwable throwable) {
		if (logWarnings) {
			android.util.Log.w(TAG + tag, message, throwable);
			if (logToFile && logPersistence != null) {
				logPersistence.writeToLog(android.util.Log.WARN, TAG + tag, errLog(message, throwable));
			}
		}
	}

	/**
	 * Profile entries depend only on file logging being active, not on any level flag.
	 */
	public static void writeToProfile(String tag, String message) {
		if (logToFile && logPersistence != null) {
			logPersistence.writeToProfile(tag, message);
		}
	}

	private static String errLog(String message, Throwable throwable) {
		// errLog("failed", null) returns "failed"; with new IOException("x") it returns "failed /
		// java.io.IOException: x".
		return message + (throwable != null ? " / " + throwable.toString() : "");
	}

	/**
	 * Events bypass the level flags and use the enum name as the tag, without the TAG prefix.
	 */
	public static void event(LogEvent logEvent, String logMessage) {
		if (logToFile && logPersistence != null) {
			logPersistence.writeToLog(event, logEvent.toString(), logMessage);
		}
	}

	/**
	 * Log an event with a custom param
	 *
	 * @param logEvent enum of the event name
	 * @param paramName the name of the parameter
	 * @param extra the parameter value, written in quotes
	 */
	public static void event(LogEvent logEvent, String paramName, String extra) {
		// paramName "id" and extra "42" produce the message id, "42".
		event(logEvent, paramName + ", \"" + extra + "\"");
	}

	/**
	 * Logic to see whether to initiate the {@link LogPersistence} object according to the property
	 * logToFile.
	 *
	 * @param context
	 * @param sdkConfiguration
	 * @return true if a new log folder was created for the persistence log, false otherwise
	 * @throws IOException Exception may be thrown on error creating the file {@link BufferedWriter}.
	 */
	public static boolean initLogPersistence(Context context, MceSdkConfiguration sdkConfiguration) throws IOException {
		// This local value, not the static field of the same name, is returned; the field is set
		// by setLogToFile on the next lines.
		boolean logToFile = false;
		setLogLevel(sdkConfiguration.getLogLevel());
		setLogToFile(sdkConfiguration.isLogFile());
		StringBuilder info = new StringBuilder();
		// Diagnostics are collected as the steps run and logged only on the paths that return
		// false.
		info.append("MCE SDK Log to File initialization failed:\n");// reuse partial info log in error log
		if (Logger.logToFile) {
			File logFolder = null;
			// A stored folder is reused, so a restart keeps writing to the same folder and
			// rotation sequence.
			String currentLogFolder = SdkPreferences.getCurrentLogFolder(context);
			info.append("Current log folder: ").append(currentLogFolder).append("\n");
			if (currentLogFolder != null) {
				logFolder = new File(currentLogFolder);
				if (!logFolder.exists()) {
					info.append("Current log folder does not exist\n");
					if (!logFolder.mkdirs()) {
						info.append("Current log folder failed to create");
						Log.e(TAG, info.toString());
						return false;
					}
				}
			} else {
				info.append("External Cache Dir = ").append(context.getExternalCacheDir()).append("\n");
				// With no external cache directory, no persistence is created; Logger.logToFile
				// stays true, but file writes are skipped because logPersistence stays null.
				if (context.getExternalCacheDir() != null) {
					String externalCacheDir = context.getExternalCacheDir() + LOGGING_FOLDER;
					File parent = new File(externalCacheDir);

					// build a directory based on start time for cleanup purposes
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
					// Each fresh start gets its own timestamp-named subfolder, for example a name
					// in the pattern yyyy-MM-dd-HH-mm-ss.
					logFolder = new File(parent, sdf.format(new Date(System.currentTimeMillis())));
					info.append("Log Folder = ").append(logFolder).append("\n");
					// mkdirs also returns false if the folder already exists, so a same-second
					// name collision takes this failure path.
					if (!logFolder.mkdirs()) {
						info.append("Log folder does not exist: " + logFolder);
						Log.e(TAG, info.toString());
						return false;
					} else {
						SdkPreferences.setCurrentLogIteration(context, logFolder.getAbsolutePath());
						// only a freshly created log folder is reported as true
						logToFile = true;
					}
				} else {
					Log.e(TAG, info.toString());
					return false;

				}

			}
			// start a new iteration of logging
			Logger.logPersistence = new LogPersistence(context,// appenders and configuration
					Math.max(0, sdkConfiguration.getLogIterations()), //
					Math.max(0, sdkConfiguration.getLogIterationDurationInHours()) * 60L * 60L * 1000L,
					sdkConfiguration.getLogBufferSize(),// iterations, duration and buffer size
					logFolder); // root log folder

		}
		// Reusing a stored folder returns false even though persistence was built; true means a
		// new folder was created.
		return logToFile;
	}

	/**
	 * Publish log to a designated log file
	 *
	 * @param taskName
	 * @param attempt
	 * @param logAction
	 * @param logMessage
	 */
	public static void jobLog(String taskName, int attempt, String logAction, Object logMessage) {
		// jobLog("sync", 2, "start", "ok") builds "[sync] <2>: start -> ok", which, going through
		// d, is written only when verbose and file logging are both on.
		String logString = "[" + taskName + "] " + "<" + attempt + ">: " + logAction + " -> " + logMessage;
		d("JobLogger", logString);
	}
}
