package net.alromex.util;

import java.util.Iterator;

/**
 * Iterable class for iterate over all unicode codepoints in the string
 */
public class CodepointArray implements Iterable<Integer> {
    private String text;

    public CodepointArray(String text) {
        this.text = text;
    }

    /**
     * Keeps a snapshot from toString, so later changes to the sequence are not seen.
     */
    public CodepointArray(CharSequence text) {
        this.text = text.toString();
    }

    public Iterator<Integer> iterator() {
        return new StringIterator(text);
    }
}
