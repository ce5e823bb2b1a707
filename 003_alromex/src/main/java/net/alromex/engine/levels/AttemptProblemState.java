package net.alromex.engine.levels;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;

/**
 * The state while attempting to solve a go problem.
 * Tracks the status of the nodes in the game tree and adds the
 * moves played while attempting the problem.
 * <p>
 * Handles formats:
 * <ul>
 * <li>Standard go problems with wrong moves annotated</li>
 * <li>Go Problems, with RIGHT/CORRECT texts in comments</li>
 * <li>GoGuru, with "Correct" or "Also correct" in comments</li>
 * </ul>
 * 
 */
public class AttemptProblemState {
	/**
	 * The type of problem, based on the analysis of the game tree
	 */
	private int type = TYPE_STD_SGF;
	
	private static final int TYPE_COUNT = 3;
	//
	/** Standard SGF with wrong moves annotated */
	private static final int TYPE_STD_SGF = 0;
	//
	/** Go Problems directory */
	private static final int TYPE_GOPROBLEMS = 1;
	//
	/** GoGuru */
	private static final int TYPE_GOGURU = 2;

	/** the game we are attempting */
	private Game game;

	/** 
	 * The setup node which if set up will repeat the problem.
	 * This does not have to be a setup node.
	 */
	private Node startPos = null;
	
	/**
	 * The portion of the board displayed
	 */
	private BoardArea area;
	
	/** 
	 * The color of the human player.
	 * In the default mode, this is black.
	 */
	private int humanColor = 1;
	
	/**
	 * A random number generated used when picking the order of moves
	 */
	private static SecureRandom rnd = new SecureRandom();

	
	/**
	 * A node can have certain status information
	 */
	public enum NodeStatus {
		/** added directly by the user, no original */
		USERADDED,
		/** matches original sgf */
		CORRECT,
		/** correct move that wins */
		SOLVED,
		/** bad move to try */
		INCORRECT,
		/** bad and losing move to try */
		REFUTED,
		/** correct move but to avoid */
		ALTERNATE,
		/** move that forces response */
		FORCED,
		/** bad but plausable move */
		FORBIDDEN,
	}
	
	/**
	 * This is the status of every node.
	 */
	private HashMap<Node, NodeStatus> nodeStatus = new HashMap<Node, NodeStatus>();
	
	
	/**
	 * The unknown property marking a wrong move
	 */
	public static final String wrongId = "WV";

	/**
	 * The regular expression which identifies GoGuru correct moves
	 * <p>
	 * GoGuru sometimes uses "Correct" or it uses
	 * text such as "<...> is also correct".
	 */
	private final Pattern goguruCorrect = Pattern.compile("^\\s*(Correct)|([Aa]lso\\s+correct)");

	/**
	 * Transform a problem in order to add initial noise
	 */
	public static void prepareProblem(Game game, boolean rorate, boolean randomColor, boolean randomColorEdit) {
		// Each call draws a fresh random int, so every presentation of the same problem can get a
		// different rotation and color choice.
		rotateProblem(game, rorate, randomColor, randomColorEdit, rnd.nextInt());
	}
	
	/**
	 * Transform a problem in order to add initial noise
	 * <p>
	 * For testing, use this method.
	 */
	public static void prepareProblem(Game game, boolean rorate, boolean randomColor, boolean randomColorEdit, int affine) {
		rotateProblem(game, rorate, randomColor, randomColorEdit, affine);
	}

	/**
	 * Create a problem to attempt
	 * 
	 * @param g the game with the problem
	 */
	public AttemptProblemState(Game g) {
		setGame(g);
	}
	
	/**
	 * Create a problem to attempt
	 * 
	 * @param file the file with the game, the first game is used
	 */
	public AttemptProblemState(SGFFile file) {
		if (file == null) {
			setGame(null);
		} else {
			// Only the first game of the file is used.
			setGame(file.getGame(0));
		}
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game g) {
		game = g;
	}
	
	
	/**
	 * Initialize the problem from the parsed game tree and given startpos
	 */
	public void initProblem(Node setupNode) {
		type = TYPE_STD_SGF;
		GameEditor editor = game.getBackgroundEditor();
		try {
			// Only the variation holding setupNode is classified, always as standard SGF. Statuses
			// from an earlier initialization stay in the map.
			collectSgfStd(editor, setupNode.getParentVariation(), true);
			humanColor = determineHumanColor(editor, setupNode);
			startPos = setupNode;
		} finally {
			editor.commit();
		}
		// A figure property with a visible area takes precedence over the computed area.
		ValueFigure vf = startPos.getValueFigure();
		if (vf != null) {
			area = vf.getVisibleArea();
		}
		if (area == null) {
			determineVisibleArea();
		}
	}

	
	/**
	 * Initialize the problem from the parsed game tree
	 */
	public void initProblem() {
		GameEditor editor = game.getBackgroundEditor();
		try {
			findProblemType(game, editor);
			Variation root = game.getRoot();
			// first go through the main variation until we find the setup
			for (int ct = 0 ; ct < root.getChildCount() ; ++ct) {
				Node n = root.getNodeAt(ct);
				if (n.getValueSetup() != null) {
					startPos = n;
					// The scan keeps going past setup nodes whose color cannot be determined, so
					// startPos ends at the first setup with a known color, or else at the last
					// setup node.
					humanColor = determineHumanColor(editor, n);
					if (humanColor != 0) {
						break;
					}
				}
			}
			// if no setup node with human color
			if (humanColor == 0) {
				humanColor = 1;
			}
		} finally {
			editor.commit();
		}
		// if not start pos, use root
		if (startPos == null) {
			startPos = game.getRootNode();
		}
		determineVisibleArea();
	}

	
	/** 
	 * The color of the human player.
	 * In the default mode, this is black.
	 */
	public int getHumanColor() {
		return humanColor;
	}

	/**
	 * The color for the computer
	 */
	public int getEngineColor() {
		return SGFUtil.getAlternateColor(humanColor);
	}
	
	/**
	 * Whether this is a correct position
	 */
	public boolean isCorrect(Node n) {
		NodeStatus ns = nodeStatus.get(n);
		// SOLVED also counts as correct, so isCorrect covers both CORRECT and SOLVED.
		return ns == NodeStatus.CORRECT || ns == NodeStatus.SOLVED;
	}
	
	
	/**
	 * Whether this is a ending (solution) position
	 * <p>
	 * Solution positions are also correct positions.
	 */
	public boolean isSolution(Node n) {
		NodeStatus ns = nodeStatus.get(n);
		return ns == NodeStatus.SOLVED;
	}
	
	/**
	 * Whether this is an incorrect position
	 */
	public boolean isIncorrect(Node n) {
		NodeStatus ns = nodeStatus.get(n);
		return ns == NodeStatus.INCORRECT || ns == NodeStatus.REFUTED;
	}
	
	/** 
	 * This refutes the expected continuation.
	 */
	public boolean isRefuted(Node n) {
		NodeStatus ns = nodeStatus.get(n);
		return ns == NodeStatus.REFUTED;
	}
	
	/** 
	 * This is a position user added.
	 * <p>
	 * This separates nodes added while practicing from nodes from the original game.
	 */
	public boolean isUserAdded(Node n) {
		NodeStatus ns = nodeStatus.get(n);
		return ns == NodeStatus.USERADDED;
	}

	/**
	 * Whether it's the human's turn
	 */
	boolean isHumanTurn(GameCursor cursor) {
		return cursor.getNextMoveColor() == humanColor;
	}

	/**
	 * Sets the status of a node
	 */
	public void addNode(Node n, NodeStatus ns) {
		nodeStatus.put(n, ns);
	}


	/**
	 * Find the next move coming from this node
	 * <p> 
	 * The returned map maps the continuation node to the move.
	 * <p>
	 * If the node has the private reference position flag, this also adds
	 * the continuations of all nodes with the same position.
	 * 
	 * @param cursor the cursor with the snapshot diagram
	 * @param n the node to search for continuation, null if none
	 * @return a map from continuation nodes to the move (or pass) from 
	 *  that node.   
	 */
	public LinkedHashMap<Node, BoardMove> findContinuations(GameCursor cursor, Node n) {
		LinkedHashMap<Node, BoardMove> cont = new LinkedHashMap<Node, BoardMove>();
		if (n == null) {
			// nothing to search or add
		} else {
			Diagram d = new Diagram();
			Diagram dIter = new Diagram();
			// first add all direct continuations
			n.getContinuationMoves(cont);
			// First check for private reference, usually no checking will be done.
			ValueComment vc = n.getValueComment();
			// Bit 1 of the position flags is the private reference flag, the same bit that
			// isPrivateRef tests.
			if (vc != null && (vc.getPositionFlags() & 1) != 0) {
				// have private reference, now check the board position to see if matches
				cursor.getSnapshotDiagramFor(d, n);
				Iterator<Location> iter = cursor.getGame().getReadingOrderIterator();
				// Every node in the game whose position has the same moves contributes its
				// continuations. Because cont is a LinkedHashMap, a node already present is not
				// added twice, and the direct continuations come first.
				while (iter.hasNext()) {
					Location loc = iter.next();
					if (loc instanceof Node) {
						Node nn = (Node) loc;
						if (nn.getBoardMove() != null) {
							cursor.getSnapshotDiagramFor(dIter, nn);
							// if the same position, add those paths too
							if (d.movesEqual(dIter)) {
								nn.getContinuationMoves(cont);
							}
						}
					}
				}
			}
		}
		return cont;
	}
	
	
	/**
	 * Finds the continuations of the given color and correctness
	 * 
	 * @param cursor the cursor with the snapshot diagram
	 * @param n the node to search for continuation
	 * @param color filters for only moves of this color for continuation moves
	 * @param good if true, only search for good moves, otherwise only search for
	 * 	bad moves
	 * @return the matching nodes, empty if none found
	 */
	public ArrayList<Node> findContinuation(GameCursor cursor, Node n, int color, boolean good) {
		LinkedHashMap<Node, BoardMove> cont = findContinuations(cursor, n);
		ArrayList<Node> candidate = new ArrayList<Node>();
		for (Node nn : cont.keySet()) {
			BoardMove bm = nn.getBoardMove();
			// Every continuation key is assumed to carry a move, because getBoardMove() is
			// dereferenced without a null check.
			if (bm.getColor() == color) {
				if (good) {
					if (isCorrect(nn)) {
						candidate.add(nn);
					}
				} else {
					if (isIncorrect(nn)) {
						candidate.add(nn);
					}
				}
			}
		}
		return candidate;
	}

	
	/**
	 * Finds the next continuation from this position
	 * <p>
	 * Picks a random correct move, or a random incorrect move if there
	 * are no correct ones.
	 * 
	 * @param cursor the cursor with the snapshot diagram
	 * @param n the node to search for continuation
	 * @param color filters for only moves of this color for continuation moves
	 * @return the matching node if one is found or null if not
	 */
	public Node findContinuation(GameCursor cursor, Node n, int color) {
		ArrayList<Node> candidate = findContinuation(cursor, n, color, true);
		if (candidate.size() > 0) {
			// When several continuations qualify, one is chosen at random, with correct moves
			// always preferred over incorrect ones.
			return candidate.get(rnd.nextInt(candidate.size()));
		} else {
			candidate = findContinuation(cursor, n, color, false);
			if (candidate.size() > 0) {
				return candidate.get(rnd.nextInt(candidate.size()));
			} else {
				return null;
			}
		}
	}	
	
	
	/**
	 * Finds the continuation with a move of the given color at the position
	 * 
	 * @param cursor the cursor with the snapshot diagram
	 * @param node the node to search for continuation
	 * @param color the color of the move
	 * @param pos the position of the move
	 * @return the matching node or null if not found
	 */
	public Node findSelectedContinuation(GameCursor cursor, Node node, 
			int color, BoardPosition pos) {
		LinkedHashMap<Node, BoardMove> cont = findContinuations(cursor, node);
		for (Node n : cont.keySet()) {
			BoardMove bm = n.getBoardMove();
			// The positions are compared by reference, so this relies on equal points being the
			// same BoardPosition instance.
			if (bm.getColor() == color && bm.getPosition() == pos) {
				return n;
			}
		}
		return null;
	}
	
	/**
	 * Find the selected continuation, if none exists then create it
	 */
	public Node findCreateContinuation(GameCursor cursor, Node node, 
			BoardPosition pos) {
		Node first = findSelectedContinuation(cursor, node, 
				cursor.getNextMoveColor(), pos);
		if (first == null) {
			// A new move by the human gets refutation handling. A new move by the engine side is
			// only recorded as free browsing.
			if (isHumanTurn(cursor)) {
				first = addHumanAttempt(cursor, node, 
						new BoardMove(cursor.getNextMoveColor(), pos));
			} else {
				first = addNonhumanFreeBrowse(cursor, node, 
						new BoardMove(cursor.getNextMoveColor(), pos));
			}
		}
		return first;
	}
	
	
	/**
	 * Adds a (free browsing) move to the game record after the given node
	 * 
	 * @param cursor the cursor with the snapshot diagram
	 * @param n the node after which to create the move
	 * @param move the move to be added 
	 * @return the new node
	 */
	public Node addNonhumanFreeBrowse(GameCursor cursor, Node n, BoardMove move) {
		
		GameEditor editor = game.getBackgroundEditor();
		Node nxt;
		try {
			nxt = editor.editAddVariation(n, null, false);
			ValueMove vm = new ValueMove(move);
			// annotation 5 marks user added moves
			vm.setAnnotation(5);
			editor.editProperty(nxt, vm);
			addNode(nxt, NodeStatus.USERADDED);
		} finally {
			editor.commit();
		}
		return nxt;
	}
	
	
	/**
	 * Adds a bad move to the game record after the given node
	 * 
	 * @param cursor the cursor with the snapshot diagram
	 * @param n the node after which to create the move
	 * @param move the move to be added 
	 * @param editor the editor for the move
	 * @return the new node
	 */
	private Node addBadMove(GameCursor cursor, GameEditor editor, 
			Node n, BoardMove move) {
		Node nxt;
		nxt = editor.editAddVariation(n, null, false);
		ValueMove vm = new ValueMove(move);
		// annotation 1 marks bad moves
		vm.setAnnotation(1);
		editor.editProperty(nxt, vm);
		addNode(nxt, NodeStatus.REFUTED);
		return nxt;
	}


	/**
	 * Adds a move for the human player
	 * <p>
	 * Based on game tree and board position, can update status of nodes, too.
	 * <ul>
	 * <li>Add the bad move attempted.</li>
	 * <li>For each good engine response in the original continuations that is
	 * still valid on the board, add it as a refuting response to the attempt.</li>
	 * </ul>
	 * 
	 * @param cursor the cursor with the snapshot diagram
	 * @param n the node after which to create the move
	 * @param move the move to be added
	 * @return the new node
	 */
	public Node addHumanAttempt(GameCursor cursor, Node n, BoardMove move) {
		GameEditor editor = game.getBackgroundEditor();
		Node nxt;
		try {
			// Every new human attempt starts as REFUTED. It is lowered to INCORRECT only if some
			// engine reply below can be attached after it.
			nxt = addBadMove(cursor, editor, n, move);
			LinkedHashMap<Node, BoardMove> cont;
			cont = new LinkedHashMap<Node, BoardMove>();
			// get the valid continuations
			n.getContinuationMoves(cont);
			if (cont.size() > 0) {
				Diagram d = cursor.getCurrentDiagramFor(n);
				for (Node nn : cont.keySet()) {
					ValueMove vnn = nn.getValueMove();
					BoardMove bm = nn.getBoardMove();
					// engine moves annotated as good (4) are reused as responses
					if (bm.getColor() != getHumanColor()
							&& vnn.getAnnotation() == 4) {
						// only if the response can still be played
						BoardPosition pos = bm.getPosition();
						if (d.isValid(getEngineColor(),
								pos.getX(), pos.getY())) {
							Node second;
							second = editor.editAddMove(nxt, 
									new ValueMove((BoardMove) bm.clone()));
							editor.editPropertyChange(second, 
									new ValueComment(nn.getComment()));
							addNode(second, NodeStatus.REFUTED);
							addNode(nxt, NodeStatus.INCORRECT);
						}
					}
				}
			}
		} finally {
			editor.commit();
		}
		return nxt;
	}

	
	public Node getStartPos() {
		return startPos;
	}


	/**
	 * Determine the human color
	 * Try to determine whose turn and what color.
	 * To do this, look for the next move in the main solution.
	 * This might add the color to the startpos node.
	 */
	protected int determineHumanColor(GameEditor editor, Node n) {
		ValueSetup vs = n.getValueSetup();
		// An explicit next-to-play in the setup wins. Otherwise the first later move in this
		// variation gives the color and is written back into the setup, if there is one.
		if (vs != null && vs.getNextToPlay() != 0) {
			return vs.getNextToPlay();
		}
		Variation var = n.getParentVariation();
		for (int pos = var.getIndex(n) + 1 ; pos < var.getChildCount(); ++pos) {
			Node nn = var.getNodeAt(pos);
			BoardSetup bm = nn.getBoardMove();
			if (bm != null) {
				int color = bm.getColor();
				if (vs != null && color != vs.getNextToPlay()) {
					vs.setNextColor(color);
					editor.editPropertyChange(n, vs);
				}
				return color;
			}
			// if some sort of setup, we don't have any info, so bail
			if (nn.getValueSetup() != null) {
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * Compute the visible area for the setup node
	 */
	protected void determineVisibleArea() {
		Node n = getStartPos();
		area = game.findUsedArea(n.getParentVariation(), true);
		if (area != null) {
			// The used area is widened by the fixed margins passed here before display.
			area = game.adjustArea(area, 3, 1, 1, 0.135F);
		}
	}
	
	public BoardArea getVisibleArea() {
		return area;
	}
	
	/**
	 * Mark the move of this node as a bad move
	 * 
	 * @param editor the editor active to use
	 * @param n the node to mark bad
	 */
	private void markSgfBad(GameEditor editor, Node n) {
		ValueMove vm = n.getValueMove();
		if (vm != null) {
			vm.setAnnotation(1);
		}
	}
	

	/**
	 * This checks if a "unknown" field is set by the SGF file.
	 * 
	 * @param n the node with possible unknown property
	 * @param id the identifier of the property 
	 * @return true if the property was set, false otherwise
	 */
	private boolean isUnknown(Node n, String id) {
		ValueUnknown vu = n.getValueUnknown();
		if (vu != null) {
			SortedMap<String, String> val = vu.getTextValues();
			if (val != null) {
				return val.containsKey(id);
			}
		}
		return false;
	}
	
	
	/**
	 * Remove all occurrences of a text from the comment of a node
	 * <p>
	 * If the text is found, the changed comment is stored through the editor.
	 * 
	 * @param editor the editor to use
	 * @param n the node to have text removed from
	 * @param txt the text to find and remove
	 * @return true if the string was found
	 */
	private boolean checkTxt(GameEditor editor, Node n, String txt) {
		String t = n.getComment();
		if (t == null) {
			// fast detect no text
			return false;
		}
		int inx = t.indexOf(txt);
		if (inx < 0) {
			// not found, so no changes
			return false;
		}
		int tl = txt.length();
		// The loop removes every occurrence, and the search starts again from the beginning after
		// each cut. Example: removing "RIGHT" from "RIGHT!RIGHT" leaves "!".
		do {
			if (inx == 0) {
				t = t.substring(tl);
			} else if (inx + tl == t.length()) {
				t = t.substring(0, inx);
			} else {
				t = t.substring(0, inx) + t.substring(inx + tl);
			}
			inx = t.indexOf(txt);
		} while (inx >= 0);
		ValueComment vc = n.getValueComment();
		if (vc == null) {
			vc = new ValueComment();
		}
		vc.setComment(t);
		editor.editPropertyChange(n, vc);
		// found
		return true;
	}

	
	/**
	 * Collect SGF with go prob annotations
	 * 
	 * @param editor the editor to use
	 * @param var the variation to examine
	 * @param allCorrect if a parent was marked correct
	 * @return true if this or any child has correct marking
	 */
	private boolean collectGoProb(GameEditor editor, Variation var, boolean allCorrect) {
		int lastCorrect = -1;
		for (int ct = 0 ; ct < var.getChildCount(); ++ct) {
			Node n = var.getNodeAt(ct);
			boolean correct = false;
			if (type == TYPE_GOPROBLEMS) {
				// Each checkTxt call strips its keyword from the comment. "CORRECT" is only
				// removed when "RIGHT" was absent, because || short-circuits.
				correct = checkTxt(editor, n, "RIGHT") ||
						checkTxt(editor, n, "CORRECT");
				// "CHOICE" is only stripped from the text and does not change the status.
				checkTxt(editor, n, "CHOICE");
				if (checkTxt(editor, n, "NOTTHIS")) {
					// The FORBIDDEN and FORCED statuses set here are overwritten by CORRECT or
					// INCORRECT in the second loop below.
					nodeStatus.put(n, NodeStatus.FORBIDDEN);
				}
				if (checkTxt(editor, n, "FORCE")) {
					nodeStatus.put(n, NodeStatus.FORCED);
				}
			} else if (type == TYPE_GOGURU) {
				String comment = n.getComment();
				if (comment != null) {
					correct = goguruCorrect.matcher(comment).find();
				}
			}
			if (correct) {
				allCorrect = true;
				// the whole variation is correct
				lastCorrect = var.getChildCount() - 1;
			}
			for (int cc = 0 ; cc < n.getChildCount(); ++cc) {
				boolean corr = collectGoProb(editor, n.getVariationAt(cc), allCorrect);
				// A correct child variation makes every node up to and including its branch point
				// correct. The check keeps a whole-variation mark from being lowered.
				if (corr && lastCorrect < ct) {
					// a child variation is correct, so is the path up to here
					lastCorrect = ct;
				}
			}
		}
		Node lastMove = null;
		boolean lastMoveCorrect = true;
		for (int ct = 0 ; ct < var.getChildCount(); ++ct) {
			Node n = var.getNodeAt(ct);
			// After the first pass, nodes at or before lastCorrect are correct, and the rest of
			// the variation is incorrect.
			boolean corr = ct <= lastCorrect;
			if (n.getBoardMove() != null) {
				// mark the move where the variation turns bad
				if (lastMoveCorrect != corr) {
					markSgfBad(editor, n);
				}
				lastMove = n;
				lastMoveCorrect = corr;
			}
			// add all moves for status
			nodeStatus.put(n, corr ? NodeStatus.CORRECT : NodeStatus.INCORRECT);
		}
		// add solution
		if (lastMove != null) {
			nodeStatus.put(lastMove, lastMoveCorrect ? NodeStatus.SOLVED : NodeStatus.REFUTED);
		}
		// The caller learns whether any part of this variation, or a deeper one, was correct. The
		// allCorrect argument is passed down but is never read here.
		return lastCorrect >= 0;
	}

	
	/**
	 * Return true if SGF node is a private reference node
	 * @param n the node to check
	 * @return true if the node has the private reference flag
	 */
	private boolean isPrivateRef(Node n) {
		ValueComment vc = n.getValueComment();
		if (vc != null) {
			return (vc.getPositionFlags() & 1) != 0;
		} else {
			return false;
		}
	}
	
	private boolean isSgfUserAdded(Node n) {
		ValueMove vm = n.getValueMove();
		return vm != null && vm.getAnnotation() == 5;
	}

	private boolean isSgfBad(GameEditor editor, Node n) {
		boolean found = false;
		ValueMove vm = n.getValueMove();
		found |= vm != null && vm.getAnnotation() == 1;
		found |= isUnknown(n, wrongId);
		BoardMove m = n.getBoardMove();
		ValueMark mk = n.getValueMark();
		ArrayList<BoardMarkup> del = new ArrayList<BoardMarkup>();
		if (m != null && mk != null && mk.getMarkup() != null) {
			BoardObjectArray<BoardMarkup> boa = mk.getMarkup();
			for (BoardMarkup mark : boa) {
				// symbol 3 on the move itself marks a bad move
				if (mark.getSymbol() == 3 && m.getPosition().equals(mark.getPosition())) {
					del.add(mark);
					found = true;
				}
			}
		}
		// remove the marking symbols on the bad node
		if (editor != null && del.size() > 0) {
			editor.editDeleteBoardObject(del);
		}
		
		if (found) {
			// annotate the bad node if it has no annotation
			ValueMove valMove = n.getValueMove();
			if (valMove != null && valMove.getAnnotation() == 0) {
				valMove.setAnnotation(1);
			}
		}
		return found;
	}
	
	/**
	 * Collect SGF with wrong move marking
	 * 
	 * @param editor the editor to use
	 * @param var the variation to examine
	 * @param correct if the parent path is correct
	 */
	private void collectSgfStd(GameEditor editor, Variation var, boolean correct) {
		Node lastMove = null;
		for (int ct = 0 ; ct < var.getChildCount(); ++ct) {
			Node n = var.getNodeAt(ct);
			if (isSgfUserAdded(n)) {
				// A user-added node makes it and all its descendants count as not correct. A
				// descendant can therefore never be SOLVED, only REFUTED.
				correct = false;
				nodeStatus.put(n, NodeStatus.USERADDED);
			} else {
				// Once the path is bad it stays bad for the rest of the variation and all child
				// variations. isSgfBad also runs its side effects, stripping markup and
				// annotating, for every node.
				correct &= !isSgfBad(editor, n);
				nodeStatus.put(n, correct ? NodeStatus.CORRECT : NodeStatus.INCORRECT);
				if (n.getBoardMove() != null) {
					lastMove = n;
				}
			}
			for (int cc = 0 ; cc < n.getChildCount(); ++cc) {
				collectSgfStd(editor, n.getVariationAt(cc), correct);
			}
		}
		// only mark SOLVED if move is last and not PRIVREF
		if (lastMove != null && !isPrivateRef(lastMove) && !isSgfUserAdded(lastMove)) {
			nodeStatus.put(lastMove, correct ? NodeStatus.SOLVED : NodeStatus.REFUTED);
		}
	}

	
	/**
	 * Search for indicators of problem type within one tree.
	 * 
	 * @param var the variation to search
	 * @param types the count of marker types for each style of input
	 */
	private void searchType(Variation var, int[] types) {
		for (int ct = 0 ; ct < var.getChildCount(); ++ct) {
			Node n = var.getNodeAt(ct);
			// A null editor makes the scan leave the markup in place. isSgfBad may still set
			// annotation 1 on the move value directly.
			if (isSgfBad(null, n)) {
				// bad flag	
				types[TYPE_STD_SGF]++;
			}
			String c = n.getComment();
			if (c != null) {
				// Each comment counts toward at most one type, with GoProblems keywords checked
				// before the GoGuru pattern.
				if (c.indexOf("RIGHT") >= 0) {
					types[TYPE_GOPROBLEMS]++;
				} else if (c.indexOf("CORRECT") >= 0) {
					types[TYPE_GOPROBLEMS]++;
				} else if (goguruCorrect.matcher(c).find()) {
					types[TYPE_GOGURU]++;
				}
			}
			for (int cc = 0 ; cc < n.getChildCount(); ++cc) {
				searchType(n.getVariationAt(cc), types);
			}
		}
	}
	
	
	/**
	 * Find which kind of file/problem type we will be attempting
	 * 
	 * @param game the game to examine and change
	 * @param editor the affected editor
	 */
	private void findProblemType(Game game, GameEditor editor) {
		int types[] = new int[TYPE_COUNT];
		searchType(game.getRoot(), types);
		type = TYPE_STD_SGF;
		// Any bad-move marker forces the standard format. Otherwise the larger count wins, ties go
		// to GoGuru, and with no markers at all the type stays standard.
		if (types[TYPE_STD_SGF] == 0) {
			// if no bad move annotations
			if (types[TYPE_GOPROBLEMS] > types[TYPE_GOGURU]) {
				// go problems bias if some mix
				if (types[TYPE_GOPROBLEMS] > 0) {
					type = TYPE_GOPROBLEMS;
				}
			} else {
				if (types[TYPE_GOGURU] > 0) {
					type = TYPE_GOGURU;
				}
			}
		}
		switch (type) {
		case TYPE_STD_SGF:
			collectSgfStd(editor, game.getRoot(), true);
			break;
		case TYPE_GOPROBLEMS:
			collectGoProb(editor, game.getRoot(), false);
			break;
		case TYPE_GOGURU:
			collectGoProb(editor, game.getRoot(), false);
			break;
		}
	}
	
	/**
	 * Replace black/white with white/black in comments
	 */
	private static void replaceColor(Game game, GameEditor editor) {
		Map<String, String> mapping = new HashMap<String, String>();
		mapping.put("white", "black");
		mapping.put("White", "Black");
		mapping.put("black", "white");
		mapping.put("Black", "White");
		StringBuilder patTxt = new StringBuilder("(");
		// Every key is a plain word with no regex metacharacters, so the keys can go into the
		// pattern unquoted. HashMap order only decides alternation order, which cannot change a
		// match because no key is a prefix of another.
		for (String k : mapping.keySet()) {
			if (patTxt.length() > 1) {
				patTxt.append("|");
			}
			patTxt.append("(");
			patTxt.append(k);
			patTxt.append(")");
		}
		patTxt.append(")");
		Pattern pat = Pattern.compile(patTxt.toString());
		Iterator<Location> locIter = game.getReadingOrderIterator();
		while (locIter.hasNext()) {
			Location loc = locIter.next();
			if (loc instanceof Node) {
				Node n = (Node) loc;
				String c = n.getComment();
				if (c != null && c.length() > 0) {
					Matcher m = pat.matcher(c);
					StringBuffer sb = new StringBuffer();
					boolean found = false;
					while (m.find()) {
						// The whole alternation is group 1, so the matched word itself is the
						// lookup key. The replacements contain no '$' or '\', so appendReplacement
						// takes them literally.
						String rplcWith = mapping.get(m.group(1));
						m.appendReplacement(sb, rplcWith);
						found = true;
					}
					m.appendTail(sb);
					if (found) {
						ValueComment vc = n.getValueComment();
						// The property is handed to the editor before its text is set, so the
						// editor records the same object that then receives the new comment.
						editor.editProperty(n, vc);
						vc.setComment(sb.toString());
					}
				}
			}
		}
	}

	/**
	 * Apply affine rotations and inversions to problem
	 * 
	 * @param game the game to transform
	 * @param rotate if rotations and flips are allowed
	 * @param randomColor if the color change is allowed
	 * @param randomColorEdit if the colors in comments are swapped too
	 * @param affine the transformation bits
	 */
	private static void rotateProblem(Game game, 
			boolean rotate, boolean randomColor, boolean randomColorEdit,
			int affine) {
		// Java's % keeps the sign of the dividend, so a negative random int leaves a value from
		// -15 to 0 here. The masks below then act on its two's-complement bits, so callers passing
		// their own value should pass 0 to 15.
		affine %= 2 * 8;
		if (!rotate) {
			// turn off rotation and flip bits
			affine &= ~7;
		}
		if (!randomColor) {
			// turn off color change bit
			affine &= ~8;
		}
		BoardTransform trans = new BoardTransform(affine, game);
		ArrayList<BoardObject> sel = game.getAllBoardObjects();
		Collection<Node> nodes = game.getAllNodes();
		GameEditor editor = game.getBackgroundEditor();
		try {
			// Comment text is swapped only when the color-swap bit survived the masking above, so
			// the comments always match the stones after the transform.
			if (randomColorEdit && (affine & 8) != 0) {
				replaceColor(game, editor);
			}
			editor.editMoveBoardObject(nodes, sel, trans);
		} finally {
			editor.commit();
		}
	}
}
