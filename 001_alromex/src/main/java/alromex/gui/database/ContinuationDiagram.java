package alromex.gui.database;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.browse.ColumnModel;

import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.MatchDiagramSource;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.Diagram;

/**
 * Extension of <code>MatchDiagramSource</code> that always use a
 * <code>GamelistModel</code> as associated <code>ColumnModel</code>.
 * <code>GamelistModel</code> is connected to the background search used.
 *
 */
public class ContinuationDiagram extends MatchDiagramSource
{
	protected AbstractBoard origBoard;
	protected BackgroundSearch search;
	private GamelistModel games;
	
	/**
	 * Create new empty ContinuationDiagram
	 *
	 * @param s        the background search
	 * @param b        The diagram content to view
	 */
	public ContinuationDiagram(BackgroundSearch s, AbstractBoard b)
	{
		super(b);
		search = s;
	}

	/**
	 * Create preloaded ContinuationDiagram
	 *
	 * @param s        the background search
	 * @param b        The diagram content to view
	 * @param m        The search match position for the deviation first move
	 * @param d        The deviation first move
	 */
	public ContinuationDiagram(BackgroundSearch s, AbstractBoard b,
			SearchMatchPosition m, MatchDeviation d)
	{
		// The board is passed as null and kept in origBoard; getBoard() builds the board on first
		// access by replaying the deviation.
		super(null, d);
		search = s;
		origBoard = b;
		addDeviation(m, d);
	}

	public AbstractBoard getBoard()
	{
		// Built only once; later calls return the cached board even if origBoard changes
		// afterwards.
		if(board == null)
		{
			// initialize deviation board on first access
			PartialBoard bb = PartialBoard
					.snapshotBoard(origBoard);
			// Replays every deviation move in order on a snapshot, so the original board is left
			// unchanged.
			for(int ct = 0; ct < dev.getLength(); ct++)
			{
				bb.makeMove(dev.getColor(ct), dev.getX(ct), dev.getY(ct));
			}
			board = bb;
		}
		return board;
	}

	public Diagram getDiagram()
	{
		if(diag == null)
		{
			// initialize diagram on first access
			diag = GameView.neutral.createEmptyDiagram();
			// getBoard() is used here so the deviation board is built first when needed.
			getBoard().getAsDiagram(diag);
		}
		return diag;
	}

	public ColumnModel getModel()
	{
		return getGames();
	}
	
	protected GamelistModel getGames()
	{
	    if(games == null)
	    {
	        games = new GamelistModel();
	        games.setSearch(search);
	    }
	    return games;
	}
	
	public String getTitle()
	{
		// we use some specialized title when we have no deviation
		if(this.dev == null)
		{
			return Utilities.getString("alromex/text/EditText",
					"SEARCH_CONT_NONE");
		}
		return null;
	}

	/**
	 * Add the deviation, or the match position when there is no deviation,
	 * to the game list.
	 */
	public void addDeviation(SearchMatchPosition m, MatchDeviation d)
	{
		// A null deviation falls back to the match position, so the list always receives one entry
		// per call.
		if(d != null)
		{
			getGames().add(d);
		}
		else
		{
			getGames().add(m);
		}
	}
}
