/*
 * Holds an ordered collection of go game records read from SGF-family input and writes them back
 * as SGF. Reading goes through the five-argument readFile, which tokenizes and parses a Reader or
 * a stream-derived reader, turns each parsed node container into a Game, collects errors and
 * warnings, and then hands the games to setGame. setGame is the only place that assigns the games
 * array: it detaches the old games, attaches each new game to this file through the two listener
 * objects, rebuilds the game-to-index map and resets the diagram counter cache. The file-level
 * modified flag is raised from game events and cleared through setModified, and changes to file,
 * games and modified are broadcast as bound properties.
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
import java.net.URI;
import java.net.URISyntaxException;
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
 * An SGFFile object is the collection of Games.
 */
public class SGFFile implements Serializable
{
    /**
     * FORMAT_AUTO means no format was recognised, so the parser is left to detect the format
     * itself; it also serves as the fallback for unknown extensions and mime types.
     */
    public static final int     FORMAT_AUTO = -1;
    public static final int     FORMAT_SGF = 0;
    public static final int     FORMAT_UGI = 1;
    public static final int     FORMAT_NGF = 2;
    public static final int     FORMAT_GIB = 3;

    /**
     * Comma-separated glob patterns for every recognised extension; the RW list below holds only
     * the extensions that getExtensionType maps to FORMAT_SGF, which is the only type canWrite
     * accepts.
     */
    public static final String EXTENSIONS_LIST_ALL =    "*.sgf,*.gw2,*.mfg,*.ugi,*.ngf,*.gib";
    public static final String EXTENSIONS_LIST_RW =    "*.sgf,*.gw2,*.mfg";

    /**
     * Once the collected error list reaches this size, further SGFReadWarning entries are dropped,
     * while any other SGFReadError is still appended.
     */
    public static final int WARNING_COLLECT_LIMIT = 200;

    private URI                 uri;
    private File file = null;
    private boolean modified = false;
    private Game[]              games;
    /**
     * Lazily built cache with one slot per game; a null slot means the counter must be rebuilt
     * from the slot before it.
     */
    private DiagramFileCounters[]   counters;
    /**
     * Maps each attached game to its position in games; setGame clears and refills it whenever the
     * array changes.
     */
    private final HashMap<Game, Integer> gameInxMap = new HashMap<Game, Integer>();
    /**
     * Stays null until a read starts or addError is first called, and clearErrors sets it back to
     * null, so callers must expect null as well as an empty list.
     */
    private ArrayList<SGFReadError> errors;

    /**
     * Registered on every attached game; it ignores all property events except "modified", which
     * lets the file notice when a game becomes dirty.
     */
    class modEventHandler implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals("modified"))
            {
                gameModifiedStatusUpdate();
            }
        }
    }

    /**
     * Registered on every attached game so that a content change can invalidate that game's
     * diagram counters and those of every later game.
     */
    class ChangeListener implements GameChangeListener
    {
        public void gameModified(GameChangeEvent event)
        {
            SGFFile.this.gameChanged(event.getGame());
        }
    }

    public static int getFileType(final File f)
    {
        // A null file, like a name without an extension, yields FORMAT_AUTO.
        if(f == null) return FORMAT_AUTO;
        return getFileType(f.getName());
    }

    public static int getFileType(String name)
    {
        if(name == null) return FORMAT_AUTO;
        final String ext = SGFUtil.getExtension(name);
        if(ext == null) return FORMAT_AUTO;
        return getExtensionType(ext);
    }

    /**
     * Matching ignores case, so "GAME.SGF" and "game.sgf" both give FORMAT_SGF; gw2 and mfg are
     * treated as SGF as well.
     */
    public static int getExtensionType(String ext)
    {
        ext = ext.toLowerCase();
        if(ext.equals("sgf") || ext.equals("gw2") || ext.equals("mfg")) return FORMAT_SGF;
        if(ext.equals("ugi")) return FORMAT_UGI;
        if(ext.equals("ngf")) return FORMAT_NGF;
        if(ext.equals("gib")) return FORMAT_GIB;
        return FORMAT_AUTO;
    }

    /**
     * Only NGF and GIB are forced as the read format; every other name, including ".sgf", returns
     * FORMAT_AUTO so the parser detects the format from the content.
     */
    public static int getReadType(String name)
    {
        final int type = getFileType(name);
        if((type == FORMAT_NGF) || (type == FORMAT_GIB)) return type;
        return FORMAT_AUTO;
    }

    public static boolean canWrite(final int type)
    {
        return type == FORMAT_SGF;
    }

    /**
     * Any type without its own case, including FORMAT_SGF and FORMAT_AUTO, maps to the SGF mime
     * type.
     */
    public static String getMimetypeFromType(int type)
    {
        switch(type)
        {
        case FORMAT_UGI:
            return "application/x-go-ugf";
        case FORMAT_NGF:
            return "application/x-go-ngf";
        case FORMAT_GIB:
            return "application/x-go-gib";
        default:
            return "application/x-go-sgf";
        }
    }

    public static int getTypeFromMimetype(String mime)
    {
        // Prefix matching lets a value with parameters, such as "application/x-go-sgf;
        // charset=UTF-8", still resolve to FORMAT_SGF after lowercasing and trimming.
        mime = mime.toLowerCase().trim();
        if(mime.startsWith("application/x-go-sgf")) return FORMAT_SGF;
        if(mime.startsWith("application/x-go-ugf")) return FORMAT_UGI;
        if(mime.startsWith("application/x-go-ngf")) return FORMAT_NGF;
        if(mime.startsWith("application/x-go-gib")) return FORMAT_GIB;
        return FORMAT_AUTO;
    }

    public static Reader findReader(int format, String cs, InputStream in) throws IOException
    {
        // The format and charset arguments are not consulted here; every stream is wrapped in an
        // SGFInStream.
        return new SGFInStream(in); 
    }

    // Listener registered with each game for game changes
    private final transient ChangeListener changeListener = new ChangeListener();
    // Listener registered with each game for property changes
    private final transient modEventHandler modhandler = new modEventHandler();

    /**
     * Create an SGFFile with one empty game.
     */
    public SGFFile()
    {
        // setGame needs the listener fields already set, which holds because instance field
        // initializers run before any constructor body.
        setGame(new Game[]{new Game(19,19)});
    }

    public SGFFile(final Game g)
    {
        // The given game is cloned, so this file attaches its own copy rather than the caller's
        // object.
        setGame(new Game[] { (Game) g.clone() });
    }

    /**
     * Create an SGFFile from SGF text.
     */
    public SGFFile(final String sgf) throws IOException, SGFReadError
    {
        readFile(sgf);
    }

    /**
     * Create an SGFFile from an InputStream.
     */
    public SGFFile(final InputStream inStream) throws IOException, SGFReadError
    {
        readFile(inStream);
    }

    
    /**
     * Return any errors found while reading in the SGF
     */
    public ArrayList<SGFReadError> getErrors()
    {
        return errors;
    }

    public void addError(SGFReadError err)
    {
        if(errors == null)
        {
            errors = new ArrayList<SGFReadError>();
        }
        errors.add(err);
    }

    public void clearErrors()
    {
        errors = null;
    }
    
    public boolean showErrors()
    {
        // Returns true only when at least one collected entry is a mandatory message; warnings
        // alone do not count.
        if((errors == null) || errors.isEmpty()) return false;
        for(int ct = 0; ct < errors.size(); ++ct)
        {
            SGFReadError err = errors.get(ct);
            if(err.isMandatoryMessage()) return true;
        }
        return false;
    }

    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        getPropertyChange().addPropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener)
    {
        getPropertyChange().addPropertyChangeListener(propertyName, listener);
    }

    public void firePropertyChange(final PropertyChangeEvent evt)
    {
        getPropertyChange().firePropertyChange(evt);
    }

    public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue)
    {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    void gameModifiedStatusUpdate()
    {
        // This method can only raise the flag and never clears it, so once the file is marked
        // modified it returns at once without scanning the games.
        if(isModified()) return;
        for(int ct = 0; ct < getGameCount(); ++ct)
        {
            final Game g = getGame(ct);
            if(g.isModified())
            {
                setModified(true);
                return;
            }
        }
    }

    /**
     * Returns the uri of our SGF.
     *
     * @return the uri path currently in effect
     */
    public URI getUri()
    {
        return uri;
    }

    public String getUriString()
    {
        return uri != null ? uri.toString() : null;
    }

    /**
     * Returns the file associated with our SGF
     * @return The file corresponding to this SGF file.  Will be null if the SGF file
     * was not read from a file, but from an InputStream.
     */
    public File getFile()
    {
        return file;
    }

    /**
     * Returns the game data associated with this file.
     *
     * @return the game in effect
     */
    public Game[] getGame()
    {
        // Array clone is shallow: callers get a new array they can reorder freely, but the Game
        // objects are the attached ones.
        return games.clone();
    }

    /**
     * Returns the game data associated with this file.
     *
     * @return the game in effect
     */
    public Game getGame(final int index)
    {
        return games[index];
    }

    public int getGameCount()
    {
        return games.length;
    }

    public int getGameIndex(final Game g)
    {
        // The index comes from the map filled by setGame and is looked up through the game's
        // hashCode and equals.
        return gameInxMap.get(g);
    }

    /**
     * Created on first use, so the transient support object is rebuilt on demand after
     * deserialization.
     */
    protected PropertyChangeSupport getPropertyChange()
    {
        if(propertyChange == null)
        {
            propertyChange = new PropertyChangeSupport(this);
        }
        return propertyChange;
    }

    /**
     * Check if the file is currently modified.
     */
    public boolean isModified()
    {
        return modified;
    }

    public int readFile(final Reader rdr,
            final InputStream inStream, final String cs,
            int useType, final int maxNodes) throws IOException, SGFReadError
    {
        Reader sgfRdr = null;

        try
        {
            // Each read starts with a fresh error list, discarding entries from an earlier read or
            // from addError.
            errors = new ArrayList<SGFReadError>();

            int format = FORMAT_AUTO;
            final ArrayList<Game> gameList = new ArrayList<Game>();
            if(inStream != null)
            {
                // A supplied stream takes precedence; the Reader argument is used only when
                // inStream is null.
                sgfRdr = findReader(useType, cs, inStream);
            }
            final SGFTokenizer token = new SGFTokenizer((sgfRdr != null) ? sgfRdr : rdr);
            try
            {
                final SGFParser parser = new SGFParser(token);
                // parseFile receives the requested type, charset and node limit and returns the
                // detected format, which becomes this method's result.
                format = parser.parseFile(useType, cs, maxNodes);
                while(parser.hasNext())
                {
                    final NodeDataContainer node = parser.next();
                    // Null node containers are skipped, so they produce no game and no error.
                    if(node != null)
                    {
                        final Game gm = Game.readGame(node, cs);
                        gameList.add(gm);
                        if(gm.getErrors() != null)
                        {
                            for(SGFReadError err : gm.getErrors())
                            {
                                // Warnings are capped at WARNING_COLLECT_LIMIT, while other errors
                                // are always kept; for example, with 200 entries already stored a
                                // new warning is dropped but a new non-warning error makes 201.
                                if((errors.size() < WARNING_COLLECT_LIMIT) ||
                                   !(err instanceof SGFReadWarning))
                                {
                                    errors.add(err);
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                // Check for warning from tokenizer parser
                if(token.getWarnings() != null)
                {
                    // These tokenizer warnings are gathered in finally, so they are recorded under
                    // the same cap even when parsing throws.
                    for(SGFReadError err : token.getWarnings())
                    {
                        if((errors.size() < WARNING_COLLECT_LIMIT) ||
                           !(err instanceof SGFReadWarning))
                        {
                            errors.add(err);
                        }
                    }
                }

                if(sgfRdr != null)
                {
                    // Only the reader created here from the stream is closed; a Reader passed in
                    // by the caller stays open.
                    sgfRdr.close();
                }
            }

            // Games are replaced only after a parse that did not throw; an input that yields no
            // games leaves the file with a zero-length games array.
            setGame(gameList.toArray(new Game[gameList.size()]));
            return format;
        }
        catch(NullPointerException e)
        {
            // Unchecked failures from the parser or game builder are rethrown as SGFReadError so
            // callers deal with a single read failure type.
            throw new SGFReadError(e, "NullPointerException");
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            throw new SGFReadError(e, "ArrayIndexOutOfBoundsException");
        }
    }

    /**
     * Read from a Reader.
     */
    public void readFile(Reader rdr) throws IOException, SGFReadError
    {
        readFile(rdr, null, null, FORMAT_AUTO, 0);
    }

    /**
     * Read from an InputStream.
     */
    public void readFile(InputStream inStream) throws IOException, SGFReadError
    {
        readFile(null, inStream, null, FORMAT_AUTO, 0);
    }

    /**
     * Read from an InputStream.
     */
    public void readFile(InputStream inStream, final int format) throws IOException, SGFReadError
    {
        readFile(null, inStream, null, format, 0);
    }

    public void readFile(InputStream inStream, final int format, final int maxNodes) throws IOException, SGFReadError
    {
        readFile(null, inStream, null, format, maxNodes);
    }

    /**
     * Read from a byte array
     */
    public void readFile(byte[] in) throws IOException, SGFReadError
    {
        readFile(new ByteArrayInputStream(in));
    }

    /**
     * Read from a file.
     */
    public void readFile(File f, final String cs, final int maxNodes) throws FileNotFoundException,
            IOException, SGFReadError
    {
        InputStream inStream = null;
        FileInputStream fis = null;
        int format;

        // Only NGF and GIB extensions force a format here; all others let the parser detect it.
        final int extType = getReadType(f.getName());

        try
        {
            fis = new FileInputStream(f);
            inStream = new BufferedInputStream(fis, 1024);
            format = readFile(null, inStream, cs, extType, maxNodes);
            // The file is bound as this object's save location only when the read produced no
            // mandatory error and the content parsed as SGF, so an imported NGF or GIB file is
            // never overwritten by writeFile().
            if(!showErrors() && (f != null) && (format == SGFFile.FORMAT_SGF)) setFile(f);
        }
        finally
        {
            // Both the buffered stream and the underlying FileInputStream are closed, even when
            // reading throws.
            if(inStream != null) inStream.close();
            if(fis != null) fis.close();
        }
    }

    public void readFile(File f) throws FileNotFoundException, IOException, SGFReadError
    {
        readFile(f, null, 0);
    }

    /**
     * Read from a file.
     */
    public void readFile(File f, final String cs) throws FileNotFoundException,
            IOException, SGFReadError
    {
        readFile(f, cs, 0);
    }
    
    /**
     * Read from a String.
     */
    public void readFile(final CharSequence seq) throws IOException, SGFReadError
    {
        // The SGFFile(String) constructor resolves to this overload because String is a
        // CharSequence.
        readFile(new StringReader(seq.toString()));
    }

    /**
     * Set the uri of this SGFFile.
     *
     * @param u
     */
    public void setUri(final String u)
    {
        try
        {
            setUri(new URI(u));
        }
        catch(final URISyntaxException e)
        {
            // A string that is not valid URI syntax clears both the URI and the file instead of
            // throwing.
            setUri((URI)null);
        }
    }

    /**
     * Set the uri of this SGFFile.
     *
     * @param u
     */
    public void setUri(final URI u)
    {
        File f = null;

        // Only a "file" scheme URI is turned into a File; for any other scheme the file is set to
        // null while the URI is kept.
        if((u != null) && "file".equals(u.getScheme()))
        {
            f = new File(u.getPath());
        }
        setLocation(f, u);
    }

    /**
     * Set the file of this SGFFile.
     *
     * @param f
     */
    public void setFile(final File f)
    {
        // Binding a file this way clears any URI set before.
        setLocation(f, null);
    }

    private void setLocation(final File f, final URI u)
    {
        final File oldValue = file;
        file = f;
        uri = u;
        // The event carries only the old and new file; PropertyChangeSupport sends no event when
        // both are equal and non-null, so a URI change that keeps the same file goes unannounced.
        firePropertyChange(PROPERTY_FILE, oldValue, file);
    }

    /**
     * Set the game of this SGFFile.
     *
     * @param game
     * @see #getGame()
     */
    public void setGame(Game[] game)
    {
        final Game[] oldValue = games;
        if(games != null)
        {
            // Old games are detached from this file and stop feeding its listeners, so later edits
            // to them no longer affect this file's modified state or counters.
            for(final Game g : games)
            {
                g.removePropertyChangeListener(modhandler);
                g.removeGameChangeListener(changeListener);
                g.setSGFFile(null);
            }
        }
        // The caller's array is stored as given, not copied; getGame() hands out clones so outside
        // code cannot change it afterwards.
        games = game;
        if(games == null)
        {
            // A null array is replaced by one empty 19x19 game, so the file holds a game unless it
            // was given a zero-length array.
            games = new Game[]{new Game(19,19)};
        }
        gameInxMap.clear();
        // A new array starts with every slot null, so all diagram counters are rebuilt on demand.
        counters = new DiagramFileCounters[games.length];
        for(int ct = 0; ct < games.length; ++ct)
        {
            Game g = games[ct];
            assert(g != null);
            // With assertions disabled, a null slot is filled with an empty 19x19 game instead of
            // failing.
            if(g == null)
            {
                g = new Game(19, 19);
                games[ct] = g;
            }
            gameInxMap.put(g, ct);
            g.setSGFFile(this);
            g.addPropertyChangeListener(modhandler);
            g.addGameChangeListener(changeListener);
            
        }
        // This can raise the file's modified flag when an incoming game is already dirty; it never
        // clears it.
        gameModifiedStatusUpdate();
        // The event's new value is the argument as passed, which is null when the default game was
        // put in its place.
        firePropertyChange(PROPERTY_GAME, oldValue, game);
    }

    void gameChanged(final Game g)
    {
        // Each counter is built from the previous one, so the changed game's counter and all later
        // ones are stale.
        int inx = getGameIndex(g);
        if(inx < 0) return;
        // getDiagramCounter fills every slot from 0 up to the requested index, so cached entries
        // form a prefix and stopping at the first null clears all later ones; for example, with
        // [c0, c1, c2, null] a change to game 1 clears c1 and c2 and keeps c0.
        for(; (inx < counters.length) && (counters[inx] != null); ++inx)
        {
            counters[inx] = null;
        }
    }

    public DiagramFileCounters getDiagramCounter(final int inx)
    {
        if(counters[inx] == null)
        {
            DiagramFileCounters c, last = null;
            // Walks from game 0 and builds each missing counter from the one before it; for
            // example, a request for index 2 with only c0 cached builds c1 from c0, then c2 from
            // c1.
            for(int ct = 0; ct <= inx; ++ct)
            {
                c = counters[ct];
                if(c == null)
                {
                    c = new DiagramFileCounters(last, getGame(ct));
                    counters[ct] = c;
                }
                last = c;
            }
        }
        return counters[inx];
    }

    /**
     * Game editor function: Insert a set of Games at a specific position.
     * @param startPos - insert position
     * @param source - array of Games to insert
     */
    public void editInsertGames(final int startPos, final Game[] source)
    {
        // startPos must lie between 0 and the current game count; for example, inserting [s0, s1]
        // at 1 into [g0, g1, g2] gives [g0, s0, s1, g1, g2].
        final Game[] g = games;
        final Game[] gg = new Game[g.length + source.length];
        System.arraycopy(g, 0, gg, 0, startPos);
        System.arraycopy(source, 0, gg, startPos, source.length);
        System.arraycopy(g, startPos, gg, startPos + source.length, g.length - startPos);
        // Setting the flag first makes the status check inside setGame return early.
        setModified(true);
        setGame(gg);
    }

    public void editDeleteGames(final int[] index)
    {
        final boolean[] del = new boolean[getGameCount()];
        for(int ct = 0; ct < index.length; ++ct)
        {
            // Indices at or above the game count are skipped, and repeated indices have no further
            // effect; for example, deleting {1, 3, 1} from four games leaves [g0, g2].
            if(index[ct] < del.length)
            {
                del[index[ct]] = true;
            }
        }
        int newCount = 0;
        for(int ct = 0; ct < del.length; ++ct)
        {
            if(!del[ct]) ++newCount;
        }

        final Game[] gg = new Game[newCount];
        int iPos = 0;
        for(int ct = 0; ct < getGameCount(); ++ct)
        {
            if(!del[ct])
            {
                gg[iPos++] = getGame(ct);
            }
        }
        setModified(true);
        setGame(gg);
    }

    public void editReorderGames(final int[] index)
    {
        final Game[] gg = new Game[getGameCount()];
        for(int ct = 0; ct < gg.length; ++ct)
        {
            // index[ct] is the new position of the game now at ct, so the array must be a
            // permutation of 0 to count-1; for example, {2, 0, 1} turns [g0, g1, g2] into [g1, g2,
            // g0].
            gg[index[ct]] = getGame(ct);
        }
        setModified(true);
        setGame(gg);
    }

    /**
     * Set the modification state of the SGFFile.
     *
     * @param newModifyState The new state.
     *
     */
    public void setModified(final boolean newModifyState)
    {
        final boolean oldValue = modified;
        modified = newModifyState;

        // Clearing the flag also clears it on every game, while setting it leaves the games' flags
        // as they are.
        if(!newModifyState)
        {
            for(int ct = 0; ct < getGameCount(); ++ct)
            {
                final Game g = getGame(ct);
                g.setModified(false);
            }
        }
        firePropertyChange(PROPERTY_MODIFIED, oldValue, modified);
    }

    /**
     * Commit pending changes of all games.
     */
    public void commitChanges()
    {
        for(int ct = 0; ct < getGameCount(); ++ct)
        {
            final Game g = getGame(ct);
            g.commitChanges();
        }
    }

    /**
     * Write the in memory SGF as a String.
     * @return sgf as string
     */
    public String getSGF()
    {
        final StringBuilder sb = new StringBuilder();
        for(int ct = 0; ct < getGameCount(); ++ct)
        {
            // Games are joined with a single newline between them and none after the last.
            if(ct > 0) sb.append("\n");
            final Game g = getGame(ct);
            sb.append(g.getSGF());
        }
        return sb.toString();
    }

    /**
     * Write to an OutputStream
     * @param out OutputStream
     * @param conf GameConfig - can be null
     * @throws IOException
     */
    public void write(final OutputStream out, final GameIOConfig conf) throws IOException
    {
        Writer wrt = null;
        try
        {
            wrt = new SGFOutStream(out);
            final SGFWriter writer = new SGFWriter();
            for(int ct = 0; ct < getGameCount(); ++ct)
            {
                final Game g = getGame(ct);
                // A supplied config applies to every game; with null, each game is written with
                // its own config.
                writer.writeGame(wrt, g.writeGame(), (conf != null) ? conf : g.getConfig());
            }
        }
        finally
        {
            // The writer is flushed even if writing fails, but neither it nor the caller's stream
            // is closed, so the caller still owns the stream.
            if(wrt != null) wrt.flush();
        }
    }

    /**
     * Write to an OutputStream
     * @param out OutputStream
     * @throws IOException
     * @see #write(java.io.OutputStream, GameIOConfig)
     */
    public void write(final OutputStream out) throws IOException
    {
        write(out, null);
    }

    /**
     * Write to a byte array.
     * @throws IOException
     */
    public byte[] write() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, null);
        out.flush();
        return out.toByteArray();
    }

    public void writeFile(final File f, boolean newName, final GameIOConfig conf)
        throws IOException
    {
        OutputStream outStream = null;

        try
        {
            outStream = new BufferedOutputStream(new FileOutputStream(f),
                    1024);
            write(outStream, conf);
            outStream.flush();
            // Only a save under a new name clears the modified flag and makes f the current file,
            // which also clears any URI; a plain save leaves both unchanged.
            if(newName)
            {
                setModified(false);
                setFile(f);
            }
        }
        finally
        {
            // The buffered stream is closed even if writing throws, which also closes the
            // FileOutputStream it wraps.
            if(outStream != null) outStream.close();
        }
    }

    public void writeFile(final File f, boolean newName) throws IOException
    {
        writeFile(f, newName, null);
    }

    /**
     * Write to current file saved in SGF Object.
     *
     * @throws IOException
     * @return <code>true</code> if the write succeeded, <code>false</code> if no
     * current file is set to save to.
     */
    public boolean writeFile() throws IOException
    {
        final File f = getFile();
        // Returns false without writing when no file is bound, for example after setUri with a
        // non-file URI or after reading a non-SGF format.
        if(f == null) return false;
        // Saving with newName false leaves the modified flag set after the write.
        writeFile(f, false);
        return true;
    }

    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        getPropertyChange().removePropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener)
    {
        getPropertyChange().removePropertyChangeListener(propertyName, listener);
    }

    /**
     * The bound property name for file.
     */
    public static final String PROPERTY_FILE = "file";

    /**
     * The bound property name for games.
     */
    public static final String PROPERTY_GAME = "game";

    /**
     * The bound property name for modified.
     */
    public static final String PROPERTY_MODIFIED = "modified";

    /**
     * PropertyChangeSupport.
     */
    protected transient PropertyChangeSupport propertyChange;
}
