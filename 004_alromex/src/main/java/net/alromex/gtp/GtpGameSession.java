package net.alromex.gtp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.EngineInterface;
import net.alromex.engine.EngineMoveInfo;
import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.engine.MoveEstimate;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.engine.levels.AttemptGameState;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.util.Guid;

/** GTP engine session base class from which the engine specific session handling classes can extend. */
public abstract class GtpGameSession implements GtpListener, EngineInterface {
	/**
	 * Engine-side mirror of the game, updated before each move is sent so that genmove replies can
	 * be checked with isLegalMove.
	 */
	protected GroupBoard board;
	private Process proc;
	private GtpChannel gc;
	private Thread debugMsg;
	Writer debugOut;
	private EngineAdaptation adapt;
	/**
	 * One-based number of the last move sent to the engine; 0 means nothing has been sent, and the
	 * out-of-sync checks are skipped.
	 */
	private int lastMoveNro = 0;
	private ArrayList<BoardPosition> dead, seki;
	protected EngineMoveInfo lastState;
	private EngineSessionListener listener;

	/**
	 * Counts every GtpGameSession object: it goes up only after a process starts and down only
	 * when sessionStop finds a live channel.
	 */
	static final AtomicInteger activeSessionCount = new AtomicInteger();
	/** SendSequence state used when state/tree gets requested on move request. */
	static final GtpCommandState sendSeqState = new GtpCommandState(true);
	
	/** Called when initialising a fresh board setup. Can be used to send engine specific initialization
	 * commands before first genmove request.
	 * @param startBoard current game board start position. */
	protected abstract void initBoardSetup(GroupBoard startBoard);
	
	public static int getActiveGtpSessionCount() {
		return activeSessionCount.get();
	}
	public GtpChannel getChannel() {
		return gc;
	}

	/** Starts GTP session with engine that is started as separate process and accessed
	 * through standard input/output by GTP protocol.
	 * Spawns a new thread to collect debug messages from engine error stream
	 * and log them to debug file if it is given.
	 * @param adaptation definition of engine adaption commands.
	 * @param cmdLine process command line version. <code>cmdline[0]</code> must 
	 * be engine executable path. 
	 * @param debugWriter writer for logging debug messages.
	 * @throws IOException */
	protected void startProcess(EngineAdaptation adaptation, final String cmdLine[],
			Writer debugWriter) throws IOException {
		setDebug(debugWriter);
		startProcess(adaptation, cmdLine);
	}

	/** Starts GTP session with engine that is started as separate process and accessed
	 * through standard input/output by GTP protocol.
	 * Spawns a new thread to collect debug messages from engine error stream
	 * and log them to debug file if it is given.
	 * @param adaptation definition of engine adaption commands.
	 * @param cmdLine process command line version. <code>cmdline[0]</code> must 
	 * be engine executable path. 
	 * @param debugFile file name for debug messages or null if not debugging.
	 * @throws IOException */
	protected void startProcess(EngineAdaptation adaptation, final String cmdLine[],
			File debugFile) throws IOException {
		initDebug(debugFile);
		startProcess(adaptation, cmdLine);
	}

	protected void startProcess(EngineAdaptation adaptation, final String cmdLine[])
			throws IOException {
		// A second start on a running session is ignored, so the first adaptation, channel and
		// debug thread stay in place.
		if (proc != null) return; // session already running
		adapt = adaptation;
		Runtime rt = Runtime.getRuntime();
		proc = rt.exec(cmdLine);
		gc = new GtpChannel(proc.getInputStream(), proc.getOutputStream(), this);
		gc.startChannel();

		final InputStream is = proc.getErrorStream();
		// The engine's stderr has to be drained on its own thread; if nobody reads it and the pipe
		// buffer fills, the engine process can block.
		debugMsg = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					BufferedReader stream = new BufferedReader(new InputStreamReader(is));
					String line;
					while ((line = stream.readLine()) != null) {
						// Read once per line, because setDebug may swap or clear debugOut at any
						// time; lines that arrive while it is null are discarded.
						Writer db = debugOut;
						if (db == null) {
							continue;
						}
						db.write(line);
						db.write("\n");
						db.flush();
					}
				}
				catch (IOException ex) {
					// closing
				}
				finally {
					// The stream ends when the process dies or its streams are closed, and
					// whatever writer is current at that moment gets closed here.
					closeClosable(debugOut);
				}
			}
		});
		debugMsg.start();

		activeSessionCount.getAndIncrement();
	}
	
	void closeClosable(Closeable c) {
		try {
			if (c != null) c.close();
		}
		catch (IOException ex) {
			Logger.getLogger(GtpGameSession.class.getName()).
					log(Level.INFO, null, ex);
		}		
	}

	/** Stops engine process session. */
	@Override
	public synchronized void sessionStop() {
		GtpChannel cc = getChannel();
		if (cc != null) {
			cc.stopChannel();
			// Clearing gc makes a repeated stop a no-op for the counter, and it makes every send
			// method return early from now on.
			gc = null;
			activeSessionCount.getAndDecrement();
		}
		if (proc != null) {
			closeClosable(proc.getErrorStream());
			closeClosable(proc.getInputStream());
			closeClosable(proc.getOutputStream());
			proc.destroy();
			proc = null;
		}
		if (debugMsg != null) {
			// Interrupting does not unblock readLine; the reader thread ends because the error
			// stream was closed above.
			debugMsg.interrupt();
		}
		// The writer is detached without being closed; the reader thread closes the writer that is
		// current when it exits.
		setDebug(null);
	}

	/**
	 * @return True if engine not waiting any commands and can start next one or
	 * if engine commands are not initiated. 
	 */
	@Override
	public boolean isEngineIdle() {
		GtpChannel cc = getChannel();
		if (cc == null) return true;
		return (cc.getPendingEvents() == 0);
	}
	
	protected void setDebug(Writer db) {
		debugOut = db;
		try {
			if (debugOut != null) debugOut.write("Start of debug\n");
		}
		catch (IOException ex) {
			Logger.getLogger(GtpGameSession.class.getName()).
					log(Level.SEVERE, null, ex);
		}
	}

	/** Checks for out-of-sync condition. Does not send anything to engine. 
	 * Used for opponent moves update.
	 * @param color opponent color
	 * @param pos move position
	 * @param nro move number (one-base)
	 * @return true if move is the next move to update so sending is needed. 
	 * @throws IOException */
	protected boolean isNextMove(int color, BoardPosition pos, int nro) throws IOException {
		// The check applies only when both numbers are positive, so nro 0 or a fresh session
		// always counts as the next move. Example: lastMoveNro 5, nro 5 gives false (already
		// sent), nro 6 gives true, nro 8 throws.
		if ((nro > 0) && (lastMoveNro > 0)) {
			// comparing move number to one added to last sent move number
			// Skipping move setup if board is already in correct state
			if (lastMoveNro == nro) return false;
			else if (lastMoveNro + 1 != nro) {
				throw new IOException("move generation out-of-sync");
			}
		}
		return true;
	}

	/** Updates board with the move, adding a pass first if the color is out of turn.
	 * @param col color
	 * @param pos position */
	protected void moveToBoard(int col, BoardPosition pos) {
		// When the color is out of turn, a pass is inserted so the board keeps alternating. An
		// out-of-turn black move after black therefore adds two moves: a pass, then the move.
		if (board.nextToPlay != col) {
			logIrregularColor(col, board.nextToPlay);		
			board.makeMove(BoardPosition.getPassPosition());
		}
		board.makeMove(pos);
	}
	
	protected void opponentMove(int color, BoardPosition pos, int nro) throws IOException {
		// The board is updated only for a move that is new to the engine. If the move was already
		// sent, both board and engine are left untouched.
		if (isNextMove(color, pos, nro)) {
			moveToBoard(color, pos);
			sendMoveToEngine(color, pos, nro);
		}
	}

	protected void initBoard(int size, RuleSet rules) throws IOException {
		GtpChannel cc = getChannel();
		if (cc == null) return;
		// The board is always square; a non-square game uses its X size for both sides.
		board = new GroupBoard(rules, size, size);
		cc.sendAsyncronous(null, "boardsize", Integer.toString(size));
	}
	
	protected void initBoard(Game game, RuleSet rules) throws IOException {
		initBoard(game.getXSize(), rules);
	}

	protected void init(String komi) throws IOException {
		GtpChannel cc = getChannel();
		if (cc == null) return;
		cc.sendAsyncronous(null, "clear_board");
		lastMoveNro = 0;
		if (komi != null && komi.length() > 0) {
			cc.sendAsyncronous(null, "komi", komi);
		}
	}

	protected void initSetup(double komi, GroupBoard startPos) throws IOException {
		init(Double.toString(komi));
		sendBoardToEngine(startPos);
	}

	protected void initSetup(Game game) throws IOException {
		ValueInfo info = game.getFirstGameinfo();
		// Without game info, komi is sent as "0". An empty raw komi string means no komi command
		// is sent at all.
		init(info != null ? info.getKomiRaw() : "0");
		sendSgfToEngine(game);
	}

	protected void initDebug(File debugFile) throws IOException {
		setDebug(new BufferedWriter(new FileWriter(debugFile, true)));
	}

	protected void sendBoardToEngine(GroupBoard startPos) throws IOException {
		// startPos history indexes are zero-based, while the numbers sent are one-based, so index
		// 0 is sent as move 1.
		for (int nro = 0; nro < startPos.moves; nro++) {
			int color = startPos.getHistoryColor(nro);
			BoardPosition pos = startPos.getHistoryPosition(nro);
			moveToBoard(color, pos);
			sendMoveToEngine(color, pos, nro + 1);
		}
		// This hook gets the session's own board after replay, not startPos.
		initBoardSetup(board);
	}

	/** Sends game to engine.
	 * @param game SGF game to be send to engine.
	 * @throws IOException GTP send error. */
	protected int sendSgfToEngine(Game game) throws IOException {
		// Only the root variation's main line is replayed; side branches are never sent.
		board.clearBoard();
		boolean initDone = false;
		Variation root = game.getRoot();
		int lastColor = 0;
		for (int ct = 0; ct < root.getChildCount(); ct++) {
			Node n = root.getNodeAt(ct);
			// Only a setup node that comes before the first move is treated as handicap. A later
			// setup node is not applied.
			if (!initDone) {
				ValueSetup vs = n.getValueSetup();
				if (vs != null) {
					if (sendHandicapToBoardEngine(null, vs.getMove())) {
						// After a handicap, lastColor 1 is reported, as if the handicap color had
						// moved last.
						lastColor = 1;
					}
					initBoardSetup(board);
					initDone = true;
				}
			}
			ValueMove vm = n.getValueMove();
			if (vm != null) {
				if (!initDone) {
					initBoardSetup(board);
					initDone = true;
				}
				BoardMove bm = vm.getMove();
				if (bm != null) {
					int col = bm.getColor();
					lastColor = col;
					moveToBoard(col, bm.getPosition());
					sendMoveToEngine(col, bm.getPosition(), bm.getCachedNumber());
				}
			}
		}
		String engineState = AttemptGameState.getLastEngineState(game);
		if (engineState != null && !engineState.isEmpty()) {
			EngineState state = EngineMoveInfo.parseStateString(engineState);
			// A saved engine state is restored after the moves, so it applies to the final
			// position.
			sendStateToEngine(state);
		}
		if (!initDone) {
			// Ensures initBoardSetup runs exactly once, even for a game with no moves and no
			// setup.
			initBoardSetup(board);
		}
		return lastColor;
	}
	
	/** Sets move to engine after optional moves out-of-sync checks. Does not change
	 * board moves count.
	 * @param pos Move position.
	 * @param color Color of move.
	 * @param nro Move number (base one).
	 * @throws IOException if send fails. */
	protected void sendMoveToEngine(int color, BoardPosition pos, int nro) throws IOException {
		if ((nro > 0) && (lastMoveNro > 0)) {
			// comparing move number to one added to last sent move number
			// Skipping move setup if engine is already in correct state
			if (lastMoveNro == nro) return;
			else if (lastMoveNro + 1 != nro) {
				// Same numbering rule as isNextMove: a duplicate is silently skipped, a gap
				// throws. Callers can therefore resend a move they have already sent.
				throw new IOException("move setting ou-of-sync");
			}
		}
		GtpChannel cc = getChannel();
		if (cc == null) return;
		cc.sendAsyncronous(null, "play", GtpChannel.getColorCoding(color), GtpChannel.getPosition(pos));
			// lastMoveNro is recorded only when a channel exists. Moves applied with no channel
			// leave the counter unchanged.
			lastMoveNro = nro;
	}
	
	/** For sending extra commands to get state or/and tree*/
	private void sendGetState(GtpCommandState callerState, boolean doState, boolean doTree) throws IOException {
		GtpChannel cc = getChannel();
		if (doState) {
			// The callerState marks the final reply of the sequence. When a tree fetch follows,
			// the state command stays unmarked so that the tree reply completes it.
			GtpCommandState state = doTree ? null : callerState;
			adapt.sendEngineCommand(cc, state, 0);
		}
		if (doTree) {
			adapt.sendEngineCommand(cc, callerState, 2);
		}
	}

	/** Sends move request to engine.
	 * @param callerState state object to add command to update used for response handling.
	 * @param color Color to be move.
	 * @param nro Requested move number.
	 * @param getState If engine state fetch is requested.
	 * @param getTree  If search tree fetch is requested.
	 * @throws IOException */
	protected void sendGenmove(GtpCommandState callerState,
			int color, int nro, boolean getState, boolean getTree) throws IOException {
		// Unlike sendMoveToEngine, a genmove for an already-sent number is not skipped; any number
		// other than last+1 throws.
		if ((nro > 0) && (lastMoveNro > 0)) {
			// comparing move number to one added to last sent move number
			if (lastMoveNro + 1 != nro) {
				throw new IOException("move generation out-of-sync");
			}
		}
		GtpChannel cc = getChannel();
		if (cc == null) return;
		if (callerState == null) {
			callerState = sendSeqState;
		}
		boolean doState = getState && adapt.getConfig().isSaveEngineState();
		boolean doTree = getTree && adapt.getConfig().isReadTree();
		// callerState goes on whichever command is sent last, so the response handling fires once
		// everything it needs has arrived.
		GtpCommandState state = (!doState && !doTree) ? callerState : null;
		cc.sendAsyncronous(state, "genmove", GtpChannel.getColorCoding(color));
		lastMoveNro = nro;
		sendGetState(callerState, doState, doTree);
	}
	
	protected void sendGenmove(
			int color, int nro, boolean getState, boolean getTree) throws IOException {
		sendGenmove(null, color, nro, getState, getTree);
	}
	
	/** Sends build tree request to engine.
	 * @param callerState state object to add command to update used for response handling.
	 * @param color Color to be move.
	 * @param getState If engine state fetch is requested.
	 * @param getTree  If search tree fetch is requested.
	 * @throws IOException */
	protected void sendBuildTree(GtpCommandState callerState, 
			int color, boolean getState, boolean getTree) throws IOException {
		GtpChannel cc = getChannel();
		if (cc == null) return;
		if (callerState == null) {
			callerState = sendSeqState;
		}
		boolean doState = getState && adapt.getConfig().isSaveEngineState();
		boolean doTree = getTree && adapt.getConfig().isReadTree();
		GtpCommandState state = (!doState && !doTree) ? callerState : null;
		cc.sendAsyncronous(state, "hactar_search", GtpChannel.getColorCoding(color));
		sendGetState(callerState, doState, doTree);
	}
	
	protected void sendBuildTree(int color, boolean getState, boolean getTree)
			throws IOException {
		sendBuildTree(null, color, getState, getTree);
	}
	

	/** Requests dead and seki stone lists and the final score from engine. */
	protected void sendResultRequest() {
		GtpChannel cc = getChannel();
		if (cc == null) return;
		cc.sendAsyncronous(null, "final_status_list", "dead");
		cc.sendAsyncronous(null, "final_status_list", "seki");
		cc.sendAsyncronous(null, "final_score");
	}
	

	public void sendStateToEngine(EngineState state) {
		GtpChannel cc = getChannel();
		if (cc == null) return;
		if (state != null && !state.isEmpty()) {
			adapt.getConfig().restoreEngineState(cc, state);
		}
	}
	
	/** Sends SGF handicap (setup) nodes to board and engine side.
	 * On game replay case side effects makeMove() board game setup.
	 * @param callerState state object to add command to update used for response handling.
	 * @param setups Board setup items
	 * @return True if handicap setup gets sent to engine or if engine is not started yet so
	 * it would means that we have a game setup here.
	 */
	private boolean sendHandicapToBoardEngine(GtpCommandState callerState,
			Collection<BoardSetup> setups) {
		if (setups.isEmpty()) {
			return false;
		}
		GtpChannel cc = getChannel();
		// With no engine the board is left unchanged and true is still returned, so replay still
		// treats the node as a game setup.
		if (cc == null) return true;
		ArrayList<String> vec = new ArrayList<String>();
		for (BoardSetup ss : setups) {
			BoardPosition pos = ss.getPosition();
			vec.add(GtpChannel.getPosition(pos));
			// Each stone is played as a move, with passes inserted, so the board history counts
			// both the stones and the passes.
			if (board.nextToPlay != ss.getColor()) {
				board.makeMove(BoardPosition.getPassPosition());
			}
			board.makeMove(pos);
		}
		cc.sendAsyncronous(callerState, "set_free_handicap", vec.toArray(new String[vec.size()]));
		return true;
	}

	private static ArrayList<BoardPosition> parsePositions(GtpChannel.Response resp) {
		ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>();
		for (int ct = 0; ct < resp.getDataLines(); ct++) {
			for (int cc = 0;; cc++) {
				String p = resp.getDataParam(ct, cc);
				if (p == null) {
					break;
				}
				BoardPosition pp = GtpChannel.getPosition(p);
				// Entries that are not board points, such as a pass, are dropped.
				if (pp.isBoard()) {
					pos.add(pp);
				}
			}
		}
		return pos;
	}


	@Override
	public void gtpChannelClosed(int code) {
		EngineSessionListener lst = listener;
		if (lst != null) {
			// This reads the field again instead of lst, so it can throw if the listener was
			// cleared after the check.
			listener.engineClosed(code);
		}
		sessionStop();
	}

	@Override
	public void gtpChannelEmpty() {
		
	}

	/** Deals with engine command specific handling. */
	@Override
	public void gtpComputerResponse(GtpChannel.Response res) {
		String txt = res.toString();
		txt = "GTP: " + res.getCommand().getProtocolMessage() + "->"
			+ (txt.length() < 50 ? txt : txt.substring(0, 50) + "...");
		Logger.getLogger(getClass().getName()).
					log(Level.FINEST, txt);

		GtpCommandState state = res.getCommand().getCmdId();
		// A command sent with sendSeqState (or flagged as a send sequence) makes the collected
		// lastState go to the listener once handling is done.
		boolean sendSequence = state != null && state.isSendSequence();

		// listener from command
		EngineSessionListener currentListener = state != null ? state.getLister() : null;
		// default override fallback
		if (currentListener == null) {
			// A listener set on the command takes precedence; otherwise the session listener is
			// used.
			currentListener = listener;
		}
		GtpChannel.Command cmd = res.getCommand();
		String ccmd = cmd.getCmd();
		String resPar1 = res.getDataParam(0, 0);
		if (ccmd.equals("genmove")) {
			int color = GtpChannel.getDecodeColor(res.getCommand().getPar()[0]);
			lastState = null;
			// resPar1 is dereferenced without a null check, so an empty genmove reply throws here.
			if (resPar1.equals("resign")) {
				currentListener.engineResign(color);
			}
			else {
				BoardPosition pos = GtpChannel.getPosition(resPar1);
				if (pos == null) {
					logInvalidMove(resPar1);
					currentListener.engineResign(color);
				}
				else if (!board.isLegalMove(pos)) {
					logIllegalMove(pos);
					currentListener.engineResign(color);
				}
				else {
					// empty board position is used for pass move
					moveToBoard(color, pos);
					lastState = new EngineMoveInfo(new BoardMove(color, pos));
					if (!pos.isBoard()) {
						// A pass finishes the sequence at once, even without sendSeqState, so the
						// listener receives it without waiting for state or tree data.
						sendSequence = true;
					}
				}
			}
		}
		else if (ccmd.equals("play")) {
		}
		else if (cmd.getCmd().equals("final_status_list")) {
			ArrayList<BoardPosition> pos = parsePositions(res);
			if (cmd.getPar()[0].equalsIgnoreCase("dead")) {
				dead = pos;
			}
			else if (cmd.getPar()[0].equalsIgnoreCase("seki")) {
				seki = pos;
			}
		}
		else if (cmd.getCmd().equals("final_score")) {
			// Dead and seki lists come from the earlier final_status_list replies;
			// sendResultRequest queues those replies first. If they never arrive, the lists stay
			// null or keep values from a previous result.
			currentListener.engineScore(new EngineResultInfo(resPar1, dead, seki));
		}
		else if (ccmd.equals("showboard")) {
			System.err.println("board:\n" + res.toString());
		}
		else if (ccmd.equals("hactar_search")) {
			int color = GtpChannel.getDecodeColor(res.getCommand().getPar()[0]);
			lastState = null;
			BoardPosition pos = GtpChannel.getPosition(resPar1);
			lastState = new EngineMoveInfo(new BoardMove(color, pos));
		}
		else if (ccmd.equals(adapt.getEngineCommand(0))) {
			if (lastState != null) {
				// A state or tree reply only attaches data to the move from the preceding genmove
				// or search; with no pending move it is dropped.
				lastState.lastState = adapt.econf.parseState(res);
			}
		}
		else if (ccmd.equals(adapt.getEngineCommand(2))) {
			if (lastState != null) {
				SortedSet<MoveEstimate> tree = new TreeSet<MoveEstimate>(
						new Comparator<MoveEstimate>() {

							@Override
							public int compare(MoveEstimate o1, MoveEstimate o2) {
								// Sorts by visits in descending order, then by packed position in
								// descending order. Entries with equal visits at the same position
								// count as duplicates, and the TreeSet keeps only the first.
								if (o1.visits < o2.visits) {
									return 1;
								}
								else if (o1.visits > o2.visits) {
									return -1;
								}
								if (o1.pos.getPackedPosition() > o2.pos.getPackedPosition()) {
									return -1;
								}
								if (o1.pos.getPackedPosition() < o2.pos.getPackedPosition()) {
									return 1;
								}
								return 0;
							}
						});
				for (int ct = 0; ct < res.getDataLines(); ct++) {
					String ptxt = res.getDataParam(ct, 0);
					if (ptxt == null || ptxt.length() <= 0) {
						continue;
					}
					try {
						String visits = res.getDataParam(ct, 1);
						String winrate = res.getDataParam(ct, 2);

						// Lines that lack visits or winrate are skipped. Lines with non-numeric
						// values are also skipped, through the catch below.
						if (visits != null && winrate != null) {
							BoardPosition pos = GtpChannel.getPosition(ptxt);
							tree.add(new MoveEstimate(pos, Integer.parseInt(visits), Float.parseFloat(winrate)));
						}
					}
					catch (NumberFormatException nef) {
					}
				}
				lastState.treeData = tree;
			}
		}
		else {
			currentListener.engineOther(res);
		}
		// The move is delivered only once, and lastState is cleared so that later state replies
		// cannot attach to it.
		if (sendSequence && (lastState != null)) {
			if (currentListener != null) {
				currentListener.engineMove(lastState);
			}
			lastState = null;
		}
	}

	public void computerPlay(EngineMoveInfo state) {
		EngineSessionListener lst = listener;
		if (lst == null) {
			return;
		}
		lst.engineMove(state);
	}

	public void computerScore(String res, 
			ArrayList<BoardPosition> deadSet, 
			ArrayList<BoardPosition> sekiSet) {
		EngineSessionListener lst = listener;
		if (lst == null) {
			return;
		}
		lst.engineScore(new EngineResultInfo(res, deadSet, sekiSet));
	}

	public void computerResign(int color) {
		EngineSessionListener lst = listener;
		if (lst == null) {
			return;
		}
		lst.engineResign(color);
	}

	public void computerSessionClosed(int code) {
		EngineSessionListener lst = listener;
		if (lst == null) {
			return;
		}
		lst.engineClosed(code);
	}

	/** Does nothing by default; subclasses may override. */
	@Override
	public void sessionInit(Game game) throws IOException {}
	@Override
	public void setSessionListener(EngineSessionListener sessionListener) {
		listener = sessionListener;
	}

	@Override
	public Guid getGuid() {
		return null;
	}

	@Override
	public boolean isEngineSetup() {
		return getChannel() != null;
	}

	@Override
	public void sessionSetMove(int color, BoardPosition pos, int nro) throws IOException {
		opponentMove(color, pos, nro);
	}

	@Override
	public void sessionMoveRequest(int color, int nro) throws IOException {
		sendGenmove(color, nro, true, true);
	}	

	@Override
	public void sessionSetMoveRequest(int color, BoardPosition pos, int nro) throws IOException {
		sessionSetMove(color, pos, nro);
		// The move request goes to the other color with the next number, which matches the last+1
		// rule in sendGenmove.
		sessionMoveRequest(SGFUtil.getAlternateColor(color), nro + 1);
	}

	@Override
	public void sessionResultRequest() throws IOException {
		sendResultRequest();
	}

	protected void logInvalidMove(final String resPar1) {
		Logger.getLogger(getClass().getName()).log(Level.WARNING, 
				"Invalid move from engine ({0}), resigning.", resPar1);
	}
	
	protected void logIllegalMove(final BoardPosition pos) {
		Logger.getLogger(getClass().getName()).log(Level.WARNING, 
				"Illegal move from engine ({0}), resigning.", pos);
	}
	
	protected void logIrregularColor(int col, int next) {
		Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Irregular color in moveToBoard {0} should be {1}",
				new Object[]{col, next});
	}	
}
