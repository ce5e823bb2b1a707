package net.alromex.sgf;

import java.util.EventListener;

/**
 * Listener notified when editing is stopped.
 */
public interface StopEditListener extends EventListener {
    /**
     * Called after editing stops; ect.getSource() identifies the originator.
     */
    void editingStopped(StopEditEvent ect);

}
