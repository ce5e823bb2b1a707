package alromex.gui;

import alromex.platf.NativeFactory;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import net.alromex.sgf.SGFUtil;

/**
 * This base class encapsulates the system dependent action start up.
 * It searches actions by the name that is used to create it.
 * Action has a name, a text, an icon, keyboard accelerator, 
 * and mnemonic key as defined in the load resources.
 */
@SuppressWarnings("serial")
public abstract class ActionBase extends AbstractAction {
    private final String name;
    private KeyStroke windowAccelerator;
    /**
     * Read once per class load, so a later language change does not affect this label.
     */
    private static final String shortcut = Utilities.getString("KEYS_SHORTCUT");

    /**
     * This creates an action by using the base name that
     * is found from the properties file using the prefix ACTION_ introduced
     * before base name.
     * @param baseName base name of an action.
     */
    public ActionBase(String baseName) {
	// The base name is passed to the superclass first, then replaced by the localized NAME from
	// the resources.
	super(baseName);

	name = baseName;
	String actionKey = "ACTION_" + baseName;
	putValue(Action.NAME, Utilities.getActionString(actionKey + "_NAME"));
	
	String accel = Utilities.getAccelerator(actionKey);
	KeyStroke stdAccel = null;
	// An accelerator value may carry a standard part and a window part. Either part can be missing
	// independently.
	if(accel != null) {
	    stdAccel = getStdAccelerator(accel);

	    if(stdAccel != null)
		putValue(Action.ACCELERATOR_KEY, stdAccel);
	    windowAccelerator = getWindowAccelerator(accel);
	}

	String tooltip = Utilities.getActionString(actionKey + "_TT");
	// A tooltip is built when there is tooltip text or a standard shortcut. The shortcut line
	// comes first, and "<br>" is added only if text follows it.
	if(tooltip != null || stdAccel != null) {
	    StringBuilder tt = new StringBuilder("<html>");
	    if(stdAccel != null) {
		String part = getStdAccelPart(accel, 0);
		if(part != null) {
		    tt.append(shortcut);
		    tt.append(": ");
		    tt.append(part);
		    if(tooltip != null)
			tt.append("<br>");
		}
	    }
	    if(tooltip != null)
		tt.append(tooltip);
	    tt.append("</html>");
	    putValue(Action.SHORT_DESCRIPTION, tt.toString());
	}
	// Mnemonics are set only if the platform uses them. Only the first character of the resource
	// string counts, and an empty string throws.
	if(NativeFactory.getNativeUtil().useMenuMnemonic()) {
	    String mnKey = Utilities.getActionString(actionKey + "_MN");
	    if(mnKey != null)
		putValue(Action.MNEMONIC_KEY, (int)mnKey.charAt(0));
	}
	loadIcon();
    }

    /**
     * Returns a part of the standard or all accelerator key
     * for an AcceleratorKey setting. The nro == 0 defines
     * part of standard shortcut for all windows, and nro == 1
     * defines a unfocused for this window key.
     */
    private static String getStdAccelPart(String val, int nro) {
	if(val == null)
	    return null;
	// Worked split: "ctrl S" gives standard "ctrl S" and window null. "|F5" gives standard null
	// and window "F5". "ctrl S|F5" gives standard "ctrl S" and window "F5".
	int inx = val.indexOf('|');
	if(inx == 0)
	    return nro == 0 ? null : val.substring(inx + 1);
	if(inx < 0)
	    return nro == 0 ? val : null;
	return nro == 0 ? val.substring(0, inx) : val.substring(inx + 1);
    }
    
    /**
     * Returns the standard keyboard shortcut key of an accelerator value.
     * The method returns null, if the key is not defined
     * or cannot be parsed.
     */
    private static KeyStroke getStdAccelerator(String val) {
	val = getStdAccelPart(val, 0);
	if(val == null)
	    return null;
	// An unparsable stroke is logged and returned as null, so the caller skips it rather than
	// failing.
	KeyStroke ks = KeyStroke.getKeyStroke(val);
	if(ks == null)
	    SGFUtil.printLog("Unknown accelerator: " + val);
	return ks;
    }

    /**
     * Returns the window keyboard shortcut key of an accelerator value.
     * The method returns null, if the key is not defined
     * or cannot be parsed. This is bound to the key map of the frame,
     * so the key works even when the menu is not activated or visible.
     */
    private static KeyStroke getWindowAccelerator(String val) {
	val = getStdAccelPart(val, 1);
	if(val == null)
	    return null;
	KeyStroke ks = KeyStroke.getKeyStroke(val);
	if(ks == null)
	    SGFUtil.printLog("Unknown window accelerator: " + val);
	return ks;
    }

    /**
     * Sets the accelerator key to the JMenuItem and in addition
     * to the key input map of the frame with the given windowAccelerator
     * key stroke.
     * @param frame the target frame of key map.
     * @param item a semantical menu item instance.
     * @param key the standard accelerator key of the menu.
     * @param wAccel the window accelerator key. If it is not null,
     * binding to the key map of the frame is also done, so the key
     * may work even when the menu is not activated.
     */
    private static void setAccelerator(JFrame frame, JMenuItem item,
					KeyStroke key, KeyStroke wAccel) {
	if(key != null)
	    item.setAccelerator(key);
	if(wAccel != null) {
	    // Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the key fire while
	    // any child has focus, even with the menu closed.
	    frame.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
		put(wAccel, item);
	    // The menu item itself is the action-map key, linking the input map entry to the item's
	    // action.
	    frame.getRootPane().getActionMap().put(item, item.getAction());
	}
    }
    
    /**
     * Sets the accelerator key to the JMenuItem and in addition
     * to the key input map of the frame with the given windowAccelerator
     * key stroke.
     * @param frame the target frame of key map.
     * @param item a semantical menu item instance.
     * @param key the standard accelerator key name of the menu name.
     */
    public static void setAccelerator(JFrame frame, JMenuItem item,
				String key) {
	String kval = Utilities.getAccelerator(key);
	// A missing accelerator resource means no binding at all, standard or window.
	if(kval == null)
	    return;
	setAccelerator(frame, item, 
		getStdAccelerator(kval), getWindowAccelerator(kval));
    }

    /**
     * Sets the accelerator key to the JMenuItem and in addition
     * to the key input map of the frame with the given windowAccelerator
     * key stroke.
     * @param frame the target frame of key map.
     * @param item a semantical menu item instance.
     */
    public void setAccelerator(JFrame frame, JMenuItem item) {
	setAccelerator(frame, item, (KeyStroke)getValue(Action.ACCELERATOR_KEY),
	    windowAccelerator);
    }
    
    /**
     * Loads an icon for this action from a proper resource directory
     * depending on the user setting for GUI.
     */
    public void loadIcon() {
	String iconName = Utilities.getActionString("ACTION_" + name + "_ICON");
	if(iconName != null) {
	    URL url;
	    
	    GuiSettings gSet = GuiSettings.getGuiSettings();
	    // The icon size directory follows the current GUI setting, so calling this again reloads
	    // the icon for a changed setting.
	    if(gSet.isSmallIcon())
		url = getClass().getResource("/alromex/image16/" + iconName);
	    else
		url = getClass().getResource("/alromex/image24/" + iconName);
	    if(url != null)
		putValue(Action.SMALL_ICON, new ImageIcon(url));
	    else
		SGFUtil.printLog("Unknown icon: " + iconName);
	}
    }

    /**
     * Returns the name of this action that is used to set up this action.
     */
    public String getName() {
	return name;
    }
    
    /**
     * This is called always when this action is going to be performed.
     * It is expected that the current editing is stopped, so that
     * new things starts from the start of some defined state. It is
     * possible to override this empty implementation.
     */
    protected void stopOtherEditing() {
    }
    
    /**
     * If this action can be performed, stops other editing
     * and performs the action.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
	// stopOtherEditing runs only when canDo() allows, and always before doIt.
	if(canDo()) {
	    stopOtherEditing();
	    doIt(ev);
	}
    }

    /**
     * This is called if the action can be performed, and other editing
     * has been stopped. The purpose of this method is to perform
     * the named action.
     */
    public abstract void doIt(ActionEvent ev);

    /**
     * Returns true if the action can be performed. The default
     * implementation returns always true.
     */
    public boolean canDo() {
	return true;
    }
    
    /**
     * Updates this function state. The default calls <code>canDo()</code>
     * and sets the state to the value of that call.
     */
    public void updateStatus() {
	boolean can = canDo();
	// setEnabled is called only on a real change, which avoids redundant property change events.
	if(enabled != can)
	    setEnabled(can);
    }
    
    /* Button state support */
    public ButtonModel getModel() {
	return null;
    }
    public void updateButtonState() {
    }
}
