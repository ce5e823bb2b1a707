package net.alromex.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Property change listener that passes events to a weakly held target listener. When the target
 * has been collected, the next event removes this listener from the source with its
 * removePropertyChangeListener method.
 */
public class WeakPropertyChangeListener extends WeakListener<PropertyChangeListener>
        implements PropertyChangeListener {

    /**
     * @param target listener that receives the events, held weakly
     * @param source object this listener is added to
     */
    public WeakPropertyChangeListener(final PropertyChangeListener target, final Object source) {
        // The interface type lets the base class find the source's removePropertyChangeListener
        // method.
        super(target, PropertyChangeListener.class, source);
    }

    /**
     * Events that arrive after the target is collected reach no one.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        PropertyChangeListener l = getTarget();
        if (l != null) {
            l.propertyChange(evt);
        }
    }
}
