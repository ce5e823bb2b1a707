package alromex.platf.windows;

import alromex.export.Media;
import alromex.gui.TopFrame;
import alromex.platf.NativeUtil;

import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import net.alromex.sgf.SGFUtil;

/** Windows specific utiliities.
 * Includes interface to AlroMexWin.DLL
 */
public class WindowsUtil extends NativeUtil {
    
    private Media winMedia;
    
    /**
     * The handle is nonzero only while at least one frame is open, and it is reset to 0 when the
     * last frame closes.
     */
    private long runtimeMutex; // Used to test that only one AlroMex2 instance is running
    static final String runningMutexName = "GOWrite2running"; 
    static final String openIdMutexName = "AlroMex2running_";
    
    // Used to calculate from frame changes if mutex set must be updated
    HashSet<Window> currentFrames = new HashSet<Window>();
    HashMap<String,Long> currentOpenIdMutex = new HashMap<String,Long>();  
    
    /** Gets the implementation specific name */
    public String getName() {
        return "Windows";
    }
    
    /** Get  media implementation, null if not found.
     * @param inx the media index, 0 is the metafile media
     */
    public Media getNativeMedia(final int inx) {
        // The metafile media is created on first request and cached; every index other than 0 gets
        // null.
        return inx == 0 ? (winMedia == null ? (winMedia = WMFMedia.getWMFMedia()) : winMedia) : null;
    }
    
    public WindowsUtil() throws java.lang.LinkageError, Exception {
        // If the native library cannot be loaded, construction fails with UnsatisfiedLinkError.
        Runtime.getRuntime().loadLibrary("AlroMexWin");
    }
    
    private native void documentOpened(String path);
    private native int closeHandle(long handle);
    private native long createMutex(String name, boolean initialOwner);
    private native int releaseMutex(long handle);
    private native int mailSgf(String file, String name, String address, String subject);
    
    /** Called when document is opened
     */
    public void documentOpened(File f) {
        documentOpened(f.getAbsolutePath());
    }

    
    /** Updates the named mutexes to match the open frames and open ids.
     * @param frames currently open frames
     * @param openId frames by their open id
     */
    public synchronized void setFrameMutexState(ArrayList<Window> frames, HashMap<String,alromex.gui.TopFrame> openId) {
        // Check does the open id mutex set need to be changed

        Iterator iter = openId.keySet().iterator(); 
        while (iter.hasNext()) {
            String mutexName = iter.next().toString();
            if (!currentOpenIdMutex.containsKey(mutexName) ) {
                // Each new open id gets its own unowned mutex, named with the prefix followed by
                // the id.
                long openIdMutex = createMutex(openIdMutexName + mutexName,false);
                currentOpenIdMutex.put(mutexName,new Long(openIdMutex));
            }
        }
        
        // Stale ids are collected first and removed afterwards, so the map is not changed while it
        // is being iterated.
        ArrayList<String> removeOpenId = new ArrayList<String>();
        iter = currentOpenIdMutex.keySet().iterator();
        while (iter.hasNext()) {
            String mutexName = iter.next().toString();
                if (! openId.containsKey(mutexName) ) removeOpenId.add(mutexName);
        }
        for (int ct = 0; ct < removeOpenId.size(); ct++) {
            Long handle = currentOpenIdMutex.remove(removeOpenId.get(ct));
            if (handle != null && handle.longValue() != 0) closeHandle(handle.longValue());
        }
     
        // Acts only when the frame count crosses between none and some. Going from 0 to 1 frame
        // creates the mutex, 1 to 0 closes it, and 1 to 2 does nothing.
        if ((! frames.isEmpty()) != (! currentFrames.isEmpty()) ) {
            if (! frames.isEmpty()) { // If first document opened
                runtimeMutex = createMutex(runningMutexName,false);
            } else  { // else closed
                if (runtimeMutex != 0) closeHandle(runtimeMutex);    
                runtimeMutex = 0;
            }
        }
        // This snapshot is what the next call compares against.
        currentFrames.clear();
        currentFrames.addAll(frames);
    }

    public Font getNativeFontName(Font fnt, boolean serif, int fontUse) {
        // Only fontUse 0 gets a replacement, a bold font at the same size; every other use returns
        // null.
        return fontUse == 0 ? new Font("Arial", Font.BOLD, fnt.getSize()) : null;
    }

    public void mailSgf(File file) {
        // The native result code is only logged and never returned to the caller.
        int res = mailSgf(file.getAbsolutePath(),"Example Sender", "sender@mail.example", "testipeli");
        SGFUtil.printLog("Mail sending result: " + res);
    }

}
