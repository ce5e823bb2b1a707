package alromex.gui;

import alromex.gui.view.BoardOptions;
import alromex.platf.NativeFactory;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramCache;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.GameCursor;

/**
 * The view info of a Go Game.
 *
 */

public final class GameView extends GameCursor implements DiagramCache, StopEditListener {

	/**
	 * Shared instance created at class load; its constructor reads UserSettings.getSettings().
	 */
	public static final GameView neutral = new GameView();
	private final EditActions actions;
	private UserSettings userSettings;
	private Frame parent;
	/**
	 * The high byte holds the main mode (EDITMODE_MASK) and the low byte holds the sub mode
	 * (EDITSUB_MASK). For example, EDITSUB_MARK_X = 770 = 3*256 + 2, which is mark mode with sub
	 * mode 2. EDITSUB_SETUP_SETBLACK (512) equals EDITMODE_SETUP, and EDITSUB_TERRITORY_WHITE
	 * (1024) equals EDITMODE_TERRITORY.
	 */
	private int boardEditMode;

	/**
	 * Shared by all views and filled once by loadCursor; getEditCursor relies on the slot indices.
	 */
	private static final Cursor[] editCursor = new Cursor[13];

	public static final String PROPERTY_BOARD_EDIT_MODE = "boardEditMode";

	public static final String PROPERTY_BOARD_OPTIONS = "boardOptions";
	
	/**
	 * Number of predefined edit modes.
	 */
	public static final int EDITMODE_COUNT = 5;
	
	/**
	 * No edit action.
	 */
	public static final int EDITMODE_NORMAL = 0;
	
	/**
	 * Add real moves to the diagram.
	 */
	public static final int EDITMODE_MOVE = 1*256;

	/**
	 * Set up stones.
	 */
	public static final int EDITMODE_SETUP = 2*256;

	/**
	 * Add mark objects to the board.
	 */
	public static final int EDITMODE_MARK = 3*256;

	/**
	 * Edit territory.
	 */
	public static final int EDITMODE_TERRITORY = 4*256;
	
	/**
	 * The real edit mode can be obtained by this mask
	 * from the board edit mode.
	 */
	public static final int EDITMODE_MASK = 0xf00;
	
	/**
	 * Next move for black.
	 */
	public static final int EDITSUB_SETUP_SETBLACK = 512;

	/**
	 * Next move for white.
	 */
	public static final int EDITSUB_SETUP_SETWHITE = 513;

	/**
	 * Add label marks.
	 */
	public static final int EDITSUB_MARK_LABEL = 769;

	/**
	 * Add X marks.
	 */
	public static final int EDITSUB_MARK_X = 770;

	/**
	 * Add circle marks.
	 */
	public static final int EDITSUB_MARK_CIRCLE = 771;

	/**
	 * Add triangle marks.
	 */
	public static final int EDITSUB_MARK_TRIANGEL = 772;

	/**
	 * Add square marks.
	 */
	public static final int EDITSUB_MARK_SQUARE = 773;

	/**
	 * Add white territory.
	 */
	public static final int EDITSUB_TERRITORY_WHITE = 1024;

	/**
	 * Add black territory.
	 */
	public static final int EDITSUB_TERRITORY_BLACK = 1025;
	
	/**
	 * The sub edit mode can be obtained by this
	 * mask from the board edit mode.
	 */
	public static final int EDITSUB_MASK = 0xFF;

	private final UserSettingsListener userSettingsListener =
		new UserSettingsListener();
	
	class UserSettingsListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only board option changes are forwarded. The generation is refreshed first, so
			// listeners see the new settings.
			if (evt.getPropertyName().equals(PROPERTY_BOARD_OPTIONS)) {
				updateGeneration();
				GameView.this.getPropertyChange().firePropertyChange(PROPERTY_BOARD_OPTIONS, null, null);
			}
		}
	}
	
	public GameView() {
		UserSettings set = UserSettings.getSettings();
		// Browsing uses diagram generation slot 0, preview uses slot 1 and print uses slot 2.
		generation = set.getDiagramGeneration(0);
		elements = set.getDiagramElements(0);
		setGame(new Game(19, 19));
		// The actions are created after the game is set and are bound to this view.
		actions = new EditActions();
		actions.setGameView(this);
	}

	/**
	 * Apply the user's board options to a diagram.
	 */
	public void configureDefault(Diagram d)
	{
		UserSettings set = UserSettings.getSettings();
		BoardOptions opt = set.getBoardOptions();
		// Exception filter 1 is used for a print generation, filter 0 otherwise. A diagram without
		// a generation of its own takes the view's.
		DiagramGeneration gen = d.getGeneration() != null ? d.getGeneration() : getGeneration();
		d.setExceptionFilter(opt.getExceptionFilter(gen.isPrintGeneration() ? 1 : 0));
		d.setLabelSequence(opt.getLabelSequence());
	}
	
	/**
	 * Configure diagram for print based on user selection
	 * 
	 * @param d empty generated diagram
	 */
	public void configurePrintDefault(Diagram d) {
		UserSettings set = UserSettings.getSettings();
		d.setGeneration(set.getDiagramGeneration(2));
		d.setElements(SGFSettings.getSGFSettings().getDefaultFigureElementsCopy());
		configureDefault(d);
	}

	/**
	 * Configure diagram when creating preview user selection
	 * 
	 * @param d empty generated diagram
	 */
	public void configurePreviewDefault(Diagram d) {
		UserSettings set = UserSettings.getSettings();
		d.setGeneration(set.getDiagramGeneration(1));
		d.setElements(SGFSettings.getSGFSettings().getDefaultFigureElementsCopy());
		configureDefault(d);
	}

	/**
	 * Configure diagram based on user selection
	 * 
	 * @param d empty generated diagram
	 */
	public void configureDiagram(Diagram d) {
		configureDefault(d);
	}

	/**
	 * Get a diagram for browsing.
	 * @return a diagram for browsing.
	 */
	public Diagram getBrowseDiagram(Game g, Node startNode, Node endNode) {
		SGFSettings sgfSet = SGFSettings.getSGFSettings();
		return getPreviewDiagram(g,
					sgfSet.getDefaultFigure(),
					false,
					startNode, endNode);
	}
	
	/**
	 * Create a diagram for printing the current game.
	 * @return a diagram for printing the current game.
	 */
	public Diagram getPrintDiagram(Node includeNode) {
		Diagram print;
		// Returns null when no game is loaded.
		if (getGame() == null) {
			print = null;
		} else {
			print = createPrintDiagram(getGame(), includeNode);
		}
		return print;
	}

	/**
	 * Create a plain diagram for printing the current game.
	 * 
	 * @return a diagram for printing the current game.
	 */
	public Diagram getPrintDiagramPlain(Node includeNode) {
		Diagram print;
		if (getGame() == null) {
			print = null;
		} else {
			print = createPrintDiagram(getGame(), includeNode);
		}
		return print;
	}

	
	/**
	 * Get Diagram for display area.
	 * 
	 * @param displayPos position displayed on board
	 * @return a diagram for displaying the Go board.
	 */
	public Diagram getDisplayedDiagram(BoardArea displayPos) {
		Diagram d;
		if (getGame() == null) {
			d = null;
		} else {
			// A new diagram is built on each call, using the current generation and limited to
			// displayPos.
			d = createEmptyDiagram();
			d.setGeneration(getGeneration());
			d.setElements(SGFSettings.getSGFSettings().getDefaultFigureElementsCopy());

			generateCurrentDiagram(d, getCurrentNode(), displayPos);
		}
		return d;
	}
	
	/**
	 * Create a list for user selection.
	 * @param d generated diagram
	 * @param add whether add to the selection or replace it
	 * @param area area of selection
	 */
	private void userSelectedObjects(Diagram d, boolean add, BoardArea area) {
		HashSet<BoardObject> all = new HashSet<BoardObject>();

		// Objects spanning the area are looked up only for multi-point areas. Single points rely
		// on the per-cell scan below.
		if(!area.isSingle()) {
			getGame().findObjectsInArea(d.getLastNode(), area, all);
		}
		
		BoardItem[][] item = d.getBoard();
		
		for(int cx=area.getLowX(); cx<=area.getHighX(); ++cx) {
			for(int cy=area.getLowY(); cy<=area.getHighY(); ++cy) {
				if(area.isIncluded(cx, cy)) {
					// The board is indexed [x][y]; only points the area includes are scanned.
					BoardItem bi = item[cx][cy];
					if(bi.getDimming() != null) {
						all.add(bi.getDimming());
					}
					if(bi.getLabel() != null) {
						all.add(bi.getLabel());
					}
					if(bi.getSymbol() != null) {
						all.add(bi.getSymbol());
					}
					if(bi.getStone() != null) {
						all.add(bi.getStone());
					}
					if(bi.getTerritory() != null) {
						all.add(bi.getTerritory());
					}
				}
			}
		}
		
		List<BoardObject> oldSel = getSelection().getObjects();

		// When adding, the result is the union with the old selection. Otherwise the area's
		// objects are removed from the old selection.
		if(add) {
			if(oldSel != null) {
				all.addAll(oldSel);
			}
		} else {
			// With nothing selected there is nothing to remove, so the selection is left
			// untouched.
			if(oldSel == null) {
				return;
			}
			HashSet<BoardObject> old = new HashSet<BoardObject>(oldSel);
			old.removeAll(all);
			all = old;
		}
		
		getSelection().setObjects(new ArrayList<BoardObject>(all));
	}
	
	@Override
	public void userSelected(Location start, Location end) {
		// Selection stays automatic unless the user chose to show all selected objects.
		getSelection().setAutomaticSelection(
				!GuiSettings.getGuiSettings().isShowAllSelected());
		super.userSelected(start, end);
	}
	
	/**
	 * The return value of merge decides whether the area's objects are added to the selection or
	 * removed from it. Afterwards the selection is marked manual and listeners are notified once.
	 */
	public void userSelected(Diagram d, boolean clearOld, BoardArea area, boolean single) {
		UserSelection sel = getSelection();
		if(clearOld) {
			sel.clearBoardSelection();
		}

		boolean add = sel.merge(area, single);
		
		userSelectedObjects(d, add, area);
		
		sel.setAutomaticSelection(false);

		sel.fireUserSelectionModified();
	}

	/**
	 * Check if selected area is large enough to limit
	 * selected area.
	 */
	public BoardArea getUserSelectedArea() {
		// Returns null for an automatic selection, for no area, and for an area of size below 12
		// unless large selections are enabled. For example, size 9 gives null and size 12 returns
		// the area.
		if(getSelection().isAutomaticSelection()) {
			return null;
		}
		BoardArea area = getSelection().getArea();
		if(area != null) {
			if(getSelection().isLargeSelections()) {
				return area;
			} else if(area.size() >= 12) {
				return area;
			}
		}
		return null;
	}
	
	/**
	 * Get the edit actions for the current Gamers view.
	 * @return a set of edit actions
	 */
	public EditActions getActions() {
		return actions;
	}

	/**
	 * The frame for this view. The frame is used for
	 * dialog parents.
	 */
	public Frame getParent() {
		return parent;
	}

	/**
	 * Set the parent frame of this view.
	 * @param parent the frame for this view. The frame is used for
	 *        dialog parents
	 */
	public void setParent(Frame parent) {
		this.parent = parent;
	}
	
	public int getBoardEditMode() {
		return boardEditMode;
	}
	
	public void setBoardEditMode(int newBoardEditMode) {
		// No event is fired when the mode is unchanged.
		if(newBoardEditMode == boardEditMode) {
			return;
		}
		
		int oldBoardEditMode = boardEditMode;
		boardEditMode = newBoardEditMode;
		getPropertyChange().firePropertyChange(
				PROPERTY_BOARD_EDIT_MODE,
				oldBoardEditMode,
				boardEditMode
		);
	}
	
	/**
	 * Get the user settings of this user board.
	 * @return the user settings for this Gamers board
	 */
	public UserSettings getUserSettings() {
		return userSettings;
	}
	
	/**
	 * Set the user settings for this Views board.
	 * @param settings for the Views board
	 */
	public void setUserSettings(UserSettings settings) {
		// The listener moves from the old settings to the new ones, so only one settings object is
		// observed. The generation update and event happen even if the same settings are set
		// again.
		UserSettings oldSettings = userSettings;
		userSettings = settings;
		
		if(oldSettings != null) {
			oldSettings.removePropertyChangeListener(userSettingsListener);
		}
		if(userSettings != null) {
			userSettings.addPropertyChangeListener(userSettingsListener);
		}
		
		updateGeneration();

		getPropertyChange().firePropertyChange(PROPERTY_BOARD_OPTIONS, null, null);
	}

	/**
	 * Get the current edit filter based
	 * on the current board edit mode.
	 * 
	 * @return edit filterfor current mode
	 */
	public String[] getBoardEditFilter() {
		// For example, 771 & 0xf00 = 768 (mark mode) gives FILTER_MARK. Normal mode and unknown
		// main modes give null.
		int mode = getBoardEditMode() & EDITMODE_MASK;
		if (mode == 0) {
			return null;
		}
		String[] type = null;
		
		if (EDITMODE_MOVE == mode) {
			type = BoardObject.FILTER_MOVE;
		} else if (EDITMODE_SETUP == mode) {
			type = BoardObject.FILTER_SETUP;
		} else if (EDITMODE_MARK == mode) {
			type = BoardObject.FILTER_MARK;
		} else if (EDITMODE_TERRITORY == mode) {
			type = BoardObject.FILTER_TERRITORY;
		}
		return type;
	}

  private Cursor getCursorResource(Dimension tsize, String res, int hx, int hy, String txt)
  {
	Toolkit kit = Toolkit.getDefaultToolkit();
    
    // Cursor images are resolved relative to this class's package.
    res = "cursor32/" + res;
	Image imag = kit.getImage(this.getClass().getResource(res));
	return kit.createCustomCursor(imag, new Point(hx,hy), txt);
  }
  
  private void loadCursor() {
    synchronized(editCursor) {
      // A filled slot 0 marks the whole array as loaded; the lock keeps concurrent callers from
      // loading twice.
      if (editCursor[0] != null) {
        return;
      }

      Toolkit kit = Toolkit.getDefaultToolkit();
      Dimension  cursorSize = kit.getBestCursorSize(32, 32);
      editCursor[0] = getCursorResource(cursorSize, "blackturn.gif", 10, 10, "Black's turn");
      editCursor[1] = getCursorResource(cursorSize, "whiteturn.gif", 10, 10, "Whites's turn");
      editCursor[2] = getCursorResource(cursorSize, "addchar.gif", 11, 11, "Add Character");
      editCursor[3] = getCursorResource(cursorSize, "addlabel.gif", 11, 11, "Add Label");
      editCursor[4] = getCursorResource(cursorSize, "editmove.gif", 2, 3, "Add Moves");
      editCursor[5] = getCursorResource(cursorSize, "editchar.gif", 2, 3, "Add Characters");
      editCursor[6] = getCursorResource(cursorSize, "editlabel.gif", 2, 3, "Add Labels");
      editCursor[7] = getCursorResource(cursorSize, "addx.gif", 9, 9, "Add X");
      editCursor[8] = getCursorResource(cursorSize, "addcircle.gif", 9, 9, "Add Circle");
      editCursor[9] = getCursorResource(cursorSize, "addsquare.gif", 9, 9, "Add Square");
      editCursor[10] = getCursorResource(cursorSize, "addtriangle.gif", 9, 9, "Add Triangle");
      editCursor[11] = getCursorResource(cursorSize, "addterritoryblack.gif", 11, 11, "Add Black Territory");
      editCursor[12] = getCursorResource(cursorSize, "addterritorywhite.gif", 11, 11, "Add White Territory");
    }
  }

	/**
	 * Get the curosr for the total board.
	 * 
	 * @param add ckick starts adding elements
	 * @retrun mouse cursor for the total board
	 * @see #setBoardEditMode
	 */
	public Cursor getEditCursor(boolean add) {
		loadCursor();

		if (NativeFactory.useWorkaround("nopointer")) {
      return null;
    }
		// Cases match the full mode value including the sub mode, so 512 also covers
		// EDITSUB_SETUP_SETBLACK and 1024 covers EDITSUB_TERRITORY_WHITE. The mark main mode 768
		// falls to default and returns null.
		switch(boardEditMode) {
		case GameView.EDITMODE_NORMAL:
			break;
		case GameView.EDITMODE_MOVE:
			if (!add) {
				return editCursor[4];
			}
			break;
		case GameView.EDITMODE_SETUP:
			if (!add) {
				return editCursor[4];
			}
			return editCursor[0];
		case GameView.EDITSUB_SETUP_SETWHITE:
			if (!add) {
				return editCursor[4];
			}
			return editCursor[1];
		case GameView.EDITSUB_MARK_LABEL:
			if (!add) {
				return editCursor[6];
			}
			return editCursor[3];
		// The fall-through is harmless: with add false, every mark case drops to the null return,
		// and with add true each case returns its own cursor.
		case GameView.EDITSUB_MARK_X:
			if (add) {
				return editCursor[7];
			}
		case GameView.EDITSUB_MARK_CIRCLE:
			if (add) {
				return editCursor[8];
			}
		case GameView.EDITSUB_MARK_SQUARE:
			if (add) {
				return editCursor[9];
			}
		case GameView.EDITSUB_MARK_TRIANGEL:
			if (add) {
				return editCursor[10];
			}
			return null;
		// Falls into the white territory case, which returns null when add is false.
		case GameView.EDITSUB_TERRITORY_BLACK:
			if (add) {
				return editCursor[11];
			}
		case GameView.EDITSUB_TERRITORY_WHITE:
			if (add) {
				return editCursor[12];
			}
			return null;
		default:
			return null;
		}
		
		// next move color: 1 = black, 2 = white
		if (!add) {
			// Only EDITMODE_NORMAL and an adding EDITMODE_MOVE reach here. Without add, the
			// default cursor is used; otherwise the cursor follows the next move colour, and any
			// colour other than 1 or 2 gets the default cursor.
			return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		} else if (getNextMoveColor() == 1) {
			return editCursor[0];
		} else if (getNextMoveColor() == 2) {
			return editCursor[1];
		}
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}
}
