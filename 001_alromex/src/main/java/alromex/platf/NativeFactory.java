package alromex.platf;

import alromex.export.Media;
import alromex.gui.TopFrame;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.alromex.sgf.SGFUtil;

/** Gives the platform specific services.
 * On Windows the implementation alromex.platf.windows.WindowsUtil is loaded
 * by reflection, because its construction loads the native library
 * AlroMexWin; everywhere else, or when the library cannot be loaded,
 * the default NativeUtil is used.
 */
public final class NativeFactory {

    private static final String WINDOWS_UTIL = "alromex.platf.windows.WindowsUtil";

    /** System property listing the enabled workarounds, separated by commas,
     * e.g. -Dalromex.workaround=nopointer
     */
    public static final String WORKAROUND_PROPERTY = "alromex.workaround";

    private static NativeUtil nativeUtil;
    private static Set<String> workarounds;

    private NativeFactory() {
    }

    /** Gets the platform services, never null. */
    public static synchronized NativeUtil getNativeUtil() {
        // The choice is made once, under the class lock; if native support fails, later calls do
        // not try again.
        if (nativeUtil == null) {
            if (System.getProperty("os.name", "").startsWith("Windows")) {
                try {
                    // Loading by name means the Windows class, and with it the native library, is
                    // only touched on Windows. The class needs a public no-argument constructor.
                    nativeUtil = (NativeUtil) Class.forName(WINDOWS_UTIL).getConstructor().newInstance();
                } catch (LinkageError e) {
                    SGFUtil.logWarning("Native support not available", e);
                } catch (Exception e) {
                    // a failing constructor (library not found) comes wrapped
                    SGFUtil.logWarning("Native support not available", e);
                }
            }
            // Reached when the platform is not Windows or native loading failed.
            if (nativeUtil == null) {
                nativeUtil = new NativeUtil();
            }
            SGFUtil.logInfo("Platform support: " + nativeUtil.getName());
        }
        return nativeUtil;
    }

    /** Get native media, null when there are no more.
     * @param index the media index, native media are numbered from 0
     */
    public static Media getNativeMedia(int index) {
        return getNativeUtil().getNativeMedia(index);
    }

    /** Tells the platform the currently open frames and open ids.
     * @param frames currently open top-level windows
     * @param openIdToFrame frames by their open id
     */
    public static void updateMainFrames(ArrayList<Window> frames, HashMap<String,TopFrame> openIdToFrame) {
        getNativeUtil().setFrameMutexState(frames, openIdToFrame);
    }

    /** Tells whether the named workaround is enabled.
     * @param name workaround name, e.g. "nopointer" (no custom mouse pointers)
     * @see #WORKAROUND_PROPERTY
     */
    public static synchronized boolean useWorkaround(String name) {
        // The property is read only on the first call; later changes to it are ignored.
        if (workarounds == null) {
            workarounds = new HashSet<String>();
            String val = System.getProperty(WORKAROUND_PROPERTY);
            if (val != null) {
                // Names are trimmed and lowercased. Example: " NoPointer , Foo " gives
                // {"nopointer", "foo"}.
                workarounds.addAll(Arrays.asList(val.trim().toLowerCase().split("\\s*,\\s*")));
            }
        }
        // The lookup is case-insensitive because both sides are lowercased.
        return workarounds.contains(name.toLowerCase());
    }
}
