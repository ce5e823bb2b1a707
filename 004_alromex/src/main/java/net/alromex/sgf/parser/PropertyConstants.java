package net.alromex.sgf.parser;

public interface PropertyConstants
{
    /**
     * Bit flags that can be combined, for example TYPE_MOVE is 48, meaning point or pass.
     */
    public final static int TYPE_INT = 1;    // number
    public final static int TYPE_REAL = 2;   // real
    public final static int TYPE_LINE = 4;   // simpletext
    public final static int TYPE_STR = 8;    // text
    public final static int TYPE_BOARD = 16; // point
    public final static int TYPE_PASS = 32;  // move
    public final static int TYPE_COLOR = 64; // B or W

    public final static int TYPE_MOVE = TYPE_BOARD + TYPE_PASS;
    /**
     * Has the same value as TYPE_INT.
     */
    public final static int TYPE_DOUBLE = 1;
    public final static int TYPE_AUTO = 0x1000;// automatically figure out SGF type
}
