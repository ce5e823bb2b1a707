package net.alromex.sgf.parser;

import java.util.Arrays;

import net.alromex.sgf.PlatformInterfaces;
import net.alromex.sgf.SGFUtil;

/**
 * This class will be thrown if an error or warning occurs during reading
 * the SGF file.
 */
public class SGFReadError extends Exception {
	protected int lineNro = -1;
	protected boolean EOF = false;
	protected boolean mandatoryMessage = true;
	protected int errorNro;
	protected Object[] args;

	
 	/** Message format accepts line number */
    public static final int SGF_ERROR_LINE = 1;

    /** Message format contains three arguments: the error text, the cause message and the cause class. */
    public static final int SGF_ERROR_DUE = 2;

    /** A general coding error of the SGF implementation, no specific message to show */
    public static final int SGF_ERR_INTERNAL_GENERAL = 3;

    /** SGF file is broken, process ends */
    public static final int SGF_END_OF_FILE = 4;

    /** Missing part of the SGF command */
    public static final int SGF_WARN_MISSING = 5;

    /** Missing command name in parsing property */
    public static final int SGF_WARN_MISSING_NAME = 6;

    /** GM property is missing in root node */
    public static final int SGF_WARN_ROOT_MISSING = 7;

    /** This property can not be in root node */
    public static final int SGF_WARN_ROOT_NOT_ALLOWED = 8;

    /** Property not allowed in this game (according to GM) */
    public static final int SGF_WARN_NOT_ALLOWED = 9;

    /** A property command is repeated in the node */
    public static final int SGF_WARN_PROPERTY_REPEATED = 10;

    /** Attempting to store multiple values in a single-only property */
    public static final int SGF_WARN_VALUE_NOT_MULTIPLE = 11;

    /** Property can hold only one value */
    public static final int SGF_WARN_VALUE_2_NOT_ALLOWED = 12;

    /** Value does not match one of the allowed value of the node */
    public static final int SGF_WARN_VALUE_NOT_ACCEPTED = 13;

    /** This property has a mandatory value in root */
    public static final int SGF_WARN_VALUE_MUST_HAVE = 14;
    
    /** Unknown character set or internal encoding used in GM properties, cannot decode */
    public static final int SGF_ERR_UNKNOWN_CHARSET = 15;
    
	public SGFReadError(Throwable err, String msg) {
		super(msg);
		this.initCause(err);
		errorNro = SGF_ERR_INTERNAL_GENERAL;
	}
	
	/**
	 * dueEOF tells apart an actual end of input from other fatal breaks, and isEOF reports it.
	 */
	public SGFReadError(SGFTokenizer input, boolean dueEOF) {
		super();
		errorNro = SGF_END_OF_FILE;
		lineNro = input.getLineNumber();
		EOF = dueEOF;
	}
	
	protected SGFReadError(SGFTokenizer input, int s) {
		errorNro = s;
		lineNro = input.getLineNumber();		
	}
	
	protected SGFReadError(SGFTokenizer input, int msg, Object arg) {
		errorNro = msg;
		args = new Object[] { arg };
		lineNro = input.getLineNumber();
	}
	
	protected SGFReadError(NodeDataContainer input, int msg, Object arg) {
		errorNro = msg;
		args = new Object[] { arg };
		lineNro = input.getStartLine();
	}
	
	/**
	 * Only the line number is copied from the given error; its args and cause are not carried
	 * over.
	 */
	protected SGFReadError(SGFReadError err, int s) {
		errorNro = s;
		lineNro = err.getLineNumber();		
	}
	
	protected static String getMessageText(int key) {
		PlatformInterfaces pi = SGFUtil.getUiCallbacks();
		if (pi != null) {
			return pi.getErrorMessageText(key, null);
		}
		// With no UI callbacks registered, a plain "Error N" fallback is built, so messages still
		// work without any platform.
		return "Error " + key;
	}
	
	protected static String getMessageText(int key, Object[] args) {
		PlatformInterfaces pi = SGFUtil.getUiCallbacks();
		if (pi != null) {
			return pi.getErrorMessageText(key, args);
		}
		if (args == null)
			return "Error " + key;
		return "Error " + key + ": " + Arrays.toString(args);
	}
	
	public int getLineNumber() {
		return lineNro;
	}
	
	public String getMessage() {
		// With no args, the superclass message is passed as the only argument, and it may be null.
		String msg = getMessageText(errorNro, (args!=null) ? args : new String[] { super.getMessage() });
		int line = getLineNumber();
		// Stored line numbers start at 0; the text shows line+1, and the default of -1 leaves the
		// line wrapper out.
		if (line >= 0) {
			Object[] msgArgs = new Object[] {msg,Integer.valueOf(line+1)};
			msg = getMessageText(SGF_ERROR_LINE, msgArgs);
		}
		// The message is wrapped in layers: first the error text, then the line, then the cause
		// text and the cause class.
		if (getCause() != null) {
			Object[] causeArgs = new Object[] {msg, getCause().getMessage(), getCause().getClass().toString()};
			msg = getMessageText(SGF_ERROR_DUE, causeArgs);
		}
		
		return msg;
	}
	
	public boolean isEOF() {
		return EOF;
	}
	
	
	/** toString returns message text of the exception. */
	public String toString() {
		return getMessage();
	}

	/** The message text is natural part of the exception and can 
	 * be treated as a mandatory part of the exception text.
	 */
	public boolean isMandatoryMessage() {
		return mandatoryMessage;
	}
	
	
}
