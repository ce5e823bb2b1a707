/*
 * Keeps an opening book of BookNodes keyed by position hash, seeded with a node for the starting
 * board whose FOUND_PRO_GOOD counter is set to 1. With doRotations on, hashes are
 * rotation-minimised, so rotated copies of a position share one node. To find continuations, it
 * tries each legal move, hashes the resulting board with the opponent to move, and keeps the moves
 * whose hash is stored. selectForPlay first gates on the current node's useKnownProb, then picks
 * one continuation with chance proportional to its weight. A file holds the root node, a count and
 * the nodes, and reading picks the matching book from a map keyed by root hash.
 */
package net.alromex.engine;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.board.BasicBoard;
import net.alromex.engine.board.BoardSizeInfo;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.util.LongToObjectMap;

public class TreeBook implements BookNode.NodeStore, Serializable {

    protected int sizeX;
    protected int sizeY;

    protected GroupBoard root;

    protected BookNode rootNode;

    protected RuleSet rule;

    /**
     * Read on every getTreeHash call; changing it after nodes are stored makes new lookups hash
     * differently from the stored keys.
     */
    protected boolean doRotations = true;

    //main data
    protected LongToObjectMap<BookNode> nodes =
            new LongToObjectMap<BookNode>();

    //support
    protected Random rnd = new SecureRandom();


    public TreeBook(GroupBoard board) {
        root = board;
        sizeX = board.getXSize();
        sizeY = board.getYSize();
        rootNode = addNode(board);
        // Marks the starting position as found once, directly through the live counter array.
        rootNode.getFound()[BookNode.FOUND_PRO_GOOD] = 1;
        rule = board.getRules();
    }


    public int getXSize() {
        return sizeX;
    }

    public int getYSize() {
        return sizeY;
    }

    public GroupBoard getRoot() {
        return root;
    }

    public int getNodeCount() {
        return nodes.size();
    }


    public boolean isAtarigo() {
        return rule.getGameType() == 1;
    }



    @Override
    public BookNode getNode(long h) {
        return nodes.get(h);
    }

    /**
     * put replaces any node already stored under the same hash.
     */
    @Override
    public void addNode(BookNode n) {
        nodes.put(n.getHash(), n);
    }

    /**
     * Returns true only when the node was newly added. If the hash is present, the map keeps its
     * existing object and the argument is not stored.
     */
    @Override
    public boolean updateNode(BookNode n) {
        boolean isNew = getNode(n.getHash()) == null;
        if (isNew) {
            addNode(n);
        }
        return isNew;
    }

    public void removeNode(BookNode n) {
        nodes.remove(n.getHash());
    }

    public long getTreeHash(GroupBoard board) {
        if (doRotations) {
            return board.getTurnHashRotatedMin();
        } else {
            return board.getTurnHash();
        }
    }

    /**
     * The rotation out-parameter reports which rotation produced the hash; with rotations off it
     * is set to 0 so callers never see a stale value.
     */
    public long getTreeHash(GroupBoard board, AtomicInteger rotation) {
        if (doRotations) {
            return board.getTurnHashRotatedMin(rotation);
        } else {
            rotation.set(0);
            return board.getTurnHash();
        }
    }

    /**
     * Board at color to play
     */
    public long getTreeHash(AbstractBoard board, int color) {
        if (doRotations) {
            return board.getTurnHashRotatedMin(color);
        } else {
            return board.getTurnHash(color);
        }
    }

    public void writeHashtable(DataOutput out, Collection<BookNode> writeNodes)
            throws IOException {
        // The root goes first because readHashtable uses its hash to choose the book; it is
        // written even if writeNodes leaves it out.
        rootNode.writeBinary(out);
        out.writeInt(writeNodes.size());
        for (BookNode n : writeNodes) {
            n.writeBinary(out);
        }
    }

    /**
     * IOExceptions are logged, not thrown, so callers cannot detect a failed or partial write; the
     * stream is closed in finally either way.
     */
    public void writeHashtable(File f, Collection<BookNode> writeNodes)  {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(f));
            writeHashtable(out,writeNodes);
        }
        catch (IOException ex) {
            Logger.getLogger(TreeBook.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally {
            if(out != null) {
                 try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(TreeBook.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    protected void readHashtable(DataInput in, BookNode r)
            throws IOException {

        int size = in.readInt();
        for (int ct = 0; ct < size; ct++) {
            // Through this store, readBinary already fills existing nodes in place and adds new
            // ones, so the addNode below re-puts the same object under its hash.
            BookNode n = BookNode.readBinary(in, this);
            addNode(n);
        }
    }

    public static TreeBook readHashtable(DataInput in, HashMap<Long, ? extends TreeBook> books)
            throws IOException {

        // The root is read without a store so it merges into nothing; it serves only to pick the
        // book.
        BookNode r = BookNode.readBinary(in, null);
        TreeBook book = books.get(r.getHash());
        if (book == null) {
            // No book has a matching root, so null is returned and the node records are left
            // unread.
            return null;
        } else {
            book.readHashtable(in, r);
        }
        return book;
    }

    public static TreeBook readHashtable(File f,
            HashMap<Long, ? extends TreeBook> books) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(f));
            // Both read failures and an unknown root come back as null; failures are also logged.
            return readHashtable(in, books);
        }
        catch (IOException ex) {
            Logger.getLogger(TreeBook.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Logger.getLogger(TreeBook.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    protected HashMap<BoardPosition, BookNode> findContinuations(GroupBoard board) {
        HashMap<BoardPosition, BookNode> res =
                new HashMap<BoardPosition, BookNode>();
        // indexList and posList are parallel: entry ct of each names the same board point, one as
        // a board index and one as a BoardPosition.
        BoardSizeInfo info = board.getSizeInfo();
        short[] indexList = info.indexList;
        // One scratch board is reused as the target of getBoardAfter for every candidate move.
        BasicBoard work = new BasicBoard();
        for (int ct = 0; ct < indexList.length; ct++) {
            int inx = indexList[ct];
            if (!board.isLegalMove(inx)) {
                continue;
            }
            board.getBoardAfter(inx, work);
            BookNode child =
                    nodes.get(getTreeHash(work, board.opponentToPlay));
            if (child != null) {
                res.put(info.posList[ct], child);
            }
        }
        return res;
    }

    public HashMap<BoardPosition, BookNode> getContinuations(GroupBoard board) {
        return findContinuations(board);
    }

    /**
     * Looks up first, so an existing node is returned and never duplicated.
     */
    public BookNode addNode(GroupBoard board) {
        long hh = getTreeHash(board);
        BookNode n = nodes.get(hh);
        if (n != null) {
            return n;
        }
        n = new BookNode(hh);
        addNode(n);
        return n;
    }

    public BookNode getNode(GroupBoard board) {
        return getNode(getTreeHash(board));
    }

    public BookNode getNode(GroupBoard board, AtomicInteger rotation) {
        return getNode(getTreeHash(board, rotation));
    }

//*************************************
//********* Tree play functions
//*************************************
    public BoardPosition selectRandom(HashMap<BoardPosition, BookNode> moves) {
        Logger.getLogger(TreeBook.class.getName()).log(Level.FINER, "Book moves {0}", moves.size());
        ArrayList<BoardPosition> posList = new ArrayList<BoardPosition>(moves.keySet());
        double[] wcumul = new double[posList.size()];
        double wsum = 0;
        for (int ct = 0; ct < wcumul.length; ct++) {
            BookNode node = moves.get(posList.get(ct));
            double wb = node.getWeight();
            wsum += wb;
            wcumul[ct] = wsum;
        }
        // nextDouble is below 1, so the target stays below wsum. Example: weights 1 and 3 give
        // wcumul [1, 4]; a draw of 0.5 targets 2.0, which binarySearch reports as -2, and the next
        // lines turn that into index 1.
        int inx = Arrays.binarySearch(wcumul,wsum * rnd.nextDouble());
        if(inx < 0) {
            // A miss returns -(insertion point) - 1, so this recovers the first cumulative entry
            // above the target; an exact hit keeps its own index.
            inx = -inx - 1;
        }
        Logger.getLogger(TreeBook.class.getName()).log(Level.FINEST, "Select move {0}", inx);
        return posList.get(inx);
    }

    public BoardPosition selectForPlay(GroupBoard board) {
        // Returns null when the position is not in the book, when the probability gate fails, or
        // when no stored continuation exists.
        BookNode n = getNode(board);
        if (n == null) {
            return null;
        }
        Logger.getLogger(getClass().getName()).log(Level.INFO, "Node prob {0}",
                new Object[]{n.getUseKnownProb()});
        // A draw above useKnownProb skips the book: 1.0 always uses it, and 0 uses it only on a
        // draw of exactly 0.0.
        if(n.getUseKnownProb() < rnd.nextDouble()) {
            return null;
        }
        HashMap<BoardPosition, BookNode> cont = getContinuations(board);
        if (cont != null && !cont.isEmpty()) {
            return selectRandom(cont);
        } else {
            return null;
        }

    }

}
