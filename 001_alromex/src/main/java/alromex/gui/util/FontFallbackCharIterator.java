/*
 * Presents a string as an attributed character iterator whose only attribute is the font, so
 * characters the given font cannot render get per-character fallback fonts. The constructor scans
 * the text once and records, keyed by character index, the font that begins at each run boundary.
 * Characters between two keys share the font of the earlier key. The run and attribute queries
 * only read that map, walking back from the current index for the font in effect and forward for
 * the next differing font.
 */
package alromex.gui.util;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.text.Segment;

public class FontFallbackCharIterator extends Segment implements
        AttributedCharacterIterator {

    /**
     * Maps a run start index to its font. Only boundaries are stored, so finding the font for an
     * arbitrary index means searching back to the nearest key.
     */
    private HashMap<Integer, Font> fontAttribute;
    private Map<? extends Attribute, ? extends Object> initAttr;
    private Set<Attribute> allKeys;

    // *** Constructors *********************************************************

    Attribute attr = TextAttribute.FONT;

    public FontFallbackCharIterator(String s, Font f) {
        super(s.toCharArray(), 0, s.length());

        fontAttribute = new HashMap<Integer, Font>();
        initAttr = new HashMap<Attribute, Object>();

        allKeys = new HashSet<Attribute>();
        allKeys.add(attr);

        // derive font
        Font lFont;
        int sPos = 0;
        while (true) {
            // canDisplayUpTo returns -1 when f can show every character from sPos to the end,
            // otherwise the index of the first one it cannot. For a four-character text where only
            // index 2 is undisplayable, it gives 2, so f is recorded at 0 and index 2 gets a
            // fallback. The next pass then finds -1 from 3 and records f at 3.
            int upTo = f.canDisplayUpTo(this, sPos, count);
            // upTo equal to sPos means the very first character already needs a fallback, so no
            // run of f is recorded there.
            if (upTo == -1 || upTo > sPos) {
                fontAttribute.put(sPos, f);
                if (upTo == -1) break;
                sPos = upTo;
            }

            lFont = null;
            do {
                Font nf = FontUtil.getFont(array[sPos]);
                // This is a reference comparison: consecutive characters served by the same
                // fallback font object share one entry, sized like f.
                if (nf != lFont) {
                    fontAttribute.put(sPos, nf.deriveFont(f.getSize2D()));
                    lFont = nf;
                }

                if (++sPos >= count) break;
            }
            while (!f.canDisplay(array[sPos]));
            if (sPos >= count) break;
        }
    }

    @Override
    public int getRunStart() {
        return getRunStart(attr);
    }

    @Override
    public int getRunStart(Attribute attribute) {
        Set<Attribute> s = new HashSet<Attribute>();
        s.add(attribute);
        return getRunStart(s);
    }

    @Override
    public int getRunStart(Set<? extends Attribute> attributes) {
        // Any attribute set that lacks the font attribute has one run starting at 0.
        if (!attributes.contains(attr)) return 0;
        Object val = null;
        int start = 0;
        // Scans back over recorded run starts and returns the earliest one before a differing
        // font, treating equal adjacent fonts as one run.
        for (int ct = getIndex(); ct >= 0; ct--) {
            if (fontAttribute.get(ct) != null) {
                if (val != null && !val.equals(fontAttribute.get(ct))) {
                    return start;
                }
                val = fontAttribute.get(ct);
                start = ct;
            }
        }
        return 0;
    }

    @Override
    public int getRunLimit() {
        return getRunLimit(attr);
    }

    @Override
    public int getRunLimit(Attribute attribute) {
        Set<Attribute> s = new HashSet<Attribute>();
        s.add(attribute);
        return getRunLimit(s);
    }

    @Override
    public int getRunLimit(Set<? extends Attribute> attributes) {
        if (!attributes.contains(attr)) return count;
        Object val = getAttribute(attr);
        // Scans forward from the next character for the first recorded boundary whose font differs
        // by equals from the current one. Equal neighbouring runs merge, and count is returned
        // when nothing differs.
        for (int ct = getIndex() + 1; ct < count; ct++) {
            if (fontAttribute.get(ct) != null
                    && (val == null || !val.equals(fontAttribute.get(ct)))) {
                return ct;
            }
        }
        return count;
    }

    @Override
    public Map<Attribute, Object> getAttributes() {
        Map<Attribute, Object> map = new HashMap<Attribute, Object>();
        map.putAll(initAttr);
        map.put(attr, getAttribute(attr));
        return map;
    }

    @Override
    public Object getAttribute(Attribute attribute) {
        if (!attribute.equals(attr)) return initAttr.get(attribute);
        // For non-empty text this scan always finds a key, because the constructor records one at
        // index 0 on every path.
        for (int ct = getIndex(); ct >= 0; ct--) {
            if (fontAttribute.get(ct) != null) return fontAttribute.get(ct);
        }
        return null;
    }

    public Set<Attribute> getAllAttributeKeys() {
        return allKeys;
    }

}
