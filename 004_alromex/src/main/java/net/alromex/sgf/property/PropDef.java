/*
 * Describes one SGF property: its identifier and flags parsed from a marked-up id string, the
 * family it belongs to, the minimum and maximum number of values, and a type bit set for the first
 * and for later values. The GenericProperty queries read these settings, which only the
 * constructors write; the constructors that take a sort string also register the parsed id in
 * TextSorter's shared order table.
 */
package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.GenericProperty;

public class PropDef implements GenericProperty {
    private boolean repeat = false;

    private boolean textProcess = false;

    private String SGFId;

    private FamilyDef family;

    private int valueMin;

    private int valueMax;

    private int type1;

    private int type2;

    private String defaultValue;

    /**
     * Value index 0 uses type1 and every other index uses type2, so when only one type is given
     * both positions share it.
     */
    private int getType(int value) {
        if (value == 0) {
            return type1;
        } else {
            return type2;
        }
    }

    /**
     * The id is the leading run of uppercase letters, and any '*' or '+' found from index 2 onward
     * sets the text-processing or repetition flag; for example "AB+" gives the id "AB" with
     * repetition allowed.
     */
    private void parseID(String id) {
        int idEnd = id.length();
        for (int ct = 0; ct < id.length(); ct++) {
            if (!Character.isUpperCase(id.charAt(ct))) {
                idEnd = ct;
                break;
            }
        }
        SGFId = id.substring(0, idEnd);
        for (int ct = 2; ct < id.length(); ct++) {
            char ch = id.charAt(ct);
            if (ch == '*') // text processing allowed
                textProcess = true;
            else if (ch == '+') // repetition allowed.
                repeat = true;
        }
    }

    public PropDef(String id, FamilyDef fam, int vMin, int vMax, int vtype1) {
        parseID(id);
        family = fam;
        valueMin = vMin;
        valueMax = vMax;
        type1 = vtype1;
        // With a single type, later values take the same type as the first.
        type2 = vtype1;
    }

    public PropDef(String id, FamilyDef fam, int vMin, int vMax, int vtype1,
            String def) {
        parseID(id);
        family = fam;
        valueMin = vMin;
        valueMax = vMax;
        type1 = vtype1;
        type2 = vtype1;
        defaultValue = def;
    }

    public PropDef(String id, String sort, FamilyDef fam, int vMin, int vMax,
            int vtype1) {
        parseID(id);
        family = fam;
        valueMin = vMin;
        valueMax = vMax;
        type1 = vtype1;
        type2 = vtype1;

        // Runs after parseID because the order is keyed by the parsed id, not by the raw string.
        TextSorter.addOrder(SGFId, sort);
    }

    public PropDef(String id, String sort, FamilyDef fam, int vMin, int vMax,
            int vtype1, String def) {
        parseID(id);
        family = fam;
        valueMin = vMin;
        valueMax = vMax;
        type1 = vtype1;
        type2 = vtype1;

        TextSorter.addOrder(SGFId, sort);
        defaultValue = def;
    }

    public PropDef(String id, FamilyDef fam, int vMin, int vMax, int vtype1,
            int vtype2) {
        parseID(id);
        family = fam;
        valueMin = vMin;
        valueMax = vMax;
        type1 = vtype1;
        type2 = vtype2;
    }

    public PropDef(String id, String sort, FamilyDef fam, int vMin, int vMax,
            int vtype1, int vtype2) {
        parseID(id);
        family = fam;
        valueMin = vMin;
        valueMax = vMax;
        type1 = vtype1;
        type2 = vtype2;

        TextSorter.addOrder(SGFId, sort);
    }

    @Override
    public int getAllowedTypes(int totalValues, int valueNro) {
        // Only positions 0 and 1 have types; any later position gets 0, which has no type bits
        // set.
        switch (valueNro) {
        case 0:
            return type1;
        case 1:
            return type2;
        default:
            return 0;
        }
    }

    public int getGroup() {
        return getPropertyFamily().getGroup();
    }

    @Override
    public int getMaxValueCount() {
        return valueMax;
    }

    @Override
    public int getMinValueCount() {
        return valueMin;
    }

    @Override
    public boolean allowNewLine(int value) {
        int t = getType(value);
        // True when the value's type shares any bit with 0x1008; allowSpace tests the wider mask
        // 0x100c, so any type that allows new lines also allows spaces.
        return ((t & 0x1008) != 0);
    }

    @Override
    public boolean allowSpace(int value) {
        int t = getType(value);

        return ((t & 0x100c) != 0);
    }

    @Override
    public FamilyDef getPropertyFamily() {
        return family;
    }

    @Override
    public String getSGFId() {
        return SGFId;
    }

    @Override
    public boolean isRepetitionAllowed() {
        return repeat;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isTextPrecessing() {
        return textProcess;
    }
}
