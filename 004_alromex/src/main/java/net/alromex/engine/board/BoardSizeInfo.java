/*
 * Keys shared board data by width and height; BasicBoard fills the public hash and index tables
 * once per size and caches the object in a weak map.
 */
package net.alromex.engine.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * Static information for boards with (x,y) size. 
 * 
 */
public final class BoardSizeInfo implements GameConf {
    public final int x;
    public final int y;
    
    public long[] bIndexHash;
    public long[] wIndexHash;
    public short[] indexList;
    public BoardPosition[] posList;
    
    public BoardSizeInfo(int xs, int ys) {
        this.x = xs;
        this.y = ys;
    }

    @Override
    public int getXSize() {
        return x;
    }

    @Override
    public int getYSize() {
        return y;
    }
    
    /**
     * Equality compares only the hashCode values, 97*x+y+7, which is 1869 for a 19 by 19 board.
     */
    @Override
    public boolean equals(Object obj) {
        if ( !(obj instanceof BoardSizeInfo) ) return false;
        return hashCode() == obj.hashCode();
    }
    
    public int hashCode() {
        return 97 * x + y + 7;
    }
}
