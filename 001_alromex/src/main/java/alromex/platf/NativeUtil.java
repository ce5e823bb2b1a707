package alromex.platf;

import alromex.export.Media;
import alromex.gui.TopFrame;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;

/** Platform services with the default behaviour of a system without
 * native support. Platform implementations (for example
 * alromex.platf.windows.WindowsUtil) extend this class and override
 * what their native library provides.
 * @see NativeFactory#getNativeUtil
 */
public class NativeUtil {

    /** Screens at least this much wider than high are treated as wide screens (16:10 and wider). */
    private static final double WIDESCREEN_RATIO = 1.5;

    /** Mac OS has no menu mnemonics in its user interface guidelines */
    private final boolean mac = System.getProperty("os.name", "").startsWith("Mac");

    public NativeUtil() {
    }

    /** Gets the implementation specific name */
    public String getName() {
        return System.getProperty("os.name");
    }

    /** Get media implementation, null if not found.
     * Without native support there are no native media.
     * @param inx the media index
     */
    public Media getNativeMedia(final int inx) {
        return null;
    }

    /** Updates the platform's knowledge of the open frames and open ids.
     * The default platform has no service (such as the Windows named mutexes)
     * that other programs query, so there is nothing to publish.
     * @param frames currently open frames
     * @param openId frames by their open id
     */
    public void setFrameMutexState(ArrayList<Window> frames, HashMap<String,TopFrame> openId) {
        // no platform service to inform
    }

    /** Tells whether menu items and actions get keyboard mnemonics. */
    public boolean useMenuMnemonic() {
        // Mac OS gets no mnemonics; every other system does.
        return !mac;
    }

    /** Tells whether the view should be optimized for wide screens when the
     * user has not chosen. True when the default screen is wide.
     */
    public boolean defaultToWidescreen() {
        // Toolkit.getScreenSize throws a HeadlessException without a display, so headless systems
        // are never wide.
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // The height check avoids a division by zero. Examples: 1920x1200 gives 1.6, which is
        // wide; 1280x1024 gives 1.25, which is not; 3:2 exactly counts as wide.
        return d.height > 0 && (double) d.width / d.height >= WIDESCREEN_RATIO;
    }

    /** Tells whether an empty frame is opened when the program is started
     * without documents; the program has no other window to work from.
     */
    public boolean createEmptyFrame() {
        return true;
    }

    /** Tells whether frames carry their own menu bar. */
    public boolean showFrameMenu() {
        return true;
    }
}
