/*
 * Holds the games of one game-record file, together with the file they came from, a file-level
 * modified flag, the collected read errors and lazily built per-game diagram counters. Reading
 * sends the input through findReader, an SGFTokenizer and an SGFParser, turns each parsed record
 * into a Game, gathers game errors and tokenizer warnings, and then installs the games with
 * setGame. setGame links each game back to this object, registers the two inner listeners and
 * rebuilds the index map and counter array; the constructors and every edit method go through it.
 * Game change events discard cached counters from the changed game onward, "modified" events from
 * a game can raise the file flag, and writing streams every game through one SGFWriter.
 */
package net.alromex.sgf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFInStream;
import net.alromex.sgf.parser.SGFOutStream;
import net.alromex.sgf.parser.SGFParser;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReadWarning;
import net.alromex.sgf.parser.SGFTokenizer;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.view.DiagramFileCounters;

/**
 * The class is responsible for the reading and writing of SGF files
 * containing zero, one or more games.
 */
public class SGFFile implements Serializable {
    /** code for a automatic file type detection  */
    public static final int FORMAT_AUTO = -1;
    /** the file format is SGF. */
    public static final int FORMAT_SGF = 0;
    /** the file format is UGI. */
    public static final int FORMAT_UGI = 1;
    /** the file format is NGF. */
    public static final int FORMAT_NGF = 2;
    /** the file format is GIB. */
    public static final int FORMAT_GIB = 3;
    /** file wildcard string of all supported file types */
    public static final String EXTENSIONS_LIST_ALL = "*.sgf,*.gw2,*.mfg,*.ugi,*.ngf,*.gib";
    /** file wildcard string of only read write supported file types */
    public static final String EXTENSIONS_LIST_RW = "*.sgf,*.gw2,*.mfg";
    /**
     * Once the errors list holds this many entries, further SGFReadWarning instances are dropped,
     * but other SGFReadError instances are still appended, so the list can pass 200 only through
     * non-warning errors.
     */
    public static final int WARNING_COLLECT_LIMIT = 200;

    /**
     * Changed only through setFile, which the file-based readFile calls after a clean SGF read and
     * writeFile calls when newName is true.
     */
    private File file = null;
    private boolean modified = false;

    /**
     * Never null after construction, because setGame replaces a null array with one 19x19 game; it
     * can still be empty after an empty read or after deleting every game.
     */
    private Game[] games;
    /**
     * Parallel to games and always the same length; a null slot means not built yet or discarded.
     * Non-null slots always form a prefix, because getDiagramCounter fills from 0 upward and
     * gameChanged clears a run that reaches to the first null.
     */
    private DiagramFileCounters[] counters;
    /**
     * Maps each current game to its position in games; cleared and refilled by every setGame.
     */
    private HashMap<Game, Integer> gameInxMap = new HashMap<Game, Integer>();

    /**
     * Null until a read or addError; each readFile replaces it with a fresh list, and clearErrors
     * sets it back to null.
     */
    private ArrayList<SGFReadError> errors;

    /** property name requesting change or access to underlying file */
    public static final String PROPERTY_FILE = "file";
    /** property name requesting change or access to game */
    public static final String PROPERTY_GAME = "game";
    /** property requesting change or accessing on of the game in file has been modified */
    public static final String PROPERTY_MODIFIED = "modified";

    /**
     * Registered on every game; it reacts only to "modified" events, and these can only raise the
     * file flag, since gameModifiedStatusUpdate never clears it.
     */
    class modEventHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(PROPERTY_MODIFIED)) {
                gameModifiedStatusUpdate();
            }
        }
    }

    /**
     * Registered on every game, it passes game change events on to gameChanged so that cached
     * counters are discarded.
     */
    class ChangeListener implements GameChangeListener {
        @Override
        public void gameModified(GameChangeEvent ect) {
            gameChanged(ect.getGame());
        }
    }

    private transient ChangeListener changeListener = new ChangeListener();

    private transient modEventHandler modhandler = new modEventHandler();

    public static int getFileType(File f) {
        if (f == null)
            return FORMAT_AUTO;
        return getFileType(f.getName());
    }

    /**
     * A name with no extension gives -1, the same value as FORMAT_AUTO; otherwise the outcome
     * depends on getExtensionType, so "Game.GIB" yields FORMAT_GIB.
     */
    public static int getFileType(String name) {
        if (name == null)
            return FORMAT_AUTO;
        String ext = SGFUtil.getExtension(name);
        if (ext == null)
            return -1;
        return getExtensionType(ext);
    }

    /**
     * Matching ignores case, and sgf, gw2 and mfg all map to FORMAT_SGF; any other extension falls
     * back to FORMAT_AUTO.
     */
    public static int getExtensionType(String ext) {
        ext = ext.toLowerCase();
        if (ext.equals("sgf")|| ext.equals("gw2") || ext.equals("mfg"))
            return FORMAT_SGF;
        if (ext.equals("ugi"))
            return FORMAT_UGI;
        if (ext.equals("ngf"))
            return FORMAT_NGF;
        if (ext.equals("gib"))
            return FORMAT_GIB;
        return FORMAT_AUTO;
    }
    
    /**
     * Only NGF and GIB are forced from the name; every other result, including SGF and UGI,
     * becomes FORMAT_AUTO and leaves detection to the parser, so "x.ugi" returns FORMAT_AUTO.
     */
    public static int getReadType(String name) {
        int t = getFileType(name);
        if (t == FORMAT_NGF || t == FORMAT_GIB)
            return t;
        return FORMAT_AUTO;
    }

    public static boolean canWrite(int type) {
        return type == FORMAT_SGF;
    }

    /**
     * FORMAT_AUTO and any unknown code fall through to the SGF mime type.
     */
    public static String getMimetypeFromType(int type) {
        switch (type) {
        case FORMAT_UGI:
            return "application/x-go-ugf";
        case FORMAT_NGF:
            return "application/x-go-ngf";
        case FORMAT_GIB:
            return "application/x-go-gib";
        case FORMAT_SGF:
        default:
            return "application/x-go-sgf";

        }
    }

    /**
     * Uses prefix tests after lowercasing and trimming, so parameters after the type still match:
     * " Application/X-Go-SGF; charset=utf-8" gives FORMAT_SGF.
     */
    public static int getTypeFromMimetype(String mime) {
        mime = mime.toLowerCase().trim();
        if (mime.startsWith("application/x-go-sgf"))
            return FORMAT_SGF;
        if (mime.startsWith("application/x-go-ugf"))
            return FORMAT_UGI;
        if (mime.startsWith("application/x-go-ngf"))
            return FORMAT_NGF;
        if (mime.startsWith("application/x-go-gib"))
            return FORMAT_GIB;
        return FORMAT_AUTO;
    }

    /**
     * The format and character set are ignored here; the stream is always wrapped in an
     * SGFInStream.
     */
    public static Reader findReader(int format, String cs, InputStream in) throws IOException {
        return new SGFInStream(in);
    }

    public SGFFile() {
        setGame(new Game[] { new Game(19, 19) });
    }

    /**
     * Stores the result of g.clone() rather than g itself.
     */
    public SGFFile(Game g) {
        setGame(new Game[] { (Game)g.clone() });
    }

    public SGFFile(String sgf) throws IOException, SGFReadError {
        readFile(sgf);
    }

    public ArrayList<SGFReadError> getErrors() {
        return errors;
    }

    public void addError(SGFReadError err) {
        if (errors == null)
            errors = new ArrayList<SGFReadError>();
        errors.add(err);
    }

    public void clearErrors() {
        errors = null;
    }

    /**
     * True only when at least one collected error is a mandatory message; a null or empty list
     * gives false. readFile(File, String, int) uses this to decide whether to remember the file.
     */
    public boolean showErrors() {
        if (errors == null || errors.isEmpty())
            return false;
        for (int ct = 0; ct < errors.size(); ct++) {
            SGFReadError err = (SGFReadError)errors.get(ct);
            if (err.isMandatoryMessage())
                return true;
        }
        return false;
    }

    /** Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties. The
     * same listener object may be added more than once, and will
     * be called as many times as it is added. If listener is null,
     * no exception is thrown and no action is taken.
     *
     * @param listener  The PropertyChangeListener to be added
     */
    synchronized public void addPropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChange().addPropertyChangeListener(listener);
    }

    /** Add a PropertyChangeListener for a specific property. The listener
     * will be invoked only when a call on firePropertyChange
     * names that specific property.
     * The same listener object may be added more than once.  For each
     * property, the listener will be invoked the number of times it was added for
     * that property.
     * 
     * If propertyName or listener is null, no exception is thrown and no action
     * is taken.
     *
     * @param propertyName  The name of the property to listen on.
     * @param listener  The PropertyChangeListener to be added
     */
    synchronized public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChange().addPropertyChangeListener(propertyName, listener);
    }

    public void firePropertyChange(PropertyChangeEvent evt) {
        getPropertyChange().firePropertyChange(evt);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Works one way: if the file is already marked modified it returns at once, otherwise it sets
     * the flag when any game reports itself modified. Only setModified(false) clears the flag.
     */
    void gameModifiedStatusUpdate() {
        if (isModified())
            return;
        for (int ct = 0; ct < getGameCount(); ct++) {
            Game g = getGame(ct);
            if (g.isModified()) {
                setModified(true);
                return;
            }
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * Array clone is shallow, so the caller may reorder the returned array freely, but the Game
     * objects are shared with this file.
     */
    public Game[] getGame() {
        return (Game[])games.clone();
    }

    public Game getGame(int index) {
        return games[index];
    }

    public int getGameCount() {
        return games.length;
    }

    /**
     * g must be one of the current games; the Integer from the map is unboxed, so a game missing
     * from the map raises NullPointerException instead of returning a number.
     */
    public int getGameIndex(Game g) {
        return gameInxMap.get(g);
    }

    /** The property change support instance which handles this bean's
     * registered listeners.
     */
    protected transient PropertyChangeSupport propertyChange;

    /**
     * Created on first use because the field is transient and has no initializer.
     */
    protected PropertyChangeSupport getPropertyChange() {
        if (propertyChange == null)
            propertyChange = new PropertyChangeSupport(this);
        return propertyChange;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * When inStream is given it takes precedence over rdr and is wrapped by findReader; rdr is
     * used only otherwise. Null records from the parser are skipped, each remaining record becomes
     * a Game, and the format reported by parseFile is returned. The new games replace the old ones
     * only after parsing finishes, so if an exception escapes, the previous games stay in place
     * while errors already holds the new read's entries.
     */
    public int readFile(Reader rdr, InputStream inStream, String cs, int useType, int maxNodes) throws IOException, SGFReadError {
        Reader sgfRdr = null;
        try {
            // Reset before anything else, so errors from an earlier read are gone even if this
            // read fails early.
            errors = new ArrayList<SGFReadError>();
            int format = FORMAT_AUTO;
            ArrayList<Game> g = new ArrayList<Game>();
            if (inStream != null) {
                sgfRdr = findReader(useType, cs, inStream);
            }
            SGFTokenizer token = new SGFTokenizer(sgfRdr != null ? sgfRdr : rdr);
            try {
                SGFParser parser = new SGFParser(token);
                format = parser.parseFile(useType, cs, maxNodes);
                while (parser.hasNext()) {
                    NodeDataContainer r = parser.next();
                    if (r != null) {
                        Game gm = Game.readGame(r, cs);
                        g.add(gm);
                        if (gm.getErrors() != null) {
                            for (SGFReadError err : gm.getErrors()) {
                                // Game errors are added before the tokenizer warnings; with 200
                                // entries already present a SGFReadWarning is skipped, while a
                                // plain SGFReadError is still added.
                                if (errors.size() >= WARNING_COLLECT_LIMIT && err instanceof SGFReadWarning)
                                    continue;
                                errors.add(err);
                            }
                        }
                    }
                }
            } finally {
                // Placed in finally so the tokenizer's warnings are kept even when the parser
                // throws.
                if (token.getWarnings() != null) {
                    for (SGFReadError err : token.getWarnings()) {
                        if (errors.size() >= WARNING_COLLECT_LIMIT && err instanceof SGFReadWarning)
                            continue;
                        errors.add(err);
                    }
                }
                // Only the reader created in this method is closed here; a caller's rdr is left
                // open.
                if (sgfRdr != null)
                    sgfRdr.close();
            }
            // An input holding no games gives an empty array here, so getGameCount then returns 0.
            setGame((Game[])g.toArray(new net.alromex.sgf.Game[g.size()]));
            return format;
        } catch (NullPointerException e) {
            throw new SGFReadError(e, "NullPointerException");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SGFReadError(e, "ArrayIndexOutOfBoundsException");
        }
    }

    public void readFile(Reader rdr) throws IOException, SGFReadError {
        readFile(rdr, null, null, FORMAT_AUTO, 0);
    }

    public void readFile(InputStream inStream) throws IOException, SGFReadError {
        readFile(null, inStream, null, FORMAT_AUTO, 0);
    }

    public void readFile(InputStream inStream, int format) throws IOException, SGFReadError {
        readFile(null, inStream, null, format, 0);
    }

    public void readFile(InputStream inStream, int format, int maxNodes) throws IOException, SGFReadError {
        readFile(null, inStream, null, format, maxNodes);
    }

    public void readFile(byte[] in) throws IOException, SGFReadError {
        readFile(new ByteArrayInputStream(in));
    }

    /**
     * The name selects a forced format only for NGF and GIB. The file is remembered only when the
     * parse reports FORMAT_SGF and no mandatory error was collected; otherwise the previous file
     * value stays.
     */
    public void readFile(File file, String cs, int maxNodes) throws FileNotFoundException, IOException, SGFReadError {
        InputStream inStream = null;
        FileInputStream fis = null;
        int extType = getReadType(file.getName());
        try {
            fis = new FileInputStream(file);
            inStream = new BufferedInputStream(fis, 1024);
            int format = readFile(null, inStream, cs, extType, maxNodes);
            if (!showErrors() && file != null && format == FORMAT_SGF)
                setFile(file);
        } finally {
            if (inStream != null)
                inStream.close();
            if (fis != null)
                fis.close();
        }
    }

    public void readFile(File file) throws FileNotFoundException, IOException, SGFReadError {
        readFile(file, null, 0);
    }

    public void readFile(File file, String cs) throws FileNotFoundException, IOException, SGFReadError {
        readFile(file, cs, 0);
    }

    public void readFile(CharSequence seq) throws IOException, SGFReadError {
        readFile(new StringReader(seq.toString()));
    }

    /**
     * PropertyChangeSupport fires no event when the old and new values are equal and non-null.
     */
    public void setFile(File f) {
        File oldValue = file;
        file = f;
        firePropertyChange(PROPERTY_FILE, oldValue, file);
    }

    /**
     * Detaches the old games by removing both listeners and their back-reference, then stores the
     * given array itself, not a copy. It attaches every entry and discards all cached counters.
     * The event carries the argument, which may be null even though games then holds a default
     * game.
     */
    public void setGame(Game[] game) {
        Game[] oldValue = games;
        if (games != null) {
            for (int ct = 0; ct < games.length; ct++) {
                Game g = games[ct];
                g.removePropertyChangeListener(modhandler);
                g.removeGameChangeListener(changeListener);
                g.setSGFFile(null);
            }
        }
        games = game;
        if (games == null)
            games = new Game[] { new Game(19, 19) };
        gameInxMap.clear();
        counters = new DiagramFileCounters[games.length];
        for (int ct = 0; ct < games.length; ct++) {
            Game g = games[ct];
            assert g != null;
            // Without -ea the assert does nothing, and this branch puts a new 19x19 game into the
            // null slot.
            if (g == null) {
                g = new Game(19, 19);
                games[ct] = g;
            }
            gameInxMap.put(g, ct);
            g.setSGFFile(this);
            g.addPropertyChangeListener(modhandler);
            g.addGameChangeListener(changeListener);
        }
        // Because this update can only raise the flag, installing unmodified games does not clear
        // an earlier modified state.
        gameModifiedStatusUpdate();
        firePropertyChange(PROPERTY_GAME, oldValue, game);
    }

    /**
     * Counters build on their predecessors, so a change to game i invalidates counters i and
     * after. For example, with counters 0 to 5 built and game 2 changed, slots 2 to 5 are cleared
     * and 0 and 1 are kept; the loop stops at the first null slot because the built slots form a
     * prefix.
     */
    void gameChanged(Game g) {
        int inx = getGameIndex(g);
        if (inx < 0)
            return;
        for (; inx < counters.length && counters[inx] != null; inx++) {
            counters[inx] = null;
        }
    }

    /**
     * Fills every missing slot from 0 up to inx, each new counter chained to the one before it.
     * With slots 0 and 1 built, asking for 3 creates 2 from counter 1 and then 3 from counter 2.
     */
    public DiagramFileCounters getDiagramCounter(int inx) {
        if (counters[inx] == null) {
            DiagramFileCounters last = null;
            for (int ct = 0; ct <= inx; ct++) {
                DiagramFileCounters c = counters[ct];
                if (c == null) {
                    c = new DiagramFileCounters(last, getGame(ct));
                    counters[ct] = c;
                }
                last = c;
            }
        }
        return counters[inx];
    }

    /**
     * startPos must lie between 0 and the game count, or arraycopy throws. Inserting [X,Y] at 1
     * into [A,B,C] gives [A,X,Y,B,C].
     */
    public void editInsertGames(int startPos, Game[] source) {
        Game[] g = games;
        Game[] gg = new Game[g.length + source.length];
        System.arraycopy(g, 0, gg, 0, startPos);
        System.arraycopy(source, 0, gg, startPos, source.length);
        System.arraycopy(g, startPos, gg, startPos + source.length, g.length - startPos);

        setModified(true);
        setGame(gg);
    }

    /**
     * Indexes at or above the count are ignored and duplicates have no extra effect, while a
     * negative index throws. With 4 games and {1,3,7}, games 0 and 2 remain. Deleting every game
     * leaves an empty array rather than a default game.
     */
    public void editDeleteGames(int[] index) {
        boolean[] del = new boolean[getGameCount()];
        for (int ct = 0; ct < index.length; ct++) {
            if (index[ct] < del.length)
                del[index[ct]] = true;
        }
        int newCount = 0;
        for (int ct = 0; ct < del.length; ct++) {
            if (!del[ct])
                newCount++;
        }
        Game[] gg = new Game[newCount];
        int iPos = 0;
        for (int ct = 0; ct < getGameCount(); ct++) {
            if (!del[ct]) {
                gg[iPos++] = getGame(ct);
            }
        }
        setModified(true);
        setGame(gg);
    }

    /**
     * index[ct] is the new position of current game ct, so it must be a permutation of 0 to
     * count-1; [A,B,C] with {2,0,1} becomes [B,C,A]. A repeated target leaves a null slot, which
     * setGame fills with a new 19x19 game.
     */
    public void editReorderGames(int[] index) {
        Game[] gg = new Game[getGameCount()];
        for (int ct = 0; ct < gg.length; ct++) {
            gg[index[ct]] = getGame(ct);
        }
        setModified(true);
        setGame(gg);
    }

    /**
     * The flag is stored first and the event is fired last. Clearing it also clears every game's
     * own flag, while setting it leaves the games alone.
     */
    public void setModified(boolean newModifyState) {
        boolean oldValue = modified;
        modified = newModifyState;
        if (!newModifyState) {
            for (int ct = 0; ct < getGameCount(); ct++) {
                Game g = getGame(ct);
                g.setModified(false);
            }
        }
        firePropertyChange(PROPERTY_MODIFIED, Boolean.valueOf(oldValue), Boolean.valueOf(modified));
    }

    public void commitChanges() {
        for (int ct = 0; ct < getGameCount(); ct++) {
            Game g = getGame(ct);
            g.commitChanges();
        }
    }

    /**
     * Joins the text of each game with a newline between games and no trailing newline; with no
     * games the result is the empty string.
     */
    public String getSGF() {
        StringBuffer sb = new StringBuffer();
        for (int ct = 0; ct < getGameCount(); ct++) {
            if (ct > 0) {
                sb.append("\n");
            }
            Game g = getGame(ct);
            sb.append(g.getSGF());
        }
        return sb.toString();
    }

    /**
     * Writes the games in order into one SGFOutStream; a non-null conf overrides each game's own
     * configuration. The writer is only flushed, not closed, so out stays open for the caller.
     */
    public void write(OutputStream out, GameIOConfig conf) throws IOException {
        Writer wrt = null;
        try {
            wrt = new SGFOutStream(out);
            SGFWriter writer = new SGFWriter();
            for (int ct = 0; ct < getGameCount(); ct++) {
                Game g = getGame(ct);
                writer.writeGame(wrt, g.writeGame(), conf != null ? conf : g.getConfig());
            }
        } finally {
            if (wrt != null)
                wrt.flush();
        }
    }

    public void write(OutputStream out) throws IOException {
        write(out, null);
    }

    public byte[] write() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, null);
        out.flush();
        return out.toByteArray();
    }

    /**
     * When newName is true and the write succeeds, the modified flags of the file and of all games
     * are cleared and the file is remembered. With false, both stay as they were, so writeFile()
     * does not clear the modified state. An exception skips these steps, and the stream is still
     * closed.
     */
    public void writeFile(File file, boolean newName, GameIOConfig conf) throws IOException {
        OutputStream outStream = null;
        try {
            outStream = new BufferedOutputStream(new FileOutputStream(file), 1024);
            write(outStream, conf);
            outStream.flush();
            if (newName) {
                setModified(false);
                setFile(file);
            }
        } finally {
            if (outStream != null)
                outStream.close();
        }
    }

    public void writeFile(File file, boolean newName) throws IOException {
        writeFile(file, newName, null);
    }

    /**
     * Returns false without writing when no file is set.
     */
    public boolean writeFile() throws IOException {
        File f = getFile();
        if (f == null)
            return false;
        writeFile(f, false, null);
        return true;
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChange().removePropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChange().removePropertyChangeListener(propertyName, listener);
    }
}
