package net.alromex.sgf.parser;

import net.alromex.sgf.PlatformInterfaces;
import net.alromex.sgf.SGFUtil;

/**
 * Error ocurred
 */
public class SGFReadError extends Exception
{
    /**
     * -1 means no line is known. getMessage adds a line only when it is zero or more.
     */
    protected int lineNro = -1;

    /**
     * Set only by the end-of-file constructor.
     */
    protected boolean EOF = false;

    /**
     * Cleared by SGFReadWarning constructors passed sendMessage false.
     */
    protected boolean mandatoryMessage = true;

    protected int errorNro;

    protected Object[] args;


    /**
     * MESSAGE: Error message with its line number
     */
    public static final int SGF_ERROR_LINE = 1;
    /**
     * MESSAGE: Error message with its cause
     */
    public static final int SGF_ERROR_DUE = 2;

    /**
     * EXCEPTION: on failure due to internal error
     */
    public static final int SGF_ERR_INTERNAL_GENERAL = 3;

    /**
     * EXCEPTION: End of file encountered
     */
    public static final int SGF_END_OF_FILE = 4;

    /**
     * WARNING: A required symbol is missing
     */
    public static final int		SGF_WARN_MISSING				= 5;
    /**
     * WARNING: Property name is missing
     */
    public static final int		SGF_WARN_MISSING_NAME			= 6;

    /**
     * WARNING: No root node data found.
     */
    public static final int SGF_WARN_ROOT_MISSING = 7;

    /**
     * WARNING: Root property in a node that is not the root node
     */
    public static final int		SGF_WARN_ROOT_NOT_ALLOWED			= 8;

    /**
     * WARNING: Game info property in wrong place. The property data is stored
     * on the game info node or in a comment.
     */
    public static final int		SGF_WARN_NOT_ALLOWED				= 9;
    /**
     * WARNING: Property is repeated in the same node
     */
    public static final int		SGF_WARN_PROPERTY_REPEATED			= 10;
    /**
     * WARNING: Property value is not multiple
     */
    public static final int		SGF_WARN_VALUE_NOT_MULTIPLE			= 11;
    /**
     * WARNING: Property value 2 not allowed
     */
    public static final int		SGF_WARN_VALUE_2_NOT_ALLOWED		= 12;
    /**
     * WARNING: A property value is not accepted by program
     */
    public static final int		SGF_WARN_VALUE_NOT_ACCEPTED			= 13;
    /**
     * WARNING: A property value must always have 1 value
     */
    public static final int		SGF_WARN_VALUE_MUST_HAVE			= 14;

    /**
     * WARNING: An unknown charset name was given
     */
    public static final int		SGF_ERR_UNKNOWN_CHARSET				= 15;


    /**
     * Constructor for SGFReadError.
     */
    public SGFReadError(Throwable exception, String moreInfo)
    {
        // Wraps an internal failure. The cause's message and class are appended by getMessage.
        super(moreInfo);
        initCause(exception);
        this.errorNro = SGF_ERR_INTERNAL_GENERAL;
    }

    public SGFReadError(SGFTokenizer tokenizer, boolean EOF)
    {
        super();
        this.errorNro = SGF_END_OF_FILE;
        this.lineNro = tokenizer.getLineNumber();
        this.EOF = EOF;
    }

    protected SGFReadError(SGFTokenizer tokenizer, int errorNro)
    {
        super();
        this.errorNro = errorNro;
        lineNro = tokenizer.getLineNumber();
    }

    protected SGFReadError(SGFTokenizer tokenizer, int errorNro, Object arg)
    {
        super();
        this.errorNro = errorNro;
        args	= new Object[]{arg};
        lineNro = tokenizer.getLineNumber();
    }

    /**
     * The line comes from the node's start line rather than the reader position.
     */
    protected SGFReadError(NodeDataContainer node, int errorNro, Object arg)
    {
        super();
        this.errorNro = errorNro;
        args			= new Object[]{arg};
        lineNro = node.getStartLine();
    }

    /**
     * Keeps only the line number of the other error. The error code is replaced, and its args and
     * cause are not carried over.
     */
    protected SGFReadError(SGFReadError wrongError, int newErrorType)
    {
        super();
        this.errorNro		= newErrorType;
        lineNro = wrongError.getLineNumber();
    }

    /**
     * Uses platform text when UI callbacks are registered, otherwise "Error <key>", for example
     * "Error 5".
     */
    protected static String getMessageText(int key)
    {
        PlatformInterfaces platformInterfaces = SGFUtil.getUiCallbacks();
        if (platformInterfaces != null)
        {
            return platformInterfaces.getErrorMessageText(key,null);
        }

        return "Error " + key;
    }

    protected static String getMessageText(int key, Object[] args)
    {
        PlatformInterfaces platformInterfaces = SGFUtil.getUiCallbacks();
        if (platformInterfaces != null)
        {
            return platformInterfaces.getErrorMessageText(key,args);
        }

        return "Error " + key;
    }

    /**
     * Returns the lineNro.
     * 
     * @return int
     */
    public int getLineNumber()
    {
        return lineNro;
    }

    @Override
    public String getMessage()
    {
        String message;
        // With no args, the plain exception message becomes the single argument.
        message	= 	getMessageText(errorNro,args != null ? args :
                new String[]{super.getMessage()}
        );

        // LineNumberReader counts from 0, so the shown line is one higher. Without UI callbacks
        // each wrapping step yields plain text, so an error with a line ends up as "Error 1".
        int line = getLineNumber();
        if (line >= 0)
        {
            Object[] obj	= {message, line + 1};
            message			= getMessageText(SGF_ERROR_LINE,obj);
        }

        // Wrapped last, so the cause text encloses both the message and the line text.
        if (getCause() != null)
        {
            Object[] obj = {message, getCause().getMessage(),
                    getCause().getClass().toString()};
            message = getMessageText(SGF_ERROR_DUE, obj);
        }

        return message;
    }

    public boolean isEOF()
    {
        return EOF;
    }

    @Override
    public String toString()
    {
        return getMessage();
    }

    public boolean isMandatoryMessage()
    {
        return mandatoryMessage;
    }

}
