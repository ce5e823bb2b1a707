package alromex.gui.view;

import alromex.gui.FrameManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.SGFReadError;

/**
 * Iterative list of sgf files.  This interface handles all of the possible cases
 * of file lists: initial list of files, path within a SGF file (including
 * possibly, variations), etc.
 */
public class FileList implements Iterable<FileList.GameList> {
    /**
     * List of possible nodes for a game.
     */
    public class NodeList extends ArrayList<Node> {
        /**
         * Game this node list is associated with.
         */
        Game game;

        /**
         * Node list with the given nodes of a game.
         * @param g
         * @param nodes
         */
        protected NodeList(Game g, Collection<Node> nodes) {
            // The node list is tied to its game so callers know which game the nodes belong to.
            game= g;
            addAll(nodes);
        }

        /**
         * Node list with a single node of a game.
         * @param g
         * @param node
         */
        protected NodeList(Game g, Node node) {
            game= g;
            add(node);
        }

        /**
         * Return current game.
         * @return
         */
        public Game getGame() {
            return game;
        }
    }
    /**
     * Iterate over all possible games within a file.
     */
    public class GameList implements Iterable<FileList.NodeList> {
        /**
         * File to open (or <code>null</code> if file is already open).
         */
        private File path;
        /**
         * Initial file.
         */
        private SGFFile file;
        /**
         * Games in current file (if specified).
         */
        private Game[] games;
        /**
         * Initial node to use for game (or <code>null</code> to use
         * all diagram nodes for each game in the file).
         */
        private Node initGameNode;

        /**
         * Construct game list iterator in file.
         * @param p
         */
        protected GameList(File p) {
            // The file is not read here; open() must be called before iterating, or games is still
            // null.
            path= p;
        }

        /**
         * Construct game list iterator in file with a given initial node.
         * @param f
         */
        protected GameList(SGFFile f, Game g, Node n) {
            // Assume file is open.
            assert f != null;
            // For an already open file the games are fixed now, and with no path open() and
            // close() do nothing.
            file= f;
            if (g != null) {
                // A given game limits iteration to that game; otherwise all games in the file are
                // used.
                games= new Game[] {g};
            }
            else {
                games= file.getGame();
            }
            // When set, every game gets a list holding just this node instead of its diagram
            // nodes.
            initGameNode= n;
        }

        @Override
        public Iterator<FileList.NodeList> iterator() {
            return new Iterator<FileList.NodeList>() {
                /**
                 * Current game in file.
                 */
                private int gPos= -1;
                @Override
                public boolean hasNext() {
                    // gPos starts at -1, so hasNext checks whether another index up to
                    // games.length-1 remains.
                    return gPos < (games.length-1);
                }

                @Override
                public NodeList next() {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    gPos++;
                    Game g= games[gPos];
                    if (initGameNode != null) {
                        return new NodeList(g, initGameNode);
                    }
                    else {
                        // Games without a given node use the nodes chosen by getGameNodes.
                        return new NodeList(g, getGameNodes(g));
                    }
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException("Not supported.");
                }
            };
        }

        /**
         * Open file to iterate.
         * @throws java.io.IOException
         * @throws SGFReadError
         */
        public void open() throws IOException, SGFReadError {
            // Only lists built from a path read the file; an already open file is left as is.
            if (path != null) {
                file= new SGFFile();
                file.readFile(path);
                games= file.getGame();
            }
        }

        /**
         * Write and close file if it was opened by this iterator.
         * @throws java.io.IOException
         */
        public void close() throws IOException {
            // Only a file opened from a path is written back to that same path, and its game list
            // is dropped, so it must be opened again before iterating.
            if (path != null) {
                file.writeFile(path, false);
                games= null;
                file= null;
            }
        }

        /**
         * Get SGF file for this game list.
         * @return
         */
        public SGFFile getSGFFile() {
            return file;
        }

        /**
         * Return file this iterator iterates over (if known).
         * @return
         */
        public File getFile() {
            return path;
        }
    }

    /**
     * Get all diagram nodes for a game.
     * @param g
     * @return
     */
    protected Collection<Node> getGameNodes(Game g) {
        // Protected so subclasses can choose which nodes of each game are visited.
        return g.getDiagramNodes();
    }
    /**
     * File to iterate over.  The iteration order is
     * the order of the files in the array.
     */
    private String[] files;
    /**
     * Initial existing SGF file, or <code>null</code> if files
     * are specified.  If this is specified and <code>initGame</code>
     * is not, then all games in the file will be used.
     */
    private SGFFile initFile;
    /**
     * Game to use in the specified SGF file.  If the game is left as null,
     * then the iteration will run through all games in the file.
     */
    private Game initGame;
    /**
     * Initial node to use in current game of file.  If this node is not
     * specified, the diagram nodes of each game will be used.
     */
    private Node initNode;

    /**
     * Construct iterator over file list.
     * @param fileList
     */
    public FileList(String[] fileList) {
        // The array is kept as given; its entries are iterated in order.
        files= fileList;
    }

    /**
     * Construct iterator over specified sgf file.  Use all games in the
     * file, with their respective diagram nodes.
     * @param file
     */
    public FileList(SGFFile file) {
        initFile= file;
    }

    /**
     * Construct iterator over specified sgf file.  Use specified game
     * and iterate over all of its diagrams.
     * @param g
     */
    public FileList(Game g) {
        // The file is taken from the game, so only that game of the file is used.
        initFile= g.getSGFFile();
        initGame= g;
    }

    /**
     * Construct iterator over specified sgf file.  Use specified game
     * and the specified node only.
     * @param g
     * @param n
     */
    public FileList(Game g, Node n) {
        initFile= g.getSGFFile();
        initGame= g;
        initNode= n;
    }

    @Override
    public Iterator<GameList> iterator() {
        return new Iterator<FileList.GameList>() {
            // File position relative to given files.
            private int currentFilePos= -1;
            @Override
            public boolean hasNext() {
                // With a file list there is one GameList per entry; otherwise there is exactly one
                // for initFile, or none if it is null.
                if (files != null) {
                    if (currentFilePos < (files.length-1)) {
                        return true;
                    }
                }
                else {
                    if (currentFilePos < 0) {
                        if (initFile != null) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported.");
            }

            @Override
            public GameList next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                currentFilePos++;
                if (files != null) {
                    File filePath= new File(files[currentFilePos]);
                    // Check for case of opened file.
                    SGFFile f= FrameManager.getFrameManager().findOpenFile(filePath);
                    if (f == null) {
                        return new GameList(filePath);
                    }
                    else {
                        return new GameList(f, null, null);
                    }
                }
                else {
                    // The initial file, game and node pass straight through, so a null game means
                    // all games and a null node means diagram nodes.
                    return new GameList(initFile, initGame, initNode);
                }
            }
        };
    }
}
