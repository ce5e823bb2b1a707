/*
 * Turns the text pattern groups into BoardPattern sets and walks every possible 3x3 neighbourhood
 * so that each can be tested against them. compilePattens compiles each group with its attribute
 * into psetBlack, expanded to all eight symmetries, and then fills psetWhite with the colour swap
 * of every black pattern. buildTbl3x3 runs compilePattens first, then decodes each of the 65536
 * table indexes into a 3x3 array and hands both forms to addEntry3x3. There, match can OR together
 * the attributes of every pattern that fits.
 */
package net.alromex.engine.mc;

import java.util.HashSet;

public class PatternGenerator {

    private final HashSet<BoardPattern> psetBlack = new HashSet<>();
    private final HashSet<BoardPattern> psetWhite = new HashSet<>();
    /**
     * Rows read top to bottom and the middle character marks the centre; an 'a' there makes
     * compile also add colour-swapped copies.
     */
    protected static final String[][] hane = new String[][]{
        {
            "XOX",
            " a ",
            "---"
        },
        {
            "XO ",
            " a ",
            "- -"
        },
        {
            "XO-",
            "Xa ",
            "- -"
        },
        {
            "XOO",
            " b ",
            "- -"
        }
    };
    protected static final String[][] cut = new String[][]{
        {
            "XO-",
            "Oax",
            "-x-"
        },
        {
            "XO-",
            "OaO",
            "-X-"
        },
        {
            "-X-",
            "OaO",
            "xxx"
        },
        {
            "OX-",
            " aO",
            "-o-"
        }
    };
    protected static final String[][] side = new String[][]{
        {
            "X -",
            "Oa-",
            "+++"
        },
        {
            "-X-",
            "oaO",
            "+++"
        },
        {
            "-XO",
            "-b-",
            "+++"
        },
        {
            "-OX",
            "-bx",
            "+++"
        },
        {
            "-OX",
            "XbO",
            "+++"
        },};
    protected static final String[][] eye = new String[][]{
        {
            "XX-",
            "XbX",
            "XXX"
        },
        {
            "XXX",
            "XbX",
            "+++"
        },
        {
            "XX+",
            "Xb+",
            "+++"
        },};
    protected static final String[][] halfEye1 = new String[][]{
        {
            "xXO",
            "XbX",
            "xXx"
        },
        {
            "xXx",
            "XbX",
            "+++"
        },
        {
            "xX+",
            "Xb+",
            "+++"
        },};
    protected static final String[][] halfEye2 = new String[][]{
        {
            "xXx",
            "XbX",
            "xXx"
        },};
    protected static final String[][] noplay = new String[][]{
        {
            "XXX",
            " bX",
            "XXX"
        },
        {
            "xXX",
            " aX",
            " XX"
        },
        {
            " X ",
            "XbX",
            " Xx"
        },
        {
            "  +",
            " a+",
            "+++"
        },};

    private void compile(String[] pstr, long attr) {
        boolean bothColor = false;
        BoardPattern p = new BoardPattern();
        p.patternAttributes = attr;
        for (int cy = 0; cy < 3; cy++) {
            for (int cx = 0; cx < 3; cx++) {
                char ch = pstr[cy].charAt(cx);
                // Each character sets a rejection mask read by BoardPattern.match. 'X' gives -3,
                // whose only clear bit is bit 1, so only state 1 passes. ' ' admits only 0, 'x'
                // admits 0 and 1, 'o' admits 0 and 2, '-' rejects only 3, and '+' admits only 3.
                switch (ch) {
                    case 'O':
                        p.pat[cx][cy] = -5;
                        break;
                    case 'X':
                        p.pat[cx][cy] = -3;
                        break;
                    case 'o':
                        p.pat[cx][cy] = -6;
                        break;
                    case 'x':
                        p.pat[cx][cy] = -4;
                        break;
                    case 'a':
                        // There is no break here: 'a' leaves the cell at 0 just as 'b' does, so
                        // the centre accepts any state.
                        bothColor = true;
                    case 'b':
                        break;
                    case '-':
                        p.pat[cx][cy] = 8;
                        break;
                    case '+':
                        p.pat[cx][cy] = -9;
                        break;
                    case ' ':
                        p.pat[cx][cy] = -2;
                        break;
                    default:
                        // An unknown character only prints a message, and the cell stays 0, which
                        // accepts any state.
                        System.err.println("Error in pattern");
                }
            }
        }
        for (int r = 0; r < 8; r++) {
            // Symmetric patterns produce equal rotations, and the set keeps only one of each.
            BoardPattern pr = p.rotate(r);
            psetBlack.add(pr);
            if (bothColor) {
                // For 'a' patterns the colour-swapped rotations also go into the black set, and
                // so, swapped back, into the white set as well.
                psetBlack.add(pr.alteredColors());
            }
        }
    }

    private void compile(String[][] pstr, long attr) {
        for (String[] pstr1 : pstr) {
            compile(pstr1, attr);
        }
    }

    protected void compilePattens() {
        compile(hane, PatternBoard.ATTR_MOGO_SIMU);
        compile(cut, PatternBoard.ATTR_MOGO_SIMU);
        compile(side, PatternBoard.ATTR_MOGO_SIMU);
        compile(eye, PatternBoard.ATTR_EYE);
        compile(halfEye1, PatternBoard.ATTR_EYE_POT1);
        compile(halfEye2, PatternBoard.ATTR_EYE_POT2);
        compile(noplay, PatternBoard.ATTR_NOPLAY);

        // White patterns are the black ones with states 1 and 2 exchanged.
        for (BoardPattern bp : psetBlack) {
            psetWhite.add(bp.alteredColors());
        }
        System.err.println("Patterns " + psetBlack.size());
    }

    protected long match(byte[][] s, int color) {
        long m = 0;

        // Colour 1 reads the black set and any other value reads the white set; the result is 0
        // when no pattern fits.
        for (BoardPattern pp : (color == 1) ? psetBlack : psetWhite) {
            m |= pp.match(s);
        }
        return m;
    }

    protected boolean addEntry3x3(int pos, byte[][] ss) {
        // Returns false here, so buildTbl3x3 reports a total of 0 unless an override accepts
        // entries.
        return false;
    }

    protected void buildTbl3x3() {
        byte[] s = new byte[9];
        byte[][] ss = new byte[3][3];
        int dd[] = new int[8];
        PatternBoard.createPatternDir(dd, 3);
        int total = 0;

        compilePattens();
        for (int ct = 0; ct < 1 << 16; ct++) {
            int cd = ct;
            for (int cc = 0; cc < 8; cc++) {
                // Index 4 is skipped, so the centre cell stays 0 in both s and ss; ss is indexed
                // [x][y], like BoardPattern.pat.
                int inx = (cc > 3) ? cc + 1 : cc;
                byte val = (byte) (cd & 3);
                s[inx] = val;
                ss[inx % 3][inx / 3] = val;
                cd >>= 2;
            }
            // Reading the cells back with the lstep-3 offsets uses the same bit order as the board
            // lookup, so pos equals ct. For ct = 1, only s[0] is 1 and pos is 1.
            int pos = PatternBoard.get3x3(4, s, dd);
            if (addEntry3x3(pos, ss)) {
                total++;
            }
        }
        System.err.println("total " + total);
    }
}
