package net.alromex.sgf.parser;

/**
 * Error in file format.
 */
public class SGFSyntaxError extends SGFReadError
{
    /**
     * Constructor for {@link SGFSyntaxError}.
     * 
     * @param token
     * @param errorNumber
     * @param arg
     */
    public SGFSyntaxError(SGFTokenizer token, int errorNumber, Object arg)
    {
        // arg is usually the missing symbol, for example "]" or ")".
        super(token, errorNumber, arg);
    }
}
