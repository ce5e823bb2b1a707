package alromex.gui.util;

/**
 * The licence of the program, from the resource /alromex/license.txt.
 */
public class LicenseText extends ScrollableText {
    public static final String LICENSE_RESOURCE = "/alromex/license.txt";

    /**
     * The text is read once, here; a missing resource leaves it empty.
     */
    public LicenseText() {
        setResourceName(LICENSE_RESOURCE);
    }
}
