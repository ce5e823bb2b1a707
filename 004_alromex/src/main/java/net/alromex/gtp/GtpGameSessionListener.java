package net.alromex.gtp;

import java.util.ArrayList;

import net.alromex.engine.EngineMoveInfo;
import net.alromex.sgf.BoardPosition;

/** GtpGameSession handler interface. */
public interface GtpGameSessionListener {
	/** Gets called when game session receives a valid move and sets
	 * current position accordingly to engine.
	 * @param state Game session state.
	 */
	void computerPlay(EngineMoveInfo state);
	
	/** Gets called when computer session ending score message.
	 * @param res Final result
	 * @param dead Dead position list
	 * @param seki Seki position list
	 */
	void computerScore(String res, ArrayList<BoardPosition> dead, ArrayList<BoardPosition> seki);

	/**
	 * Get called when engine returns genmove resign.
	 */
	void computerResign();

	/**
	 * Called with the channel close code once the engine session ends.
	 */
	void computerSessionClosed(int code);
	void computerOther(GtpChannel.Response res);
}
