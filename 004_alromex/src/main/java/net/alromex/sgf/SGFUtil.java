package net.alromex.sgf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Static helpers of the SGF library: SGF coordinate and colour coding, file name handling,
 * logging, and the hooks the user interface installs (texts, open file lookup).
 * <p>
 * Colours are 1 for black, 2 for white and 0 for none. SGF coordinates are the letters
 * 'a'..'z' for 0..25 and 'A'..'Z' for 26..51.
 * <p>
 * All log messages go to the java.util.logging logger "net.alromex". It writes them to
 * System.err while writing the log is on (setWriteLog), to the in-memory log of the last
 * messages when GUI logging is used (useGUILogging), and to the files added with
 * addFileHandler.
 */
public class SGFUtil {

	/**
	 * Library version, written into the AP property of saved files.
	 */
	private static final String VERSION = "3.0.5";

	/**
	 * Number of messages kept in the in-memory log.
	 */
	private static final int MEMORY_LOG_SIZE = 50;

	/**
	 * Name of the log file that addFileHandler creates in the given directory.
	 */
	private static final String LOG_FILE_NAME = "alromex.log";

	/**
	 * Immutable and shared by all threads. The zone is the system default at class load; later
	 * changes to the default are not followed.
	 */
	private static final DateTimeFormatter TIME_FORMAT =
		DateTimeFormatter.ofPattern("yyMMdd-HH:mm:ss.SSS").withZone(ZoneId.systemDefault());

	/**
	 * Kept in a static field: Logger.getLogger holds loggers only weakly, so without it the
	 * settings and handlers below could be lost.
	 */
	private static final Logger logger = Logger.getLogger("net.alromex");

	/**
	 * Separate from the named logs of getLog; only LogDispatcher fills it.
	 */
	private static final Log memoryLog = new Log();

	/**
	 * Accessed only under its own lock in getLog.
	 */
	private static final Map<String, Log> logs = new HashMap<String, Log>();

	/**
	 * Volatile, because it is set from any thread and read in publish on whatever thread logs.
	 */
	private static volatile boolean writeLog = false;

	private static volatile boolean guiLogging = false;

	private static PlatformInterfaces uiCallbacks = new PlatformInterfaces();

	private static OpenFileHandler openFileHandler;

	static {
		// The logger has its own output, so records are not printed a second time by the root
		// logger's console handler.
		logger.setUseParentHandlers(false);
		// Level ALL lets FINE debug messages through. Whether they are written is decided by
		// writeLog, guiLogging and the file handlers.
		logger.setLevel(Level.ALL);
		logger.addHandler(new LogDispatcher());
	}

	private SGFUtil() {
	}

	/**
	 * Finds an open file, implemented by the user interface that keeps the open files.
	 */
	public interface OpenFileHandler {
		/**
		 * @param file file to look for
		 * @return the open file, or null if the file is not open
		 */
		SGFFile findOpenFile(File file);
	}

	/**
	 * A list of log records, capped by the caller, with a version number that changes on every
	 * added record so that viewers can tell whether they need to refresh.
	 */
	public static class Log {
		private final List<LogRecord> events = Collections.synchronizedList(new ArrayList<LogRecord>());
		private volatile int version = 0;

		/**
		 * Adds a record and drops the oldest ones beyond maxSize.
		 */
		public void addEvent(LogRecord lr, int maxSize) {
			// Adding and trimming run under the list's lock, so a reader holding the same lock
			// never sees more than maxSize records. With maxSize 0 or less the list stays empty.
			synchronized (events) {
				events.add(lr);
				while (events.size() > maxSize) {
					events.remove(0);
				}
				// Changed under the list's lock; being volatile, getVersion sees it without
				// locking.
				version++;
			}
		}

		public int getVersion() {
			return version;
		}

		/**
		 * The live list of records; iterate it while holding its lock.
		 */
		public List<LogRecord> getEvents() {
			return events;
		}

		/**
		 * Writes all records, one formatted message each, as UTF-8 text.
		 */
		public void saveFull(File file) throws IOException {
			// An existing file is overwritten, and the finally block closes it even when the write
			// fails.
			Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			try {
				out.write(getContent());
			} finally {
				out.close();
			}
		}

		String getContent() {
			StringBuilder sb = new StringBuilder();
			// Iterating a synchronizedList needs its lock held.
			synchronized (events) {
				for (LogRecord lr : events) {
					sb.append(format(lr));
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Sends the records of the library logger to System.err and to the in-memory log.
	 */
	private static class LogDispatcher extends Handler {
		@Override
		public void publish(LogRecord record) {
			if (writeLog) {
				// System.err is looked up on each record, so a redirected stream is followed.
				System.err.print(format(record));
			}
			// Only records published after useGUILogging are kept.
			if (guiLogging) {
				memoryLog.addEvent(record, MEMORY_LOG_SIZE);
			}
		}

		@Override
		public void flush() {
			System.err.flush();
		}

		@Override
		public void close() {
		}
	}

	/**
	 * Formats a record as one "yyMMdd-HH:mm:ss.SSS LEVEL: message" line, followed by the stack
	 * trace of its exception if it has one.
	 */
	static String format(LogRecord lr) {
		StringBuilder sb = new StringBuilder();
		// Uses the record's own time, so every output shows the same timestamp for a message.
		sb.append(TIME_FORMAT.format(Instant.ofEpochMilli(lr.getMillis())));
		// The raw message is used without {0} parameter substitution.
		sb.append(' ').append(lr.getLevel().getName()).append(": ").append(lr.getMessage());
		sb.append(System.lineSeparator());
		if (lr.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			lr.getThrown().printStackTrace(pw);
			pw.flush();
			sb.append(sw);
		}
		return sb.toString();
	}

	// ----------------------------------------------------------------- SGF coding

	/**
	 * @param x coordinate 0..51
	 * @return SGF letter: 'a'..'z' for 0..25, 'A'..'Z' for 26..51
	 */
	public static char getX2SGF(int x) {
		// No range check: values outside 0..51 give characters that are not SGF letters. Examples:
		// 3 gives 'd' and 27 gives 'B'.
		if (x < 26) {
			return (char) ('a' + x);
		}
		return (char) ('A' + x - 26);
	}

	/**
	 * @param c SGF letter
	 * @return coordinate 0..51, or -1 for a character that is no SGF coordinate
	 */
	public static int getSGF2X(char c) {
		if (c >= 'a' && c <= 'z') {
			return c - 'a';
		}
		if (c >= 'A' && c <= 'Z') {
			// Example: 'B' gives 27.
			return c - 'A' + 26;
		}
		return -1;
	}

	/**
	 * @param c SGF colour character
	 * @return 1 for 'B', 2 for 'W', 0 otherwise
	 */
	public static int getSGF2Color(char c) {
		if (c == 'B') {
			return 1;
		}
		if (c == 'W') {
			return 2;
		}
		return 0;
	}

	/**
	 * @param color 1 black, 2 white
	 * @return 'B' or 'W', a space for no colour
	 */
	public static char getColor2SGF(int color) {
		if (color == 1) {
			return 'B';
		}
		if (color == 2) {
			return 'W';
		}
		// A space is no SGF colour letter.
		return ' ';
	}

	/**
	 * @return the opponent of the colour: black for white and white for black; any other value
	 * (no colour) is returned unchanged.
	 */
	public static int getAlternateColor(int color) {
		if (color == 1) {
			return 2;
		}
		if (color == 2) {
			return 1;
		}
		return color;
	}

	public static String getVersion() {
		return VERSION;
	}

	// ----------------------------------------------------------------- file names

	/**
	 * Position of the dot that starts the extension of the last name element, or -1.
	 * A leading dot (".profile") does not start an extension.
	 */
	private static int extensionDot(String name) {
		// Both separators are checked, so paths of either style work on any platform. Examples:
		// "dir.v2/game" and "a/.profile" have no extension, and in "x.sgf" the dot is at 1.
		int start = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1;
		int dot = name.lastIndexOf('.');
		return (dot > start) ? dot : -1;
	}

	/**
	 * @return the extension without the dot, or null if the name has none
	 */
	public static String getExtension(String name) {
		int dot = extensionDot(name);
		// A name ending in a dot gives an empty extension, not null.
		return (dot < 0) ? null : name.substring(dot + 1);
	}

	/**
	 * @return the extension of the file name without the dot, or null if it has none
	 */
	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	/**
	 * @return the name without its extension and dot
	 */
	public static String removeExtension(String name) {
		int dot = extensionDot(name);
		return (dot < 0) ? name : name.substring(0, dot);
	}

	/**
	 * @return the file name without directory and extension
	 */
	public static String getBaseName(File file) {
		return removeExtension(file.getName());
	}

	/**
	 * Path of target relative to base, for example "../img" or "img".
	 * @return the relative path, null when both are the same directory, or the absolute target
	 * when there is no relative path (another drive)
	 */
	public static File getRelativePath(File target, File base) {
		// Both paths are made absolute and normalized first, so "a/./b" and "a/b" compare equal.
		// Symbolic links are not resolved.
		Path t = target.getAbsoluteFile().toPath().normalize();
		Path b = base.getAbsoluteFile().toPath().normalize();
		if (t.equals(b)) {
			return null;
		}
		try {
			// Example: target /x/img with base /x/doc gives "../img". relativize throws
			// IllegalArgumentException when the roots differ.
			return b.relativize(t).toFile();
		} catch (IllegalArgumentException e) {
			return t.toFile();
		}
	}

	// ----------------------------------------------------------------- user interface hooks

	public static PlatformInterfaces getUiCallbacks() {
		return uiCallbacks;
	}

	public static void setUiCallbacks(PlatformInterfaces callbacks) {
		uiCallbacks = callbacks;
	}

	public static void setOpenFileHandler(OpenFileHandler handler) {
		openFileHandler = handler;
	}

	/**
	 * Asks the user interface whether the file is already open.
	 * @return the open file, or null if it is not open or no handler is set
	 */
	public static SGFFile openFileFinder(File file) {
		// Read once into a local, so a handler reset to null between the check and the call cannot
		// cause a NullPointerException.
		OpenFileHandler handler = openFileHandler;
		if (handler == null) {
			return null;
		}
		return handler.findOpenFile(file);
	}

	// ----------------------------------------------------------------- logging

	/**
	 * Turns writing of log messages to System.err on or off.
	 */
	public static void setWriteLog(boolean write) {
		writeLog = write;
	}

	/**
	 * Keeps the last messages in memory for the log viewer, see getMemoryLogContent.
	 */
	public static void useGUILogging() {
		guiLogging = true;
	}

	/**
	 * @return the messages kept in memory, oldest first, or an empty string without GUI logging
	 */
	public static String getMemoryLogContent() {
		// Empty until useGUILogging has been called and a message logged.
		return memoryLog.getContent();
	}

	/**
	 * Writes all further log messages also to the file alromex.log in the directory.
	 */
	public static void addFileHandler(String dir) throws IOException {
		// '%' is a pattern character of FileHandler, so one in the path is escaped.
		String pattern = new File(dir, LOG_FILE_NAME).getPath().replace("%", "%%");
		// Opens the file at once and throws IOException if it cannot. Each call adds one more
		// handler to the logger.
		FileHandler handler = new FileHandler(pattern);
		// Gives the same line format as System.err and the memory log, instead of FileHandler's
		// default XML.
		handler.setFormatter(new Formatter() {
			@Override
			public String format(LogRecord record) {
				return SGFUtil.format(record);
			}
		});
		logger.addHandler(handler);
	}

	/**
	 * Returns the named log, creating it on first use.
	 */
	public static Log getLog(String name) {
		synchronized (logs) {
			Log log = logs.get(name);
			if (log == null) {
				log = new Log();
				logs.put(name, log);
			}
			return log;
		}
	}

	/**
	 * Logs uncaught exceptions as internal errors.
	 */
	public static Thread.UncaughtExceptionHandler getUncaughtHandler() {
		return new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				logInternal("Uncaught exception in thread " + t.getName(), e);
			}
		};
	}

	private static void log(Level level, String msg, Throwable e) {
		LogRecord lr = new LogRecord(level, msg);
		// Null means the record carries no exception.
		lr.setThrown(e);
		lr.setLoggerName(logger.getName());
		logger.log(lr);
	}

	/**
	 * Debug message.
	 */
	public static void printLog(String msg) {
		// FINE reaches the handlers because the logger level is ALL.
		log(Level.FINE, msg, null);
	}

	public static void printLog(String msg, Throwable e) {
		log(Level.FINE, msg, e);
	}

	public static void logInfo(String msg) {
		log(Level.INFO, msg, null);
	}

	public static void logInfo(String msg, Throwable e) {
		log(Level.INFO, msg, e);
	}

	public static void logWarning(String msg) {
		log(Level.WARNING, msg, null);
	}

	public static void logWarning(String msg, Throwable e) {
		log(Level.WARNING, msg, e);
	}

	/**
	 * Internal (programming) error.
	 */
	public static void logInternal(String msg) {
		log(Level.SEVERE, msg, null);
	}

	public static void logInternal(String msg, Throwable e) {
		log(Level.SEVERE, msg, e);
	}
}
