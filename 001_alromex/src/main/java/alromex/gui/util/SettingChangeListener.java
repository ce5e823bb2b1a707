package alromex.gui.util;

import java.util.EventListener;

/**
 * Listener for changes of a setting source. Must stay an interface: SettingChangeNotifier calls
 * its listeners through a proxy created for this type.
 */
public interface SettingChangeListener extends EventListener {

    /**
     * Called after one or more settings of the source have changed.
     */
    void settingChanged(SettingChangeEvent e);
}
