/*
 * Receives engine session events: a move, a score, a resignation, a close for a color, or other
 * data.
 */
package net.alromex.engine;

public interface EngineSessionListener {
    public void engineMove(EngineMoveInfo info);
    public void engineScore(EngineResultInfo info);
    public void engineResign(int color);
    public void engineOther(Object data);
    public void engineClosed(int color);
}
