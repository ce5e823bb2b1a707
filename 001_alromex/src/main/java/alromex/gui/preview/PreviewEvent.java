package alromex.gui.preview;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import net.alromex.sgf.Location;

/**
 * A mouse event on a preview list (popup trigger or double click), with the location of the
 * preview entry under the mouse.
 */
public class PreviewEvent extends EventObject {
    /**
     * @param source the component reporting the event
     * @param e the mouse event
     * @param target the location of the entry under the mouse, or null if the mouse is over no
     *        entry
     */
    public PreviewEvent(Object source, MouseEvent e, Location target) {
        // The component given here is what getSource returns to the listeners.
        super(source);
    }
}
