package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedSet;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.GameDate;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

/**
 * Extends Fast Board Data with some additional chunks of data. Stores game
 * moves in a packed board sequence. Also stores SGF comment values collected
 * while packing, and some game data in the PackedGameInfo object.
 * <p>
 * Generically, is an extension of FastBoardData that includes a reference to
 * the game identity it originates from.
 *
 * @param <R>
 *            type of reference originating this object.
 */
public class PackedGame<R extends GameIdentity> implements FastBoardData {

    /**
     * Returns a hash map of position versus node for the moves packed from the
     * game tree.
     */
    public static HashMap<Integer, Node> getGameNodemap(Game game) {
        // The map is filled as a side effect of packing; keys are positions in the packed
        // sequence.
        HashMap<Integer, Node> nodeMap = new HashMap<>();
        // Note using empty PackedGame object to call fast pack methods.
        (new PackedGame<GameIdentity>()).packGame(game, nodeMap, null);
        return nodeMap;
    }

    /**
     * Returns search node matching a position.
     *
     * @param pos
     *            position of a move
     * @return matching node found
     */
    public static Node searchGame(Game game, int pos) {
        // The whole game is repacked on every call, so repeated lookups on one game should reuse
        // getGameNodemap instead.
        HashMap<Integer, Node> nodeMap = getGameNodemap(game);
        return nodeMap.get(pos);
    }

    private byte sizeX;

    private byte sizeY;

    private byte[] packedSeq;

    /** List of all node sgf comments. */
    private ArrayList<PackedSGFValue> sgfText;

    private PackedGameInfo info;

    private SourceProp sgfType;

    private R ref;

    /**
     * Default constructor.
     */
    public PackedGame() {
    }

    /**
     * Constructor given a reference.
     *
     * @param r
     *            reference originating this object
     */
    public PackedGame(R r) {
        ref = r;
    }

    /**
     * Constructor given an existing packed game and reference.
     *
     * @param pg
     *            packed game to initialize from
     * @param r
     *            reference originating this object
     */
    public PackedGame(PackedGame<?> pg, R r) {
        ref = r;
        sizeX = (byte) pg.getXSize();
        sizeY = (byte) pg.getYSize();
        // The packed byte array, comment list and info object are shared with the source, not
        // copied; changes to one are visible in both.
        packedSeq = pg.getPackedSequence();
        sgfText = pg.sgfText;
        info = pg.info;
    }

    /** Returns reference originating this object. */
    public R getRef() {
        return ref;
    }

    /**
     * Returns game data as provided by the reference originating this object.
     */
    public GameData getGameData() {
        return ref.getGameData();
    }

    /**
     * Initializes this packed game object from a game.
     *
     * @param game
     *            game to be packed
     * @param nodeMap
     *            map of node positions for returning data, empty if none is
     *            desired
     * @param board
     *            board to use for packing, may be null to create a new one
     * @return false if board size is beyond fast board limit
     */
    public boolean packGame(Game game, HashMap<Integer, Node> nodeMap, PackBoard board) {
        // Passing a board lets callers reuse one across many games instead of allocating per game.
        if (board == null) {
            board = new PackBoard();
        }
        // Size is checked before anything is written, so a rejected game leaves this object's
        // fields untouched.
        if (!board.setSize(game.getXSize(), game.getYSize())) {
            return false;
        }
        return packGameData(game, nodeMap, board);
    }

    /**
     * Pack game information from a game node.
     *
     * @param game
     *            game the node comes from
     * @param n
     *            node hopefully containing game information
     * @return packed game information
     */
    private PackedGameInfo packGameinfo(Game game, Node n) {
        PackedGameInfo in = new PackedGameInfo();
        Map<String, String> values = new HashMap<>();
        // Only the info family of this node is read; other nodes holding game information are
        // ignored.
        ValueInfo val = (ValueInfo) n.getFamilyValue(FamilyInfo.getFamilyInfo());
        if (val != null) {
            GameDate gd = val.getDate();
            if (gd != null && gd.getSgfDateFirst() != null) {
                in.setStartDate(gd.getSgfDateFirst().toString());
            }
            in.setResult(val.getResult());
            // other values
            Map<String, String> v = val.getTextValues();
            for (Map.Entry<String, String> ent : v.entrySet()) {
                String sgfid = ent.getKey();
                String sgfval = ValueInfo.combineSGFString(ent.getValue());
                // Date and result were already taken from the typed accessors above, so their raw
                // text is skipped here.
                if (sgfid.equals("DT") || sgfid.equals("RE")) {
                    continue;
                } else if (sgfid.equals("PB")) {
                    in.setBlack(sgfval);
                } else if (sgfid.equals("PW")) {
                    in.setWhite(sgfval);
                } else if (sgfid.equals("BR")) {
                    in.setBlackRank(sgfval);
                    // The rank text is kept even when encodeRank returns null, so an unparsable
                    // rank still shows but does not sort.
                    in.setBlackRankInt(in.encodeRank(sgfval));
                } else if (sgfid.equals("WR")) {
                    in.setWhiteRank(sgfval);
                    in.setWhiteRankInt(in.encodeRank(sgfval));
                } else if (sgfid.equals("KM")) {
                    in.setKomi(sgfval);
                } else if (sgfid.equals("HA")) {
                    in.setHandicap(sgfval);
                } else if (sgfid.equals("TM")) {
                    in.setTime(sgfval);
                } else if (sgfid.equals("EV")) {
                    in.setEvent(sgfval);
                } else if (sgfid.equals("SO")) {
                    in.setSource(sgfval);
                } else if (sgfval.length() > 0) {
                    values.put(sgfid, sgfval);
                }
            }
        }
        if (values.size() > 0) {
            in.setMisc(values);
        }
        // handicap not given: detect it from black setup stones or initial
        // black moves on handicap points
        if (in.getHandicap() == null) {
            HashSet<BoardPosition> bPos = new HashSet<>(1);
            Node rootNode = game.getRootNode();
            ValueSetup setup = rootNode.getValueSetup();
            if (setup != null) {
                BoardObjectArray<BoardSetup> moves = setup.getMove();
                // Only 2 to 9 setup stones count as a possible handicap; any non-black stone
                // cancels detection by nulling the set.
                if (moves != null && moves.size() > 1 && moves.size() < 10) {
                    for (BoardSetup bs : moves) {
                        // Colour value 1 is treated as black throughout this detection.
                        if (bs.getColor() != 1) {
                            bPos = null;
                            break;
                        }
                        bPos.add(bs.getPosition());
                    }
                }
            } else {
                Variation rootVar = game.getRoot();
                // check for just a few initial moves in root
                for (int ct = 0; ct < rootVar.getChildCount(); ct++) {
                    Node nn = rootVar.getNodeAt(ct);
                    ValueMove vm = nn.getValueMove();
                    if (vm == null) {
                        // A leading node without a move is allowed only once and only if it has no
                        // setup; anything else ends the scan.
                        if ((ct > 0) || (nn.getValueSetup() != null)) {
                            break;
                        }
                    } else if (vm.getMove() == null || vm.getMove().getColor() != 1) {
                        break;
                    } else {
                        bPos.add(vm.getMove().getPosition());
                    }
                }
            }
            // Detection needs at least two stones, all on the handicap points of a 9-stone layout;
            // for example black stones on three of those points give handicap 3.
            if (bPos != null && bPos.size() > 1
                    && Game.handicapPositions(game, 9, 9).containsAll(bPos)) {
                in.setHandicap(Integer.valueOf(bPos.size()));
            }
        }
        return in;
    }

    /**
     * Writes val as four bytes, least significant first; setInt(b, 0x01020304, 0) stores 04 03 02
     * 01.
     */
    private void setInt(byte[] b, int val, int pos) {
        b[pos] = (byte) (val & 0xff);
        b[pos + 1] = (byte) ((val >> 8) & 0xff);
        b[pos + 2] = (byte) ((val >> 16) & 0xff);
        b[pos + 3] = (byte) ((val >> 24) & 0xff);
    }

    /**
     * Writes the low 16 bits least significant first; higher bits are silently dropped.
     */
    private void setShort(byte[] b, int val, int pos) {
        b[pos] = (byte) (val & 0xff);
        b[pos + 1] = (byte) ((val >> 8) & 0xff);
    }

    /**
     * Packs game moves and game information. Contents of node map are passed in
     * if necessary so the map links the nodes from the game passed to those of
     * the packed game.
     *
     * @param game
     *            game to be scanned
     * @param nodeMap
     *            map of node positions for returning data, empty if none is
     *            desired
     * @param board
     *            board to use for packing
     * @return true
     */
    private boolean packGameData(Game game, HashMap<Integer, Node> nodeMap, PackBoard board) {
        // Board size is stored before packing so that the byte casts in setSize match the board
        // that was accepted.
        setSize(game.getXSize(), game.getYSize());
        this.sgfText = new ArrayList<>();
        board.packVariation(game.getRoot(), nodeMap, this.sgfText);

        // create packed sequence
        int varCount = board.startPos.size();
        // Layout: a 4-byte header holding the table length in bytes, then 4 bytes per variation
        // (two 16-bit start values), then the move bytes. With 3 variations and 50 move bytes the
        // array is 4 + 12 + 50 = 66 bytes and the header holds 12.
        byte[] packed = new byte[4 + 4 * varCount + board.move.size()];
        setInt(packed, 4 * varCount, 0);
        for (int ct = 0; ct < varCount; ct++) {
            int[] m = board.startPos.get(ct);
            // Each start value must fit in 16 bits or it is truncated.
            setShort(packed, m[0], 4 + 4 * ct);
            setShort(packed, m[1], 4 + 4 * ct + 2);
        }
        // Moves start right after the table, at offset 4 + 4 * varCount.
        board.move.copyTo(packed, 4 + 4 * varCount);
        this.packedSeq = packed;

        // retrieve game values from first found
        SortedSet<Node> infoNodes = game.getGameinfoNodes();
        // Without any game info node, info stays null and getInfo reports none.
        if (infoNodes.size() > 0) {
            // only the first game info node is used
            Node n = infoNodes.first();
            if (n != null) {
                this.info = this.packGameinfo(game, n);
            }
        }

        return true;
    }

    /**
     * Returns true if this game has SGF comments.
     */
    public boolean isSGFComments() {
        return (this.sgfText != null) && (this.sgfText.size() > 0);
    }

    @Override
    public int getXSize() {
        return sizeX;
    }

    @Override
    public int getYSize() {
        return sizeY;
    }

    /**
     * Sets board size.
     */
    public void setSize(int sizeX, int sizeY) {
        this.sizeX = (byte) sizeX;
        this.sizeY = (byte) sizeY;
    }

    @Override
    public byte[] getPackedSequence() {
        return packedSeq;
    }

    /**
     * Sets byte array of a packed sequence.
     */
    public void setPackedSequence(byte[] s) {
        packedSeq = s;
    }

    /**
     * Returns game information or null if none is available.
     */
    public PackedGameInfo getInfo() {
        return info;
    }

    /**
     * Set game information of this game.
     */
    public void setInfo(PackedGameInfo info) {
        this.info = info;
    }

    /**
     * Retrieves source type of this game if possible.
     */
    public SourceProp getSgfType() {
        return sgfType;
    }

    /**
     * Sets source type of this game.
     */
    public void setSgfType(SourceProp type) {
        this.sgfType = type;
    }

    /**
     * Returns true if game moves in this packed game equal a given packed game.
     */
    public boolean movesEqual(PackedGame<?> g) {
        // Size is compared first because two games of different size may still pack to identical
        // bytes.
        if (sizeX == g.sizeX && sizeY == g.sizeY) {
            return Arrays.equals(packedSeq, g.packedSeq);
        }
        return false;
    }

    /**
     * Returns a hash value for the game moves in this packed game.
     */
    public int movesHash() {
        // Consistent with movesEqual: it uses the same size fields and sequence, so equal moves
        // give equal hashes.
        int h = 1001 * sizeX;
        h += 101001 * sizeY;
        h += Arrays.hashCode(packedSeq);
        return h;
    }
}
