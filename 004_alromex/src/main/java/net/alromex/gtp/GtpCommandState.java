package net.alromex.gtp;

import net.alromex.engine.EngineSessionListener;

/**
 * State which can be passed and return for reply message.
 * 
 * Used also to determine the semantics for the response message
 */
public class GtpCommandState
{
    /**
     * Defaults to true when the no-argument constructor is used.
     */
    private boolean sendSequence = true;

    /** Currently engine syncronizer as EngineSessionListener */
    private EngineSessionListener lister;

    public GtpCommandState()
    {
    }

    /**
     * Lets the caller pick the send-sequence flag when the state is created; it can also be
     * changed later with setSendSequence.
     */
    public GtpCommandState(boolean sendSequence)
    {
        this.sendSequence = sendSequence;
    }

    public boolean isSendSequence()
    {
        return sendSequence;
    }

    public void setSendSequence(boolean sendMove)
    {
        this.sendSequence = sendMove;
    }

    /**
     * Null until setLister is called.
     */
    public EngineSessionListener getLister()
    {
        return lister;
    }

    public void setLister(EngineSessionListener lister)
    {
        this.lister = lister;
    }
}
