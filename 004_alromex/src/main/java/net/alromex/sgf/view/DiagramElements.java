/*
 * Holds the on/off choices for what a drawn diagram shows (title, coordinates, exception notes, hc
 * points, move range) together with the preset, screen or print, it was built from. The
 * constructor applies the preset, the setters change single flags, and saveElements and
 * loadElements move the five flags to and from a SettingStorage under keys built from a caller
 * prefix. equals and hashCode both use the preset index and all five flags. The preset index
 * itself is not saved, so a loaded object keeps the preset it was constructed with.
 */
package net.alromex.sgf.view;

import java.io.Serializable;

import net.alromex.sgf.SettingStorage;

/**
 * Which information to include in picture creation (for example,
 * possible exceptions, coordinates, stone numbers, etc)
 * 
 */
public class DiagramElements implements Cloneable, Serializable {

    /**
     * Two types of picture creation, for screen
     * and for printing.
     */
    public static final int ELEMENT_COUNT = 2;
    /**
     * Preset indexes used as the value of initial and as indexes into ELEMENT_NAME; ELEMENT_COUNT
     * matches the number of presets.
     */
    public static final int ELEMENT_SCREEN = 0;
    public static final int ELEMENT_PRINT_DEF = 1;
    private static final String[] ELEMENT_NAME = new String[] {
        "Screen", "Print" };

    /**
     * Set only by the constructor; getName uses it as an array index, so a value outside 0..1
     * makes getName throw.
     */
    private int initial = 0;
    private boolean title = false;
    private boolean coordinates = true;
    private boolean exceptions = true;
    private boolean hcPoints = true;
    private boolean addMoveRange = false;

    /**
     * Create default value
     */
    public DiagramElements(int initVal) {
        initial = initVal;
        // The print preset differs from the screen one only in hiding coordinates; any other
        // value, out-of-range ones included, keeps the screen defaults.
        if (initVal == ELEMENT_PRINT_DEF) {
            coordinates = false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DiagramElements)) {
            return false;
        }
        DiagramElements de = (DiagramElements) obj;
        return de.initial == initial &&
            de.addMoveRange == addMoveRange &&
            de.coordinates == coordinates &&
            de.exceptions == exceptions &&
            de.hcPoints == hcPoints &&
            de.title == title;
    }

    @Override
    public int hashCode() {
        // Folds the same six fields that equals compares, so objects that are equal always hash
        // alike.
        int hash = 765;
        hash = 43 * hash + initial;
        hash = 43 * hash + (title ? 1 : 0);
        hash = 43 * hash + (coordinates ? 1 : 0);
        hash = 43 * hash + (exceptions ? 1 : 0);
        hash = 43 * hash + (hcPoints ? 1 : 0);
        hash = 43 * hash + (addMoveRange ? 1 : 0);
        return hash;
    }

    public int getInitialType() {
        return initial;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public boolean isCoordinates() {
        return coordinates;
    }

    public void setCoordinates(boolean coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isExceptions() {
        return exceptions;
    }

    public void setExceptions(boolean exceptions) {
        this.exceptions = exceptions;
    }

    public boolean isHcPoints() {
        return hcPoints;
    }

    public void setHcPoints(boolean hcPoints) {
        this.hcPoints = hcPoints;
    }

    public boolean isAddMoveRange() {
        return addMoveRange;
    }

    public void setAddMoveRange(boolean addMoveRange) {
        this.addMoveRange = addMoveRange;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies the fields one by one, and since every field is a primitive the
            // copy shares nothing with the original; because the class implements Cloneable, the
            // catch branch is not reached.
            DiagramElements de = (DiagramElements) super.clone();
            return de;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Save all settings into storage.
     */
    public void saveElements(String prefix, SettingStorage prop) {
        // Keys are the prefix plus a fixed suffix, e.g. prefix "print" gives "print.title"; the
        // move-range key is spelled all lower case while "hcPoints" keeps its capitals, and
        // loadElements must use the same spellings.
        prop.setBoolean(prefix + ".title", title);
        prop.setBoolean(prefix + ".coordinates", coordinates);
        prop.setBoolean(prefix + ".exceptions", exceptions);
        prop.setBoolean(prefix + ".hcPoints", hcPoints);
        prop.setBoolean(prefix + ".addmoverange", addMoveRange);
    }

    /**
     * Load all settings from storage.
     */
    public void loadElements(String prefix, SettingStorage prop) {
        // Each current value goes in as the default, so a key missing from storage leaves that
        // flag as the constructor or an earlier setter left it.
        title = prop.isBoolean(prefix + ".title", title);
        coordinates = prop.isBoolean(prefix + ".coordinates", coordinates);
        exceptions = prop.isBoolean(prefix + ".exceptions", exceptions);
        hcPoints = prop.isBoolean(prefix + ".hcPoints", hcPoints);
        addMoveRange = prop.isBoolean(prefix + ".addmoverange", addMoveRange);
    }

    public String getName() {
        return ELEMENT_NAME[initial];
    }
}
