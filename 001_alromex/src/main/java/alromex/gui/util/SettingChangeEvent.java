package alromex.gui.util;

import java.util.EventObject;

/**
 * Event telling that settings of its source have changed. It does not say which setting; the
 * listener reads the values it needs from the source.
 */
public class SettingChangeEvent extends EventObject {

    /**
     * source must not be null; EventObject rejects a null source.
     */
    public SettingChangeEvent(Object source) {
        super(source);
    }
}
