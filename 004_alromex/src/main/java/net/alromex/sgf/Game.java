/*
 * Holds one SGF game tree under a dummy root Variation whose children are the main line, starting
 * with the game root node; Variations hold Nodes and Nodes hold Variations. Trees are built from
 * parsed NodeDataContainer chains by readGame and readTree and written back by the write methods,
 * while generateDiagram and buildDiagram replay a linear node sequence into a Diagram. Edits go
 * through the editor from getGameEditor: startEdit clears redo and opens a GameChangeEvent, edit
 * calls record UndoRecords and refresh the sorted diagram and gameinfo lists, and commit stores
 * the records as one undo transaction and fires events. Navigation and list order follow bit 0 of
 * variationStyle.
 */
package net.alromex.sgf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFParser;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReadWarning;
import net.alromex.sgf.parser.SGFTokenizer;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilyRoot;
import net.alromex.sgf.property.GameResult;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramElements;
import net.alromex.sgf.view.DiagramFileCounters;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.State;

/**
 * Serializable so that clone can deep-copy the game through an in-memory stream; transient fields,
 * including the open edit event and the undo state, are not carried, and readObject recreates the
 * collections that the edit code uses without null checks.
 */
public final class Game extends GameBase implements Serializable {
    /**
     * Bit field: bit 0 selects sibling variation order (STYLE_SIBLING) and bit 1 hides variation
     * labels (STYLE_HIDE_LABEL), so a value of 3 means sibling order with labels hidden.
     */
    private int variationStyle = STYLE_DEFAULT;

    /**
     * Share of the votes one variation style needs in detectVariationStyle before it is applied; 3
     * of 4 votes (0.75) passes, 2 of 3 (about 0.67) does not.
     */
    public static final double STYLE_DETECT_LIMIT = 0.7;

    // property change names
    public static final String PROPERTY_VERSION = "version";
    /**
     * Fired by setVariationStyle with the old and new style values.
     */
    public static final String PROPERTY_VARIATION_STYLE = "variationStyle";
    /**
     * Fired by fireUndoStateChange with null old and new values, so the event carries no state;
     * canUndo and canRedo give the current state.
     */
    public static final String PROPERTY_UNDOSTATE = "undoState";

    /**
     * Dummy top of the tree: its children are the main line with the game root node at index 0.
     * getPath starts every path here, which is why getLocationToInt returns one index fewer than
     * the path length.
     */
    protected final Variation root = new Variation(this);

    /**
     * Output settings such as the character set; configureConfig and readObject push them into the
     * game through updateGame.
     */
    private final GameIOConfig config = new GameIOConfig();

    /**
     * May be null after clearErrors; addError and editPasteSGF create a new list when needed, but
     * getErrors returns null in that state.
     */
    private ArrayList<SGFReadError> errors = new ArrayList<SGFReadError>(); // filled when reading

    /**
     * Open change event: created by performEditingStart or fireGameChanged and reset to null once
     * fired. Edit helpers such as saveUndoData dereference it, so they may only run between
     * editing start and done.
     */
    private transient GameChangeEvent nextEvent; // holds modification info while editing

    /**
     * Collects deleted locations with their replacement selection; performEditingDone fires it
     * before the change event and then drops it.
     */
    private transient GamePreChangeEvent nextPreEvent;
    /**
     * Set by an add or delete right before fireGameTreeChanged, which fires it and clears it.
     */
    private transient GameTreeChangeEvent nextTreeEvent;

    /**
     * The one editor currently open; getGameEditor asserts it is null and editingDone resets it
     * when the editor commits.
     */
    private GameEditor editor; // has the object to perform editing

    /**
     * Filled from each fired tree event; at commit fixEditingArtifacts checks these parents for a
     * last node that has variations.
     */
    private transient HashSet<Location> modifiedParents =
            new HashSet<Location>(); // nodes where children were modified

    // -------------------------------- undo/redo ---------------------------
    private transient ArrayList<UndoRecord> changeList =
            new ArrayList<UndoRecord>(); // changes for current edit

    /**
     * Makes the node snapshot in saveUndoData happen once per edit, so undo restores the data from
     * before the first change; cleared in undoEditingDone.
     */
    private transient HashSet<Node> undoSaveSet = new HashSet<Node>(); // data saved at nodes for current edit

    /**
     * Cap on collected warnings: once the list holds 50 entries further SGFReadWarning objects are
     * dropped, while other errors are still added.
     */
    public static final int WARNING_COLLECT_LIMIT = 50;
    
    /**
     * undoEditingDone removes the oldest transactions until no more than this many remain.
     */
    public static final int UNDO_HISTORY = 40; // how many undo operations are kept in history

    /**
     * Null except while editPasteSGF runs readTree. While it is set, delayedAddLocation fires tree
     * events and stores each addition, and createAddLocationUndoInfo turns the stored additions
     * into UndoRecords and sets it back to null.
     */
    private transient ArrayList<Object[]> delayedAddList = null; // lists tree areas added during edit for delayed collecting
    // contains array for each addition of node parent (Location), location (Location[]),
    // index (int[])

    private transient ArrayList<ArrayList<UndoRecord>> undoList; // a list of edit transactions where user can go back

    /**
     * Created lazily by getRedoList; undoEditingStart and undoEditingDone clear it, so redo is
     * possible only until the next edit starts.
     */
    private transient ArrayList<ArrayList<UndoRecord>> redoList; // a list of edit transactions where user can go forward

    // --------------------------------------------------------------------

    private transient SGFFile file; // needed for diagram numbering which spans multiple games

    /**
     * Nodes holding a game info value, kept in path order by LocationOrderComparator. That order
     * depends on the variation order bit, so setVariationStyle calls resort.
     */
    private final SortedNodeList gameinfos = new SortedNodeList(
            new LocationOrderComparator()); // list of nodes with gameinfo

    /**
     * Nodes whose figure value starts a figure, in path order, further split by DiagramList into
     * main line, variation and setup subsets.
     */
    private final DiagramList diagrams = new DiagramList(
            new LocationOrderComparator()); // list of nodes with diagrams

    /**
     * Scratch diagram shared by every Game because it is static; updateCachedVariation
     * synchronizes on it while replaying a sequence.
     */
    private static final Diagram updateDiagram = new Diagram();

    static {
        // Configured once when the class loads, with generation and element settings constructed
        // from 0 and the state's cache-update flag set; updateCacheDiagram does not set these
        // again.
        updateDiagram.setGeneration(new DiagramGeneration(0));
        updateDiagram.setElements(new DiagramElements(0));
        updateDiagram.getState().setCacheUpdate(true);
    }

    /**
     * STYLE_DEFAULT and STYLE_SIBLING are the two values of bit 0, and STYLE_HIDE_LABEL is bit 1,
     * which can be OR-ed with either.
     */
    public static final int STYLE_DEFAULT = 0; // non-sibling variations

    public static final int STYLE_SIBLING = 1; // sibling variations

    public static final int STYLE_HIDE_LABEL = 2; // hide variation label

    /**
     * Builds an empty game whose only node becomes child 0 of the dummy root. A null ioConf is
     * replaced by a default SGFConfig before setReadConfig, then the global SGFSettings supply the
     * character set and read options.
     */
    public Game(int x, int y, SGFConfig ioConf) {
        super(x, y);

        var root = new Node();

        // readGame removes this node again before it reads the real tree into the dummy root.
        getRoot().setChilds(new Node[] { root });
        root.setParent(this, getRoot());

        if (ioConf == null)
            ioConf = new SGFConfig();

        setReadConfig(ioConf);

        configureConfig(SGFSettings.getSGFSettings());
    }

    public Game(int x, int y) {
        this(x, y, null);
    }

    /**
     * Deep copy through serialization: writes this game to a byte array and reads it back, so
     * every reachable serializable object is copied. Transient fields are not copied, so the copy
     * has no SGFFile and no undo or redo history. An IOException or ClassNotFoundException is
     * logged and null is returned.
     */
    public Object clone() {
        try {
            // clone by serializing a copy via memory
            // (no need to clone each object type)
            var baos = new ByteArrayOutputStream();
            var oos = new ObjectOutputStream(baos);

            oos.writeObject(this);
            oos.flush();

            var ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));

            return ois.readObject();
        }
        catch (ClassNotFoundException e) {
            SGFUtil.printLog("game copy ", e);
        }
        catch (IOException e) {
            SGFUtil.printLog("game image ", e);
        }

        return null;
    }

    // restores undo data arrays
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the serialized fields first; the transient collections used while editing are
        // then recreated because field initializers do not run on deserialization. undoList and
        // redoList stay null and are created by their getters.
        in.defaultReadObject();

        changeList = new ArrayList<UndoRecord>(); // undo actions of the current edit
        modifiedParents = new HashSet(); // for edit event
        undoSaveSet = new HashSet(); // data already saved for undo in a change
        
        // Reapplies the output configuration to the restored game, as configureConfig does.
        getConfig().updateGame(this);
    }

    public SGFFile getSGFFile() {
        return file;
    }

    public void setSGFFile(SGFFile file) {
        this.file = file;
    }

    public Variation getRoot() {
        return root;
    }

    /**
     * Requires setSGFFile to have been called, since file is dereferenced; the counter is chosen
     * by this game's index within that file.
     */
    public DiagramFileCounters getDiagramCounter() {
        return file.getDiagramCounter(file.getGameIndex(this));
    }

    public GameIOConfig getConfig() {
        return config;
    }

    public int getVariationStyle() {
        return variationStyle;
    }

    /**
     * resort is needed because LocationOrderComparator reads getVariationOrder on every
     * comparison, while the sorted sets keep nodes where they were inserted under the old style.
     */
    public void setVariationStyle(int style) {
        int oldStyle = variationStyle;

        variationStyle = style;
        gameinfos.resort();
        diagrams.resort();
        firePropertyChange(PROPERTY_VARIATION_STYLE, oldStyle, variationStyle);
    }

    /**
     * Masks bit 0: styles 1 and 3 give 1, styles 0 and 2 give 0.
     */
    public int getVariationOrder() { // gets zero for normal, one for sibling
        return variationStyle & 1;
    }

    public boolean getShowVariationLabel() {
        // Labels are shown only while bit 1 is clear: styles 0 and 1 show them, 2 and 3 hide them.
        return (variationStyle & STYLE_HIDE_LABEL) == 0;
    }

    public ArrayList<SGFReadError> getErrors() {
        return errors;
    }

    public void addError(SGFReadError err) {
        if (errors == null)
            errors = new ArrayList<SGFReadError>();
        
        // The 50 count includes errors. Example: with 50 entries, another warning is dropped while
        // another error makes 51.
        if (errors.size() < WARNING_COLLECT_LIMIT || !(err instanceof SGFReadWarning)) { // errors always kept, warnings limited
            errors.add(err);
        }
    }

    public void clearErrors() {
        // Sets the list to null rather than emptying it, so getErrors returns null until the next
        // addError or paste warning.
        errors = null;
    }

    public void configureConfig(SGFSettings defs) {
        // Takes the character set into the output config and the CGoban circle option into the
        // read config, then reapplies the output config to the game.
        getConfig().setCharacterSet(defs.getCharacterSet());
        getReadConfig().setIgnoreCGobanCircle(defs.getIgnoreCGobanCircle());
        getConfig().updateGame(this);
    }

    // ----------------------------- undo/redo stuff --------------------------------------

    private ArrayList<ArrayList<UndoRecord>> getRedoList() {
        // Both undo and redo lists start null, also after deserialization, and are created here on
        // first use.
        if (redoList == null)
            redoList = new ArrayList();

        return redoList;
    }

    private ArrayList<ArrayList<UndoRecord>> getUndoList() {
        if (undoList == null)
            undoList = new ArrayList();

        return undoList;
    }

    // ----------------------------------- node sequence & diagram generation -------------------------

    public ArrayList<Location> getNodeRange(Location includeFirst, Location includeLast) {
        // Both locations must share a parent; indices given in reverse are swapped, and a null
        // includeLast selects only includeFirst. Example: includeFirst at index 5 and includeLast
        // at index 2 give indices 2 to 5, passed to getNodeRange as 2 and exclusive end 6.
        Location parent = includeFirst.getParent();
        int sp = parent.getIndex(includeFirst);
        int ep = sp;

        if (includeLast != null) {
            ep = parent.getIndex(includeLast);
        }

        if (ep < sp) {
            int t = ep;

            ep = sp;
            sp = t;
        }

        return parent.getNodeRange(sp, ep + 1);
    }

    // get sorted in path order list of nodes which have diagram in them
    public SortedSet<Node> getDiagramNodes() {
        // Sorted view in path order under the current variation order.
        return diagrams.getView();
    }

    public SortedSet<Node> getDiagramMainNodes() {
        // Diagram nodes whose parent is the dummy root, that is main-line nodes; see
        // DiagramList.fireAdded.
        return diagrams.getMainView();
    }

    public SortedSet<Node> getDiagramVarNodes() {
        // Diagram nodes whose parent is not the dummy root.
        return diagrams.getVarView();
    }

    public SortedSet<Node> getDiagramSetupNodes() {
        // Diagram nodes that also carry a setup value.
        return diagrams.getSetupView();
    }

    public SortedSet<Node> getGameinfoNodes() {
        return gameinfos.getView();
    }

    //for gameinfo
    public Node getFirstGameinfoNode() {
        // The first game info node in path order, or null when no node has game info.
        SortedSet<Node> infoNodes = getGameinfoNodes();

        if (infoNodes == null || infoNodes.size() == 0)
            return null;

        return infoNodes.first();
    }

    public ValueInfo getFirstGameinfo() {
        Node n = getFirstGameinfoNode();

        if (n == null)
            return null;

        return (ValueInfo)n.getFamilyValue(FamilyInfo.getFamilyInfo());
    }

    /**
     * Rejects n when it occurs in the sequence getLinearSequence builds for any node already
     * holding game info; with no game info nodes every n is accepted. Each check builds one
     * sequence per game info node.
     */
    public boolean canInsertGameinfo(Node n) {
        SortedSet<Node> infoNodes = getGameinfoNodes();
        Iterator<Node> iter = infoNodes.iterator();

        while (iter.hasNext()) {
            Node nn = iter.next();
            List<Node> ln = getLinearSequence(nn);

            if (ln.contains(n))
                return false;
        }

        return true;
    }

    public GameResult getFirstGameResult() {
        ValueInfo info = getFirstGameinfo();

        if (info == null)
            return null;

        return info.getResult();
    }

    // FIGURE STUFF
    public boolean isFigureStart(Node n) {
        // True only when the node has a figure value flagged as a figure start; a figure value
        // without that flag does not count.
        FamilyValue val = n.getFamilyValue(FamilyFigure.getFamilyFigure());

        if (val != null) {
            ValueFigure fv = (ValueFigure)val;

            return fv.isStartFigure();
        }

        return false;
    }

    public Node findFigureStart(List<Node> nodeSeq) {
        return findFigureStart(nodeSeq, null);
    }

    /**
     * Searches backward from the end of nodeSeq, or from just before the last occurrence of
     * excludeAfter, for the nearest figure start. Example: for [A, B, C, D] with excludeAfter C
     * the search looks at B, then A. When excludeAfter is not in the list the whole list is
     * searched; null means no figure start was found.
     */
    public Node findFigureStart(List<Node> nodeSeq, Node excludeAfter) {
        int ePos = nodeSeq.size();

        if (excludeAfter != null) {
            for (int ct = ePos - 1; ct >= 0; ct--) {
                if (nodeSeq.get(ct) == excludeAfter) {
                    ePos = ct;
                    break;
                }
            }
        }

        for (int ct = ePos - 1; ct >= 0; ct--) {
            Node cur = nodeSeq.get(ct);

            if (isFigureStart(cur))
                return cur;
        }

        return null;
    }

    public Node findFigureStart(Node n) {
        // Searches backward through getLinearSequence(n, n) for the nearest figure start.
        return findFigureStart(getLinearSequence(n, n));
    }

    public boolean isInFigure(Node n) {
        // find previous figure start
        // return true if figure is open
        List lin = getLinearSequence(n, n);
        // Takes the nearest figure start in n's sequence, then reports whether n appears in the
        // sequence getLinearSequence builds from that start onward; with no figure start the
        // answer is false.
        Node startNode = findFigureStart(lin);

        if (startNode != null && isFigureStart(startNode)) {
            // find if last in figure
            lin = getLinearSequence(startNode, null);

            return (lin.contains(n));
        }

        return false;
    }

    /**
     * Walks forward from includeNode and stops just before the next node that starts a figure,
     * returning the last node passed. includeNode itself is not tested, so a figure start passed
     * in is the first node of its own figure; with no later start the last node of the sequence is
     * returned. Example: for [S, A, B, T] starting at S with T a figure start, the result is B.
     */
    public Node findFigureEnd(Node includeNode) {
        // find last node of given nodes figure
        // must be in figure given (return n otherwise)
        List<Node> lin = getLinearSequence(includeNode, null);
        Node startNode = includeNode;
        Node inFigure = startNode;
        int pos = lin.indexOf(startNode);

        for (int ct = pos + 1; ct < lin.size(); ct++) {
            Node cur = lin.get(ct);
            ValueFigure fv = cur.getValueFigure();

            if (fv != null && fv.isStartFigure())
                return inFigure;

            inFigure = cur;
        }

        return inFigure;
    }

    // HANDICAP
    public static BoardPosition handicapLocation(GameConf conf, int hiHCLimit, int total,
        int nro) {
        // Places stone nro of a total-stone handicap. With total above 4 and odd, the last stone
        // goes to the centre; otherwise nro 0 to 3 are corner points, 4 and 5 the side points at
        // half height, 6 and 7 those at half width, and other values give null. Example on 19x19
        // with hiHCLimit 13: stones 0 to 3 at (15,3), (3,15), (3,3), (15,15); a total of 5 puts
        // stone 4 at (9,9), while a total of 3 uses corners 0 to 2.
        int sx = conf.getXSize();
        int sy = conf.getYSize();

        if (total > 4 && nro == total - 1 && (total & 1) != 0) // last stone of an odd
                                                               // handicap goes to the center
            return BoardPosition.getPosition(sx / 2, sy / 2);
        else {
            // Corner distance from the edge: index 3 when the board dimension is at least
            // hiHCLimit, else 2. Example on 9x9 with hiHCLimit 13: stone 0 lands at (9-2-1, 2) =
            // (6,2).
            int sideX = (sx >= hiHCLimit) ? 3 : 2;
            int sideY = (sy >= hiHCLimit) ? 3 : 2;

            switch (nro) {
                case 0:
                    return BoardPosition.getPosition(sx - sideX - 1, sideY);

                case 1:
                    return BoardPosition.getPosition(sideX, sy - sideY - 1);

                case 2:
                    return BoardPosition.getPosition(sideX, sideY);

                case 3:
                    return BoardPosition.getPosition(sx - sideX - 1, sy - sideY - 1);

                case 4:
                    return BoardPosition.getPosition(sideX, sy / 2);

                case 5:
                    return BoardPosition.getPosition(sx - sideX - 1, sy / 2);

                case 6:
                    return BoardPosition.getPosition(sx / 2, sideY);

                case 7:
                    return BoardPosition.getPosition(sx / 2, sy - sideY - 1);

                default:
                    return null;
            }
        }
    }

    /**
     * Builds setup stones of color 1 at the points from handicapLocation, stone index ct of hc. An
     * hc of 0 or 1 gives an empty array.
     */
    public static BoardObjectArray<BoardSetup> handicapStones(GameConf conf, int hiHCLimit,
        int hc) {
        var set = new BoardObjectArray<BoardSetup>();

        if (hc > 1) {
            for (int ct = 0; ct < hc; ct++) {
                BoardSetup bs = new BoardSetup();

                bs.setColor(1);
                bs.setPosition(handicapLocation(conf, hiHCLimit, hc, ct));
                set.add(bs);
            }
        }

        return set;
    }

    public BoardObjectArray<BoardSetup> handicapStones(int hiHCLimit, int hc) {
        return handicapStones(this, hiHCLimit, hc);
    }

    /**
     * The points of the hc handicap stones, as placed by handicapStones.
     */
    public static Set<BoardPosition> handicapPositions(GameConf conf, int hiHCLimit, int hc) {
        // Unlike handicapStones there is no check for hc above 1, so hc 1 yields the single
        // position for index 0; being a set, it holds each point once.
        var pos = new HashSet<BoardPosition>();

        for (int ct = 0; ct < hc; ct++)
            pos.add(handicapLocation(conf, hiHCLimit, hc, ct));

        return pos;
    }

    // start setup to play atariGo
    public static BoardPosition atarigoStartSetup(GameConf conf, int nro) {
        // Returns one of four points around the centre; on 19x19 hx and hy are 9, giving (9,10),
        // (9,9), (10,9) and (10,10) for nro 0 to 3, and null for any other nro.
        int hx = conf.getXSize() / 2;
        int hy = conf.getYSize() / 2;

        // four stones crossed around the center of the board
        switch (nro) {
            case 0:

                return BoardPosition.getPosition(hx, hy + 1);

            case 1:

                return BoardPosition.getPosition(hx, hy);

            case 2:

                return BoardPosition.getPosition(hx + 1, hy);

            case 3:

                return BoardPosition.getPosition(hx + 1, hy + 1);
        }

        return null;
    }

    public static BoardObjectArray<BoardSetup> atarigoStartSetup(GameConf conf) {
        BoardObjectArray<BoardSetup> set = new BoardObjectArray<BoardSetup>();

        for (int ct = 0; ct < 4; ct++) {
            BoardSetup bs = new BoardSetup();

            // Colors alternate 1, 2, 1, 2, so stones 0 and 2 share color 1 on one diagonal and
            // stones 1 and 3 share color 2 on the other, giving the crossed start shape.
            bs.setColor(((ct & 1) == 0) ? 1 : 2);
            bs.setPosition(atarigoStartSetup(conf, ct));
            set.add(bs);
        }

        return set;
    }

    public BoardObjectArray<BoardSetup> atarigoStartSetup() {
        return atarigoStartSetup(this);
    }

    // -----------------------------------------------------------------------------------------

    // diagram boundaries passed in parameters tell if user wants to use an area given
    // explicitly rather than one in the property if it exists
    public void generateDiagram(Diagram d, List<Node> lin, Node figureStart, ValueFigure fval,
        boolean figElements, BoardArea includeArea) {
        // This method only picks the figure start and the node where move numbers begin;
        // buildDiagram clears and configures the diagram again and does the replay.
        d.clearContent(); // note may not have a game conf yet
        
        if (d.getGameConf() != this)
            d.setGameConf(this);
        
        State stat = d.getState();
        
        stat.clear();

        // A figure start brings its figure value into the state; with figElements, the figure's
        // element settings, when present, replace the diagram's.
        if (figureStart != null) {
            stat.setFigure(fval);

            if (figElements && fval != null) {
                DiagramElements elem = fval.getElements();

                if (elem != null)
                    d.setElements(elem);
            }
        }

        // Without a figure start the diagram shows the last getShowLastNumbers nodes. Example: 10
        // nodes and a count of 3 give spos 7, so lin[7] is the start; a count above 10 makes spos
        // negative and lin[0] is used; a count of 0 makes spos 10 and no start is set.
        if (figureStart == null) {
            int spos = lin.size() - d.getGeneration().getShowLastNumbers();

            if (spos < lin.size() && lin.size() > 0) {
                figureStart = lin.get(spos > 0 ? spos : 0);
            }
        }

        // process nodes to find areas of color stones
        // move numbers and labels in diagram
        Node includeNumbers = figureStart; // figure start for now

        // Move numbers may begin before the figure start. With include-past set, numbering starts
        // at the figure start found before figureStart, or at the first node when there is none.
        if (figureStart != null && fval != null) {
            // figure with style
            if (fval.isIncludePastToDiagram()) { // all past stones
                includeNumbers = findFigureStart(lin, figureStart);

                if (includeNumbers == null)
                    includeNumbers = lin.get(0);
            } else if (fval.getIncludePastMoves() != null) {
                // Otherwise walks back from figureStart until incPast nodes with a move are
                // passed, stopping at index 0. Example: incPast 2 with nodes M1, S, M2 before the
                // start, S without a move: steps reach M2 (1 left), S (still 1), M1 (0 left), so
                // numbering starts at M1. If figureStart is not in lin, ct ends at -1 and nothing
                // changes.
                int incPast = fval.getIncludePastMoves();
                int ct;

                for (ct = lin.size() - 1; ct >= 0; ct--) {
                    if (lin.get(ct) == figureStart)
                        break;
                }

                while (incPast > 0 && ct > 0) {
                    ct--;

                    Node cstart = lin.get(ct);

                    if (cstart.getFamilyValue(FamilyMove.getFamilyMove()) != null)
                        incPast--;

                    includeNumbers = cstart;
                }
            }
        }

        buildDiagram(d, lin, figureStart, fval, includeNumbers, figElements, includeArea);
    }

    /**
     * Replays lin into the cleared diagram: print bounds come from includeArea when given, else
     * from the figure value; processNodes then applies the nodes, labels are generated when a
     * label sequence exists, and move numbers are processed last, after the nodes are applied.
     */
    public void buildDiagram(Diagram d, List<Node> lin, Node figureStart, ValueFigure fval,
        Node includeNumbers, boolean figElements, BoardArea includeArea) {
        d.clearContent();
        
        if (d.getGameConf() != this)
            d.setGameConf(this);

        State stat = d.getState();
        
        stat.clear();

        // An explicit area is applied and flagged before the replay and flagged again afterwards.
        if (includeArea != null) {
            d.setPrintBounds(includeArea);
            d.applyPrintBounds(true);
            d.setPrintAreaApplied(true);
        }
        else if (fval != null) {
        	fval.applyBounds(d); // generate print bounds
        }
        
        // The last node of lin is recorded before the replay; an empty list leaves it unchanged.
        if (lin.size() > 0)
            d.setLastNode(lin.get(lin.size() - 1));

        processNodes(d, lin, figureStart, fval, includeNumbers);
        // A figure start among the nodes resets the flag; an explicit area stays applied.
        if (includeArea != null)
            d.setPrintAreaApplied(true);
        
        if (d.getLabelSequence() != null) {
            d.generateAutoLabels();
        }

        d.processMoveNumbers();
    }

    /**
     * Applies lin in order. Before each node the state gets how many nodes follow it, e.g. 4, 3,
     * 2, 1, 0 for five nodes. From includeNumbers onward move numbers are included, since the flag
     * is set and not reset here. At figureStart the diagram enters its visible part and, when fval
     * is given, fval is passed to applyNode in a reassign map keyed by its family.
     */
    private void processNodes(Diagram d, List<Node> lin, Node figureStart, ValueFigure fval,
        Node includeNumbers) {
        State stat = d.getState();

        for (int ct = 0; ct < lin.size(); ct++) {
            Node cur = lin.get(ct);

            d.getState().setNodesLeft(lin.size() - 1 - ct);
            if (includeNumbers == cur)
                stat.setIncludeNumbers(true);

            HashMap<GenericPropertyFamily, FamilyValue> reassign = null;

            if (figureStart == cur) {
                stat.setInDiagram(true);
                if (fval != null) {
                    reassign = new HashMap<GenericPropertyFamily, FamilyValue>();
                    reassign.put(fval.getFamily(), fval);
                }
            }

            cur.applyNode(this, d, reassign); // generates area, and moves numbers

            // The last node is not cleared, so what applyNode produced for it stays in the
            // diagram.
            if (ct == lin.size() - 1)
                break;
            
            cur.clearNode(this, d); // clear so that label can be regenerated and move arrows readjusted
       }
    }

    /**
     * Replay for cache updates: the whole sequence counts as in the diagram from the start, move
     * numbers are off, no figure value is reassigned and nodes are not cleared between
     * applications.
     */
    private void updateCacheDiagram(Diagram d, List<Node> lin) {
        d.clearContent();
        if (d.getGameConf() != this)
            d.setGameConf(this);

        State stat = d.getState();
        
        stat.clear();
        stat.setInDiagram(true);
        stat.setIncludeNumbers(false);

        if (lin.size() > 0)
            d.setLastNode(lin.get(lin.size() - 1));

        for (int ct = 0; ct < lin.size(); ct++) {
            Node cur = lin.get(ct);

            cur.applyNode(this, d, null);
        }
    }

    // -----------------------------------------------------------------------------------------
    //Path STUFF
    public static int getPathDepth(Location loc) {
        // Counts loc and its ancestors up to the dummy root: the dummy root has depth 1, the game
        // root node 2, a node in a variation of a main-line node 4. A null loc gives 0.
        int pathDepth = 0;

        for (Location wrk = loc; wrk != null; wrk = wrk.getParent()) {
            pathDepth++;
        }

        return pathDepth;
    }

    /**
     * Root-first path: path[0] is the dummy root and the last entry is loc, with Variations at
     * even indices and Nodes at odd ones.
     */
    public static Location[] getPath(Location loc) {
        int pathDepth = getPathDepth(loc);

        Location[] path = new Location[pathDepth];

        for (Location wrk = loc; wrk != null; wrk = wrk.getParent()) {
            pathDepth--;
            path[pathDepth] = wrk;
        }

        return path;
    }

    /**
     * Encodes loc as child indices from the dummy root down. Example: the third main-line node
     * gives [2]; the second node of the first variation of main-line node 4 gives [4, 0, 1].
     * getIntToLocation reverses it. A null loc gives an empty path and null.
     */
    public static int[] getLocationToInt(Location loc) {
        Location[] path = getPath(loc);

        if (path.length == 0)
            return null;

        int[] p = new int[path.length - 1]; // first is dummy game tree root

        for (int ct = 0; ct < p.length; ct++)
            p[ct] = path[ct].getIndex(path[ct + 1]);

        return p;
    }

    /**
     * Follows the index list from r; an index at or past the child count returns null instead of
     * throwing.
     */
    public static Location getIntToLocation(Location r, int[] p) {
        for (int ct = 0; ct < p.length; ct++) {
            int pos = p[ct];

            if (pos >= r.getChildCount())
                return null;

            r = r.getChildAt(pos);
        }

        return r;
    }

    /**
     * Orders two locations by path, returning -1 or 1, and 0 only for the same object. The deeper
     * one is first lifted to the other's depth; if they then coincide, the shallower is an
     * ancestor and sorts first. Otherwise both climb until they share a parent, and their indices
     * there decide.
     */
    public static int comparePath(int order, Location loc1, Location loc2) {
        if (loc1 == loc2)
            return 0;

        int d1 = getPathDepth(loc1);
        int d2 = getPathDepth(loc2);
        Location par1 = loc1.getParent();
        Location par2 = loc2.getParent();

        for (int ct = 0; ct < d1 - d2; ct++) {
            loc1 = par1;
            par1 = loc1.getParent();
        }

        for (int ct = 0; ct < d2 - d1; ct++) {
            loc2 = par2;
            par2 = loc2.getParent();
        }

        assert getPathDepth(loc1) == getPathDepth(loc2) : "path depth mismatch";

        if (loc1 == loc2) {
            return (d1 < d2) ? -1 : 1;
        }

        // move back until mutually equal paths
        while (par1 != par2) {
            loc1 = par1;
            par1 = loc1.getParent();
            loc2 = par2;
            par2 = loc2.getParent();
            assert par1 != null && par2 != null : "different roots in path " + d1 + " "
            + d2;
        }

        // Order 0 compares sibling indices directly. Example: under a common Variation V, a node
        // inside a variation of V[2] sorts before V[3].
        if (order == 0) { // normal compare based on position
            if (par1.getIndex(loc1) < par1.getIndex(loc2))
                return -1;
            else
                return 1;
        } else { // sibling style -> over lap equal branches
            // Sibling order adds 1 to a side that was lifted, meaning its original lies deeper
            // below that child, and equal sums return 1. Example: a node in a variation of V[2]
            // against V[3] gives 2+1 against 3+0, so the variation sorts after V[3], where
            // sibling-style variations of V[2] belong.
            int adj1 = getPathDepth(loc1) != d1 ? 1 : 0;
            int adj2 = getPathDepth(loc2) != d2 ? 1 : 0;

            if (par1.getIndex(loc1) + adj1 < par1.getIndex(loc2) + adj2)
                return -1;
            else
                return 1;
        }
    }

    public static List<Node> getLinearSequence(Node loc, Node term) {
        // The overloads differ only in which path is used and whether a term node is passed on.
        return new LinearSequence(getPath(loc),term);
    }

    public static List<Node> getLinearSequence(Variation loc) {
        // Uses the path of the variation's first node.
        return new LinearSequence(getPath(loc.getNodeAt(0)), null);
    }

    public static List<Node> getLinearSequence(Node loc) {
        return new LinearSequence(getPath(loc), null);
    }

    /**
     * Builds the sequence as it will be after the batch without touching the tree. It walks the
     * Variations of loc's path, adding nodes the edit inserts at a variation's start, its
     * surviving children, and the nodes inserted after each child, stopping at a deleted variation
     * or at term. Edited nodes are then replaced by data copies with the pending property values
     * applied.
     */
    public List<Node> getLinearSequence(Node loc, Node term, BatchEdit edit) {
        Location[] path = getPath(loc);
        var list = new ArrayList<Node>(64);

        for (int ct = 0; ct < path.length; ct += 2) {
            Variation par = (Variation)path[ct];

            // A variation that the edit deletes ends the sequence here.
            if (edit.getDeleteLocationTrees().contains(par)) {
                break; // aborted
            }

            // add nodes in place
            Node ins = edit.getAddedNode(par);

            while (ins != null) {
                list.add(ins);
                ins = edit.getAddedNode(ins);
            }

            for (int ce = 0; ce < par.getChildCount(); ce++) {
                Node ch = par.getNodeAt(ce);

                if (!edit.getDeleteLocationTrees().contains(ch)) { // skip deleted nodes
                    list.add(ch);
                }

                if (ch == term) { // if edit is at path position, the end node is the node in
                    // question
                    return list;
                }

                // On reaching the path node before the last variation, the walk moves down into
                // the next Variation of the path, so nodes after the path node at this level are
                // not part of the sequence.
                if (ch == path[ct + 1] && ct < path.length - 2) {
                    break;
                    // break and start adding from inserted nodes
                    // if ct = path.length-2 we will add all nodes in variation except
                    // deleted ones
                    // if we added inserted one after node, we would include the node path
                    // points if deleted
                }

                ins = edit.getAddedNode(ch);

                while (ins != null) {
                    list.add(ins);
                    ins = edit.getAddedNode(ins);
                }
            }
        }

        // patch edited nodes
        Set<Node> modSet = edit.getEditNodes();

        // Replacing the list entry with a copy keeps the tree's node untouched; the copy gets each
        // edited family value through updatePropertyValue.
        for (int ct = 0; ct < list.size(); ct++) {
            Node n = list.get(ct);

            if (modSet.contains(n)) {
                Map<FamilyDef, FamilyValue> edits = edit.geteditNodeProperty(n);

                n = new Node(n.getDataClone());

                for (Map.Entry<FamilyDef, FamilyValue> ent : edits.entrySet()) {
                    updatePropertyValue(n, ent.getKey(), ent.getValue());
                }
                
                list.set(ct, n);
            }
        }

        return list;
    }

    /**
     * Returns a DynamicSequence bound to v and this game.
     */
    public List<Node> getDynamicSequence(Variation v) {
        return new DynamicSequence(v, this);
    }

    public Node getRootNode() {
        return root.getNodeAt(0);
    }

    // -----------------------------------------------------------------------------------------

    private void detectVariationStyle() {
        boolean wasSibling = getVariationOrder() == 1;
        int childStyle = wasSibling ? 0 : 1;
        int siblingStyle = wasSibling ? 1 : 0;
        boolean siblings = false;

        for (int ct = 0; ct < root.getChildCount(); ct++) {
            Node n = root.getNodeAt(ct);

            String c = n.getComment();

            if (c != null && c.length() > 0) {
                if (n.getChildCount() > 0)
                    childStyle++;

                if (siblings)
                    siblingStyle++;
            }

            siblings = n.getChildCount() > 0;
        }

        double sum = childStyle + siblingStyle;

        // Fewer than three votes in all leave the style unchanged.
        if (sum < 3)
            return;

        if (childStyle / sum > STYLE_DETECT_LIMIT) {
            // Only bit 0 changes, so a hidden-label setting is kept.
            setVariationStyle(getVariationStyle() & ~1);
        } else if (siblingStyle / sum > STYLE_DETECT_LIMIT) {
            setVariationStyle(getVariationStyle() | 1);
        }
    }

    /**
     * Used after reading a file: when no node starts a figure, the root node gets a copy of the
     * default figure from SGFSettings.
     */
    private void createAutomaticDiagram() {
        if (getDiagramNodes().size() == 0) { // create default figure to root node
            // to prevent random diagram selection when figure/moves mixed
            ValueFigure f = SGFSettings.getSGFSettings().getDefaultFigureCopy();

            updatePropertyValue(getRootNode(), FamilyFigure.getFamilyFigure(), f);
        }
    }

    // ---------------------------------------------------------------------------
    // ------------------------------- INITIALIZATION --------------------------------------
    // ---------------------------------------------------------------------------
    
    static Game readGame(NodeDataContainer data, String defCharset) {
        // FamilyRoot builds the Game from the root data; the node created by the constructor is
        // then removed so readTree can insert the file's nodes from index 0.
        Game game = FamilyRoot.getFamilyRoot().getGame(data, defCharset);

        game.root.removeAt(0); // get rid of dummy root
        game.readTree(game.getRoot(), 0, data, true);

        SGFSettings set = SGFSettings.getSGFSettings();

        // A forced character set from the settings overrides the one read from the file.
        if (set.isForceCharacterSet())
            game.getConfig().setCharacterSet(set.getCharacterSet());

        // With the tree in place, the shared cache diagram replays the main line, both lists are
        // rebuilt over the whole tree, a default figure is added if none exists, and the style is
        // detected last, which resorts the lists when the order changes.
        game.updateCachedVariation(game.getRoot());
        game.updateLists();

        game.createAutomaticDiagram();
        game.detectVariationStyle();
        
        return game;
    }

    /**
     * Reads a chain of sibling containers into nodes of parent from startPos. The first pass
     * counts the chain, creates and fills each node and inserts them all at once; the second pass
     * creates one Variation per child container of each node and reads it recursively. Only the
     * first node of the top-level call is parsed as a root node.
     */
    private void readTree(Variation parent, int startPos, NodeDataContainer data, boolean root) {
        int dcount = 0;

        for (NodeDataContainer d = data; d != null; d = d.getNextContainer()) {
            dcount++;
        }

        Node[] nodes = new Node[dcount];
        NodeDataContainer d = data;

        for (int ct = 0; ct < nodes.length; ct++)
        {
            var cNode = new Node();

            nodes[ct] = cNode;
            
            d.doInputConversion(this); // convert problem types

            cNode.parseRawData(this, d, root && ct == 0); // data into family values
            d = d.getNextContainer();
        }

        delayedAddLocation(parent, nodes, startPos);

        d = data;

        for (int ct = 0; ct < nodes.length; ct++) {
            // Nodes are fetched back from parent at the positions where delayedAddLocation
            // inserted them.
            var cNode = parent.getNodeAt(startPos + ct);
            int childCount = d.getChildCount();

            if (childCount > 0) {
                var ch = new Variation[childCount];

                for (int cv = 0; cv < ch.length; cv++)
                    ch[cv] = new Variation(this);

                // Variations are inserted before their contents are read, so each recursive
                // readTree call gets a parent already in the tree.
                delayedAddLocation(cNode, ch, 0);

                var child = d.getFirstChild();

                for (var ch1 : ch) {
                    readTree(ch1, 0, child, false);
                    child = child.getSibling();
                }
            }

            d = d.getNextContainer();
        }
    }

    // ---------------------------------------------------------------------------
    // ------------------------------ SGF FILE OUTPUT --------------------------------------
    // ---------------------------------------------------------------------------

    public NodeDataContainer writeGame() {
        // Writes the whole tree from the dummy root, with the first main-line node written as
        // root.
        return writeVariation(getRoot(), true, null, null);
    }

    /*
     * first node = last node is allowed, not allowed if cross variation
     */
    public NodeDataContainer writeFragment(Location firstNode, Location lastNode) {
        assert firstNode != null;
        assert lastNode == null || firstNode.getParent() == lastNode.getParent();

        boolean normalRoot = firstNode == getRootNode();

        if (firstNode instanceof Variation) {
            NodeDataContainer rootData = new NodeDataContainer(0);
            NodeDataContainer child = null;

            getRootNode().generateRootRawData(this, rootData);

            ArrayList<Location> lst = getNodeRange(firstNode, lastNode);

            for (int ct = 0; ct < lst.size(); ct++) {
                Variation var = (Variation)lst.get(ct);

                NodeDataContainer data = writeVariation(var, false, null, null);

                if (ct == 0) {
                    rootData.setFirstChild(data);
                    child = data;
                }
                else {
                    child.setSibling(data);
                    child = data;
                }
            }

            return rootData;
        } else {
            Node n = (Node)firstNode;
            NodeDataContainer data = writeVariation(n.getParentVariation(), normalRoot, n,
                    (Node)lastNode);

            if (!normalRoot)
                getRootNode().generateRootRawData(this, data);

            return data;
        }
    }

    /**
     * Writes nodes of var from firstNode's index through lastNode's index, each with its
     * variations; a location not found in var leaves that end at the start or end of var. Only the
     * node at index 0 can be written as root, and only with isRoot. Example: firstNode at 2 and
     * lastNode at 4 write nodes 2, 3 and 4; an empty range returns null.
     */
    private NodeDataContainer writeVariation(Variation var, boolean isRoot, Node firstNode,
        Node lastNode) {
        NodeDataContainer rootData = null;
        NodeDataContainer last = null;

        int cc = var.getChildCount();
        int ci = 0;

        if (firstNode != null) {
            int inx = var.getIndex(firstNode);

            if (inx >= 0)
                ci = inx;
        }

        if (lastNode != null) {
            int inx = var.getIndex(lastNode);

            if (inx >= 0)
                cc = inx + 1;
        }

        for (int ct = ci; ct < cc; ct++) {
            Node n = var.getNodeAt(ct);

            NodeDataContainer nxt = writeNode(n, ct == 0 && isRoot, true);

            if (rootData == null)
                rootData = nxt;
            else
                last.setNextContainer(nxt);

            last = nxt;
        }

        return rootData;
    }

    /**
     * Chains the nodes as one flat sequence without their variations; the first node is written as
     * root whatever its place in the tree.
     */
    public NodeDataContainer writeNodeList(List<Node> nodes) {
        NodeDataContainer rootData = null;
        NodeDataContainer last = null;

        for (int ct = 0; ct < nodes.size(); ct++) {
            Node n = nodes.get(ct);

            NodeDataContainer nxt = writeNode(n, ct == 0, false);

            if (rootData == null)
                rootData = nxt;
            else
                last.setNextContainer(nxt);

            last = nxt;
        }

        return rootData;
    }

    /**
     * Generates the node's container and, when recurse is set, attaches its variations as a first
     * child followed by a sibling chain.
     */
    private NodeDataContainer writeNode(Node n, boolean isRoot, boolean recurse) {
        NodeDataContainer nxt = n.generateRawData(this, isRoot);

        if (!recurse)
            return nxt;
        
        int vcnt = n.getChildCount();
        NodeDataContainer child = null;

        for (int cv = 0; cv < vcnt; cv++) {
            Variation v = n.getVariationAt(cv);

            NodeDataContainer cd = writeVariation(v, false, null, null);

            if (child == null)
                nxt.setFirstChild(cd);
            else {
                child.setSibling(cd);
            }

            child = cd;
        }

        return nxt;
    }

    // ---------------------------------------------------------------------------
    // ----------------------------- FIND ITEMS ------------------------------------
    // ---------------------------------------------------------------------------

    public void findObjectsInArea(Node n, Node startNode, BoardArea area,
        boolean variationHeads, Collection<BoardObject> target) {
        // Collects objects of n's sequence that pass the selection test for area. With startNode
        // given, collection starts after it, because the flag turns on after the collect check,
        // while variation heads, the first node of each variation, are taken from startNode
        // onward. Example: for [A, S, B] with startNode S, A and S add nothing, but S's variation
        // heads and B are collected.
        List<Node> value = getLinearSequence(n, null);
        var wrk = new ArrayList<BoardObject>();

        boolean collect = startNode == null;

        for (int ct = 0; ct < value.size(); ct++) {
            Node tn = value.get(ct);

            if (collect)
                tn.getBoardObjects(this, wrk, null);

            if (!collect && startNode == tn) {
                collect = true; // collect from the node after start node
            }

            if (collect && variationHeads) {
                for (int cv = 0; cv < tn.getChildCount(); cv++) {
                    Variation v = tn.getVariationAt(cv);
                    Node cnode = v.getNodeAt(0);

                    cnode.getBoardObjects(this, wrk, null);
                }
            }
        }

        for (int ct = 0; ct < wrk.size(); ct++) {
            BoardObject v = wrk.get(ct);

            if (v.isSelectedWith(area)) {
                target.add(v);
            }
        }
    }

    public void findObjectsInArea(Node n, BoardArea a, Collection<BoardObject> target) {
        // Takes the objects of every node of getLinearSequence(n, n) and filters them by a,
        // without variation heads.
        List<Node> value = getLinearSequence(n, n);
        var wrk = new ArrayList<BoardObject>();

        for (int ct = 0; ct < value.size(); ct++) {
            Node tn = value.get(ct);

            tn.getBoardObjects(this, wrk, null);
        }

        for (int ct = 0; ct < wrk.size(); ct++) {
            BoardObject v = wrk.get(ct);

            if (v.isSelectedWith(a)) {
                target.add(v);
            }
        }
    }

    // ---------------------------------------------------------------------------
    // -------------------------------- property helper functions ---------------------------
    // ---------------------------------------------------------------------------

    private void removeFromLists(Node n) { // do not call from edit
        // Used when a node is cleared or taken out of the tree, so it leaves both sorted lists.
        diagrams.removeNode(n);
        gameinfos.removeNode(n);
    }

    private void updateToLists(Node n) { // do not call from edit
        // A node is listed as a diagram only when its figure value starts a figure, and as game
        // info when it has any info value; updatePresent adds or removes it to match.
        ValueFigure fig = (ValueFigure)n.getFamilyValue(FamilyFigure.getFamilyFigure());

        if (fig != null && !fig.isStartFigure()) {
            fig = null;
        }

        diagrams.updatePresent(n, (fig != null));

        ValueInfo info = (ValueInfo)n.getFamilyValue(FamilyInfo.getFamilyInfo());
        gameinfos.updatePresent(n, (info != null));
    }

    private void addToLists(Node n) { // do not call from edit
        updateToLists(n);
    }

    private void updateLists(Node n) { // do not call from edit
        updateToLists(n);
    }

    /**
     * Refreshes list membership for each node of var and, depth-first, for the variations below
     * them.
     */
    void updateLists(Variation var) {
        int cnt = var.getChildCount();

        for (int ct = 0; ct < cnt; ct++) {
            Node n = var.getNodeAt(ct);

            updateLists(n);
            
            for (int cc = 0; cc < n.getChildCount(); cc++) {
                updateLists(n.getVariationAt(cc));
            }
        }
    }

    void updateLists() {
        updateLists(getRoot());
    }

    /**
     * Replays var's sequence into the shared static diagram; the lock keeps two games from using
     * it at the same time.
     */
    void updateCachedVariation(Variation var) { // update variations, diagram positions and
        // the like
        synchronized (updateDiagram) {
            updateCacheDiagram(updateDiagram, getLinearSequence(var));
        }
    }

    /**
     * Marks the node modified in the open event and, the first time in this edit, stores an
     * UndoRecord holding its data. Repeated calls for the same node add only the modified mark, so
     * edit methods call it before each change.
     */
    void saveUndoData(Node node) {
        nextEvent.addModifiedLocation(node); // store modified info

        if (!undoSaveSet.contains(node)) {
            changeList.add(new UndoRecord(this, 3, node, null)); // node data saved
            undoSaveSet.add(node);
        }
    }

    /**
     * Sets a family value on a node that has a parent (editDeleteProperty passes null), flags the
     * tree data changed when the family affects it, and refreshes the node's list membership.
     * Needs an open event when the family changes tree data, since nextEvent is dereferenced.
     */
    void updatePropertyValue(Node node, GenericPropertyFamily fam, FamilyValue val) {
        assert node.getParent() != null;
        node.setFamilyValue(fam, val);

        if (fam.treeDataChanges())
            nextEvent.setTreeDataChanged(true);

        updateLists(node);
    }

    // ---------------------------------------------------------------------------
    // --------------------------------- edit actions -------------------------------------
    // ---------------------------------------------------------------------------

    private Location[] getLocations(Location parent, int[] pos) {
        // Resolves positions to the current children of parent, so it must run before those
        // children are removed.
        Location[] l = new Location[pos.length];

        for (int ct = 0; ct < pos.length; ct++)
            l[ct] = parent.getChildAt(pos[ct]);

        return l;
    }

    /**
     * Writes saved data copies back into the nodes at matching indices of loc and value, skipping
     * entries that are not Nodes. Each node is marked modified, and the tree data and board are
     * flagged changed.
     */
    void performRestoreValue(Location[] loc, Node.NodeDataCopy[] value) {
        if (loc.length == 0)
            return;

        for (int ct = 0; ct < loc.length; ct++) {
            if (loc[ct] instanceof Node) {
                Node node = (Node)loc[ct];

                node.setData(value[ct]);

                nextEvent.addModifiedLocation(node);
                nextEvent.setTreeDataChanged(true);
            }
        }

        nextEvent.setBoardChanged(true);
    }

    /**
     * Removes the locations from parent and detaches them. Removal runs from the last entry back,
     * with pos ascending, so earlier indices stay valid: for pos {1, 3}, child 3 goes first, while
     * removing 1 first would move old 3 to index 2. The tree event fires at once, and the
     * deletions are queued for the pre-event with newLoc as selection.
     */
    void performDeleteLocation(Location parent, Location[] loc, int[] pos, Location newLoc) {
    	assert loc.length == pos.length;
    	
    	if (loc.length == 0)
            return;

        nextTreeEvent = new GameTreeChangeEvent(this, false, parent, loc, pos);

        for (int ct = pos.length - 1; ct >= 0; ct--) {
            if (loc[ct] instanceof Node) {
                removeFromLists((Node)loc[ct]);
            }

            parent.removeAt(pos[ct]);
            loc[ct].setParent(null, null);
        }

        // A deletion that would select the dummy root selects its first child instead.
        if (newLoc == root)
            newLoc = newLoc.getChildAt(0);

        fireGameTreeChanged(); // immediate, side parts cannot access

        // The pre-event is created on the first deletion of an edit and collects the later ones
        // too.
        if (nextPreEvent == null)
            nextPreEvent = new GamePreChangeEvent(this);

        nextPreEvent.addDeletedLocation(loc, newLoc); // fired together with modification
        nextEvent.setBoardChanged(true); // clear back move objects
        nextEvent.setTreeDataChanged(true); // tree data changed, all nodes move, no need for
        // tree modification node info only

    }

    void performDeleteLocation(Location parent, int[] pos, Location newLoc) {
        if (pos.length == 0)
            return;

        performDeleteLocation(parent, getLocations(parent, pos), pos, newLoc);
    }

    void performDeleteLocation(Location parent, int pos, Location newLoc) {
        performDeleteLocation(parent, new Location[] { parent.getChildAt(pos) },
                new int[] { pos }, newLoc);
    }

    /**
     * Deletes one location with an undo record that keeps its index. When the dummy root would be
     * selected while its child 0 is deleted, child 1, the node after it, is taken.
     */
    private void undoDeleteLocation(Location loc, Location newLoc) {
        Location parent = loc.getParent();
        int pos = parent.getIndex(loc);

        if (newLoc == getRoot() && pos == 0)
            newLoc = parent.getChildAt(1);

        changeList.add(new UndoRecord(this, 2, loc, newLoc, pos)); // location removed
        performDeleteLocation(parent, pos, newLoc);
    }

    private void undoDeleteLocation(Location parent, int[] pos, Location newLoc) {
        if (pos.length == 0)
            return;

        Location[] loc = getLocations(parent, pos);

        // When the dummy root would be selected, the first child whose index is not in pos is
        // chosen, pos being ascending. Example: pos {0, 1, 3} gives child 2.
        if (newLoc == getRoot()) {
            for (int ct = 0; ct < pos.length; ct++) {
                if (pos[ct] != ct) {
                    newLoc = parent.getChildAt(ct);
                    break;
                }
            }
        }

        changeList.add(new UndoRecord(this, 2, parent, loc, newLoc, pos)); // locations removed
        performDeleteLocation(parent, pos, newLoc);
    }

    /**
     * Inserts each location at its final index in array order, so pos must ascend: two nodes at
     * pos {2, 3} end up at 2 and 3. Nodes join the sorted lists, then the tree event fires before
     * the board and tree data are flagged.
     */
    void performAddLocation(Location parent, Location[] loc, int[] pos) {
        assert loc.length == pos.length;

        if (loc.length == 0)
            return;

        for (int ct = 0; ct < loc.length; ct++) {
            parent.insertAt(pos[ct], loc[ct]);
            loc[ct].setParent(this, parent);

            if (loc[ct] instanceof Node) {
                addToLists((Node)loc[ct]);
            }
        }

        nextTreeEvent = new GameTreeChangeEvent(this, true, parent, loc, pos);

        fireGameTreeChanged(); // immediate, side parts cannot access
        nextEvent.setBoardChanged(true); // clear back move objects
        nextEvent.setTreeDataChanged(true); // tree data changed, all nodes move, no need for
        // tree modification node info only
    }

    void performAddLocation(Location parent, int[] pos) {
        if (pos.length == 0)
            return;

        performAddLocation(parent, getLocations(parent, pos), pos);
    }

    void performAddLocation(Location parent, Location loc, int pos) {
        performAddLocation(parent, new Location[] { loc }, new int[] { pos });
    }

    /**
     * Performs the insert first and then records it; the record keeps oldLoc with the new
     * location.
     */
    private void undoAddLocation(Location parent, Location newLoc, int pos, Location oldLoc) {
        performAddLocation(parent, newLoc, pos);
        changeList.add(new UndoRecord(this, 1, newLoc, oldLoc)); // location added
    }

    private void undoAddLocation(Location parent, Location[] newLoc, int startPos,
        Location oldLoc) {
        if (newLoc.length == 0)
            return;

        // Positions run consecutively from startPos, e.g. three locations at startPos 2 get 2, 3
        // and 4.
        int[] pos = new int[newLoc.length];

        for (int ct = 0; ct < pos.length; ct++)
            pos[ct] = ct + startPos;

        performAddLocation(parent, newLoc, pos);
        changeList.add(new UndoRecord(this, 1, parent, newLoc, oldLoc,
                pos)); // locations added
    }

    /**
     * Links locations into the tree while reading. A parent without children takes the array as
     * its child list, so startPos is not used there; otherwise they are inserted from startPos.
     * With delayedAddList null, as in readGame, no event or undo data is produced; during a paste
     * each call also fires a tree event and stores parent, locations and positions.
     */
    private void delayedAddLocation(Location parent, Location[] l, int startPos) {
        if (l.length == 0)
            return;

        if (parent.getChildCount() == 0)
            parent.setChilds(l);
        else {
            for (int ct = 0; ct < l.length; ct++)
                parent.insertAt(ct + startPos, l[ct]);
        }

        for (var element : l) {
            element.setParent(this, parent);

            if (element instanceof Node) {
                addToLists((Node)element);
            }
        }

        if (delayedAddList != null) {
            int[] pos = new int[l.length];

            for (int ct = 0; ct < l.length; ct++)
                pos[ct] = startPos + ct;

            nextTreeEvent = new GameTreeChangeEvent(this, true, parent, l, pos);
            fireGameTreeChanged();
            delayedAddList.add(new Object[] { parent, l, pos }); // for undo

            nextEvent.setBoardChanged(true); // clear back move objects
            // no variation node info -> no tree data changed
        }
    }

    /**
     * Turns the additions stored during a paste into UndoRecords that share undoCurrent, then ends
     * collection by setting the list to null.
     */
    private void createAddLocationUndoInfo(Location undoCurrent) {
        if (delayedAddList == null)
            return;

        for (int ct = 0; ct < delayedAddList.size(); ct++) {
            Object[] c = delayedAddList.get(ct);
            Location parent = (Location)c[0];
            Location[] loc = (Location[])c[1];
            int[] pos = (int[])c[2];

            changeList.add(new UndoRecord(this, 1, parent, loc,
                    undoCurrent, pos)); // locations added
        }

        delayedAddList = null;
    }

    // ---------------------- edit control --------------------------------

    private void fixEditingArtifacts() {
        // Runs at commit. The set is replaced before iterating because addNode fires tree events
        // that add parents; those land in the new set, which is cleared at the end, so this pass
        // does not process its own additions. The appended nodes produce UndoRecords and so join
        // the same transaction.
        if (modifiedParents.size() > 0) {
            Iterator<Location> iter = modifiedParents.iterator();

            modifiedParents = new HashSet();

            while (iter.hasNext()) {
                Location loc = iter.next();

                // Both branches handle a last node of a variation that has variations; it gets an
                // empty node after it so the line can be continued.
                if (loc.getChildCount() > 0) {
                    if (loc instanceof Node) { // new variation, add dummy position for typing
                        Location parent = loc.getParent();

                        if (loc == parent.getChildAt(parent.getChildCount() - 1)) {
                            addNode((Node)loc, new Node(), true);
                        }
                    } else { // last node with variations gets an empty continuation
                        Location last = loc.getChildAt(loc.getChildCount() - 1);

                        if (last.getChildCount() > 0) {
                            addNode((Node)last, new Node(), true);
                        }
                    }
                }
            }
        }

        modifiedParents.clear();
    }

    private void performEditingStart() {
        // An event already open is kept, so a second start shares it.
        if (nextEvent == null)
            nextEvent = new GameChangeEvent(this);
    }

    private void undoEditingStart() {
        getRedoList().clear();
        performEditingStart();
    }

    /**
     * Closes the event window: marks the game modified, advances the version, rebuilds both lists
     * over the whole tree, fires the pre-event with deletions and then the change event, which
     * resets nextEvent.
     */
    private void performEditingDone() {
        if (!isModified()) {
            setModified(true);
        }

        nextVersion();
        updateLists(); // variation sequence lists updated

        if (nextPreEvent != null) {
            fireGamePreModification(nextPreEvent); // note: pre before post
            nextPreEvent = null;
        }

        fireGameChanged();
    }

    private void undoEditingDone(Location loc) {
        fixEditingArtifacts();

        // An edit that recorded nothing adds no transaction but still fires the change event.
        boolean addUndo = changeList.size() > 0;

        if (addUndo) {
            changeList.get(0).setUndoLocation(loc); // save latest selection for simpler
            // undo/redo
            getUndoList().add(changeList);

            // Trims from the front: with 40 transactions stored, adding one more removes the
            // oldest.
            while (undoList.size() > UNDO_HISTORY)
                undoList.remove(0);

            // A fresh list is started so the stored transaction is not changed by later edits.
            changeList = new ArrayList<UndoRecord>();
        }

        undoSaveSet.clear();
        getRedoList().clear(); // no redo anymore

        performEditingDone();

        if (addUndo) {
            fireUndoStateChange();
        }
    }

    /**
     * Used by the assertions of the tree helpers below.
     */
    private boolean editingGoing() {
        boolean editing = nextEvent != null;
        
        // pending redos are cleared when editing starts
        assert !editing || getRedoList().isEmpty();

        return editing;
    }

    // complex edit operations
    private void clearContent(Node node) {
        assert editingGoing();

        // The snapshot is saved before anything changes, and the node leaves the lists before its
        // values are cleared.
        saveUndoData(node);
        nextEvent.setBoardChanged(true);

        if (node.getValueMove() != null || node.getValueFigure() != null) { // removing a move
            // or figure
            nextEvent.setTreeDataChanged(true); // changes also variation shape
        }
        
        removeFromLists(node);

        node.editClearFamilyValues();
    }

    /**
     * Returns the location to select next: the previous node, else the variation's parent node,
     * else, for the first main-line node, the next node. A node with variations, or the only node
     * in its variation, is kept and cleared instead and returned itself.
     */
    private Location deleteNode(Node node) {
        // removes the node if it has no variations and is not alone in its variation,
        // otherwise only clears its content
        assert editingGoing();

        Variation var = node.getParentVariation();

        if (node.getChildCount() == 0 && var.getChildCount() >= 2) {
            Location previous = node.getPrevious();

            if (previous == null) {
                if (var.getParentNode() != null)
                    previous = var.getParentNode();
                else // root node?
                    previous = node.getNext();
            }

            undoDeleteLocation(node, previous);

            return previous;
        } else {
            clearContent(node);

            return node;
        }
    }

    private Location addNode(Node node, Node newNode, boolean after) {
        Variation var = node.getParentVariation();
        // Insert index: after the node or at it. Example: for a node at index 2, after gives 3 and
        // before gives 2, pushing the node to 3.
        int pos = var.getIndex(node) + (after ? 1 : 0);

        undoAddLocation(var, newNode, pos, node);

        return newNode;
    }

    // copies the children in range and their subtrees, storing copied children
    // under the key of their copied parent
    private void copyTree(Location parent, int start, int end, Object parentCopy,
        HashMap<Object, Location[]> copy) {
        assert editingGoing();

        // Stores copies of children start to end-1 under parentCopy, and recursively each copy's
        // children under that copy, so the map describes the copied subtree. The copies are not
        // linked into the tree.
        Location[] loc = new Location[end - start];

        for (int ct = start; ct < end; ct++)
            loc[ct - start] = parent.getChildAt(ct).getLocationCopy();

        for (int ct = start; ct < end; ct++)
            copyTree(parent.getChildAt(ct), loc[ct - start], copy);

        copy.put(parentCopy, loc);
    }

    private void copyTree(Location parent, Location parentCopy, HashMap<Object, Location[]> copy) {
        copyTree(parent, 0, parent.getChildCount(), parentCopy, copy);
    }

    /**
     * A new Object is the key for the top level, since the range has no copied parent.
     */
    private Object copyTree(Location parent, int start, int end, HashMap<Object, Location[]> copy) {
        Object rootData = new Object();

        copyTree(parent, start, end, rootData, copy);

        return rootData;
    }

    /**
     * Inserts the stored top-level copies at start and recurses into each, looking children up by
     * the stored copy. Each stored location is copied again before inserting, so the stored copies
     * themselves never enter the tree. A key with nothing stored pastes nothing.
     */
    private void pasteTree(Location parent, int start, Object root, HashMap<Object, Location[]> copy) {
        assert editingGoing();

        Location[] loc = copy.get(root);

        if (loc == null)
            return;

        // first copy top level properties
        Location[] allLoc = new Location[loc.length];

        for (int ct = 0; ct < loc.length; ct++)
            allLoc[ct] = loc[ct].getLocationCopy();

        undoAddLocation(parent, allLoc, start, parent);

        for (int ct = 0; ct < loc.length; ct++) {
            pasteTree(allLoc[ct], 0, loc[ct], copy);
        }
    }

    /**
     * Post-order delete of everything below parent: each child's subtree first, then all children
     * in one record with parent as selection. parent itself stays in the tree.
     */
    private void deleteTree(Location parent) {
        assert editingGoing();

        for (int ct = parent.getChildCount() - 1; ct >= 0; ct--) {
            deleteTree(parent.getChildAt(ct));
        }

        int pos[] = new int[parent.getChildCount()];

        for (int ct = 0; ct < parent.getChildCount(); ct++)
            pos[ct] = ct;

        undoDeleteLocation(parent, pos, parent);
    }

    /**
     * Removes the subtree under loc, then loc itself with its parent as selection.
     */
    private void deleteLocationTree(Location loc) {
        deleteTree(loc);
        undoDeleteLocation(loc, loc.getParent());
    }

    /**
     * Deletes children startPos to endPos-1, first emptying their subtrees when recurse is set.
     * The selection is the child before the range, else the child at endPos when endPos is below
     * the last index, else parent. Nodes are cleared instead of removed when alone in their
     * variation or still holding variations. Example: deleting [2, 4) of six children selects
     * child 1.
     */
    private Location deleteTree(Location parent, int startPos, int endPos, boolean recurse) {
        assert editingGoing();

        if (recurse) {
            for (int ct = startPos; ct < endPos; ct++) {
                Location l = parent.getChildAt(ct);

                if (l.getChildCount() > 0)
                    deleteTree(l);
            }
        }

        Location current = parent;

        if (startPos > 0)
            current = parent.getChildAt(startPos - 1);
        else if (endPos < parent.getChildCount() - 1)
            current = parent.getChildAt(endPos);

        // Runs backward so indices of unprocessed children stay valid; a node left alone in its
        // variation is cleared and returned at once.
        for (int ct = endPos - 1; ct >= startPos; ct--) {
            Location l = parent.getChildAt(ct);

            if (l instanceof Node) {
                var n = (Node)l;
                
                if (parent.getChildCount() < 2) {
                    clearContent(n);
                    return n;
                }
                
                if (n.getChildCount() > 0) {
                    clearContent(n);
                    continue;
                }
            }

            undoDeleteLocation(l, current);
        }

        return current;
    }

    /**
     * Swaps the main continuation after parent with one of its variations. The nodes after parent
     * are copied and deleted, a new Variation at mainVarPos receives them, then the chosen
     * variation is copied, deleted and its nodes pasted after parent; with newMainVar below 0 an
     * empty node continues the line instead. Both returned entries are the node at parent's
     * position.
     */
    private Location[] changeMainVariation
    (Node parent, int mainVarPos, int newMainVar, HashMap<Object, Location[]> data)
    {
        assert editingGoing();

        Variation gParent = parent.getParentVariation();
        int gpos = gParent.getIndex(parent);
        // The chosen variation is taken before the new one is inserted, and its index is looked up
        // again later because the insert at mainVarPos can shift it. Example: variations [V0, V1],
        // mainVarPos 0, newMainVar 1: after the insert, V1 is at index 2.
        Location newMainVariation = (newMainVar >= 0) ? parent.getChildAt(newMainVar) : null;

        // delete all continuing nodes from current path, and their branches
        Object mainData = copyTree(gParent, gpos + 1, gParent.getChildCount(), data);

        deleteTree(gParent, gpos + 1, gParent.getChildCount(), true);

        // create current as variation
        var newVar = new Variation(this);

        undoAddLocation(parent, newVar, mainVarPos, parent);
        pasteTree(newVar, 0, mainData, data);

        if (newMainVariation != null) {
            // copy new variation to the main line, with its sub variations

            Object varData =
                    copyTree(newMainVariation, 0, newMainVariation.getChildCount(), data);
            int mainPos = parent.getIndex(newMainVariation);

            deleteTree(parent, mainPos, mainPos + 1, true);
            pasteTree(gParent, gpos + 1, varData, data);
        } else {
            // continue main line with an empty node

            undoAddLocation(gParent, new Node(), gpos + 1, gParent);
        }

        return new Location[] { gParent.getChildAt(gpos), gParent.getChildAt(gpos) };
    }

    // ---------------------------------------------------------------------------
    // --------------------------------------- FIRE ------------------------------------------
    // ---------------------------------------------------------------------------

    protected void fireGameChanged() {
        // Fires the open event, or a new empty one without it, and clears it, closing the event
        // window.
        if (nextEvent == null)
            nextEvent = new GameChangeEvent(this);

        fireGameChanged(nextEvent);
        nextEvent = null;
    }

    /**
     * Remembers the parent for fixEditingArtifacts before firing; without a pending tree event
     * nothing happens.
     */
    protected void fireGameTreeChanged() {
        if (nextTreeEvent == null)
            return;

        modifiedParents.add(nextTreeEvent.getParent());

        super.fireGameTreeChanged(nextTreeEvent);
        nextTreeEvent = null;
    }

    protected void fireStopEditEvent() {
        fireStopEditEvent(new StopEditEvent(this));
    }

    /**
     * Only fires a StopEditEvent; the undo transaction is closed by the editor's commit.
     */
    public void commitChanges() {
        fireStopEditEvent();
    }

    // ---------------------------------------------------------------------------
    // --------------------------- undo/undo operations --------------------------------
    // ---------------------------------------------------------------------------

    public boolean canUndo() {
        return getUndoList().size() > 0;
    }

    /**
     * Moves the newest transaction to the redo list and replays its records from last to first
     * inside its own event window; performEditingStart is used, so redo is kept. The result is the
     * last non-null location returned, coming from the earliest record, which carries the
     * selection stored at commit. Returns null with nothing to undo.
     */
    public Location editUndo(Location loc) {
        Location res = null;
        ArrayList<ArrayList<UndoRecord>> undo = getUndoList();
        int pos = undo.size() - 1;

        if (pos < 0)
            return null;

        ArrayList<UndoRecord> changes = undoList.get(pos);

        undo.remove(pos);
        getRedoList().add(changes);

        performEditingStart();

        for (int ct = changes.size() - 1; ct >= 0; ct--) {
            UndoRecord rec = changes.get(ct);

            Location r = rec.undoIt(this, loc);

            if (r != null)
                res = r;
        }

        performEditingDone();
        fireUndoStateChange();

        return res;
    }

    public boolean canRedo() {
        return getRedoList().size() > 0;
    }

    /**
     * Moves the newest redo transaction back to undo and replays its records in recorded order;
     * the result is the last record's return value. canRedo must be true: with an empty list pos
     * is -1 and get throws IndexOutOfBoundsException.
     */
    public Location editRedo() {
        Location res = null;
        ArrayList<ArrayList<UndoRecord>> redo = getRedoList();
        int pos = redo.size() - 1;
        ArrayList<UndoRecord> changes = redoList.get(pos);

        redo.remove(pos);
        getUndoList().add(changes);

        performEditingStart();

        for (int ct = 0; ct < changes.size(); ct++) {
            UndoRecord rec = changes.get(ct);

            res = rec.redoIt(this);
        }

        performEditingDone();
        fireUndoStateChange();

        return res;
    }

    protected void fireUndoStateChange() {
        firePropertyChange(Game.PROPERTY_UNDOSTATE, null, null);
    }

    // ---------------------------------------------------------------------------
    // ------------------------ board object selection routines ------------------------------
    // ---------------------------------------------------------------------------

    public ArrayList<Node> getAllNodes() {
        // Collects Nodes in reading order from the dummy root, skipping Variations; the start
        // location is not returned by the iterator.
        ArrayList<Node> all = new ArrayList();
        var iter = getReadingOrderIterator();

        while (iter.hasNext()) {
            Location loc = iter.next();

            if (loc instanceof Node) {
                var n = (Node)loc;
                all.add(n);
            }
        }

        return all;
    }

    public ArrayList<BoardObject> getAllBoardObjects() {
        // Same walk, gathering the board objects of each node.
        ArrayList<BoardObject> all = new ArrayList();
        var iter = getReadingOrderIterator();

        while (iter.hasNext()) {
            Location loc = iter.next();

            if (loc instanceof Node) {
                var n = (Node)loc;
                n.getAllBoardObjects(this, all);
            }
        }

        return all;
    }

    /**
     * Serializes the container chain to a string; an IOException is swallowed and whatever was
     * written so far is returned.
     */
    private String writeContainer(NodeDataContainer data, GameIOConfig conf) {
        Writer  wrt = new StringWriter();
        var writer = new SGFWriter();

        try {
            writer.writeGame(wrt, data, conf);
            wrt.close();
        }
        catch (IOException e) {
        }

        return wrt.toString();
    }

    public String getSGF() {
        // Uses a new GameIOConfig, not the game's own config.
        return writeContainer(writeGame(), new GameIOConfig());
    }

    public String getSGF(List<Node> nodes) {
        return writeContainer(writeNodeList(nodes), new GameIOConfig());
    }

    public String getSGFFragment(Location firstNode, Location lastNode) {
        return writeContainer(writeFragment(firstNode, lastNode), new GameIOConfig());
    }

    /**
     * Reading-order iterator fixed to the variation order current at creation. hasNext computes
     * the next step without moving and next moves to it, so the start location itself is not
     * returned. remove does nothing.
     */
    class ReadingIterator implements Iterator<Location> {
        final int order = getVariationOrder();
        Location loc;
        final boolean visitVariation;
        final boolean forward;

        ReadingIterator(Location l, boolean var, boolean f) {
            loc = l;
            visitVariation = var;
            forward = f;
        }

        public boolean hasNext() {
            if (forward)
                return stepNext(order, loc, visitVariation) != null;
            else
                return stepBack(order, loc, visitVariation) != null;
        }

        public Location next() {
            if (forward)
                loc = stepNext(order, loc, visitVariation);
            else
                loc = stepBack(order, loc, visitVariation);

            return loc;
        }

        public void remove() {
        }
    }

    public Iterator<Location> getReadingOrderIterator() {
        return new ReadingIterator(getRoot(), true, true);
    }

    public Iterator<Location> getReadingOrderIterator(Node StartPos) {
        return new ReadingIterator(StartPos, true, true);
    }

    public Iterator<Location> getReadingOrderBackIterator(Node StartPos) {
        return new ReadingIterator(StartPos, true, false);
    }

    // ----------------------------------------------------------------------------------
    // -------------- selection stuff
    // ----------------------------------------------------------------------------------

    public Location stepNextNoVariation(Location loc) {
        // Next sibling, or the parent's next sibling when loc is last, climbing as needed. From
        // the last node of a variation this gives the node's next Variation, or after its last
        // Variation the node following that node. Returns null at the end of the main line.
        while (true) {
            Location parent = loc.getParent();

            if (parent == null)
                return null;

            // search next in current branch
            loc = parent.getNextChild(loc);
            if (loc != null)
                return loc;

            // go to parent, it step next
            loc = parent;
        }
    }

    /**
     * One step back: the previous sibling, else the parent. In sibling order a node's first
     * Variation goes instead to parent.getNext(), the node after its parent node.
     */
    public Location stepBackNoVariation(Location loc) {
        Location parent = loc.getParent();

        if (parent == null)
            return null;

        Location l2 = parent.getPreviousChild(loc);

        if (l2 != null) // back one
            return l2;

        // reached top of current
        if (loc instanceof Variation && getVariationOrder() == 1)
            return parent.getNext(); // start of the linear part of the sibling parent variation (-> node)

        return parent; // parent node
    }

    // steps to next variation node
    public Location stepNextSibling(Location loc, boolean enterVariations) {
        // Sibling order visits a node's variations after the node that follows it. Example: main
        // line [A, B, C] with A holding variation V: from A the step gives B; from B, since A has
        // variations, V; from V its first node; from V's last node the climb passes A and B and
        // returns C.
        if (!enterVariations)
            return stepNextNoVariation(loc);

        // if next enter this variation
        if (loc instanceof Variation)
            return loc.getChildAt(0);

        Location parent = loc.getParent();

        if (parent == null)
            return null;
        
        // if variation between previous and current take that
        Location loc2 = parent.getPreviousChild(loc);

        if (loc2 != null && loc2.getChildCount() > 0)
            return loc2.getChildAt(0);

        while (true) {
            // search next in current branch
            parent = loc.getParent();
            loc = parent.getNextChild(loc);

            if (loc != null)
                return loc;

            loc = parent; // get from here, then next from parent iteration
            parent = loc.getParent();

            if (parent == null)
                return null;

            // node or variation? has some depth
            Location l2 = parent.getNextChild(loc);

            if (l2 != null) {
                loc = l2;

                if (loc instanceof Variation)
                    return loc;
            }
        }
    }

    // gets last in sibling tree starting at node
    private Location getLastInSiblingTree(Variation var) {
        // Descends to the last node in sibling order below var: the last node of var, then, while
        // it has siblings, the last node of its last sibling variation.
        while (true) {
            Node n = (Node)var.getChildAt(var.getChildCount() - 1);

            if (n.getSiblingCount() == 0) // no more variations?
                return n;

            var = n.getSiblingAt(n.getSiblingCount() - 1);
        }
    }

    // gets last in sibling tree starting at node
    private Location getLastInSiblingTree(Node n) {
        // Same descent, starting from node n instead of a variation.
        while (n.getSiblingCount() != 0) {
            Variation var = n.getSiblingAt(n.getSiblingCount() - 1);

            n = (Node)var.getChildAt(var.getChildCount() - 1);
        }

        return n;
    }

    /**
     * Reverse of stepNextSibling. A first Variation steps back to the node after its parent node;
     * a later Variation goes to the deepest last node below the previous Variation. A first node
     * goes to its parent; another node goes to the previous node when that is first in its level,
     * else to the deepest last node below the previous node's siblings.
     */
    private Location stepBackSibling(Location loc, boolean enterVariations) {
        if (!enterVariations)
            return stepBackNoVariation(loc);

        Location parent = loc.getParent();

        if (parent == null)
            return null;

        int inx = parent.getIndex(loc);

        if (loc instanceof Variation) { // current is variation
            if (inx == 0) { // variation is first
                Location pp = parent.getParent();

                if (pp == null)
                    return null;

                return pp.getNextChild(parent);
            } else // come from sibling variation
                return getLastInSiblingTree((Variation)loc.getPrevious());
        }

        // other node
        if (inx == 0)
            return loc.getParent();
        else // has a previous node in level
        {
            inx--;
            loc = parent.getChildAt(inx);

            if (inx == 0) // first node in level
                return loc;

            return getLastInSiblingTree((Node)loc);
        }
    }

    /**
     * Child order is a pre-order walk: first child, else next sibling, else the next sibling of
     * the nearest ancestor that has one. Example: with A holding variation V in [A, B], the order
     * is A, V, V's nodes, B.
     */
    private Location stepNextChild(Location loc, boolean enterVariations) {
        if (!enterVariations)
            return stepNextNoVariation(loc);

        if (loc.getChildCount() > 0)
            return loc.getChildAt(0);

        while (true) {
            Location parent = loc.getParent();

            if (parent == null)
                return null;

            int inx = parent.getIndex(loc);

            if (inx + 1 < parent.getChildCount())
                return parent.getChildAt(inx + 1);
            else
                loc = parent;
        }
    }

    /**
     * Reverse pre-order: the previous sibling's deepest last descendant, else the parent, with
     * null instead of the dummy root. Example: from B in [A, B] with A holding variation V, the
     * step lands on V's last node.
     */
    public Location stepBackChild(Location loc, boolean enterVariations) {
        if (!enterVariations)
            return stepBackNoVariation(loc);

        Location parent = loc.getParent();

        if (parent == null)
            return null;

        int inx = parent.getIndex(loc);

        if (inx > 0) {
            loc = parent.getChildAt(inx - 1);
            inx = -1;
        } else {
            inx = parent.getIndex(loc); // for the loop
            loc = parent;
        }

        if (inx == 0) {
            if (loc == root)
                return null;

            return loc;
        }

        while (loc.getChildCount() > 0) {
            if (inx == -1)
                loc = loc.getChildAt(loc.getChildCount() - 1);
            else
                loc = loc.getChildAt(inx - 1);

            inx = -1;
        }

        if (loc == root)
            return null;

        return loc;
    }

    /**
     * Order 0 selects child order and any other value sibling order.
     */
    public Location stepNext(int order, Location loc, boolean enterVariations) {
        if (order == 0)
            return stepNextChild(loc, enterVariations);
        else
            return stepNextSibling(loc, enterVariations);
    }

    public Location stepBack(int order, Location loc, boolean enterVariations) {
        if (order == 0)
            return stepBackChild(loc, enterVariations);
        else
            return stepBackSibling(loc, enterVariations);
    }

    /**
     * Both overloads below use the game's current variation order.
     */
    public Location stepNext(Location loc, boolean enterVariations) {
        return stepNext(getVariationOrder(), loc, enterVariations);
    }

    public Location stepBack(Location loc, boolean enterVariations) {
        return stepBack(getVariationOrder(), loc, enterVariations);
    }

    // ---------------------------------------------------------------------------
    // ---------------------------------- variations ------------------------------------
    // ---------------------------------------------------------------------------

    /*
     * search variation positioning hint in the form of first stone location
     */
    public BoardPosition findNodeReference(Node n) {
        // Reference point of a node: the board position of its move, or null without a move or for
        // a move whose position is not on the board.
        ValueMove mm = (ValueMove)n.getFamilyValue(FamilyMove.getFamilyMove());

        if (mm != null) {
            BoardMove m = mm.getMove();

            if (m != null && m.getPosition().isBoard()) {
                BoardPosition pos = m.getPosition();

                if (pos.isBoard()) {
                    return pos;
                }
            }
        }

        return null;
    }

    // finds reference in coming continuations
    public BoardPosition findReference(Node n, int contMax) {
        // Scans up to contMax nodes from n along its variation and returns the first on-board move
        // position. A node with setup stops the scan with null, as does the end of the variation.
        // Example: with contMax 3, n without a move and a setup node next give null; contMax 0
        // always gives null.
        if (n == null)
            return null;

        Variation var = n.getParentVariation();
        int offset = var.getIndex(n);

        for (int ct = 0; ct < contMax; ct++) {
            if (ct + offset >= var.getChildCount())
                return null;

            Node nn = var.getNodeAt(ct + offset);

            BoardPosition pos = findNodeReference(nn);

            if (pos != null)
                return pos;

            if (nn.getValueSetup() != null) // other positioning hint -> stop search
                return null;
        }

        return null;
    }

    public boolean hasVariationPositions(Node node) {
        // Picks the node whose variations belong with this one: the node itself in child order; in
        // sibling order the previous node, or for a variation's first node its parent node. True
        // when that node has variations.
        Node n = node;

        if (getVariationOrder() == 1) {
            n = (Node)node.getPrevious();

            if (n == null) {
                n = node.getParentVariation().getParentNode();
            }
        }

        if (n != null && n.getChildCount() > 0) {
            return true;
        }

        return false;
    }

    public Node getVariationRoot(Node node) {
        // Sibling order takes the previous node in the path as the owner of the variations.
        if (getVariationOrder() == 1) {
            return (Node)node.getPreviousInPath();
        }

        return node;
    }

    public LinkedHashMap<Node, BoardPosition> getVariationPositions(Node node, int lookup) {
        // Maps the variation root's continuation, then the first node of each of its variations,
        // to a reference position, keeping that order. Returns null when the root is missing or
        // has no variations.
        var vp = new LinkedHashMap<Node, BoardPosition>();

        // node is previous node
        Node n = getVariationRoot(node);

        if (n == null || n.getChildCount() == 0)
            return null;

        Node nxt = (Node)n.getNext();

        vp.put(nxt, findReference(nxt, lookup));

        for (int ct = 0; ct < n.getChildCount(); ct++) {
            Variation var = n.getVariationAt(ct);
            Node vn = var.getNodeAt(0);
            BoardPosition pos = findReference(vn, lookup);

            vp.put(vn, pos);
        }

        return vp;
    }

    public LinkedHashMap<Node, BoardPosition> getContinuations(Node node, int lookup) {
        // Like getVariationPositions, but for node itself in either order; with no variations the
        // map holds only the continuation.
        if (node == null)
            return null;

        var vp = new LinkedHashMap<Node, BoardPosition>();
        Node n = node;

        Node nxt = (Node)n.getNext();

        vp.put(nxt, findReference(nxt, lookup));

        for (int ct = 0; ct < n.getChildCount(); ct++) {
            Variation var = n.getVariationAt(ct);
            Node vn = var.getNodeAt(0);
            BoardPosition pos = findReference(vn, lookup);

            vp.put(vn, pos);
        }

        return vp;
    }

    // ---------------------------------------------------------------------------
    // ----------------------------------- area stuff ---------------------------------------
    // ---------------------------------------------------------------------------

    private BoardArea mergeAreas(HashSet<BoardObject> all) {
        // Bounding box over on-board start and end positions of objects matching FILTER_SHOWCRIT.
        // Low bounds start at 52 and high at 0, so with no such position the width is negative and
        // null is returned. Example: positions (3,4) and (10,2) give the area (3,2) to (10,4).
        int loX = 52;
        int loY = 52;
        int hiX = 0;
        int hiY = 0;

        Iterator<BoardObject> iter = all.iterator();

        while (iter.hasNext()) {
            BoardObject obj = iter.next();

            if (obj.isOneOfTypes(BoardObject.FILTER_SHOWCRIT)) {
                BoardPosition pos = obj.getPosition();

                if (pos != null && pos.isBoard()) {
                    loX = Math.min(loX, pos.getX());
                    loY = Math.min(loY, pos.getY());
                    hiX = Math.max(hiX, pos.getX());
                    hiY = Math.max(hiY, pos.getY());
                }

                pos = obj.getEndPosition();

                if (pos != null && pos.isBoard()) {
                    loX = Math.min(loX, pos.getX());
                    loY = Math.min(loY, pos.getY());
                    hiX = Math.max(hiX, pos.getX());
                    hiY = Math.max(hiY, pos.getY());
                }
            }
        }

        int dx = hiX - loX;
        int dy = hiY - loY;

        if (dx < 0 || dy < 0)
            return null; // no relevant objects

        return BoardArea.getArea(loX, loY, hiX, hiY);
    }

    /**
     * Adds n's board objects and, with recurse, those of every node in every variation below it,
     * depth-first; the HashSet keeps an object once.
     */
    private void findUsedArea(Node n, boolean recurse, HashSet<BoardObject> all) {
        // gets the area occupied by the diagram positions of stones and such

        n.getAllBoardObjects(this, all);

        if (recurse) {
            for (int cc = 0; cc < n.getChildCount(); cc++) {
                Variation var = n.getVariationAt(cc);

                for (int ct = 0; ct < var.getChildCount(); ct++)
                    findUsedArea(var.getNodeAt(ct), recurse, all);
            }
        }
    }

    /**
     * Nodes spos to epos-1 of var, optionally with their variations; null when no object
     * qualifies.
     */
    public BoardArea findUsedArea(Variation var, int spos, int epos, boolean recurse) {
        HashSet<BoardObject> all = new HashSet<BoardObject>();

        for (int ct = spos; ct < epos; ct++) {
            findUsedArea(var.getNodeAt(ct), recurse, all);
        }

        return mergeAreas(all);
    }

    public BoardArea findUsedArea(Variation var, boolean recurse) {
        return findUsedArea(var, 0, var.getChildCount(), recurse);
    }

    public BoardArea findUsedArea(List<Node> nodes) {
        // Only the listed nodes, without their variations.
        HashSet<BoardObject> all = new HashSet<BoardObject>();

        for (Node n : nodes) {
            findUsedArea(n, false, all);
        }

        return mergeAreas(all);
    }

    /**
     * Grows an area for display. Each axis is widened one step per side, alternately, to at least
     * minSize; extra is added as a margin; then a side within maxDtoSize of the edge, after adding
     * maxMult times the widened size, snaps to it. Example on 19x19 with (5,5)-(7,6), minSize 4,
     * extra 1, maxDtoSize 2, maxMult 0.5: widening gives x 4..8 and y 3..7, the margin x 3..9 and
     * y 2..8, and both low sides snap, giving (0,0)-(9,8).
     */
    public BoardArea adjustArea(BoardArea aa, int minSize, int extra, int maxDtoSize,
        float maxMult) {
        int loX = aa.getLowX();
        int loY = aa.getLowY();
        int hiX = aa.getHighX();
        int hiY = aa.getHighY();

        // expand a small area horizontally to meet size limit
        while (hiX - loX < minSize && hiX - loX < getXSize() - 1) { // do not bother if
            // impossible
            if (loX > 0)
                loX--;

            // Stops as soon as the width is reached, so growth alternates low then high; at a
            // board edge only the other side grows.
            if (hiX - loX == minSize)
                break;

            if (hiX < getXSize() - 1)
                hiX++;
        }

        // expand a small area vertically to meet size limit
        while (hiY - loY < minSize && hiY - loY < getYSize() - 1) { // do not bother if
            // impossible
            if (loY > 0)
                loY--;

            if (hiY - loY == minSize)
                break;

            if (hiY < getYSize() - 1)
                hiY++;
        }

        // margin relative to the area size
        int dx = (int)(maxMult * (hiX - loX));
        int dy = (int)(maxMult * (hiY - loY));

        // The snap distances dx and dy use the size measured before the margin was added.
        loX = Math.max(0, loX - extra);
        loY = Math.max(0, loY - extra);
        hiX = Math.min(getXSize() - 1, hiX + extra);
        hiY = Math.min(getYSize() - 1, hiY + extra);

        // extend to the board edge when close enough
        if (loX - dx <= maxDtoSize)
            loX = 0;

        if (loY - dy <= maxDtoSize)
            loY = 0;

        if (hiX + dx >= getXSize() - 1 - maxDtoSize)
            hiX = getXSize() - 1;

        if (hiY + dy >= getYSize() - 1 - maxDtoSize)
            hiY = getYSize() - 1;

        return BoardArea.getArea(loX, loY, hiX, hiY);
    }

    // ---------------------------------------------------------------------------
    // ------------------------------ game editing / batch edit --------------------------------
    // ---------------------------------------------------------------------------

    public void editBatch(BatchEdit edit, Location restoreLoc) {
        // Applies a BatchEdit in three phases under one editor: insertions in getAddOrder,
        // deletions of whole location trees, then property edits with each node snapshotted first.
        // A Node goes after its previous Node, or at index 0 under a previous Variation; a
        // Variation after its previous Variation, or first under a previous Node. The editor
        // commits in finally, even when a phase throws. nextEvent must already exist, since it is
        // dereferenced first.
        GameEditor ed = getGameEditor(restoreLoc);

        nextEvent.setBoardChanged(true);

        try {
        	var toInsert = edit.getAddOrder();
            
            if (toInsert.size() > 0) {
            }

            for (var insert : toInsert) {
                if (insert instanceof Node) {
                    Location previous = edit.getPreviousToNode((Node)insert);

                    if (previous instanceof Node) {
                        Location parent = previous.getParent();
                        
                        int inx = parent.getIndex(previous);
                        
                        undoAddLocation(parent, insert, inx+1, parent);
                    }
                    else
                        undoAddLocation(previous, insert, 0, previous);
                }
                else {
                    Location previous = edit.getPreviousToVariation((Variation)insert);

                    if (previous instanceof Variation) {
                        Location parent = previous.getParent();
                        int inx = parent.getIndex(previous);
                        
                        undoAddLocation(parent, insert, inx+1, parent);
                    }
                    else
                        undoAddLocation(previous, insert, 0, previous);                    
                }
            }

            Set<Location> toDelete = edit.getDeleteLocationTrees();
            
            if (toDelete.size() > 0) {
            }

            for (var loc : toDelete) {
            	if (loc != getRootNode()) { // explicitly protected from editing
            		deleteLocationTree(loc);	
            	}
            }

            Set<Node> toEdit = edit.getEditNodes();
            
            for (var loc : toEdit) {
            	saveUndoData(loc);
            	
            	Map<FamilyDef, FamilyValue> edits = edit.geteditNodeProperty(loc);
            	
            	for (Map.Entry<FamilyDef, FamilyValue> ent : edits.entrySet()) {
            		ed.editProperty(loc, ent.getKey(), ent.getValue());
            	}
            }

        } finally {
            ed.commit();
        }
    }

    // ------------------------------------------------------------------------
    // ---------------------------- edit actions
    // ------------------------------------------------------------------------

    synchronized void editingDone() { // called when the editor commits
        // note game still carries events until fired
        editor = null;
    }

    /**
     * An editor whose commit stores a null selection with the transaction.
     */
    public synchronized GameEditor getBackgroundEditor() {
        return getGameEditor(null);
    }

    /**
     * Creates the single open editor. Its state moves from 0 to 1 in startEdit and to 2 in commit,
     * and the edit methods check through assertions that it is 1. startEdit clears redo and opens
     * the event; commit runs fixEditingArtifacts, stores the transaction with restoreLoc, fires
     * events and frees the editor slot.
     */
    public synchronized GameEditor getGameEditor(Location restoreLoc) {
        assert editor == null;

        editor = new GameEditor() {
            @Override
            public Game getGame() {
                return Game.this;
            }

            @Override
            public void startEdit() {
                assert state == 0;
                undoEditingStart();
                state = 1; // now "in edit"
            }

            @Override
            public void verifyEditingOngoing() {
                assert state == 1;
            }

            @Override
            public void commit() {
                assert state == 1;
                // Events are fired before the editor slot is freed.
                undoEditingDone(restoreLoc);
                editingDone();
                state = 2; // now "editing done"
            }

            @Override
            public void editPropertyEditStart(Node node) {
                verifyEditingOngoing();
                saveUndoData(node);
            }

            @Override
            public void editProperty(Node node, GenericPropertyFamily family,
                FamilyValue newValue) {
                verifyEditingOngoing();
                // Snapshot before the change, so undo restores the old value.
                saveUndoData(node);
                nextEvent.setBoardChanged(true);
                updatePropertyValue(node, family, newValue);
            }

            @Override
            public void editProperty(Node node, FamilyValue newValue) {
                verifyEditingOngoing();
                saveUndoData(node);
                nextEvent.setBoardChanged(true);

                // A null value changes nothing, though the node is still snapshotted and the board
                // flagged.
                if (newValue == null)
                    return;

                updatePropertyValue(node, newValue.getFamily(), newValue);
            }

            @Override
            public Location editPropertyChange(Node node, FamilyValue newVal) {
                verifyEditingOngoing();
                // A node left empty by the change is removed or cleared by deleteNode, whose
                // result becomes the selection.
                editProperty(node, newVal);

                Location select = node;

                if (node.isEmpty()) {
                    select = deleteNode(node);
                }
            
                return select;
            }

            @Override
            public Location editClearContent(Node node) {
                verifyEditingOngoing();
                clearContent(node);
           
                return node;
            }

            @Override
            public Location editDeleteProperty(Node node, GenericPropertyFamily fam) {
                verifyEditingOngoing();
                nextEvent.setBoardChanged(true);
                saveUndoData(node);

                // Setting the family to null deletes it, after the snapshot above.
                editProperty(node, fam, null);

                Location select = node;

                if (node.isEmpty()) {
                    select = deleteNode(node);
                }

                return select;
            }

            @Override
            public Location editModifyProperty(Node node, FamilyValue val) {
                verifyEditingOngoing();
                nextEvent.setBoardChanged(true);
                saveUndoData(node);

                editProperty(node, val.getFamily(), val);

                Location select = node; // may be deleted, selection set after already

                if (node.isEmpty()) {
                    select = deleteNode(node);
                }

                return select;
            }

            @Override
            public Location editAddBoardObject
            (Node node, Collection<? extends BoardObject> value, boolean addAfter)
            {
                // The first object's family decides for all of value: if the node allows that
                // family the objects are added to it, otherwise a new node is inserted before or
                // after and receives them. Returns the node that got the objects; an empty
                // collection adds nothing and returns node.
                verifyEditingOngoing();
                nextEvent.setBoardChanged(true);

                if (!value.isEmpty()) {
                    BoardObject b = value.iterator().next();
                    GenericPropertyFamily fam = b.getFamily();
                    var bs = (BoardObjectSource)fam;

                    if (fam.treeDataChanges())
                        nextEvent.setTreeDataChanged(true);

                    if (node.isAddFamilyAllowed(fam)) { // replace or add data
                        saveUndoData(node);
                        bs.addBoardObject(this, node, value);
                    } else {
                        // add node to given position
                        var newNode = new Node();
                        addNode(node, newNode, addAfter);

                        saveUndoData(newNode);
                        bs.addBoardObject(this, newNode, value);

                        node = newNode;
                    }
                }

                return node;
            }

            @Override
            public Location editDeleteBoardObject(Collection<? extends BoardObject> value) {
                verifyEditingOngoing();
                nextEvent.setBoardChanged(true);

                // Each node is snapshotted and queued for the empty test once, while objects are
                // deleted one at a time through their family's source; objects without a node are
                // skipped. Nodes left empty are removed or cleared by deleteNode, and null is
                // returned, leaving the selection to the caller.
                var wrk = new ArrayList<BoardObject>();
                HashSet<Node> savedNodes = new HashSet<Node>();
                ArrayList<Node> testDelete = new ArrayList<Node>();

                for (BoardObject v : value) {
                    GenericPropertyFamily fam = v.getFamily();

                    if (fam.treeDataChanges())
                        nextEvent.setTreeDataChanged(true);

                    Node n = v.getNode();
                    assert n != null;

                    if (n == null)
                        continue;

                    if (!savedNodes.contains(n)) {
                        saveUndoData(n);
                        savedNodes.add(n);
                        testDelete.add(n);
                    }

                    var bs = (BoardObjectSource)fam;

                    wrk.add(v);
                    bs.deleteBoardObject(this, n, wrk);
                    wrk.clear();
                }

                // delete empty nodes
                for (int ct = 0; ct < testDelete.size(); ct++) {
                    Node n = testDelete.get(ct);

                    if (n.isEmpty()) {
                        deleteNode(n);
                    }
                }

                return null;
            }

            @Override
            public void editMoveBoardObject(Collection<Node> nodes,
                Collection<? extends BoardObject> value, BoardTransform trans) {
                verifyEditingOngoing();
                nextEvent.setBoardChanged(true);
                nextEvent.setTreeDataChanged(true);

                // Objects are transformed only when canTransform allows; nodes listed in nodes
                // then transform their values flagged as extra, each node snapshotted once.
                for (BoardObject v : value) {
                    if (v.canTransform(trans, Game.this))
                    {
                        Node n = v.getNode();

                        saveUndoData(n);
                        v.transform(trans, Game.this);
                    }
                }

                if (nodes != null) {
                    for (Node n : nodes) {
                        FamilyValue vals[] = n.getValues();

                        if (vals == null)
                            continue;

                        boolean saved = false; // undo data saved once per node

                        for (var val : vals) {
                            if (val.isTransformExtra()) {
                                if (!saved) {
                                    saveUndoData(n);
                                    saved = true;
                                }

                                val.transformExtra(Game.this, trans);
                            }
                        }
                    }
                }
            }

            @Override
            public Node editAddVariation(Node node, Location after, boolean addDiagram) {
                verifyEditingOngoing();

                // Insert position: after the given location when found, otherwise at the end.
                // Example: with variations [V0, V1], after V0 gives index 1. Two records are
                // stored, one for the Variation and one for its first node, which gets a copy of
                // the default figure when addDiagram is set.
                int addPos = node.getChildCount();

                if (after != null) {
                    addPos = node.getIndex(after);

                    if (addPos >= 0)
                        addPos++;
                    else {
                        addPos = node.getChildCount(); // not found, add at end
                    }
                }

                var var = new Variation(Game.this);

                undoAddLocation(node, var, addPos, node);

                Node newNode;

                if (addDiagram) {
                    ValueFigure val =
                            SGFSettings.getSGFSettings().getDefaultFigureCopy();

                    newNode = new Node(val);
                } else
                    newNode = new Node();

                undoAddLocation(var, newNode, 0, node);

                return newNode;
            }

            @Override
            public Node editAddNode(Node node, Node newNode, boolean after) {
                verifyEditingOngoing();

                addNode(node, newNode, after);

                return newNode;
            }

            @Override
            public Node editAddNode(Node node, Node newNode) {
                verifyEditingOngoing();

                addNode(node, newNode, true);

                return newNode;
            }

            @Override
            public Node editAddNodeBefore(Node node, Node newNode) {
                verifyEditingOngoing();

                addNode(node, newNode, false);

                return newNode;
            }

            @Override
            public Location editDeleteNode(Node node) {
                verifyEditingOngoing();

                Location previous = deleteNode(node);

                return previous;
            }

            @Override
            public Location[] editMoveTree(Location sourceParent, int start, int end,
                Location newParent, int newPos, boolean deleteSource) {
                // Preconditions: both parents are of the same class, the range is not empty and,
                // within one parent, newPos lies outside it.
                assert (sourceParent.getClass() == newParent.getClass());
                assert (start < end);
                assert (sourceParent != newParent || start > newPos || end <= newPos);
                
                Location target = null;

                // The target child is captured before deleting, since the source removal can shift
                // its index; without a target the copy is appended. Example: moving [1, 3) to
                // newPos 5 in one variation: the target is child 5, which is at 3 after the
                // delete, so the copy goes in at 3.
                if (newPos < newParent.getChildCount())
                    target = newParent.getChildAt(newPos);

                // root node cannot be moved or replaced
                if (sourceParent == getRoot() && start == 0)
                    return null;

                // Nothing may go to index 0 of the dummy root either; both root cases return null
                // before any change.
                if (newParent == getRoot() && newPos == 0)
                    return null;

                verifyEditingOngoing();
                
                var data = new HashMap<Object, Location[]>();
                // The range is copied before deleting, so it survives deleteSource.
                Object root = copyTree(sourceParent, start, end, data);

                if (deleteSource)
                    deleteTree(sourceParent, start, end, true);
                
                int insertPos = newParent.getChildCount();

                if (target != null)
                    insertPos = newParent.getIndex(target);
                
                pasteTree(newParent, insertPos, root, data);

                // returns first and last inserted
                return new Location[] { newParent.getChildAt(insertPos),
                        newParent.getChildAt(insertPos + (end - start - 1)) };
            }

            @Override
            public Location[] editMainVariation(Node parent, int mainVarPos, int newMainVar) {
                var data = new HashMap<Object, Location[]>();
                verifyEditingOngoing();

                Location[] newPos = changeMainVariation(parent, mainVarPos, newMainVar, data);

                return newPos;
            }

            @Override
            public Location[] editMoveToGame(Node node) {
                // Splits a variation off as a new game. For a main-line node the variation is the
                // dummy root, whose parent node is null, and null is returned.
                Variation parent = node.getParentVariation();
                Node pNode = parent.getParentNode();

                verifyEditingOngoing();

                if (pNode == null)
                    return null;

                // The new game holds the position before the variation as setup, then the
                // variation as written from its first node; it goes in the file after this game.
                GroupBoard board = new GroupBoard(RuleSet.GO_JAPANESE, Game.this);

                // Replaying each node of the path up to pNode under Japanese rules gives the
                // position before the variation.
                for (Node n : getLinearSequence(pNode, pNode))
                    board.replayNode(n);

                NodeDataContainer data = board.getAsGame().writeGame();

                data.setNextContainer(writeFragment(parent.getNodeAt(0), null));
                // readGame turns the chain into a Game, with null as its default charset, and it
                // is inserted into this game's SGFFile, which must be set; then editDeleteLocation
                // removes the variation here.
                getSGFFile().editInsertGames(getSGFFile().getGameIndex(Game.this) + 1,
                    new Game[] { readGame(data, null) });
                editDeleteLocation(parent);

                return new Location[] { pNode, pNode };
            }

            @Override
            public Location editDeleteTree(Location parent, int firstNode, int lastNode) {
                // protect root from edit similarly
                if (parent == getRoot() && firstNode == 0 || lastNode == 0)
                    return null;

                // The guard groups as (root parent and firstNode 0) or lastNode 0, so a lastNode
                // of 0 under any parent also returns null without editing.
                verifyEditingOngoing();
                nextEvent.setBoardChanged(true);
                nextEvent.setTreeDataChanged(true);

                // lastNode is exclusive; null is returned so the caller picks the selection.
                deleteTree(parent, firstNode, lastNode, true);

                // nothing special positioned, user case dependent
                return null;
            }

            @Override
            public Location editPasteSGF(Variation parent, int insertPos, Reader rdr,
                boolean deleteEmptyCurrent) {
                // Parses the reader as SGF; SGFReadError and IOException are swallowed, and
                // without data null is returned before any edit. Tokenizer warnings are appended
                // to the error list. The tree is read under the pasted root's SGFConfig, restored
                // in finally, while delayedAddList collects the additions for undo.
                NodeDataContainer data = null;
                var token = new SGFTokenizer(rdr);
                var parser = new SGFParser(token);

                try {
                    parser.parseFile();
                    data = parser.next();

                    if (token.getWarnings() != null) {
                        if (Game.this.errors == null)
                            Game.this.errors = new ArrayList<SGFReadError>();

                        getErrors().addAll(token.getWarnings());
                    }
                } catch (SGFReadError e) {
                } catch (IOException e) {
                }

                if (data == null)
                    return null;

                verifyEditingOngoing();
                nextEvent.setBoardChanged(true);
                nextEvent.setTreeDataChanged(true);

                delayedAddList = new ArrayList<Object[]>(); // collects additions for undo

                SGFConfig readConf = FamilyRoot.getFamilyRoot().getSGFConfig(data);

                SGFConfig ioconf = getReadConfig();

                try {
                    setReadConfig(readConf);
                    readTree(parent, insertPos, data, false);
                } finally {
                    setReadConfig(ioconf);
                }

                // update undo information after node creation
                Node newCurrent = parent.getParentNode();

                // For a paste into the main line, the additions' records get the first node of the
                // variation.
                if (newCurrent == null) // top level of current
                    newCurrent = parent.getNodeAt(0);

                createAddLocationUndoInfo(newCurrent);

                // for now, skip selection, unless deleting empty node
                Node current = parent.getNodeAt(insertPos);

                // Returns the first pasted node, or with deleteEmptyCurrent the result of deleting
                // an empty node just before it.
                if (deleteEmptyCurrent && insertPos > 0) {
                    Node prev = parent.getNodeAt(insertPos - 1);

                    if (prev.isEmpty()) {
                        return editDeleteNode(prev);
                    }
                }

                return current;
            }
        };

        return editor;
    }

    // diagram nodes, split to main line, variation and setup nodes
    class DiagramList extends SortedNodeList {
        /**
         * Subsets kept alongside the parent list's set: nodes directly under the dummy root go to
         * mainNodes, others to varNodes, and nodes with setup also to setupNodes. Each is exposed
         * as an unmodifiable view.
         */
        private final TreeSet<Node> mainNodes;
        private final SortedSet<Node> mainNodesView;
        private final TreeSet<Node> varNodes;
        private final SortedSet<Node> varNodesView;
        private final TreeSet<Node> setupNodes;
        private final SortedSet<Node> setupNodesView;

        DiagramList(Comparator<Location> cmp) {
            super(cmp);
            mainNodes = new TreeSet<Node>(cmp);
            mainNodesView = Collections.unmodifiableSortedSet(mainNodes);
            varNodes = new TreeSet<Node>(cmp);
            varNodesView = Collections.unmodifiableSortedSet(varNodes);
            setupNodes = new TreeSet<Node>(cmp);
            setupNodesView = Collections.unmodifiableSortedSet(setupNodes);
        }

        SortedSet<Node> getMainView() {
            return mainNodesView;
        }

        SortedSet<Node> getVarView() {
            return varNodesView;
        }

        SortedSet<Node> getSetupView() {
            return setupNodesView;
        }

        @Override
        void fireRemoved(Node n) {
            // During an open edit the diagram change is recorded in the event; outside one, as
            // while reading, nothing is recorded.
            assert n.getParent() != null;

            if (n.getParent() == Game.this.root)
                mainNodes.remove(n);
            else
                varNodes.remove(n);

            setupNodes.remove(n);

            if (Game.this.nextEvent != null)
                Game.this.nextEvent.addModifiedDiagram(n);
        }

        @Override
        void fireAdded(Node n) {
            assert n.getParent() != null;

            if (n.getParent() == Game.this.root)
                mainNodes.add(n);
            else
                varNodes.add(n);

            if (n.getValueSetup() != null)
                setupNodes.add(n);

            if (Game.this.nextEvent != null)
                Game.this.nextEvent.addModifiedDiagram(n);
        }

        @Override
        void fireUpdate(Node n) {
            // An update only adjusts setup membership, since main or variation membership depends
            // on the parent, not on property values.
            boolean contains = setupNodes.contains(n);

            if (n.getValueSetup() != null) {
                if (!contains)
                    setupNodes.add(n);
            } else if (contains) {
                setupNodes.remove(n);
            }
        }

        // re-inserts all nodes so that the current order applies
        private void update(TreeSet<Node> s) {
            // A TreeSet keeps nodes where they were inserted, so after the comparator's order
            // changes each set is copied out, cleared and refilled.
            HashSet<Node> tmp = new HashSet<Node>(s);

            s.clear();
            s.addAll(tmp);
        }

        @Override
        void resort() {
            super.resort();
            update(mainNodes);
            update(varNodes);
            update(setupNodes);
        }
    }

    // orders locations by path using the current variation order
    class LocationOrderComparator implements Comparator<Location>, Serializable {
        @Override
        public int compare(Location obj1, Location obj2) {
            // Reads the variation order at each comparison, so the order follows
            // setVariationStyle; Serializable so the sorted lists can be serialized with the game.
            return Game.comparePath(Game.this.getVariationOrder(), obj1, obj2);
        }
    }
}
