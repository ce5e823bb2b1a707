/*
 * Runs as a worker that pulls packed games one by one from a SearchGameSource, lets the SearchTask
 * test each game, and adds matching games with their info to the SearchResult. The loop ends when
 * the source returns null. Every checkGameMod-th iteration it stops the source if cancellation is
 * requested, calls checkCancel and reports progress. Errors raised while handling a single game
 * are logged, and the loop moves on to the next game.
 */
package net.alromex.sgf.search.engine;

import java.util.concurrent.Callable;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class LocalSearchThread<R extends GameIdentity> implements Callable<Object> {

    private final SearchGameSource<R>  games;
    private final CancelStatus cancel;
    private final SearchTask target;
    private final SearchResult result;

    /**
     * Must be positive: 0 makes the modulo throw ArithmeticException, which escapes call because
     * it happens outside the inner try.
     */
    protected int checkGameMod = 100;

    public LocalSearchThread(CancelStatus c, SearchGameSource<R> g, SearchTask t, SearchResult r) {
        games = g;
        cancel = c;
        target = t;
        result = r;
    }

    
    public int getCheckGameMod() {
        return checkGameMod;
    }

    public void setCheckGameMod(int pCheckGameMod) {
        checkGameMod = pCheckGameMod;
    }

    @Override
    public Object call() throws Exception {
        int pos = 0;
        try {
            while(true) {
                pos++;
                if(pos % checkGameMod == 0 && cancel != null) {
                    if( cancel.isCancelled())
                        games.stop();
                    cancel.checkCancel();
                    // Progress is on a 0–999 scale, for example 250 of 1000 games read gives
                    // 999*250/1000 = 249; an empty source reports 0 rather than dividing by zero.
                    cancel.setProgress(games.size() > 0 ? (999*games.getReadGameCount())/games.size() : 0);
                }
                try {
                    PackedGame<R> game = games.getNextGame();
                    if( game == null) break;
                    // Games the task rejects never reach the result.
                    if( !target.searchGame(game)) continue;
                    GameData g = game.getGameData();
                    result.addGame(target, g, game.getInfo());
                } catch( RuntimeException e ) {
                    SGFUtil.logInternal("Search processing", e);
                } catch( AssertionError e) {
                    SGFUtil.logInternal("Search processing", e);
                }
            }
        } catch( ThreadDeath e) {
            // A ThreadDeath ends the whole loop with a log entry rather than propagating.
            SGFUtil.logInternal("Search cancelled");
        }
        return null;
    }


}
