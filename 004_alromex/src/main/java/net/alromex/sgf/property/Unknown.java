/*
 * Defines whatever property id it is given with fixed, permissive settings: zero or one value per
 * occurrence, with repetition, text processing, new lines and spaces all allowed, group 1, and the
 * unknown family.
 */
package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.GenericProperty;

public class Unknown implements GenericProperty {

    String SGFId;

    public Unknown(String id) {
        SGFId = id;
    }

    @Override
    public int getAllowedTypes(int totalValues, int valueNro) {
        return 4;
    }

    public int getGroup() {
        return 1;
    }

    @Override
    public int getMaxValueCount() {
        return 1;
    }

    @Override
    public int getMinValueCount() {
        return 0;
    }

    @Override
    public FamilyDef getPropertyFamily() {
        // The family comes from FamilyUnknown, not from the caller, whatever the id.
        return FamilyUnknown.getFamilyUnknown();
    }

    @Override
    public String getSGFId() {
        return SGFId;
    }

    @Override
    public boolean isRepetitionAllowed() {
        return true;
    }

    /**
     * A missing default is reported as an empty string, whereas PropDef can return null.
     */
    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    public boolean isTextPrecessing() {
        return true;
    }

    @Override
    public boolean allowNewLine(int value) {
        return true;
    }

    @Override
    public boolean allowSpace(int value) {
        return true;
    }

}
