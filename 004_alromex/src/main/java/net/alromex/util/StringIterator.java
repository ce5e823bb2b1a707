package net.alromex.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the unicode code points of a string; a surrogate pair gives one code point.
 */
public class StringIterator implements Iterator<Integer> {
    private final String text;
    private int pos = 0;

    public StringIterator(final String text) {
        this.text = text;
    }

    public boolean hasNext() {
        return pos < text.length();
    }

    public Integer next() {
        if (pos >= text.length()) {
            throw new NoSuchElementException();
        }
        // An unpaired surrogate is returned as its own value.
        int cp = text.codePointAt(pos);
        // The position moves 2 chars for a code point outside the Basic Multilingual Plane,
        // otherwise 1.
        pos += Character.charCount(cp);
        return cp;
    }
}
