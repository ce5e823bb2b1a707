package alromex.gui.util;

/**
 * Object whose settings can change. Subclasses deliver the events to their listeners.
 */
public abstract class SettingChangeSource {

    /**
     * Delivers the event to the listeners of this source.
     */
    public abstract void fireSettingChange(SettingChangeEvent e);

    /**
     * Announces a change of this object's settings, with this object as the event source.
     */
    public void fireSettingChange() {
        // A fresh event is made on each call; the subclass decides how it reaches the listeners.
        fireSettingChange(new SettingChangeEvent(this));
    }
}
