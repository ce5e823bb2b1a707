package alromex.gui.editor;

import alromex.gui.GuiUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.alromex.sgf.SGFUtil;

/**
 * Base class for program state information. Program state
 * information is saved to files to make it possible to store
 * features like usable board size, file history lists or general 
 * program settings (usually settings which couldn't be so easily changed
 * by user should be in state file). Loading of these states can
 * be done 
 * <ul>
 * <li>from <tt>InputStream</tt>,
 * <li>from <tt>File</tt>
 * <li>from combination of user's config. directory, state name
 * and <tt>BaseState</tt> implememnter name.
 * </ul>
 * Saving state is done always to a file.
 * <p>
 * As each state file should be different in content, <tt>BaseState</tt> name is
 * included to the file name when loading and saving states that way.
 * Each implementing <tt>BaseState</tt> should be modelled in a way, that
 * only one state object is used in application at a time. This is necessary,
 * because <tt>BaseState</tt> uses content name to check that file loaded
 * contains this state and not replace possible currently loaded
 * state with some other.
 */
public abstract class BaseState {
    
    /** 
     * Return name which differentiates this <tt>BaseState</tt>
     * implementer from other <tt>BaseState</tt> implementer.
     * @return Name of this <tt>BaseState</tt> implementation.
     */
    protected abstract String getStorageName();
    
    /**
     * Read a new state object from the stream given.
     * @param s Stream to read state information from.
     * @return State object read from <tt>s</tt> or this
     * object if loading failed for some reason.
     * @throws java.io.IOException On stream reading erros reported.
     */
    public BaseState loadNewStream(InputStream s) throws IOException {
        // The decoder reads only the first object in the stream and leaves the stream open, so the
        // caller closes it. An empty or malformed stream makes XMLDecoder throw a RuntimeException
        // rather than an IOException.
        XMLDecoder d = new XMLDecoder(s);
        Object obj = d.readObject();       
        if (obj instanceof BaseState) {
            BaseState bs = (BaseState) obj;
            // The storage name check stops a file written by another BaseState implementer from
            // replacing this state. getStorageName must not return null, because equals is called
            // on it.
            if (bs.getStorageName().equals(getStorageName())) {
                return bs;
            } else {
                // Loaded state was wrong name, thus returning this 
                return this;
            }
        } else {
            // Loaded state wasn't BaseState, thus returning this
            return this;
        }
    }
    
    /**
     * Read new state object from the file given.
     * @param f File to load from.
     * @return State object read from <tt>f</tt> or this 
     * object if loading failed for some reason.
     */
    public BaseState loadNewFile(File f) {
        // Stays null if opening fails, so the finally block closes only a stream that was actually
        // opened.
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(f));
            return loadNewStream(is);
        } catch (IOException ex) {
            // A missing file arrives here as FileNotFoundException, which is the normal case
            // before the state has ever been saved.
            SGFUtil.logInfo("State " + f.getAbsolutePath() 
                + " not found");
        } catch (RuntimeException ex) {
            // Catches the runtime failures XMLDecoder raises for empty or malformed content, so a
            // bad state file never stops the caller.
            SGFUtil.logInfo("State "  + f.getAbsolutePath()
                + " reading", ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    // Ignore on close errors
                }
            }
        }
        // Reached only after a caught exception, so the caller keeps its current state.
        return this;
    }
    
    /**
     * Store this state object by making new file from 
     * user's configuration directory, name parameter and
     * return value of <tt>getStorageName</tt> method.
     * @param name Name to prepend to <tt>getStorageName</tt> return
     * value.
     */
    public void saveState(String name) {
        // For example, name "Wizard" and storage name "Foo" give "WizardFoo.dsx" in the config
        // directory. This must stay identical to the name built in loadNewState, or saved state is
        // never found again.
        String fname = name + getStorageName() + ".dsx";
        saveFile(new File(GuiUtil.getConfDir(), fname));
    }   

    /**
     * Load new state to this state object.
     * @param name Name to prepend to <tt>getStorageName</tt> return
     * value.
     * @return Loaded state, or this object if loading failed.
     */
    public BaseState loadNewState(String name) {        
        String fname = name + getStorageName() + ".dsx";
        BaseState loadedState = loadNewFile(new File(GuiUtil.getConfDir(), fname));
        return loadedState;
    }
    
    /**
     * Save this sate object to the given file. 
     * @param f File to save this state object to.
     */
    public void saveFile(File f) {
        XMLEncoder e;
        try {
            // XMLEncoder stores bean properties, so an implementer needs a public no-argument
            // constructor and getter/setter pairs to be read back by loadNewStream.
            e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)));
            e.writeObject(this);
            // Closing flushes the buffered XML; without it the file can be left incomplete.
            e.close();
        } catch (FileNotFoundException ex) {
            SGFUtil.logInfo("State " + f.getAbsolutePath() + " writing",
                                    ex);
        }
    }   
    
}
