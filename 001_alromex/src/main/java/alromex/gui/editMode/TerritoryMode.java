/*
 * Edit mode for territory marks. Without Shift, a press or add-select runs selectTerritory, which
 * passes a Filter to Diagram.getStoneSet to gather positions around the clicked point and selects
 * them as one area. With Shift, rectangle selection is used instead. performEdit deletes, fills or
 * recolors territory depending on the click count and on what the square holds. It also moves the
 * territory sub-mode, so successive double clicks on unmarked squares alternate colors.
 */
package alromex.gui.editMode;

import alromex.gui.GameView;
import alromex.gui.ScreenBoard;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Set;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.view.Diagram;

public class TerritoryMode extends DefaultEditMode {
   
   /**
    * Accepts a point when it lies within limit Manhattan steps of the origin and matches the
    * origin's territory and stone. Example with limit 2 and origin (3,3): (4,4) is at distance 2
    * and may pass, while (5,4) is at distance 3 and is rejected.
    */
   static class Filter implements Diagram.PositionFilter {
       /**
        * Stays at -1 until initialize runs, which turns the territory test off; after that, 0
        * means the origin had no territory.
        */
       int findTerr = -1;
       int findColor = 0;
       int limit;
       int xorig, yorig;
               
       Filter(int lim) {
           limit = lim;
       }
       
       public boolean accept(BoardItem item, int x, int y, int lx, int ly) {
           if (Math.abs(xorig - x) + Math.abs(yorig - y) > limit)
               return false;
           // If the origin had no territory, any point with territory fails; otherwise only the
           // same territory color passes.
           if (findTerr >= 0) {
               BoardTerritory territory = item.getTerritory();
               if (territory == null && findTerr != 0)
                   return false;
               if (territory != null && territory.getColor() != findTerr)
                   return false;
           }
           BoardSetup stone = item.getStone();
           // findColor 0 accepts only empty points; a stone passes only with exactly the origin's
           // stone color.
           if (stone == null && findColor == 0)
               return true;
           if (stone != null && stone.getColor() == findColor)
               return true;
           return false;
       }
       /**
        * Records the origin and its stone and territory colors, which the distance and match tests
        * in accept depend on.
        */
       public void initialize(BoardItem item, int x, int y) {
           xorig = x;
           yorig = y;
           BoardSetup setup = item.getStone();
           if (setup != null)
               findColor = setup.getColor();
           findTerr = 0;
           BoardTerritory territory = item.getTerritory();
           if (territory != null)
               findTerr = territory.getColor();
       }
   }
             
    public TerritoryMode(ScreenBoard board, GameView view) {
        super(board, view); 
    }
    
    @Override
    protected void mouseAddSelect(MouseEvent evt, int lowX, int lowY, boolean singleSelection) {
        // Without Shift, add-select picks the territory region; with Shift, the default selection
        // runs.
        if (! evt.isShiftDown())
            selectTerritory(false, lowX, lowY);
        else {
            super.mouseAddSelect(evt, lowX, lowY, singleSelection);
        }
    }
    
    @Override
    protected void mouseMoveEdit(MouseEvent evt, int lowX, int lowY) {
        // Mouse-move editing goes straight to performEdit with the event's Shift state and click
        // count.
        performEdit(evt.isShiftDown(),evt.getClickCount(), lowX, lowY);
    }

    @Override
    public void mousePressed(MouseEvent evt, int inside, int lowX, int lowY,
                int highX, int highY, boolean isSelected, boolean singleSelection) {
        BoardItem item = getItem(lowX, lowY);
        // A square without territory turns the press into adding.
        if (item.getTerritory() == null)
            setMouseMode(ScreenBoard.MM_ADD);
        if (getMouseMode() == ScreenBoard.MM_MOVE_SELECTION) {
            if (! evt.isShiftDown())
                selectTerritory(false, lowX, lowY);
            else {
                // Shift selects the dragged rectangle, always as a single selection whatever
                // singleSelection says.
                gameView.userSelected(getDiagram(), true,
                    BoardArea.getArea(lowX, lowY, highX, highY),
                    true);
            }
        }
    }

    @Override
    public String getAddActionName(boolean shiftDown) {
        // Any sub-mode outside the two territory colors returns null.
        int mode = gameView.getBoardEditMode();
        switch (mode) {
           case GameView.EDITSUB_TERRITORY_WHITE:
               return "FILL_TERRITORY_WHITE";
           case GameView.EDITSUB_TERRITORY_BLACK:
               return "FILL_TERRITORY_BLACK";
        }
        return null;
    }

    @Override
    public void performEdit(boolean shiftDown, int clickCount, int x, int y) {
        int mode = gameView.getBoardEditMode();
        BoardItem bi = getItem(x, y);

        if (bi.getTerritory() == null && clickCount != 2) {
            // Without existing territory, only a double click fills it.
            return;
        }

        // Worked cases: territory with a stone on it, or a single click on territory, deletes the
        // selection. A double click on bare territory recolors it, and a double click on a square
        // without territory fills it.
        if (bi.getTerritory() != null && (bi.getStone() != null || clickCount == 1) ) {
            gameView.getActions().getAction("DELETE_SELECTED").actionPerformed(null);
        }
        else {
            // We alternate colors.
            int color = 0; // 0 for none
            if (bi.getTerritory() == null) {
                // The fill uses the color opposite the current sub-mode. For example, sub-mode
                // TERRITORY_BLACK fills white and sets color 1, which then switches the sub-mode
                // to TERRITORY_WHITE.
                if (mode == GameView.EDITSUB_TERRITORY_BLACK) {
                    gameView.getActions().getAction("FILL_TERRITORY_WHITE").actionPerformed(null);
                    color = 1;  // 1 for white
                }
                else {
                    gameView.getActions().getAction("FILL_TERRITORY_BLACK").actionPerformed(null);
                    color = 2; // 2 for black
                }
            }
            else {
                // Existing territory: the old color is read before CHANGE_COLOR flips it.
                color = bi.getTerritory().getColor();
               gameView.getActions().getAction("CHANGE_COLOR").actionPerformed(null);
            }
            
            // An old color of 1 selects the white sub-mode; anything else selects the black one.
            if (color == 1) {
                gameView.setBoardEditMode(GameView.EDITSUB_TERRITORY_WHITE);
            }
            else {
                gameView.setBoardEditMode(GameView.EDITSUB_TERRITORY_BLACK);
            }
        }
    }
    
    protected void selectTerritory(boolean shiftDown, int x, int y) { 
        // Returns without selecting when Shift is held or when the sub-mode, after the stone
        // check, is outside the territory group.
        Diagram d = gameView.getCurrentDiagram();
        int mode = gameView.getBoardEditMode();
        
        BoardItem [][] bi = d.getBoard();
        BoardSetup stone = bi[x][y].getStone();
        // Stone color 2 selects black territory mode and any other color selects white; mode is
        // read again so the check below sees the switch.
        if (stone != null) {
            // A stone switches the territory mode to follow its color.
            if (stone.getColor() == 2)
                gameView.setBoardEditMode(GameView.EDITSUB_TERRITORY_BLACK);
            else
                gameView.setBoardEditMode(GameView.EDITSUB_TERRITORY_WHITE);
            mode = gameView.getBoardEditMode();
        }
            
        if (shiftDown || ((mode & GameView.EDITMODE_MASK) != GameView.EDITMODE_TERRITORY))
            return;
        
        new ArrayList<BoardPosition>();
        // An empty origin limits the search to 2 Manhattan steps; a stone origin has no distance
        // limit, so only the color match restricts the set.
        Filter filter = new Filter((bi[x][y].getStone() == null) ? 2 : Integer.MAX_VALUE);
        Set<BoardPosition> pos = d.getStoneSet(filter, x, y);

        // The gathered positions become one area, selected with singleSelection set to true.
        gameView.userSelected(d, true, ComplexArea.createArea(pos), true);        
    }
 }
