package net.alromex.engine.board;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.view.AbstractBoard;

/**
 * BasicBoard with active/inactive calculated areas for engines.
 * 
 */
public class PartialBoard extends BasicBoard {
    protected boolean[] selected;
    
    protected boolean boundsOk = false;
    protected BoardArea bounds;
    
    /**
     * Snapshot used as a search key. Its hash is cached on first use, and activity writes are
     * ignored so the hash and bounds stay valid.
     */
    final static class ImmutableCopy extends PartialBoard {
        private boolean hashOk = false;
        private int hash;
        
        public ImmutableCopy(AbstractBoard source, boolean all) {
            super(source,all,true);
        }
        
        public ImmutableCopy(AbstractBoard source, int x, int y, int newColor) {
            super(source,true,true,x,y,newColor);
        }
        
        @Override
        public int hashCode() {
            if ( !hashOk ) {
                hash = activeMoveHash();
                hashOk = true;
            }
            return hash;
        }
        
        @Override
        public BoardArea getActiveBounds() {
            // Computed lazily once. Later changes are blocked because both setActiveStatus
            // overrides do nothing.
            if ( !boundsOk ) {
                boundsOk = true;
                // bounds are set by constructor and never change
                bounds = super.getActiveBounds();
            }
            assert(bounds == null || (bounds.getHighX() < sizeX && bounds.getHighY() < sizeY));
            return bounds;
        }

        // Immutable board type used for search, no write operations required:
        
        @Override
        public void setActiveStatus(int x, int y, int act) {
        }

        @Override
        public void setActiveStatus(int act) {
        }
    }

    /**
     * Create empty partial board.
     */
    public PartialBoard() {
    }

    /**
     * Create partial board in size (x,y).
     * 
     * @param x board horizontal size
     * @param y board vertical size
     */
    public PartialBoard(int x, int y) {
        super(x, y);
    }
    
    /**
     * @see #snapshotBoard(net.alromex.sgf.view.AbstractBoard) 
     * @see #copyBoard(net.alromex.sgf.view.AbstractBoard, boolean) 
     * 
     * @param source
     * @param all 
     * @param setBounds 
     */
    protected PartialBoard(AbstractBoard source, boolean all, boolean setBounds) {
        this(source,all,setBounds,-1,-1,-1);
    }
    
    protected PartialBoard(AbstractBoard source, boolean all, boolean setBounds, int mx, int my, int newColor) {
        // Sizes the board and allocates activity and selected, which the loop below fills in.
        this(source.getXSize(), source.getYSize());
        
        // The full activity bounds are calculated if setBounds is true (snapshot):
        int lx = this.sizeX;
        int ly = this.sizeY;
        int hx = 0;
        int hy = 0;

        // The line buffers have the source height because x lines run along the y axis.
        byte[] moveLine = new byte[source.getYSize()];
        byte[] activeLine = new byte[source.getYSize()];
        boolean[] selLine = new boolean[source.getYSize()];
        
        for (int cx = 0; cx < this.sizeX; cx++) {
            source.getActiveLine(activeLine, true, cx, false, 0);
            source.getMoveLine(moveLine, true, cx, false, 0);
            source.getSelectedLine(selLine, true, cx, false, 0);
            
            int pos = getIndex(cx, 0), increment = getIndexYIncrement();
            
            for (int cy = 0; cy < this.sizeY; cy++) {
                final int act = (int) activeLine[cy];
                this.activity[pos] = (byte)act;
                this.selected[pos] = selLine[cy];
                // The optional extra stone (mx,my) replaces the source content. The -1 defaults
                // never match any cell.
                if ((cx == mx && cy == my)) {
                    this.state[pos] = (byte)newColor;
                } else if (all || act > 0) {
                    this.state[pos] = moveLine[cy];
                }
                if (setBounds && act > 0) {
                    if (lx > cx) lx = cx;
                    if (ly > cy) ly = cy;
                    if (hx < cx) hx = cx;
                    if (hy < cy) hy = cy;
                }
                pos += increment;
            }
        }
        // Set full board bounds:
        if ( setBounds ) {
            boundsOk = true;
            // Bounds stay null when there are no active points at all.
            if ( lx <= hx )
                bounds = BoardArea.getArea(lx,ly,hx,hy);
        }
    }
    
    public static PartialBoard copyBoard(AbstractBoard source, boolean all) {
        return new ImmutableCopy(source,all);
    }
    
    /**
     * Creates a copy of source board and recalculates active areas.
     * 
     * @param   source  board from which the active board copy is calculated
     * @return  copy of source board with active board areas
     */
    public static PartialBoard snapshotBoard(AbstractBoard source) {
        return new PartialBoard(source,true,true);
    }
    
    public static PartialBoard copyBoard(AbstractBoard source, int x, int y, int newColor) {
        return new ImmutableCopy(source,x,y,newColor);
    }
    
    /**
     * Sets the active (possible place to play) status of a board
     * intersection. A full board active status recalculation must
     * be done later.
     * 
     * @param   x       horizontal position, starting from left edge of the
     *                  board
     * @param   y       vertical position, starting from top
     * @param   act     activity status of the position
     * @see #ACTIVE_INACTIVE 
     * @see #ACTIVE_LEFT_EAR
     * @see #ACTIVE_RIGHT_EAR 
     */
    public void setActiveStatus(int x, int y, int act) {
        // Cached bounds are no longer valid once activity changes.
        boundsOk = false;
        activity[getIndex(x,y)] = (byte)act;
    }
    
    /**
     * Returns selected (SQ/MA/TW/TB, left ear) status of a board position.
     * 
     * @param x
     * @param y
     * @return 
     */
    public boolean isSelected(int x, int y) {
        return selected[getIndex(x,y)];
    }
    
    /**
     * Sets or removes selected status for board position.
     * @param x
     * @param y
     * @param s 
     */
    public void setSelected(int x, int y, boolean s) {
        selected[getIndex(x,y)] = s;
    }
    
    public void setActiveStatus(int act) {
        boundsOk = false;
        for (int cy = 0; cy < sizeY; cy++) {
            int pos = getIndex(0, cy);
            for (int cx = 0; cx < sizeX; cx++) {
                activity[pos+cx] = (byte)act;
            }
        }
    }

    public void setSelected(boolean s) {
        for (int cy = 0; cy < sizeY; cy++) {
            int pos = getIndex(0, cy);
            for (int cx = 0; cx < sizeX; cx++) {
                selected[pos+cx] = s;
            }
        }
    }
    
    /**
     * Clearing also marks every point inactive (0).
     */
    public void clearBoard() {
        super.clearBoard();
        setActiveStatus(0);
    }
    
    protected void createBoardArray(int arrayLen) {
        super.createBoardArray(arrayLen);
        activity = new byte[arrayLen];
        selected = new boolean[arrayLen];
    }
    
    public void getSelectedLine(boolean[] res, boolean xLine, int lineNro, boolean invert, int startCol) {
        // activity and selected are created together, so a null activity array also means there is
        // no selection data.
        if ( activity == null ) {
            for (int ct = 0; ct < res.length; ct++) {
                res[ct] = false;
            }
            return;
        }
        
        int pos,step;
        int resStart = (startCol < 0 ? -startCol : 0);
        int resEnd;

        
        if (xLine) {
            resEnd = (invert ? startCol + 1 : sizeY - startCol);
            step = (invert ? -(sizeX + 1) : sizeX + 1);
            pos = getIndex(lineNro, startCol + resStart);
        } else {
            resEnd = (invert ? startCol + 1 : sizeX - startCol);
            step = (invert ? -1 : 1);
            pos = getIndex(startCol + resStart, lineNro);
        }

        if (resEnd > res.length) resEnd = res.length;
        for (int cc = resStart; cc < resEnd; cc++) {
            res[cc] = selected[pos];
            pos += step;
        }
        for (int cc = 0; cc < resStart; cc++) {
            res[cc] = false;
        }
        for (int cc = resEnd; cc < res.length; cc++) {
            res[cc] = false;
        }
    }
}
