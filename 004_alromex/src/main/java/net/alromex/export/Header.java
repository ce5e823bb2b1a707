package net.alromex.export;

/**
 * Text line at the top (header) or bottom (footer) of an exported page, with a left and a right
 * part.
 */
public class Header
{
    /** true for a page header, false for a footer */
    private final boolean header;

    private String leftText;

    private String rightText;

    /**
     * The header/footer choice is fixed here; both texts start as null.
     */
    public Header(boolean header)
    {
        this.header = header;
    }

    /**
     * @return the left text, null until set
     */
    public String getLeftText()
    {
        return leftText;
    }

    /**
     * Null is stored as given and clears the left text.
     */
    public void setLeftText(String text)
    {
        leftText = text;
    }

    /**
     * @param text the right text; null clears it
     */
    public void setRightText(String text)
    {
        rightText = text;
    }
}
