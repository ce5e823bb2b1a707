package alromex.gui.setting;

/**
 * Margins of a layout area on its four sides. Depending on the user the values are in board
 * units (multiples of the board cell size) or in absolute output units.
 */
public class Margins {

    /**
     * The fields are public and mutable. No range is checked, so any value is kept as given.
     */
    public double top;
    public double bottom;
    public double left;
    public double right;

    /** Note the argument order: the vertical margins come first. */
    public Margins(double top, double bottom, double left, double right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }
}
