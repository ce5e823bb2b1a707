package net.alromex.engine.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.util.LongHashSet;

/**
 * Handles stones and all their aspects of being together. Identify groups of
 * stones, and maintain group status and elements like liberties, neighborhood
 * and number of stones.
 * 
 * Capture opponents for every move. Validates moves. Identify legal moves.
 * 
 * Processes setup moves and all game moves - both players (or move by the
 * nextToPLay). Mark simple ko situation.
 * 
 * Can copy board from another instance. GroupBoard can be long lived with
 * multiple setups and replays. No garbage while replaying moves.
 * 
 * Game parameters relevant for the board: board size, number of moves played,
 * player in turn, player color in turn and the history of all previous stone
 * moves (history of stone coordinates). Record number of captured stones.
 * 
 * History is also used to identify repeats.
 * 
 * Rules are used to check for legal moves and as such the same board may offer
 * different legal moves under different rule set.
 * 
 * GameBoard can be used to edit game. Editing option validate sgf property
 * objects, and allows to replay game history.
 */
public class GroupBoard extends BasicBoard implements Cloneable {
	/**
	 * Player color in turn.
	 */
	public int nextToPlay = 1;
	/**
	 * Opponent to player in turn.
	 */
	public int opponentToPlay = 2;
	/**
	 * Current move number. To start at 0.
	 */
	public int moves = 0;
	/**
	 * History of board positions of the moves made and (pass is index 1)
	 */
	protected short[] history;
	/**
	 * Positions which were played or are next to a played position at any
	 * moment in the game.
	 */
	protected boolean[] neigbohood;
	/**
	 * For each board position pointer to Group. Null for blank position.
	 */
	protected Group[] moveGroup;
	/**
	 * Active groups are in the forward part 0-groupCount-1. Groups below
	 * lib1Count have one liberty, groups below lib2Count have one or two
	 * liberties.
	 * 
	 * Group objects beyond groupCount are kept for future re-use.
	 */
	protected Group[] allGroups;
	/**
	 * Number of valid group objects in the allGroups in the forward part of the
	 * array.
	 */
	protected int groupCount;
	/**
	 * Number of groups with one remaining liberty. They are kept at the start of
	 * allGroups.
	 */
	protected int lib1Count;
	/**
	 * Number of groups with one or two liberties at the start of allGroups.
	 */
	protected int lib2Count;
	/**
	 * Captured stones by color.
	 */
	protected final int[] captured = new int[3];
	/**
	 * Position forbidden by simple ko, 0 when there is none.
	 */
	protected int simpleKoForbidden;
	/**
	 * Current hash value.
	 */
	protected long hashValue;
	/**
	 * To store hash value at move N
	 */
	protected long[] hashHistory;
	/**
	 * Hashes of earlier positions, checked for super ko.
	 */
	protected LongHashSet hashValues = new LongHashSet(50);
	/**
	 * Reusable container used in captureOpponent(), getHashAfter() and
	 * getBoardAfter()
	 */
	private final Group[] groupWrkOpponent = new Group[4];
	/**
	 * Reusable container used in makeMove()
	 */
	private final Group[] groupWrkOwn = new Group[4];
	/**
	 * Reusable container used in addLiberty()
	 */
	private final Group[] libertyWrk = new Group[4];
	/**
	 * Rule set used for the board. Cannot be changed. Legal moves and validation
	 * are evaluated wrt this rule object
	 */
	protected final RuleSet rules;

	/**
	 * Construct with given board size and specific history size.
	 * 
	 * @param xs
	 *            X dimension
	 * @param ys
	 *            Y dimension
	 * @param historyLen
	 *            initial history length
	 */
	public GroupBoard(RuleSet r, int xs, int ys, int historyLen) {
		super(xs, ys);
		this.history = new short[historyLen];
		this.hashHistory = new long[historyLen];
		this.hashValue = initHash();
		rules = r;
	}

	/**
	 * Construct with given board size. The history array is initialised for
	 * board size and grown by X2 when ever needed.
	 */
	public GroupBoard(RuleSet r, int xs, int ys) {
		this(r, xs, ys, 2 * xs * ys + 1);
	}

	public GroupBoard(RuleSet r, GameConf conf) {
		this(r, conf.getXSize(), conf.getYSize());
	}

	public GroupBoard(GroupBoard b) {
		this(b.getRules(), b.getXSize(), b.getYSize());
	}

	/**
	 * Creates an independent copy of this board.
	 */
	@Override
	public GroupBoard clone() {
		GroupBoard b = new GroupBoard(this);
		b.copyFrom(this);
		return b;
	}

	/**
	 * History length is X2'ed with every growth step.
	 */
	protected void growHistory() {
		history = Arrays.copyOf(history, history.length * 2);
		hashHistory = Arrays.copyOf(hashHistory, history.length);
	}

	/**
	 * Allocate and initialise all board arrays.
	 * 
	 * @param arrayLen
	 */
	@Override
	protected void createBoardArray(int arrayLen) {
		super.createBoardArray(arrayLen);
		neigbohood = new boolean[arrayLen];
		allGroups = new Group[sizeX * sizeY];
		moveGroup = new Group[arrayLen];
	}

	/**
	 * Convert position into coordinates
	 * 
	 * @param p
	 *            board index
	 */
	public BoardPosition getBoardPosition(int p) {
		return BoardPosition.getPosition(getIndexX(p), getIndexY(p));
	}

	/**
	 * Check around the position if there is any stone added close.
	 * 
	 * @param pos
	 *            board position for checking
	 * 
	 * @return true when position is within 1 step distance from any marked
	 *         neighborhood position
	 */
	public final boolean isCloseToNeigbohood(int pos) {
		for (int ct = 4; ct >= 0; ct--) {
			if (neigbohood[pos + dir[ct]]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Getter for game history aray. Don't change the result - the same data is used
	 * all over the engine.
	 * 
	 * @return game history all moves short array
	 */
	public short[] getHistory() {
		return this.history;
	}

	/**
	 * Getter for current rule set.
	 */
	public RuleSet getRules() {
		return rules;
	}

	/**
	 * Clears stones and group data. Next to play is black.
	 */
	@Override
	public void clearBoard() {
		super.clearBoard();
		Arrays.fill(moveGroup, null);
		Arrays.fill(allGroups, null);
		if (hashValues != null) {
			hashValues.clear();
		}
		if (captured != null) {
			Arrays.fill(captured, 0);
		}
		groupCount = 0;
		lib1Count = 0;
		lib2Count = 0;
		moves = 0;
		nextToPlay = 1;
		opponentToPlay = 2;
		simpleKoForbidden = 0;
	}

	/**
	 * Asserts consistency of groups, their stones, liberties and neighborhoods,
	 * and the sorted order of groups by liberty count.
	 */
	protected void validateLibs() {
		// sorted order
		for (int ct = 0; ct < groupCount; ct++) {
			Group g = allGroups[ct];
			assert (g.index == ct);
			assert (state[g.groupPos] == g.color) : g.groupPos + " : " + state[g.groupPos] + "!=" + g.color;
			for (int cc = 0; cc < g.libertyCount; cc++) {
				assert (state[g.libs[cc]] == 0) : g.libs[cc] + ": " + state[g.libs[cc]] + " (" + g.color + ")";
			}
			// Stones
			for (int cc = 0; cc < g.stoneCount; cc++) {
				assert (state[g.stones[cc]] == g.color) : cc + "/" + g.stoneCount + " " + g.stones[cc] + " : "
						+ state[g.stones[cc]] + "!=" + g.color;
			}
			// neigborhood
			for (int cc = 0; cc < g.neighborhoodCount; cc++) {
				Group gg = g.neighborhood[cc];
				boolean found = false;
				for (int cg = 0; cg < gg.neighborhoodCount; cg++) {
					if (gg.neighborhood[cg] == g) {
						assert (!found);
						assert (g.color != gg.color);
						found = true;
					}
				}
				assert (found);
			}
		}
		for (int ct = 0; ct < lib1Count; ct++) {
			assert (allGroups[ct].libertyCount == 1) : "should 1 libs, was " + allGroups[ct].libertyCount;
		}
		for (int ct = lib1Count; ct < lib2Count; ct++) {
			assert (allGroups[ct].libertyCount == 2) : "should 2 libs, was " + allGroups[ct].libertyCount;
		}
		for (int ct = lib2Count; ct < groupCount; ct++) {
			assert (allGroups[ct].libertyCount > 2) : "should >2 libs, was " + allGroups[ct].libertyCount;
		}
	}

	/**
	 * Remove group from the list of ordered groups
	 * 
	 * @param g
	 *            group for removal
	 */
	private void removeSortedGroup(Group g) {
		// one liberty part
		if (g.libertyCount <= 1) {
			lib1Count--;
			if (g.index != lib1Count) {
				Group gg = allGroups[lib1Count];
				allGroups[g.index] = gg;
				allGroups[lib1Count] = g;
				gg.index = g.index;
				g.index = lib1Count;
			}
		}
		// libertyCount<=2
		if (g.libertyCount <= 2) {
			lib2Count--;
			if (g.index != lib2Count) {
				Group gg = allGroups[lib2Count];
				allGroups[g.index] = gg;
				allGroups[lib2Count] = g;
				gg.index = g.index;
				g.index = lib2Count;
			}
		}
		// removing from the sorted part
		groupCount--;
		if (g.index != groupCount) {
			Group gg = allGroups[groupCount];
			allGroups[g.index] = gg;
			allGroups[groupCount] = g;
			gg.index = g.index;
			g.index = groupCount;
		}
	}

	/**
	 * Move group into the one liberty and libertyCount<=2 parts matching its
	 * liberty count
	 * 
	 * @param g
	 */
	private void resortGroup(Group g) {
		int libs = g.libertyCount;
		if (libs > 1) {
			if (g.index < lib1Count) {
				lib1Count--;
				if (g.index != lib1Count) {
					Group gg = allGroups[lib1Count];
					allGroups[g.index] = gg;
					allGroups[lib1Count] = g;
					gg.index = g.index;
					g.index = lib1Count;
				}
			}
			// more than two liberties
			if (libs > 2) {
				if (g.index < lib2Count) {
					lib2Count--;
					if (g.index != lib2Count) {
						Group gg = allGroups[lib2Count];
						allGroups[g.index] = gg;
						allGroups[lib2Count] = g;
						gg.index = g.index;
						g.index = lib2Count;
					}
				}
				return;
			}
		}
		// one or two liberties
		if (libs <= 2) {
			if (g.index >= lib2Count) {
				if (g.index != lib2Count) {
					Group gg = allGroups[lib2Count];
					allGroups[g.index] = gg;
					allGroups[lib2Count] = g;
					gg.index = g.index;
					g.index = lib2Count;
				}
				lib2Count++;
			}
			if (libs <= 1 && g.index >= lib1Count) {
				if (g.index != lib1Count) {
					Group gg = allGroups[lib1Count];
					allGroups[g.index] = gg;
					allGroups[lib1Count] = g;
					gg.index = g.index;
					g.index = lib1Count;
				}
				lib1Count++;
			}
		}
	}

	/**
	 * Create a new group from a single stone.
	 * 
	 * @param pos
	 *            position for the first stone of the new group
	 */
	private void createGroup(int pos) {
		initIBase();
		iBase++;
		Group gNew = allGroups[groupCount];
		if (gNew == null) {
			gNew = new Group();
			allGroups[groupCount] = gNew;
		}
		gNew.clear(groupCount, pos, nextToPlay);
		groupCount++;
		gNew.addStone(pos);
		moveGroup[pos] = gNew;
		for (int cdir = 0; cdir < 4; cdir++) {
			int npos = pos + dir[cdir];
			if (state[npos] == 0) {
				gNew.addLiberty(npos);
			} else if (state[npos] == opponentToPlay) {
				Group gg = moveGroup[npos];
				// Stamping by groupPos links each adjacent opponent group once, even when it
				// touches the new stone from several sides.
				if (iterated[gg.groupPos] < iBase) {
					iterated[gg.groupPos] = iBase;
					gNew.addNeighborhood(gg);
					gg.addNeighborhood(gNew);
				}
			}
		}
		resortGroup(gNew);
	}

	/**
	 * Adding the new stone and liberties. Go through connecting groups and their
	 * liberties. Add them to the new group as liberties, then as stones. Update pos
	 * of stones into groups. Remove connetcing groups.
	 * 
	 * @param pos
	 *            position for adding a stone and merging groups
	 * @param groups
	 *            groups for merging with added stones
	 */
	private void mergeGroups(int pos, Group[] groups, int gcount) {
		// groups[0] survives and takes in the others. Its own liberties are only stamped, not
		// added again, so that liberties shared with the other groups are not duplicated.
		Group newGrp = groups[0];
		// Stones from index origStones on are the new stone plus the absorbed stones; only these
		// need moveGroup updated.
		int origStones = newGrp.stoneCount;
		initIBase();
		iBase++;
		// add added stone as a stone and remove it as a liberty
		newGrp.addStone(pos);
		newGrp.removeLiberty(pos);
		// Stamping pos stops the played point from being added back as a liberty from a neighbor's
		// liberty list.
		iterated[pos] = iBase;
		// from all groups but the first gather other stones and
		// liberties
		for (int ct = 0; ct < gcount; ct++) {
			Group g = groups[ct];
			// gather all stones form the other groups
			if (ct > 0) {
				newGrp.addStones(g.stones, g.stoneCount);
			}
			// Iterate old group liberties and add new liberties
			// to a new group.
			for (int cc = 0; cc < g.libertyCount; cc++) {
				int npos = g.libs[cc];
				if (iterated[npos] < iBase) {
					iterated[npos] = iBase;
					if (ct > 0) {
						newGrp.addLiberty(npos);
					}
				}
			}
			// Remove the old group from its neighbors
			if (ct > 0) {
				// The absorbed groups are unlinked from their opponents before the neighbors are
				// collected below, so those opponents link only to newGrp.
				for (int cc = 0; cc < g.neighborhoodCount; cc++) {
					Group gg = g.neighborhood[cc];
					gg.removeNeighborhood(g);
				}
			}
		}
		// Iterate additional neighborhood
		for (int ct = 0; ct < gcount; ct++) {
			Group g = groups[ct];
			for (int cc = 0; cc < g.neighborhoodCount; cc++) {
				Group gg = g.neighborhood[cc];
				if (iterated[gg.groupPos] < iBase) {
					iterated[gg.groupPos] = iBase;
					if (ct > 0) {
						// Add new group to the neighborhood set
						// of the enemy group
						newGrp.addNeighborhood(gg);
						gg.addNeighborhood(newGrp);
					}
				}
			}
		}
		// add liberties and neighbors around the new stone
		for (int cdir = 0; cdir < 4; cdir++) {
			int npos = pos + dir[cdir];
			int st = state[npos];
			if (st == 0) {
				if (iterated[npos] < iBase) {
					iterated[npos] = iBase;
					newGrp.addLiberty(npos);
				}
			} else if (st == opponentToPlay) {
				Group gg = moveGroup[npos];
				if (iterated[gg.groupPos] < iBase) {
					iterated[gg.groupPos] = iBase;
					newGrp.addNeighborhood(gg);
					gg.addNeighborhood(newGrp);
				}
			}
		}
		// update group for all the new stones, including the first input
		// stone
		short[] stones = newGrp.stones;
		for (int ct = newGrp.stoneCount - 1; ct >= origStones; ct--) {
			moveGroup[stones[ct]] = newGrp;
		}
		resortGroup(newGrp);
		// deactivate replaced groups for all but the new group
		for (int ct = 1; ct < gcount; ct++) {
			// Must follow resortGroup(newGrp): removeSortedGroup decides the sections by each old
			// group's libertyCount, which is still unchanged.
			removeSortedGroup(groups[ct]);
		}
	}

	/**
	 * Add pos as a liberty to all neighboring groups. Called after the stone at
	 * pos has been removed.
	 * 
	 * @param pos
	 *            position adding a liberty around
	 */
	private void addLiberty(int pos) {
		int gFnd = 0;
		for (int cdir = 0; cdir < 4; cdir++) {
			int npos = pos + dir[cdir];
			// Colors are 1 and 2; state values of 0 or below, such as empty points or the edge,
			// get nothing.
			if (state[npos] > 0) {
				Group gLib = moveGroup[npos];
				if (gLib != null) {
					// check if group (iterator) was added already
					int cg = gFnd - 1;
					while (cg >= 0) {
						// found an added group
						if (gLib == libertyWrk[cg]) {
							break;
						}
						cg--;
					}
					if (cg < 0) {
						libertyWrk[gFnd++] = gLib;
						gLib.addLiberty(pos);
						resortGroup(gLib);
					}
				}
			}
		}
	}

	/**
	 * Set position empty and update the hash. Group data is not updated, so it
	 * needs to be called with care. After calling this method, addLiberty()
	 * needs to be called for the position.
	 * 
	 * @param pos
	 *            -- position for removal
	 */
	protected void removeStone(int pos) {
		// Subtracts the same amount hashChange added when the stone was placed, so the hash
		// returns to the value without this stone.
		hashValue -= hashChange(pos, state[pos]);
		state[pos] = 0;
	}

	/**
	 * Remove all the stones in the group. To be used after a group is captured.
	 * 
	 * Setting all stones empty in the group, and all related board arrays.
	 * 
	 * @param g
	 *            groups for removal
	 */
	protected void removeGroupStones(Group g) {
		int color = g.color;
		for (int cc = 0; cc < g.stoneCount; cc++) {
			final int pos = g.stones[cc];
			assert (state[pos] == color && moveGroup[pos] == g);
			hashValue -= hashChange(pos, color);
			state[pos] = 0;
			moveGroup[pos] = null;
		}
		// handle all liberties after stones removal (iteration sees empty
		// board)
		for (int cc = 0; cc < g.stoneCount; cc++) {
			addLiberty(g.stones[cc]);
		}
		for (int cc = 0; cc < g.neighborhoodCount; cc++) {
			Group gg = g.neighborhood[cc];
			gg.removeNeighborhood(g);
		}
	}

	/**
	 * Get array of different groups of the evaluated color. Is used for
	 * opponentGroup and ownGroup arrays.
	 * 
	 * @param color
	 * @param pos
	 * @param groups
	 *            output array for the different groups found
	 * @return number of groups of the desired color around the evaluated move
	 */
	protected int getGroupsAround(int color, int pos, Group[] groups) {
		int found = 0;
		for (int cdir = 0; cdir < 4; cdir++) {
			int npos = pos + dir[cdir];
			// add each different group;
			if (state[npos] == color) {
				Group g = moveGroup[npos];
				assert (g != null);
				// check if group was added
				int cg = found - 1;
				while (cg >= 0) {
					// found an added group
					if (g == groups[cg]) {
						break;
					}
					cg--;
				}
				if (cg < 0) {
					groups[found++] = g;
				}
			}
		}
		return found;
	}

	/**
	 * Capture opponent groups around. After a stone is added - update opponent
	 * groups libertyCount.
	 * 
	 * @param pos
	 *            capture stones around the evaluated move
	 */
	private void captureOpponent(int pos) {
		// get all groups around
		int found = getGroupsAround(opponentToPlay, pos, groupWrkOpponent);
		for (int ct = 0; ct < found; ct++) {
			Group g = groupWrkOpponent[ct];
			if (g.libertyCount == 1) {
				// only a single stone captured: possible ko situation
				if (simpleKoForbidden == 0 && g.stoneCount == 1) {
					simpleKoForbidden = g.stones[0];
				} else {
					// more then single stone captured: not ko
					simpleKoForbidden = -1;
				}
				captured[opponentToPlay] += g.stoneCount;
				removeSortedGroup(g);
				removeGroupStones(g);
			} else {
				g.removeLiberty(pos);
				resortGroup(g);
			}
		}
	}

	/**
	 * Pass move. Only flip players and write to history for keeping the move count.
	 * 
	 */
	private void makePass() {
		// Grows with room to spare (moves + 2), so that the history and hash slots for this move
		// always exist.
		if (moves + 2 >= history.length) {
			growHistory();
		}
		// A pass is stored as index 1 in the history, the same value makeMove takes for a pass.
		history[moves] = 1;
		moves += 1;
		// A pass repeats the previous hash, so noSimpleKoViolation compares positions across
		// passes as well.
		hashHistory[moves - 1] = hashValue;
		final int w = nextToPlay;
		nextToPlay = opponentToPlay;
		opponentToPlay = w;
	}

	/**
	 * Mark all board positions as neighborhood.
	 */
	public void markAllneigbohood() {
		for (int cy = 0; cy < sizeY; cy++) {
			for (int cx = 0; cx < sizeX; cx++) {
				neigbohood[getIndex(cx, cy)] = true;
			}
		}
	}

	/**
	 * Play a move for nextToPlay. Position 1 is a pass. Captures opponent groups,
	 * handles suicide and marks the simple ko position when a single stone
	 * captured a single stone.
	 * 
	 * Flip nextToPlay after completing a move.
	 * 
	 * @param pos
	 *            board position of the move made by nextToPLay
	 */
	public void makeMove(int pos) {
		// Reset before capturing, since captureOpponent treats 0 as no capture seen yet in this
		// move.
		simpleKoForbidden = 0;
		if (pos == 1) {
			makePass();
			return;
		}
		assert (state[pos] == 0);
		state[pos] = (byte) nextToPlay;
		hashValue += hashChange(pos, nextToPlay);
		if (moves + 2 >= history.length) {
			growHistory();
		}
		history[moves] = (short) pos;
		moves += 1;
		neigbohood[pos] = true;
		// Check for opponent capture
		captureOpponent(pos);
		// Check for own groups - merge their liberties
		final int gcOwn = getGroupsAround(nextToPlay, pos, groupWrkOwn);
		// Check for suicide. Several liberties are needed when
		// merging several groups into the move.
		boolean suicide = true;
		for (int cdir = 0; cdir < 4; cdir++) {
			int npos = pos + dir[cdir];
			if (state[npos] == 0) {
				neigbohood[npos] = true;
				suicide = false;
			}
		}
		if (suicide) {
			// With no empty neighbor the move lives only if an own group has a liberty besides
			// pos; a group whose only liberty is pos dies along with the stone.
			for (int ct = 0; ct < gcOwn; ct++) {
				if (groupWrkOwn[ct].libertyCount > 1) {
					suicide = false;
					break;
				}
			}
		}
		// suicide capture
		if (suicide) {
			// A suicide never creates a ko, even if an opponent stone seemed capturable; nothing
			// was captured here because the opponent groups had more than one liberty.
			simpleKoForbidden = 0;
			for (int ct = 0; ct < gcOwn; ct++) {
				Group g = groupWrkOwn[ct];
				captured[nextToPlay] += g.stoneCount;
				removeSortedGroup(g);
				removeGroupStones(g);
			}
			// Counts the played stone itself, which is not part of any own group.
			captured[nextToPlay]++;
			// The played stone was already written into state and the hash, so it is taken out
			// here, and its neighbors get the point back as a liberty.
			removeStone(pos);
			addLiberty(pos);
			// create a group for a single stone
		} else if (gcOwn == 0) {
			createGroup(pos);
			// keep the ko position only when the single stone has one
			// liberty and captured a single stone
			if (moveGroup[pos].libertyCount != 1 || simpleKoForbidden < 0) {
				simpleKoForbidden = 0;
			}
		} else if (gcOwn == 1) {
			// only one group - just add to existing group
			simpleKoForbidden = 0;
			Group gNew = groupWrkOwn[0];
			gNew.addStone(pos);
			moveGroup[pos] = gNew;
			gNew.removeLiberty(pos);
			// add new liberties and opponent neighbors around the stone
			for (int cdir = 0; cdir < 4; cdir++) {
				int npos = pos + dir[cdir];
				if (state[npos] == 0) {
					// The IfNew adders are needed because the existing group may already hold
					// these liberties and opponent neighbors.
					gNew.addLibertyIfNew(npos);
				} else if (state[npos] == opponentToPlay) {
					Group gg = moveGroup[npos];
					// Links both ways only when the opponent did not already list this group,
					// which keeps the neighborhood lists symmetric.
					if (gg.addNeighborhoodIfNew(gNew)) {
						gNew.addNeighborhoodIfNew(gg);
					}
				}
			}
			resortGroup(gNew);
			// merge groups and update the new group properties
		} else {
			simpleKoForbidden = 0;
			mergeGroups(pos, groupWrkOwn, gcOwn);
		}
		assert (state[pos] == 0 || moveGroup[pos] != null);
		hashHistory[moves - 1] = hashValue;
		hashValues.add(hashValue);
		// flip player to play
		final int w = nextToPlay;
		nextToPlay = opponentToPlay;
		opponentToPlay = w;
	}

	/**
	 * Play a move for nextToPlay at the given position.
	 * 
	 * @param pos
	 *            board position of the move made by nextToPLay
	 */
	public void makeMove(BoardPosition pos) {
		makeMove(getIndex(pos));
	}

	/**
	 * Play a move of the given color, passing first when the color is not in
	 * turn. Useful for replaying saved moves.
	 * 
	 * @param color
	 *            color of the move
	 */
	@Override
	public void makeMove(int color, int x, int y) {
		// Only one pass is inserted; the colors are 1 and 2, so one flip puts the given color in
		// turn.
		if (color != nextToPlay) {
			makePass();
		}
		makeMove(getIndex(x, y));
	}

	/**
	 * Hash after playing the move, without changing the board. Captured stones
	 * are removed from the hash.
	 * 
	 * @param pos
	 *            evaluated move position
	 * @return hash after the move
	 */
	public long getHashAfter(int pos) {
		// A pass leaves the stones and so the hash unchanged.
		long h = hashValue;
		if (pos == 1) {
			return h;
		}
		// Check for suicide
		boolean suicide = true;
		for (int cdir = 0; cdir < 4; cdir++) {
			int npos = pos + dir[cdir];
			int s = state[npos];
			if (s == 0) {
				suicide = false;
				break;
			}
			// Playing here is not suicide if it captures an adjacent opponent group with one
			// liberty, or if it joins an own group that has a liberty besides pos.
			if (s == opponentToPlay) {
				Group gg = moveGroup[npos];
				if (gg.libertyCount == 1) {
					suicide = false;
					break;
				}
			} else if (s == nextToPlay) {
				Group gg = moveGroup[npos];
				if (gg.libertyCount > 1) {
					suicide = false;
					break;
				}
			}
		}
		if (!suicide) {
			h += hashChange(pos, nextToPlay);
		}
		// On suicide the mover's own adjacent groups are removed; otherwise only opponent groups
		// in atari are captured.
		int removeColor = suicide ? nextToPlay : opponentToPlay;
		// get all groups around
		int found = getGroupsAround(removeColor, pos, groupWrkOpponent);
		for (int ct = 0; ct < found; ct++) {
			Group g = groupWrkOpponent[ct];
			// remove captured stones from the hash
			if (g.libertyCount == 1) {
				for (int cc = 0; cc < g.stoneCount; cc++) {
					h -= hashChange(g.stones[cc], removeColor);
				}
			}
		}
		return h;
	}

	/**
	 * 
	 * @param color
	 *            player in turn
	 * @return hash including the player in turn
	 */
	@Override
	public long getTurnHash(int color) {
		return hashValue + playTurnHash(color);
	}

	/**
	 * 
	 * @return hash including the player in turn
	 */
	public long getTurnHash() {
		return getTurnHash(nextToPlay);
	}

	/**
	 * 
	 * @param pos
	 *            evaluated move position
	 * @return hash after the move
	 */
	public long getTurnHashAfter(int pos) {
		// After the move the opponent is in turn, so the turn part of the hash uses
		// opponentToPlay.
		return getHashAfter(pos) + playTurnHash(opponentToPlay);
	}

	/**
	 * 
	 * @param pos
	 *            evaluated move position
	 * @return hash after the move
	 */
	public long getTurnHashAfter(BoardPosition pos) {
		return getTurnHashAfter(getIndex(pos));
	}

	/**
	 * 
	 * @return hash smallest of all rotations
	 */
	public long getTurnHashRotatedMin() {
		return getTurnHashRotatedMin(nextToPlay);
	}

	/**
	 * 
	 * @return hash smallest of all rotations
	 */
	public long getTurnHashRotatedMin(AtomicInteger rotation) {
		return getTurnHashRotatedMin(nextToPlay, rotation);
	}

	/**
	 * Write the stones after playing the move into copy, without changing this
	 * board.
	 * 
	 * @param pos
	 *            evaluated move position
	 * @param copy
	 *            board receiving the position after the move
	 */
	public void getBoardAfter(int pos, BasicBoard copy) {
		// Only a plain BasicBoard is accepted, since a subclass copy would keep group data that
		// this method does not update.
		if (copy.getClass() != BasicBoard.class) {
			throw new IllegalArgumentException("Only BasicBoard valid for speculation");
		}
		copy.copyBoard(this);
		if (pos == 1) {
			return;
		}
		// Check for suicide
		boolean suicide = true;
		for (int cdir = 0; cdir < 4; cdir++) {
			int npos = pos + dir[cdir];
			int s = state[npos];
			if (s == 0) {
				suicide = false;
				break;
			}
			if (s == opponentToPlay) {
				Group gg = moveGroup[npos];
				if (gg.libertyCount == 1) {
					suicide = false;
					break;
				}
			} else if (s == nextToPlay) {
				Group gg = moveGroup[npos];
				if (gg.libertyCount > 1) {
					suicide = false;
					break;
				}
			}
		}
		if (!suicide) {
			copy.state[pos] = (byte) nextToPlay;
		}
		int removeColor = suicide ? nextToPlay : opponentToPlay;
		// get all groups around
		int found = getGroupsAround(removeColor, pos, groupWrkOpponent);
		for (int ct = 0; ct < found; ct++) {
			Group g = groupWrkOpponent[ct];
			// remove captured stones
			if (g.libertyCount == 1) {
				for (int cc = 0; cc < g.stoneCount; cc++) {
					copy.state[g.stones[cc]] = 0;
				}
			}
		}
	}

	/**
	 * Quick check for empty position, simple ko and suicide according to rules.
	 * Repeated positions are not evaluated. Useful for pass logic and random move
	 * choices.
	 *
	 * @param pos
	 *            evaluated move position
	 * @return true when move position is a free non-suicide non-ko position valid
	 *         for playing
	 */
	public boolean isValidMove(int pos) {
		// cheapest checks first
		if (state[pos] != 0 || (pos == simpleKoForbidden && rules.getKoRule() != 0)) {
			return false;
		}
		if (rules.getSuicideRule() != 0) {
			// suicide check
			for (int cdir = 0; cdir < 4; cdir++) {
				int npos = pos + dir[cdir];
				if (state[npos] == 0) {
					return true;
				}
				if (state[npos] == nextToPlay) {
					Group g = moveGroup[npos];
					if (g.libertyCount > 1) {
						return true;
					}
				} else if (state[npos] == opponentToPlay) {
					Group g = moveGroup[npos];
					if (g.libertyCount == 1) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Comprehensive method for legality of the move according to rule set.
	 * Cheapest calculations are performed first. The hash after the move is
	 * formed from the added stone and the captured stones, and compared to the
	 * hashes of earlier positions when the ko rule requires it.
	 * 
	 * @param pos
	 *            evaluated move pos
	 * @return true when move is legal
	 */
	public boolean isLegalMove(int pos) {
		// simple check for pass move
		if (1 == pos) {
			return true;
		}
		// position must be empty
		if (state[pos] != 0) {
			return false;
		}
		// hash when for single stone in a move is easy
		long chash = hashChange(pos, nextToPlay);
		initIBase();
		iBase++;
		// suicide pre-check based on simple filter of 4 neighborhood
		boolean suicide = true;
		for (int cdir = 0; cdir < 4; cdir++) {
			int npos = pos + dir[cdir];
			int sp = state[npos];
			if (sp == 0) {
				suicide = false;
			} else if (sp == nextToPlay) {
				if (suicide) {
					Group g = moveGroup[npos];
					if (g.libertyCount > 1) {
						suicide = false;
					}
				}
			} else if (sp == opponentToPlay) {
				Group g = moveGroup[npos];
				// The iterated stamp keeps a group touching pos from two sides from being
				// subtracted from the hash twice, so a two-stone capture removes each stone once.
				if (g.libertyCount == 1 && iterated[g.groupPos] < iBase) {
					iterated[g.groupPos] = iBase;
					suicide = false;
					// forming next hash
					for (int ct = g.stoneCount - 1; ct >= 0; ct--) {
						chash -= hashChange(g.stones[ct], opponentToPlay);
					}
				}
			}
		}
		// unlikely case of suicide move
		if (suicide) {
			// Suicide rule 1 forbids suicide; under other rules the move stands and the own stones
			// lost are removed from the hash.
			if (rules.getSuicideRule() == 1) {
				return false;
			}
			// remove own groups captured by the suicide from the hash
			for (int cdir = 0; cdir < 4; cdir++) {
				int npos = pos + dir[cdir];
				int sp = state[npos];
				if (sp == nextToPlay) {
					Group g = moveGroup[npos];
					// Shares the iBase stamp with the opponent pass above; own groups are a
					// different color, so no group is skipped wrongly and each own group is
					// removed from the hash once.
					if (iterated[g.groupPos] < iBase) {
						iterated[g.groupPos] = iBase;
						for (int ct = g.stoneCount - 1; ct >= 0; ct--) {
							chash -= hashChange(g.stones[ct], nextToPlay);
						}
					}
				}
			}
		}
		if (rules.getKoRule() != 0) {
			// Ko rule 1 checks only the simple ko point; other nonzero rules also look for
			// repeated hashes.
			if (pos == simpleKoForbidden) {
				return false;
			}
			if (rules.getKoRule() != 1) {
				// For ko rules other than 0 and 1 the position after the move is compared with
				// earlier hashes; chash already holds the added stone minus every captured stone,
				// so hashValue + chash is the hash the move would produce without touching the
				// board.
				return !hashValues.contains(hashValue + chash);
			}
		}
		return true;
	}

	/**
	 * Legality of the move according to rule set.
	 * 
	 * @param pos
	 *            evaluated move pos
	 * @return true when move is legal
	 */
	public boolean isLegalMove(BoardPosition pos) {
		return isLegalMove(getIndex(pos));
	}

	/**
	 * Return all legal moves.
	 */
	public ArrayList<BoardPosition> getAllLegal() {
		ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>();
		short[] iList = sizeInfo.indexList;
		for (int ct = 0; ct < iList.length; ct++) {
			if (isLegalMove(iList[ct])) {
				pos.add(sizeInfo.posList[ct]);
			}
		}
		return pos;
	}

	/**
	 * Valid move which leaves the played stone with at least two liberties.
	 * 
	 * @param pos
	 *            evaluated move position
	 */
	public final boolean isValidMove2Libs(int pos) {
		if (!isValidMove(pos)) {
			return false;
		}
		int firstLib = 0;
		for (int cdir = 0; cdir < 4; cdir++) {
			int npos = pos + dir[cdir];
			if (state[npos] == 0) {
				// Counts distinct liberties of the stone together with the own groups it joins.
				// The second point found that differs from the first gives at least two; pos
				// itself is left out.
				if (firstLib > 0 && firstLib != npos) {
					return true;
				}
				firstLib = npos;
			}
			if (state[npos] == nextToPlay) {
				Group g = moveGroup[npos];
				for (int ct = 0; ct < g.libertyCount; ct++) {
					int lib = g.libs[ct];
					if (lib != pos) {
						if (firstLib > 0 && firstLib != lib) {
							return true;
						}
						firstLib = lib;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Return the move played age moves ago from the history array, or -1 when the
	 * history is shorter.
	 * 
	 * @param age
	 */
	public final int getHistoryAged(int age) {
		assert (age >= 0);
		int inx = moves - age - 1;
		if (inx < 0) {
			return -1;
		}
		return history[inx];
	}

	/**
	 * Return the move at the history index, or -1 when the index is beyond the
	 * moves played.
	 * 
	 * @param inx
	 */
	public final int getHistory(int inx) {
		assert (inx >= 0 && inx < moves);
		// When assertions are off, an index at moves or beyond returns -1 instead of stale
		// history.
		if (inx < moves) {
			return history[inx];
		}
		return -1;
	}

	/**
	 * Get move position (either indexed or pass move).
	 * 
	 * @param inx
	 */
	public final BoardPosition getHistoryPosition(int inx) {
		return getBoardPosition(getHistory(inx));
	}

	/**
	 * Copy actual history content idx 0-moves.
	 * 
	 * @return idx 0-moves history
	 */
	public final short[] getHistoryCopy() {
		short[] cpy = new short[moves];
		System.arraycopy(history, 0, cpy, 0, moves);
		return cpy;
	}

	/**
	 * Get player color for the history move referred with history index, assuming
	 * the first move is played by black.
	 * 
	 * @param inx
	 *            history index referring a history move
	 * @return color for the history move
	 */
	public int getHistoryColor(int inx) {
		// Assumes strict turns starting with black: index 0 is black (1) and index 1 is white (2).
		// makeMove(color, x, y) inserts passes, which keeps this alternation.
		return (inx & 1) == 0 ? 1 : 2;
	}

	/**
	 * Evaluate simple rule compliance.
	 * 
	 * @return true when the position differs from the one two moves ago
	 */
	public boolean noSimpleKoViolation() {
		// hashHistory[moves - 1] is the current position, so moves - 3 is the position two moves
		// earlier, seen by the same player. Fewer than three moves cannot repeat it.
		return moves < 3 || hashHistory[moves - 3] != hashValue;
	}

	/**
	 * Bypass for element wise copy.
	 */
	@Override
	public void copyBoard(BasicBoard bb) {
		copyFrom((GroupBoard) bb);
	}

	/**
	 * Elementwise copy the board content from b.
	 * 
	 * Linked pointers are re-mapped to new instances: board group pointers moved to
	 * groups in target.
	 * 
	 * @param b
	 *            source board for the stone data and indexes.
	 * 
	 */
	public void copyFrom(GroupBoard b) {
		super.copyBoard(b);
		// The current arrays are reused when they can hold the source's moves with the +2 room
		// that makePass and makeMove expect; otherwise private clones take over the source's
		// length.
		if (b.moves + 2 < history.length) {
			System.arraycopy(b.history, 0, this.history, 0, b.moves);
			System.arraycopy(b.hashHistory, 0, this.hashHistory, 0, b.moves);
		} else {
			this.history = b.history.clone();
			this.hashHistory = b.hashHistory.clone();
		}
		this.moves = b.moves;
		this.nextToPlay = b.nextToPlay;
		this.opponentToPlay = b.opponentToPlay;
		System.arraycopy(b.captured, 0, this.captured, 0, this.captured.length);
		System.arraycopy(b.neigbohood, 0, this.neigbohood, 0, this.neigbohood.length);
		this.simpleKoForbidden = b.simpleKoForbidden;
		this.hashValue = b.hashValue;
		this.hashValues = (LongHashSet) b.hashValues.clone();
		// Create target groups first
		this.groupCount = b.groupCount;
		for (int ct = 0; ct < groupCount; ct++) {
			Group g = b.allGroups[ct];
			if (g != null) {
				if (this.allGroups[ct] == null) {
					this.allGroups[ct] = new Group();
				}
				this.allGroups[ct].copyFrom(g);
			}
		}
		this.lib1Count = b.lib1Count;
		this.lib2Count = b.lib2Count;
		// Each point is mapped to the target group with the same index, since a copied group keeps
		// its index.
		for (int ct = 0; ct < moveGroup.length; ct++) {
			Group bg = b.moveGroup[ct];
			if (bg == null) {
				this.moveGroup[ct] = null;
			} else {
				assert (this.allGroups[bg.index] != null);
				this.moveGroup[ct] = this.allGroups[bg.index];
			}
		}
		for (int ct = 0; ct < groupCount; ct++) {
			Group g = b.allGroups[ct];
			if (g != null) {
				this.allGroups[ct].copyNeighborhood(g, moveGroup);
			}
		}
	}

	/**
	 * Game edits operate on game model. THis method adds SGF Node to the parameter
	 * Variation. Try to add new move to the variation last node. Otherwise create a
	 * new Node.
	 * 
	 * @param edit   common object used for the entire edit session
	 */
	public Node addMove(GameEditor edit, Variation var, int pos, int color) {
		return addMove(edit, var, getBoardPosition(pos), color);
	}

	/**
	 * Game edits operate on game model. THis method adds SGF Node to the parameter
	 * Variation. Try to add new move to the variation last node. Otherwise create a
	 * new Node.
	 * 
	 * @param edit   common object used for the entire edit session
	 */
	public Node addMove(GameEditor edit, Variation var, BoardPosition pos, int color) {
		BoardMove bm = new BoardMove();
		bm.setColor(color);
		bm.setPosition(pos);
		ValueMove vm = new ValueMove();
		vm.setMove(bm);
		// Looks at the last node of the variation; an empty node takes the move, otherwise a new
		// node follows it.
		Node n = var.getNodeAt(var.getChildCount() - 1);
		// place into last empty node
		if (n.isEmpty()) {
			edit.editProperty(n, vm);
			return n;
		}
		Node nn = edit.editAddMove(n, vm);
		return nn;
	}

	/**
	 * Convert board content into string. Marks legal moves with ., illegal empty
	 * points with - . Dark stones are marked with # and light stones with O
	 * character.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		for (int cy = 0; cy < sizeY; cy++) {
			for (int cx = 0; cx < sizeX; cx++) {
				int m = getMoveColor(cx, cy);
				if (m == 0) {
					int pos = getIndex(cx, cy);
					if (isLegalMove(pos)) {
						sb.append(" .");
					} else {
						sb.append(" -");
					}
				} else if (m == 1) {
					sb.append(" #");
				} else if (m == 2) {
					sb.append(" O");
				} else {
					sb.append(" ?");
				}
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	public void printHash() {
		System.err.println("hash " + moves + " " + hashValue);
		if (moves > 4) {
			System.err.println("history " + hashHistory[moves - 1] + " " + hashHistory[moves - 2] + " "
					+ hashHistory[moves - 3] + " " + hashHistory[moves - 4]);
		}
	}

	/**
	 * Play setup stones as moves, passing when a color has no stones left.
	 * 
	 * @param setup
	 * @return bit mask of the colors in the setup
	 */
	public int replaySetup(BoardObjectArray<BoardSetup> setup) {
		int added = 0;
		// buffer for different colors and positions
		ArrayList<ArrayList<BoardSetup>> all = new ArrayList<ArrayList<BoardSetup>>();
		for (int cc = 0; cc < 3; cc++) {
			all.add(new ArrayList<BoardSetup>());
		}
		for (BoardSetup move : setup) {
			if (move.getColor() > 0) {
				// Colors 1 and 2 set bits 1 and 2 of the result; value 3 means both colors have
				// stones.
				added |= move.getColor();
				all.get(move.getColor()).add(move);
			}
		}
		// add setup stones by color plays as if in a game
		while (true) {
			// Stones are played alternating by color; when the color in turn has nothing left, a
			// pass hands over to the other color, so each stone is played as its own color.
			if (all.get(nextToPlay).isEmpty()) {
				if (all.get(opponentToPlay).isEmpty()) {
					break;
				} else {
					makeMove(BoardPosition.getPassPosition());
					continue;
				}
			}
			BoardSetup bs = all.get(nextToPlay).remove(0);
			makeMove(bs.getPosition());
		}
		return added;
	}

	public int replaySetup(ValueSetup vs) {
		int setupCount = 0;
		BoardObjectArray<BoardSetup> setup = vs.getMove();
		if (setup != null) {
			setupCount = replaySetup(setup);
		}
		// A pass brings the player named by the setup into turn.
		if (vs.getNextToPlay() != 0 && vs.getNextToPlay() != nextToPlay) {
			makeMove(BoardPosition.getPassPosition());
		}
		return setupCount;
	}

	/**
	 * BoardMove from board property. Play move on board and follow the Go rules.
	 * 
	 * @param bm
	 */
	public void replayMove(BoardMove bm) {
		BoardPosition pos = bm.getPosition();
		// pass first when the move color is not in turn
		if (nextToPlay != bm.getColor()) {
			makeMove(1);
		}
		makeMove(pos);
	}

	/**
	 * Replay the setup and the move of the node.
	 * 
	 * @param n
	 */
	public void replayNode(Node n) {
		ValueSetup vs = n.getValueSetup();
		if (vs != null) {
			replaySetup(vs);
		}
		BoardMove bm = n.getBoardMove();
		if (bm != null) {
			replayMove(bm);
		}
	}

	/**
	 * Replay all nodes of the main variation on this board.
	 * 
	 * @param g
	 * @return copy of the board as it was before the last move node
	 */
	public GroupBoard replayMainVariation(Game g) {
		// Built with this board's rules and size; the stones are copied in only when a move node
		// comes up.
		GroupBoard setup = new GroupBoard(this);
		Variation root = g.getRoot();
		for (int ct = 0; ct < root.getChildCount(); ct++) {
			Node n = root.getNodeAt(ct);
			if (n.getBoardMove() != null) {
				// Copies the board before each move node is played, so the result is the position
				// before the last move.
				setup.copyBoard(this);
			}
			replayNode(n);
		}
		return setup;
	}

	/**
	 * Converting the move history into a board setup list.
	 */
	public BoardObjectArray<BoardSetup> boardAsSetup() {
		BoardObjectArray<BoardSetup> setup = new BoardObjectArray<BoardSetup>();
		for (int ct = 0; ct < moves; ct++) {
			int posIndex = getHistory(ct);
			int color = getHistoryColor(ct);
			BoardPosition pos = getIndexPos(posIndex);
			setup.add(new BoardSetup(color, pos));
		}
		return setup;
	}
}
