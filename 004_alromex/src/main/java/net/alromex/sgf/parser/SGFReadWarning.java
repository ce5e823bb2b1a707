package net.alromex.sgf.parser;

/**
 * quircks in file exception.
 */
public class SGFReadWarning extends SGFReadError
{
    /**
     * Constructor for {@link SGFReadWarning}.
     * 
     * @param token
     * @param errorNumber
     */
    public SGFReadWarning(SGFTokenizer token, int errorNumber)
    {
        // The message stays mandatory.
        super(token, errorNumber);
    }

    /**
     * Constructor for {@link SGFReadWarning}.
     * 
     * @param token
     * @param errorNumber
     * @param sendMessage
     *            Should the warning message be sent to parse warning listener.
     */
    public SGFReadWarning(SGFTokenizer token, int errorNumber,
            boolean sendMessage)
    {
        // sendMessage false marks the warning as optional for the parse warning listener.
        super(token, errorNumber);
        this.mandatoryMessage = sendMessage;
    }

    /**
     * Constructor for {@link SGFReadWarning}.
     * 
     * @param token
     * @param errorNumber
     * @param arg
     */
    public SGFReadWarning(SGFTokenizer token, int errorNumber, Object arg)
    {
        // arg is passed to the message text.
        super(token, errorNumber, arg);
    }

    /**
     * Constructor for {@link SGFReadWarning}.
     * 
     * @param node
     * @param sendMessage
     *            Should the warning message be sent to parse warning listener.
     * @param errorNumber
     * @param arg
     */
    public SGFReadWarning(NodeDataContainer node, boolean sendMessage,
            int errorNumber, Object arg)
    {
        super(node, errorNumber, arg);
        this.mandatoryMessage = sendMessage;
    }

    /**
     * Constructor for {@link SGFReadWarning}.
     * 
     * @param token
     * @param endOfFile
     */
    public SGFReadWarning(SGFTokenizer token, boolean endOfFile)
    {
        // End-of-file warning; isEOF reports the flag.
        super(token, endOfFile);
    }
}
