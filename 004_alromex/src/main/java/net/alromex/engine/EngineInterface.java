/*
 * Declares an engine session: sessionInit starts it from a Game, moves are set or requested by
 * move number and color, and a result can be requested. setSessionListener registers an
 * EngineSessionListener, whose callbacks cover moves, scores, resignation and closing.
 */
package net.alromex.engine;

import java.io.IOException;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.util.Guid;

public interface EngineInterface {

    public void sessionInit(Game g) throws IOException;

    public void setSessionListener(EngineSessionListener l);

    public void sessionStop();

    public Guid getGuid();

    public boolean isEngineIdle();

    public boolean isEngineSetup();

    /**
     * set move locally, and to engine
     */
    public void sessionSetMove(int n, BoardPosition pos, int col) throws IOException;

    /**
     * request engine for move calculation
     */
    public void sessionMoveRequest(int n, int col) throws IOException;

    public void sessionSetMoveRequest(int n, BoardPosition pos, int col) throws
            IOException;

    public void sessionResultRequest() throws IOException;

}
