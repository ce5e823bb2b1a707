import alromex.gui.Loader;

import net.alromex.sgf.SGFUtil;

/**
 * Top level entry point for the application.
 */
public class AlroMex2 {
    /**
     * Main entry point for running the application
     * @param arg            command line arguments, passed on to the loader
     */
    public static void main(String[] arg) {
    	
        // Logging goes through the GUI log viewer.
    	SGFUtil.useGUILogging();
    	
    	
        // Logging is switched to the GUI before the loader starts, so messages from startup
        // already reach the log viewer.
        Loader.main(arg);
    }
    /**
     * Entry point for running the application with commands
     * @param arg            commands, passed on to the loader
     */
    public static void commands(String[] arg) {
        
        // Unlike main, this does not switch logging to the GUI.
        Loader.commands(arg);
    }
}
