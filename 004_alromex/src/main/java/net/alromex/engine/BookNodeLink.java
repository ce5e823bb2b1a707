/*
 * Records a move edge between two book nodes, holding the move position packed into a short and
 * the color as a byte. Both equals and hashCode use identity for the nodes, since BookNode
 * overrides neither. Two links over different node objects with equal hashes are therefore
 * unequal.
 */
package net.alromex.engine;

import net.alromex.sgf.BoardPosition;

public class BookNodeLink {

    private BookNode parent;
    private BookNode child;
    private short pos;
    private byte color;

    public BookNodeLink(BookNode p, BookNode ch, BoardPosition pp, int c) {
        parent = p;
        child = ch;
        // getPos unpacks this with BoardPosition.getPackedPosition.
        pos = pp.getPackedPosition();
        // Narrowed to a byte, so a color outside -128..127 would wrap.
        color = (byte) c;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BookNodeLink)) {
            return false;
        }
        BookNodeLink lnk = (BookNodeLink) obj;
        return lnk.parent == parent && lnk.child == child && lnk.pos == pos &&
                lnk.color == color;
    }

    @Override
    public int hashCode() {
        return parent.hashCode() + 11 * child.hashCode() + 23 * pos + 41 * color;
    }

    public BookNode getParent() {
        return parent;
    }

    public BookNode getChild() {
        return child;
    }

    public BoardPosition getPos() {
        return BoardPosition.getPackedPosition(pos);
    }

    public int getColor() {
        return color;
    }

}
