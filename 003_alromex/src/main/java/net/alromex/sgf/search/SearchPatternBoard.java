package net.alromex.sgf.search;

import java.util.List;

import net.alromex.engine.board.PartialBoard;
import net.alromex.protocols.json.basic.BoardObjectMsg;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Provides a read-only view of a search pattern together with its
 * search options.
 */
public class SearchPatternBoard {
    
    public static final int WEIGHT_PASSIVE = 1;
    public static final int WEIGHT_DEFAULT = 10;
    public static final int WEIGHT_LOW = 7;
    
    public static final int IGNORE_LIMIT_NONE = 1;
    
    public static final int FIXED_LEFT = 0x01;
    public static final int FIXED_TOP = 0x02;
    public static final int FIXED_RIGHT = 0x04;
    public static final int FIXED_BOTTOM = 0x08;
    public static final int FIXED_AUTO = 0x10;
    
    public static final int FIXED_ALL = FIXED_LEFT | FIXED_TOP | FIXED_RIGHT | FIXED_BOTTOM;
    public static final int FIXED_LEFTRIGHT = FIXED_LEFT | FIXED_RIGHT;
    public static final int FIXED_TOPBOTTOM = FIXED_TOP | FIXED_BOTTOM;

    private final PartialBoard board;
    private final SearchDeviation prefix;
    private final boolean mustFit;
    private final boolean alterColors;
    private final int matchLimit;
    private final int fixedSides;
    /**
     * Overwritten by the constructor; only setCurrentMatchLimit changes it later.
     */
    private int currentMatchLimit = 1;
    /**
     * Moves to collect after a match, as given to the public constructors;
     * 0 when made by the Builder. Not part of equals and hashCode.
     */
    private int continuationDepth;
    
    public static class Builder {
        // optional parameters:
        private BoardArea area;
        private Game game;
        private Node node;
        private AbstractBoard board;
        private SearchDeviation prefix;
        private BoardObjectMsg[] rawPrefix;
        private boolean mustFit = true;
        private boolean alterColors = true;
        private int fixedSides = FIXED_AUTO;
        private int matchLimit = IGNORE_LIMIT_NONE;
        
        /** Set all options at once from an existing pattern board */
        public Builder setAll(SearchPatternBoard pat) {
            // Source fields are cleared so create() takes the copied pattern board and not a stale
            // game.
            this.area = null;
            this.game = null;
            this.node = null;
            this.board = pat.getPattern();
            this.prefix = pat.getPrefix();
            this.alterColors = pat.isAlterColors();
            this.matchLimit = pat.getMatchLimit();
            this.mustFit = pat.isPatternMustFit();
            this.fixedSides = pat.getFixedSides();
            return this;
        }
        
        /** 
         * Specify the raw content of the search pattern to use. 
         * All non-empty stones on the board are used for the search 
         * pattern, within the specified (or full board) area.
         * Clears any prefix set before.
         */
        public Builder setBoard(AbstractBoard board) {
            this.board = board;
            this.prefix = null;
            this.rawPrefix = null;
            return this;
        }
        
        /**
         * Set the max. active area of a search pattern. Optional.
         * The border lines of the area get a lower weight.
         * Note that a raw prefix (as in <code>setPrefix()</code>) is
         * NOT subject to any area specification.
         */
        public Builder setArea(BoardArea area) {
            this.area = area;
            return this;
        }

        /** 
         * Specify the game to obtain the search pattern from. The game
         * position is defined by the SGF node that contains the last
         * move to consider. All stones on the board are used for the
         * search pattern, within the (optionally) specified area.
         */
        public Builder setGame(Game game, Node node) {
            this.game = game;
            this.node = node;
            return this;
        }
        
        /**
         * Specify a prefix separately. Optional.
         */
        public Builder setPrefix(SearchDeviation prefix) {
            this.prefix = prefix;
            this.rawPrefix = null;
            return this;
        }

        /**
         * Specify a raw prefix separately. Optional.
         * 
         * See {@link #setPrefix(SearchDeviation)}
         */
        public Builder setPrefix(BoardObjectMsg[] rawPrefix) {
            this.rawPrefix = rawPrefix;
            this.prefix = null;
            return this;
        }
        
        /**
         * Set whether the colors of the search pattern moves may be
         * interpreted inverted. Optional. Default is true.
         */
        public Builder setAlterColors(boolean alterColors) {
            this.alterColors = alterColors;
            return this;
        }
        
        /**
         * Set the match limit. The default is
         * {@value SearchPatternBoard#IGNORE_LIMIT_NONE}.
         */
        public Builder setMatchLimit(int limit) {
            this.matchLimit = limit;
            return this;
        }
        
        /**
         * Set whether the search pattern must fit into a position.
         * The default is true. 
         */
        public Builder setPatternMustFit(boolean patternMustFit) {
            this.mustFit = patternMustFit;
            return this;
        }

        /** 
         * Set border conditions for searches. Optional.
         * Default is {@value SearchPatternBoard#FIXED_AUTO}.
         * <p>
         * With <code>FIXED_AUTO</code> and a board given, sides are
         * fixed automatically where both opposite border lines of the
         * pattern are empty (see {@link SearchPatternBoard#initFixed}).
         * Otherwise OR together the following constants:
         * {@value net.alromex.sgf.search.SearchPatternBoard#FIXED_LEFT},
         * {@value net.alromex.sgf.search.SearchPatternBoard#FIXED_RIGHT},
         * {@value net.alromex.sgf.search.SearchPatternBoard#FIXED_TOP}, 
         * {@value net.alromex.sgf.search.SearchPatternBoard#FIXED_BOTTOM}.
         */
        public Builder setFixedSides(int fixedSides) {
            this.fixedSides = fixedSides;
            return this;
        }
        
        /** Create a search pattern after optional parameters were set.*/
        public SearchPatternBoard create() {
            PartialBoard partial;
            
            if (board==null) {
                partial = initBoard(game, node, area);
            } else if (area==null) {
                partial = PartialBoard.copyBoard(board, true);
            } else {
                // copy full board first, then restrict to area:
                partial = PartialBoard.snapshotBoard(board);
                initArea(partial, area);
            }
            // The raw prefix is converted with the pattern's own board size and, as documented,
            // ignores the area.
            if (rawPrefix!=null) {
                SearchDeviation.SearchDeviationBuilder devBuild = 
                        SearchDeviation.getBuilder();
                devBuild.setBoardObject(rawPrefix, 
                        partial.getXSize(), partial.getYSize());
                prefix = devBuild.create();
            }
            
            // FIXED_AUTO is only resolved when a board was given; with a game source the raw bits,
            // including FIXED_AUTO, are passed through unchanged.
            int fixed = board == null || (fixedSides & FIXED_AUTO)==0 ? 
                    fixedSides : initFixed(board, fixedSides);

            return new SearchPatternBoard(partial, prefix, 
                    alterColors,
                    mustFit,
                    fixed,
                    matchLimit);
        }
    }
    
    private SearchPatternBoard(PartialBoard board, 
            SearchDeviation prefix,
            boolean alterColors,
            boolean mustFit,
            int fixed,
            int limit) {
        super();
        this.board = board;
        this.prefix = prefix;
        this.alterColors = alterColors;
        this.matchLimit = limit;
        // The working limit starts at the configured limit and may later be changed separately; it
        // is excluded from equals and hashCode.
        this.currentMatchLimit = limit; // by default
        this.mustFit = mustFit;
        this.fixedSides = fixed;
    }

    /**
     * Search for the stones on a board, as the Builder with setBoard.
     * @param board board with the stones to search
     * @param alterColors alter colors when matching?
     * @param matchLimit number of differences allowed when matching
     * @param continuationDepth moves to collect after a match
     * @param fixedSides border conditions, see Builder.setFixedSides
     */
    public SearchPatternBoard(AbstractBoard board, boolean alterColors,
            int matchLimit, int continuationDepth, int fixedSides) {
        this(PartialBoard.copyBoard(board, true), null, alterColors, true,
                (fixedSides & FIXED_AUTO)==0 ? fixedSides : initFixed(board, fixedSides),
                matchLimit);
        this.continuationDepth = continuationDepth;
    }

    /**
     * Search for the stones in an area of a game position, as the Builder
     * with setGame and setArea.
     * @param game game containing the moves
     * @param node node with the last move to consider
     * @param area area that has to match
     * @param alterColors alter colors when matching?
     * @param matchLimit number of differences allowed when matching
     * @param continuationDepth moves to collect after a match
     * @param fixedSides border conditions, see Builder.setFixedSides
     */
    public SearchPatternBoard(Game game, Node node, BoardArea area, boolean alterColors,
            int matchLimit, int continuationDepth, int fixedSides) {
        this(initBoard(game, node, area), null, alterColors, true, fixedSides, matchLimit);
        this.continuationDepth = continuationDepth;
    }

    public static PartialBoard initBoard(Game game, Node node, 
            BoardArea area) {
        PartialBoard partial = new PartialBoard(
                game.getXSize(), game.getYSize());
        initArea(partial, area);
        // Replays the sequence ending at the given node; stones are placed in order so captures
        // follow the move sequence.
        List<Node> nodes = Game.getLinearSequence(node, node);
        for (int i=0; i<nodes.size(); i++) {
            Node n = nodes.get(i);
            ValueMove vm = n.getValueMove();
            if (vm!=null) {
                BoardMove m = vm.getMove();
                if (m!=null && !m.getPosition().isPass()) {
                    int x = m.getPosition().getX();
                    int y = m.getPosition().getY();
                    // only consider moves within area:
                    if (partial.getActiveStatus(x, y)>0) {
                        partial.makeMove(m.getColor(), x, y);
                    }
                }
            } else {
                ValueSetup vs = n.getValueSetup();
                if (vs!=null) {
                    BoardObjectArray<BoardSetup> boa = vs.getMove();
                    for (int j=0; j<boa.size(); j++) {
                        BoardSetup m = boa.get(j);
                        int x = m.getPosition().getX();
                        int y = m.getPosition().getY();
                        if (partial.getActiveStatus(x, y)>0) {
                            partial.makeMove(m.getColor(), x, y);
                        }
                    }
                }
            }
        } // for

        return partial;
    }

    public static void initArea(PartialBoard board, BoardArea area, int minValue) {
        for (int cx=0; cx<board.getXSize(); cx++) {
            for (int cy=0; cy<board.getYSize(); cy++) {
                // Cells outside the area get minValue, which is 0 through the two-argument
                // overload, so they drop out of the active status checks.
                int active = minValue;
                if (area==null) {
                    active = WEIGHT_DEFAULT;
                } else if (area.isIncluded(cx, cy)) {
                    active = WEIGHT_DEFAULT;
                    // Area border lines get WEIGHT_LOW instead of WEIGHT_DEFAULT, so a 3x3 area
                    // has one default-weight center and eight low-weight cells.
                    if (cx==area.getLowX() || cx==area.getHighX() 
                     || cy==area.getLowY() || cy==area.getHighY()) {
                        active = WEIGHT_LOW;
                    }
                }
                board.setActiveStatus(cx, cy, active);
            }
        }
    }
    
    /**
     * Initialize sides that would check an empty row. 
     * Return the corresponding bitmask for border enforcement.
     */
    public static int initFixed(AbstractBoard board, int fixed) {
        int sizeX = board.getXSize();
        int sizeY = board.getYSize();
        int[] maxX = new int[sizeX];
        int[] maxY = new int[sizeY];
        
        // Maximum weighted value (activity and color) for each 
        // column and row:
        for (int cx=0; cx<sizeX; cx++) {
            for (int cy=0; cy<sizeY; cy++) {
                int active = board.getActiveStatus(cx, cy);
                if (active > 0) {
                    // Weighting by 4 keeps color below one activity step, so for example active 10
                    // with color 2 gives 42 and always outranks active 7 with any color up to 3.
                    int val = 4*active + board.getMoveColor(cx, cy);
                    maxX[cx] = Math.max(maxX[cx], val);
                    maxY[cy] = Math.max(maxY[cy], val);
                }
            }
        }
        // If both border lines of a direction are empty, fix the side
        // whose nearest differing line has the higher value
        // (left resp. top if symmetric).
        if ((fixed & FIXED_LEFTRIGHT)==0) {
            boolean invX = false;
            // Only a direction whose two outer lines are both empty is fixed; otherwise the
            // pattern touches a border and no side is forced.
            if (maxX[0]==0 && maxX[sizeX-1]==0) {
                // Compares column i with its mirror from the outside in; the first unequal pair
                // decides, and a fully symmetric layout leaves invX false so the left side is
                // fixed.
                for (int i=0; i<sizeX/2; i++) {
                    if (maxX[i]!=maxX[sizeX-1-i]) {
                        invX = maxX[i] < maxX[sizeX-1-i];
                        break;
                    }
                }
                fixed |= invX ? FIXED_RIGHT : FIXED_LEFT;
            }
        }
        if ((fixed & FIXED_TOPBOTTOM)==0) {
            boolean invY = false;
            if (maxY[0]==0 && maxY[sizeY-1]==0) {
                for (int i=0; i<sizeY/2; i++) {
                    if (maxY[i]!=maxY[sizeY-1-i]) {
                        invY = maxY[i] < maxY[sizeY-1-i];
                        break;
                    }
                }
                fixed |= invY ? FIXED_BOTTOM : FIXED_TOP;
            }
        }
        return fixed;
    }
    public static void initArea(PartialBoard board, BoardArea area) {
        initArea(board, area, 0);
    }
    
    public PartialBoard getPattern() {
        return board;
    }

    public SearchDeviation getPrefix() {
        return prefix;
    }

    public int getMatchLimit() {
        return matchLimit;
    }

    public boolean isAlterColors() {
        return alterColors;
    }
    
    public boolean isPatternMustFit() {
        return mustFit;
    }

    public int getFixedSides() {
        return fixedSides;
    }

    public int getContinuationDepth() {
        return continuationDepth;
    }

    public int getCurrentMatchLimit() {
        return currentMatchLimit;
    }

    public void setCurrentMatchLimit(int current) {
        this.currentMatchLimit = current;
    }
    
    public int getActiveMoves() {
        int moves = 0;
        if (board!=null) {
            for (BoardPosition pos : board.getActiveArea()) {
                if (board.getMoveColor(pos)!=0) {
                    moves++;
                }
            }
        }
        return moves;
    }
    
    @Override
    public int hashCode() {
        // Hash uses the unweighted move hash while equals compares the weighted one; equal
        // weighted hashes are assumed to give equal unweighted ones for hashCode to stay
        // consistent.
        int h = (int) getPattern().activeMoveHashLong();
        h *= 31;
        if (prefix!=null) {
            h += prefix.hashCode();
        }
        h *= 31;
        h += matchLimit;
        h *= 31;
        h += alterColors ? 1 : 0;
        h *= 31;
        h += mustFit ? 1 : 0;
        h *= 31;
        h += fixedSides;
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchPatternBoard)) {
            return false;
        }
        SearchPatternBoard sp = (SearchPatternBoard) obj;
        if (matchLimit!=sp.matchLimit 
                || alterColors!=sp.alterColors 
                || mustFit!=sp.mustFit 
                || fixedSides!=sp.fixedSides) {
            return false;
        }
        boolean prematch = prefix==null ? sp.prefix==null : prefix.equals(sp.prefix);
        if (!prematch) {
            return false;
        }
        return getPattern().activeMoveHashWeightedLong()
                ==sp.getPattern().activeMoveHashWeightedLong();
    }
}
