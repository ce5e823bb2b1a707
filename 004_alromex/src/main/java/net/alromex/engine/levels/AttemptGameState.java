package net.alromex.engine.levels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.GameDate;
import net.alromex.sgf.property.GameResult;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;
import net.alromex.util.Guid;

/**
 * Extensions to the attempt base to encapsulate some of the
 * source game information and board examination conveniences.
 * <br><br>
 * There's some redundancy whereby the data is stored both into the game,
 * for serialization, and onto this object, for easy temporary examination
 * without searching.
 */
public class AttemptGameState extends AttemptBase
{
    private Guid guid;
    private LevelSpec levelSpec;

    private boolean modified;

    /* *******************************************************************************
       Stored data
       *******************************************************************************/

    // SGF representation of the game.
    private SGFFile file;
    private Game game;
    private GameCursor cursor;

    private int boardSize;
    private boolean atarigo;    // May be false when it's go.
    private int atariCapture;

    private boolean hintsShown;
    private int computerColor;
    private int humanColor;

    private int nextToPlay = 1; // black
    private int passCount;
    private BoardMove lastMove;
    private ArrayList<BoardPosition> lastHints = null;

    // Stones marked as seki.
    private final ArrayList<BoardPosition> sekiStones = new ArrayList<BoardPosition>();

    // Dead stones for marking.
    private final ArrayList<BoardPosition> deadStones = new ArrayList<BoardPosition>();

    /* *******************************************************************************
       Static data
       *******************************************************************************/

    // Property to store various useful state information.
    public static final String ENGINESTATE_PROPERTY = "GWREST";

    /* *******************************************************************************
       Constructors
       *******************************************************************************/

    /**
     * Load from a level and optional file.
     * 
     * @param spec
     * @param f
     */
    public AttemptGameState(LevelBase spec, SGFFile f)
    {
        if (spec != null) {
            // Need a cloned spec.
            LevelSpec s = spec.getSpecCopy();
            setSpec(s);
        }
        if (f != null) {
            setFile(f);
            initGameData(null, null, null);
        }
        if (spec != null) {
            // A colour stored in the file takes precedence; the collection's engine colour is used
            // only when none was found.
            if (getHumanColor() == 0)
                setEngineColor(spec.getCollection().getEngineColor(spec.getLevel()));
        }
    }

    /**
     * Create a new game with level spec, engine color and size defined.
     * 
     * @param spec
     * @param engineColor
     * @param boardSize 
     */
    public AttemptGameState(LevelBase spec, int engineColor, int boardSize) {
        // The delegate call only sets the spec; the new empty game replaces any file, and the
        // given colour then overrides the one taken from the collection.
        this(spec, (SGFFile)null);
        Game g = new Game(boardSize, boardSize);
        this.boardSize = boardSize;
        setFile(new SGFFile(g));
        setEngineColor(engineColor);
    }

    /**
     * Attempt to a level without a file.
     * 
     * @param spec
     */
    public AttemptGameState(LevelBase spec) {
        this(spec, (SGFFile)null);
    }

    /**
     * Create attempt by loading SGF file. Extract information from it.
     * 
     * @param f
     */
    public AttemptGameState(SGFFile f) {
        loadSGF(f);
    }

    /**
     * Create based on guid only.
     * 
     * @param id 
     */
    protected AttemptGameState(Guid id) {
        guid = id;
    }

    /**
     * Extract guid from SGF file. Intended for any files, not just those
     * known to be attempt files.
     * 
     * @param g The game
     * @return game guid, or null if it doesn't exist
     */
    public static Guid getGameGuid(Game g) {
        String id = getGameinfoValue(g, "GWRIGI");
        if (id != null) return Guid.parse(id);
        return null;
    }

    /**
     * Extract level spec from SGF file. Intended for any files, not
     * just those known to be attempt files.
     * 
     * @param g The game
     * @return game level spec, or null if it doesn't exist
     */
    public static LevelSpec getGameLevelSpec(Game g) {
        String spec = getGameinfoValue(g, "GWRIEL");
        if (spec != null) return new LevelSpec(spec);
        return null;
    }

    /**
     * Extract the engine color from game SGF file. Intended for any
     * files, not just those known to be attempt files.
     * 
     * @param g The game
     * @return the engine color or 0 if it's not known
     */
    public static int getEngineColor(Game g) {
        ValueInfo info = g.getFirstGameinfo();
        if (info == null) return 0;

        // Stored engine color.
        String c = info.getTextValues().get("GWRIEC");
        if (c != null) {
            if (c.equalsIgnoreCase("b")) {
                return 1;
            }
            if (c.equalsIgnoreCase("w")) {
                return 2;
            }
        }

        // Last resort: engine named as a player.
        if (info.getBlackPlayer().toLowerCase().startsWith("hactar"))
            return 1;
        if (info.getWhitePlayer().toLowerCase().startsWith("hactar"))
            return 2;

        return 0;
    }

    /**
     * Extract the human color from game SGF file. Intended for any
     * files, not just those known to be attempt files.
     * 
     * @param g The game
     * @return the human color or none if it's not known
     */
    public static int getHumanColor(Game g) {
        return SGFUtil.getAlternateColor(getEngineColor(g));
    }

    /**
     * Get rules used in this game. Useful for determining if this is an atarigo attempt.
     * 
     * @param g The game
     * @return the rule or null if none was defined
     */
    public static GameRule getRule(Game g) {
        ValueInfo info = g.getFirstGameinfo();
        return (info == null)? null : info.getRules();
    }
 
    /**
     * Get last engine state parameter. This is a free form string. This generic
     * method finds the last one;  search starts from the end.
     * 
     * @param g
     * @return State string or default
     */
    public static String getLastEngineState(Game g) {
        String s;
        Variation root = g.getRoot();
        // Only nodes of the root variation are searched, newest first, so the most recent state
        // wins.
        for (int ct = root.getChildCount() - 1; ct >= 0; ct --) {
            s = getUnknown(root.getNodeAt(ct), ENGINESTATE_PROPERTY);
            if (s != null) return s;
        }
        // The empty string means no state was found.
        return "";
    }

    /* *******************************************************************************
       Internal methods
       *******************************************************************************/

    protected void modified() {
        modified = true;
    }

    /**
     * Reset the game instance that's being examined.
     * 
     * @param g 
     */
    public void setGame(Game g) {

        if (cursor == null)
            cursor = new GameCursor();

        // These things must be initialized all over again.
        game = g;
        detectColors();
        detectRule();

        modified();
        cursor.setGame(game);
    }

    /**
     * Set SGF file containing this game.
     * 
     * @param f 
     */
    public void setFile(SGFFile f) {
        file = f;
        if (f == null) {
            setGame(null);
        } else {
            setGame(f.getGame(0));
        }
    }

    public boolean isModified() {
        return modified;
    }

    protected void clearModified() {
        modified = false;
    }

    /**
     * Restore level spec. Level spec will also hold a reference to its
     * collection which is used to resolve at least some of its other properties.
     * 
     * @param s 
     */
    private void setSpec(LevelSpec s) {
        levelSpec = s;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public boolean isAtarigo() {
        return atarigo;
    }

    public int getAtariCapture() {
        return atariCapture;
    }

    public int getLevel() {
        return levelSpec.getLevel();
    }

    public int getGroup() {
        return levelSpec.getCollection().getGroup();
    }

    public boolean isHints() {
        return hintsShown;
    }

    /**
     * Toggle hint mode.
     * 
     * @param h 
     */
    public void setHints(boolean h) {
        hintsShown = h;
    }

    public ArrayList<BoardPosition> getLastHints() {
        return lastHints;
    }

    public void setLastHints(ArrayList<BoardPosition> hints) {
        lastHints = hints;
    }

    /**
     * Create a new atarigo game with given board size.
     * 
     * @param name human player name
     * @param engineColor engine color
     * @param s board size
     * @param cap atarigo capture count
     */
    public void createAtariGo(String name, int engineColor, int s, int cap) {

        // Immediately assign a guid, there will be a file.
        guid = Guid.getNewRandom();
        setEngineColor(engineColor);

        boardSize = s;
        atariCapture = cap;
        setGame(new Game(s, s));

        initGameData(name, null,
            GameRule.createAtarigo(cap));
    }

    /**
     * Load the game state from an SGF file.
     * 
     * @param file 
     */
    public void loadSGF(SGFFile file) {
        setFile(file);

        // The spec and guid are read from the gameinfo and become null when the file lacks them.
        setSpec(getGameLevelSpec(game));
        guid = getGameGuid(game);

        // Already done when the game is set, repeated here.
        detectColors();

        // Since this is loaded, need to get the starting information
        // for next move calculation.
        reconstructGameState();
    }

    /**
     * Load the game state from a template sgf file.
     * 
     * @param name human player name
     * @param clientId id of client that created the template
     * @param file 
     */
    public void loadTemplate(String name, String clientId, SGFFile file) {
        guid = Guid.getNewRandom();
        setFile(file);
        initGameData(name, clientId, null);
    }

    private void detectRule() {
        GameRule rule = getRule(game);
        atarigo = false;
        atariCapture = 0;
        if (rule != null && rule.isAtarigo()) {
            // A file without an atarigo rule clears both fields, so no values from an
            // earlier game stay in place.
            atarigo = true;
            atariCapture = rule.getAtarigoCapture();
        }
    }

    /**
     * Resolve color to use for engine from the game.
     * 
     */
    private void detectColors() {
        setEngineColor(getEngineColor(game));
    }

    /**
     * Sets up the game headers. Rule information, if given, overrides all other rule
     * information, if present.
     * 
     * @param human human player name
     * @param clientId optional client id for difference between clients
     * @param rule optional rule info, overrides everything else if present
     */
    private void initGameData(String human, String clientId, GameRule rule) {

        Node n = getGame().getRootNode();
        GameEditor edit = getGame().getBackgroundEditor();
        try {
            edit.editPropertyEditStart(n);

            ValueInfo info = n.getValueInfo();
            if (info == null)
                info = new ValueInfo();

            String hactar = "Hactar";
            int ecolor = getEngineColor();
            // With no engine colour set, neither player name nor the engine colour property is
            // written.
            if (ecolor == 2) {
                info.setWhitePlayer(hactar);
                info.setBlackPlayer(human);
                info.getTextValues().put("GWRIEC", "w");
            } else if (ecolor == 1) {
                info.setWhitePlayer(human);
                info.setBlackPlayer(hactar);
                info.getTextValues().put("GWRIEC", "b");
            }

            info.setDate(new GameDate(new Date()));

            // Level spec name.
            info.getTextValues().put("GWRIEL", levelSpec.toString());
            if (guid != null)
                info.getTextValues().put("GWRIGI", guid.toString());
            if (clientId != null)
                info.getTextValues().put("GWRICI", clientId);

            // Without an explicit rule, the atarigo flags keep whatever detectRule read from the
            // file.
            if (rule != null) {

                // This must also override whatever rule properties were already found
                // when the game file was read.
                atarigo = rule.isAtarigo();
                atariCapture = rule.getAtarigoCapture();

                info.setRules(rule);
            }

            edit.editProperty(n, info);
        } finally {
            // The commit runs even if an edit step throws, so the editor is never left open.
            edit.commit();
        }
    }

    /**
     * Finds the game result. The actual info is stored as a string within the gameinfo
     * so there is no canonical form. The returned result is the string as it was read
     * in from the SGF game file and may be in a non-standard form. Use {@link #getResult()}
     * to get an actual form.
     * 
     * @return result as extracted from gameinfo
     */
    public String getResultString() {
        Node n = game.getFirstGameinfoNode();
        // This assumes a gameinfo node exists; without one it throws.
        return n.getValueInfo().getResultRaw();
    }

    /**
     * Finds result in gameinfo and tries to parse it.
     * 
     * @return result or null if it was not found or couldn't be parsed
     */
    public GameResult getResult() {
        Node n = game.getFirstGameinfoNode();
        return n.getValueInfo().getResult();
    }

    public LevelSpec getLevelSpec() {
        return levelSpec;
    }

    public LevelCollection getCollection() {
        return levelSpec.getCollection();
    }

    /**
     * Check if game has result. This can be run on games in progress to see if they're
     * finished.
     * 
     * @return true if the game has result.
     */
    public boolean hasResult() {
        GameResult res = getResult();
        return (res != null && res.hasResult());
    }

    /**
     * Check if the game has ended by passes or has a result.
     * 
     * @return true if game has ended
     */
    public boolean gameEnded() {

        // With no gameinfo there is no pass limit or result to check, so the game counts as ended.
        if (game.getFirstGameinfo() == null)
            return true;

        // If the passcount matches the maximum set for the game, it's
        // ended and needs to be resolved accordingly.
        return (passCount >= game.getFirstGameinfo().getPassCount() ||
            hasResult());
    }

    /**
     * Get next to play.
     * 
     * @return 
     */
    public int getNextToPlay() {
        return nextToPlay;
    }

    /**
     * Get the very latest move made.
     * 
     * @return 
     */
    public BoardMove getLastMove() {
        return lastMove;
    }

    public int getLastMoveNumber() {
        return (lastMove != null)? lastMove.getCachedNumber() : 0;
    }

    /**
     * Get the last engine state saved into game file. If this property can't be
     * found, an empty string will be returned.
     * 
     * @return the state or empty string.
     */
    public String getLastEngineState() {
        return getLastEngineState(game);
    }

    /**
     * Set the engine state to save into the game file. The property is added
     * into the last node.
     */
    public void setLastEngineState(String stat) {
        // Empty or null state is never written, so a previously stored state is kept.
        if (stat == null || stat.length() == 0)
            return;

        GameEditor edit = game.getBackgroundEditor();
        try {
            Node n = game.getRoot().getLastNode();

            ValueUnknown vu = n.getValueUnknown();
            if (vu == null)
                vu = new ValueUnknown();
            vu.getTextValues().put(ENGINESTATE_PROPERTY, stat);
            edit.editPropertyChange(n, vu);
        } finally {
            edit.commit();
        }
    }

    /**
     * Adds a move into a game. Can be a pass move.
     * 
     * @param color move color
     * @param pos the move
     * @return move position number in game, first move is 1.
     */
    public int addMove(int color, BoardPosition pos) {
        BoardMove move = new BoardMove();
        move.setColor(color);
        move.setPosition(pos);
        return addMove(move);
    }

    /**
     * Adds a move into a game. Can be a pass move. The move is added after
     * the last node of the root variation.
     * 
     * @param move the move
     * @return move position number in game, first move is 1.
     */
    public int addMove(BoardMove move) {

        modified();
        // Hints belong to the previous position, so any new move drops them.
        lastHints = null;

        // Any non-pass move clears this.
        passCount = (move.getPosition().isPass())? getPassCount() + 1 : 0;
        nextToPlay = SGFUtil.getAlternateColor(move.getColor());

        GameEditor edit = game.getBackgroundEditor();
        try {

            lastMove = move;

            ValueMove vm = new ValueMove();
            vm.setMove(move);
            Variation root = game.getRoot();

            edit.editAddMove(root.getLastNode(), vm);
        } finally {
            edit.commit();
        }
        // The number is read after the commit, because the editor is what assigns the move's
        // position in the game.
        return move.getCachedNumber();
    }

    /**
     * Set the result information in the tree.
     * Availability and formatting should be handled by the caller.
     * 
     * @param res result string
     */
    public void setResult(String res) {

        modified();
        GameEditor edit = game.getBackgroundEditor();
        try {
            // Must use first gameinfo.
            Node n = game.getFirstGameinfoNode();
            edit.editPropertyEditStart(n);

            ValueInfo info = n.getValueInfo();
            info.setResultRaw(res);
            edit.editProperty(n, info);
        } finally {
            edit.commit();
        }
    }

    /* *******************************************************************************
       Private methods
       *******************************************************************************/

    /**
     * Scan the first gameinfo for property, return its string value if it's found.
     */
    private static String getGameinfoValue(Game g, String prop) {
        ValueInfo info = g.getFirstGameinfo();
        if (info == null) return null;

        return info.getTextValues().get(prop);
    }

    /**
     * Scan the node for unknown property, return its string value if it's found.
     */
    private static String getUnknown(Node n, String prop) {

        ValueUnknown vu = n.getValueUnknown();
        if (vu == null) return null;

        return vu.getTextValues().get(prop);
    }

    /**
     * Get the color the engine uses.
     * 
     * @return 
     */
    public int getEngineColor() {
        return computerColor;
    }

    /**
     * Get the color actually being used by the human player.
     * 
     * @return 
     */
    public int getHumanColor() {
        return humanColor;
    }

    /**
     * Set engine color. Can't be set to none.
     * 
     * @param engineColor 
     */
    public void setEngineColor(int engineColor) {
        // Zero means unknown, so it leaves both colours as they were and does not mark the state
        // modified.
        if (engineColor == 0)
            return;

        modified();
        computerColor = engineColor;
        humanColor = SGFUtil.getAlternateColor(computerColor);
    }

    public Guid getGuid() {
        return guid;
    }

    public SGFFile getFile() {
        return file;
    }

    public Game getGame() {
        return game;
    }

    /**
     * Get the number of consecutive pass moves since the last normal one.
     * 
     * @return 
     */
    public int getPassCount() {
        return passCount;
    }

    /**
     * Get komi, parsed from the raw gameinfo value.
     * 
     * @return 
     */
    public float getKomi() {
        // This throws if komi is missing or not a number.
        return Float.parseFloat(game.getFirstGameinfo().getKomiRaw());
    }

    /**
     * Raw komi value, not checked.
     * 
     * @param komi 
     */
    public void setKomi(float komi) {
        modified();
        game.getFirstGameinfo().setKomiRaw(Float.toString(komi));
    }

    /**
     * Get handicap stones count, or 0 if none is set.
     * 
     * @return 
     */
    public int getHandicap()
    {
        String hc = game.getFirstGameinfo().getHandicapRaw();
        if (hc == null || hc.length() == 0)
            return 0;
        // A value that isn't an integer throws here; only null or empty counts as zero.
        return Integer.parseInt(hc);
    }

    /**
     * Raw handicap value, not checked.
     * 
     * @param handicap 
     */
    public void setHandicap(int handicap)
    {
        modified();
        game.getFirstGameinfo().setHandicapRaw(Integer.toString(handicap));
    }

    /**
     * Recalculates state from the source game: next to play, pass count
     * and last move.
     */
    public void reconstructGameState()
    {
        passCount = 0;
        lastMove = null;
        lastHints = null;
        nextToPlay = 1; // black
        // With two or more handicap stones white moves first; a handicap of 1 keeps black to play.
        if (getHandicap() > 1)
            nextToPlay = 2; // white

        Variation root = game.getRoot();
        for (int ct = 0; ct < root.getChildCount(); ct ++)
        {
            Node n = root.getNodeAt(ct);

            // After setup white plays, unless white stones were set up.
            ValueSetup vs = n.getValueSetup();
            if (vs != null) {
                // A setup node makes white next unless it places white stones; for example a node
                // adding only black handicap stones gives white the move.
                nextToPlay = 2;
                for (BoardSetup setup : vs.getMove()) {
                    if (setup.getColor() == 2) {
                        nextToPlay = 1;
                        break;
                    }
                }
            }

            ValueMove vm = n.getValueMove();
            if (vm != null) {
                BoardMove bm = vm.getMove();
                if (bm != null) {
                    lastMove = bm;
                    nextToPlay = SGFUtil.getAlternateColor(bm.getColor());

                    // Passes are counted only while they are consecutive; any board move resets
                    // the count to zero.
                    if (bm.getPosition().isPass())
                        passCount ++;
                    else
                        passCount = 0;
                }
            }
        }
    }

    /**
     * Get the board diagram at the last node of the root variation.
     * 
     * @return the diagram, or null if there is no game
     */
    protected Diagram getCurrentDiagram()
    {
        if (game == null) return null;

        Variation root = game.getRoot();
        // The cursor always moves to the last node of the root variation, so the diagram shows the
        // latest position and not any side variation.
        cursor.setCurrentNode(root.getNodeAt(root.getChildCount() - 1));

        return cursor.getCurrentDiagram();
    }

    /**
     * Dim every empty board position that doesn't appear in
     * the legal moves collection. Marks are written to the last node.
     * 
     * @param legal existing empty legal moves
     */
    public void setLegalPositions(Collection<BoardPosition> legal) {
        if (legal == null) return;

        GameEditor edit = getGame().getBackgroundEditor();
        try {
            BoardObjectArray<BoardDimming> ill = new BoardObjectArray<BoardDimming>();
            Diagram d = getCurrentDiagram();
            BoardItem[][] items = d.getBoard();
            for (int cx = 0; cx < d.getXSize(); cx ++) {
                for (int cy = 0; cy < d.getYSize(); cy ++) {

                    // Move is only possible if there is nothing there.
                    BoardSetup bs = items[cx][cy].getStone();
                    if (bs == null) {
                        BoardPosition pos = BoardPosition.getPosition(cx, cy);
                        // Only empty points can be dimmed; occupied points are never marked, even
                        // if they are not in the legal set.
                        if (!legal.contains(pos))
                            ill.add(new BoardDimming(BoardPosition.getPosition(cx, cy)));
                    }
                }
            }

            Node n = game.getRoot().getLastNode();
            ValueMark marks = new ValueMark();
            marks.setDimming(ill);
            // This replaces the marks on the last node with a new object, so any labels there,
            // such as hint markers, are dropped.
            edit.editProperty(n, marks);
        } finally {
            edit.commit();
        }
    }

    /**
     * Get all illegal positions in the current game diagram.
     * 
     * @return list of all illegal positions
     */
    public Collection<BoardPosition> getForbidden() {
        Set<BoardPosition> pos = new HashSet<BoardPosition>();
        Node n = game.getRoot().getLastNode();
        ValueMark marks = n.getValueMark();
        if (marks != null) {
            for (BoardDimming dim : marks.getDimming()) {
                pos.add(dim.getPosition());
            }
        }
        return pos;
    }

    /**
     * Write hints to game if they haven't already been written and erase them.
     * 
     * @return positions as a convenience
     */
    public Collection<BoardPosition> commitGetHintPositions() {
        if (lastHints != null) {
            GameEditor edit = getGame().getBackgroundEditor();
            try {
                BoardObjectArray<BoardLabel> hintLabels = new BoardObjectArray<BoardLabel>();
                for (BoardPosition pos : lastHints) {
                    // Pass and other off-board hints are left out of the labels but still clear
                    // lastHints.
                    if (pos.isBoard())
                        hintLabels.add(new BoardLabel(pos, "?"));
                }
                Node n = game.getRoot().getLastNode();
                ValueMark marks = n.getValueMark();
                if (marks == null)
                    marks = new ValueMark();
                marks.setLabel(hintLabels);
                edit.editProperty(n, marks);
            } finally {
                edit.commit();
            }
            lastHints = null;
        }

        // Return the markings. Just grab any "?" markers.
        Node n = game.getRoot().getLastNode();
        ValueMark marks = n.getValueMark();
        // Null, not an empty list, means there are no hint markers.
        if (marks == null) return null;

        BoardObjectArray<BoardLabel> hintLabels = marks.getLabel();
        if (hintLabels == null || hintLabels.isEmpty()) return null;

        // Plain value by position.
        ArrayList<BoardPosition> res = new ArrayList<BoardPosition>();
        for (BoardLabel lbl : hintLabels) {
            // Only "?" labels count as hints; other labels on the node are ignored.
            if (lbl.getLabel() != null && lbl.getLabel().equals("?"))
                res.add(lbl.getPosition());
        }
        return res;
    }

    /**
     * Store seki positions. There is no specific property to store these
     * so the data is not persistant and has no effect on the actual game
     * state.
     * 
     * @param pos list of seki stones.
     */
    public void setSekiStones(Collection<BoardPosition> pos)
    {
        sekiStones.clear();
        // The list is copied into this object's own collection, so later changes to the caller's
        // collection don't affect it.
        sekiStones.addAll(pos);
    }

    /**
     * Store dead stone positions. These will be stored as territory information,
     * so they are valid once this object is stored onto disk.
     * 
     * @param pos list of dead stones to mark into the end position
     */
    public void setDeadStones(Collection<BoardPosition> pos)
    {
        deadStones.clear();
        deadStones.addAll(pos);

        createAreas();
    }

    // Dead stones become territory of the opposite color.
    private void markDead(BoardItem[][] items, Collection<BoardPosition> wterritory,
        Collection<BoardPosition> bterritory)
    {
        for (BoardPosition pos : deadStones)
        {
            BoardItem item = items[pos.getX()][pos.getY()];
            BoardSetup stone = item.getStone();
            // A position listed as dead but empty on the board is ignored.
            if (stone == null) continue;

            if (stone.getColor() == 1)
                wterritory.add(pos);
            else if (stone.getColor() == 2)
                bterritory.add(pos);
        }
    }

    /**
     * Create areas for complete black and white territories based on board state.
     * In the end this marks up all empty positions inside the previously loaded
     * board as territory, white or black or dame as the case may be. These can
     * then be used in the end game.
     * <br><br>
     * All the dead stones and seki stones must be marked by a player before
     * this can be done.
     */
    private void createAreas()
    {
        HashSet<BoardPosition> wterritory = new HashSet<BoardPosition>();
        HashSet<BoardPosition> bterritory = new HashSet<BoardPosition>();
        Diagram d = getCurrentDiagram();
        HashSet<BoardPosition> dames = new HashSet<BoardPosition>();

        // Dead stones become territory so they are found and resolved first.
        BoardItem[][] items = d.getBoard();
        // This has to come first, because the neighbour check below reads dead stones as territory
        // of the opposite colour.
        markDead(items, wterritory, bterritory);

        // This filter looks for any empty spaces, any number of them.
        Diagram.PositionFilter filter = new Diagram.PositionFilter() {
            public void initialize(BoardItem item, int x, int y) {
            }
            public boolean accept(BoardItem item, int x, int y, int lx, int ly) {
                return (item.getStone() == null);
            }
        };

        // Work through the board. All non-marked empty positions will be reached by search.
        for (int cx = 0; cx < d.getXSize(); cx ++)
        {
            for (int cy = 0; cy < d.getYSize(); cy ++)
            {
                if (items[cx][cy].getStone() != null)
                    continue;

                // Empty space found. Skip if already marked.
                BoardPosition p = BoardPosition.getPosition(cx, cy);
                // A dead stone's position is never empty in the diagram, so this check only skips
                // empty points already filled by an earlier flood search.
                if (wterritory.contains(p) || bterritory.contains(p) || dames.contains(p))
                    continue;

                // Find the whole empty area and its neighbours. If the
                // neighbours have more than one color, or any seki stone,
                // the area is dame.
                Set<BoardPosition> pos = d.getStoneSet(filter, cx, cy);
                Set<BoardPosition> n = d.getNeighborhood(pos);

                int color = 0;
                for (BoardPosition pp : n)
                {
                    // One seki stone next to the area makes it dame whatever the other neighbours
                    // are.
                    if (sekiStones.contains(pp)) {
                        color = 0;
                        break;
                    }

                    // Previously marked territory counts as its owner's color.
                    int cc;
                    // Dead stones were recorded as the opponent's territory by markDead, so here
                    // they count for the opponent rather than their own colour.
                    if (wterritory.contains(pp))
                        cc = 2;
                    else if (bterritory.contains(pp))
                        cc = 1;
                    else
                        cc = items[pp.getX()][pp.getY()].getStoneColor();
                    // Empty neighbours and stones of the colour already seen don't change the
                    // verdict; only a second, different colour makes the area dame.
                    if (cc == 0 || cc == color)
                        continue;

                    if (color != 0) {
                        color = 0;
                        break;
                    }
                    color = cc;
                }

                // If we have one remaining color, it's complete territory.
                if (color == 0)
                    dames.addAll(pos);
                else if (color == 1)
                    bterritory.addAll(pos);
                else if (color == 2)
                    wterritory.addAll(pos);
            }
        }
        
        // Finally, write the thing to file.
        GameEditor edit = getGame().getBackgroundEditor();
        try {
            ValueTerritory terr = new ValueTerritory();
            BoardObjectArray<BoardTerritory> tarea = new BoardObjectArray<BoardTerritory>();
            // This replaces the territory property on the last node, so calling it again drops
            // earlier territory marks.
            for (BoardPosition pos : wterritory)
                tarea.add(new BoardTerritory(2, pos));
            for (BoardPosition pos : bterritory)
                tarea.add(new BoardTerritory(1, pos));
            terr.setTerritory(tarea);
            Node n = game.getRoot().getLastNode();
            edit.editProperty(n, terr);
        } finally {
            edit.commit();
        }
    }

    /**
     * Get all territory black or white positions.
     * 
     * @param color territory color
     * @return territory of indicated color, or empty set.
     */
    public Collection<BoardPosition> getTerritory(int color) {
        HashSet<BoardPosition> pos = new HashSet<BoardPosition>();
        ValueTerritory t = game.getRoot().getLastNode().getValueTerritory();
        if (t != null) {
            for (BoardTerritory bt : t.getTerritory())
                if (bt.getColor() == color)
                    pos.add(bt.getPosition());
        }
        return pos;
    }

    /**
     * Check if move is valid. Pass is always valid; otherwise the position
     * must be empty in the current diagram.
     *
     * @param color color of move
     * @param pos the move position
     * @return true if move is valid
     */
    public boolean isValidMove(int color, BoardPosition pos)
    {
        // Pass is always legal.
        if (pos.isPass()) return true;

        Diagram dia = getCurrentDiagram();
        // Only occupancy is checked here; ko, suicide and the colour argument are not considered.
        return (dia.getBoard()[pos.getX()][pos.getY()].getStone() == null);
    }
}
