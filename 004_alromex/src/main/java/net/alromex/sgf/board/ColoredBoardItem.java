package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;

/** This kind of objects backs at least one colour.
 */
public interface ColoredBoardItem extends BoardObject {

    /** Returns this colour.
     */
    public int getColor();

    /** Sets colour for this item.
     */
    public void setColor(int color);
}
