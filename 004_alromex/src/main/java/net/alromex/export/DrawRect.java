package net.alromex.export;

/**
 * Area on an exported page, in page coordinates: the corner with the lowest x and y, and the
 * size.
 */
public class DrawRect
{
    /**
     * Public and mutable; getMaxX and getMaxY are computed on each call, so they follow changes to
     * these fields.
     */
    public double x;

    public double y;

    public double width;

    public double height;

    /**
     * Width and height are not checked, so a negative size puts the max edge before x or y.
     */
    public DrawRect(double x, double y, double width, double height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * @return the right edge, x + width
     */
    public double getMaxX()
    {
        return x + width;
    }

    /**
     * @return the bottom edge, y + height
     */
    public double getMaxY()
    {
        return y + height;
    }
}
