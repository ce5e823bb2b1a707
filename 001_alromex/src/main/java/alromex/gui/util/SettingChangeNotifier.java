package alromex.gui.util;

import javax.swing.SwingUtilities;

import net.alromex.util.WeakListenerList;

/**
 * Coalesces setting change notifications: at most one pending delivery on the Swing event thread
 * at a time.
 */
public class SettingChangeNotifier extends SettingChangeSource {
    private transient volatile boolean updateOngoing = false;

    private transient WeakListenerList listenerList;

    public synchronized void addSettingChangeListener(SettingChangeListener listener) {
        if (listenerList == null) {
            listenerList = new WeakListenerList();
        }
        listenerList.add(SettingChangeListener.class, listener);
    }

    public synchronized void removeSettingChangeListener(SettingChangeListener listener) {
        if (listenerList == null) return;
        listenerList.remove(SettingChangeListener.class, listener);
    }

    /**
     * A copy starts with no listeners and no pending delivery of its own, so listeners and events
     * of the original and the copy stay apart.
     */
    protected Object clone() throws CloneNotSupportedException {
        SettingChangeNotifier copy = (SettingChangeNotifier) super.clone();
        copy.listenerList = null;
        copy.updateOngoing = false;
        return copy;
    }

    public void fireSettingChange(final SettingChangeEvent e) {
        // While a delivery is queued, further events are dropped, so listeners receive only the
        // first event of a burst.
        if (updateOngoing) return; // already update waiting to be generated
        // Reads the list once so the queued task uses the same list even if it is replaced later.
        final WeakListenerList lList = listenerList;
        if (lList == null || lList.getListenerCount() == 0) return;
        updateOngoing = true;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Cleared before notifying so changes made by listeners can queue a new event.
                updateOngoing = false;
                lList.callProxy(SettingChangeListener.class).settingChanged(e);
            }
        });

    }


}
