/*
 * Describes how a diagram is generated for one of three uses (game, print preview, print),
 * deriving all its flags from that preset index in init. Only the preset index and the count of
 * numbered last stones are saved. Loading a stored index re-runs init, which resets every derived
 * flag, and only then applies the saved stone count. The number-scaling modulus and default can be
 * changed through setters but are not saved.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.SettingStorage;

/**
 * Type of diagram generation.
 * 
 * Which special locations in diagram are recognized and how much game
 * information to gather (comments from the game, etc).
 * 
 * 
 */
public class DiagramGeneration implements Cloneable {
    public static final int DIAGRAM_GEN_COUNT = 3;
    public static final int DIAGRAM_GEN_GAME = 0;
    public static final int DIAGRAM_GEN_PRINT_PREVIEW = 1;
    public static final int DIAGRAM_GEN_PRINT = 2;

    private static final String[] GENERATION_NAME = new String[] { "Game",
        "Preview", "Print" };

    private int initial = 0;
    private boolean printGeneration = false;
    private int showLastNumbers = 0;
    private boolean collectComment = false;
    /**
     * init never touches this, so it stays 100 unless setScaleNumberModulus is called.
     */
    private int scaleNumberModulus = 100;
    private boolean collectMarking = false;
    private boolean allowHide = false;
    private boolean allowBounds = false;
    private boolean scaleNumbersDefault = false;

    /**
     * Create default value
     */
    public DiagramGeneration(int initVal) {
        init(initVal);
    }

    /**
     * Traced per preset: 0 (game) sets showLastNumbers 1 and allowBounds, with every other flag
     * false; 1 (preview) sets scaleNumbersDefault, collectMarking, allowHide and printGeneration;
     * 2 (print) sets those plus collectComment. Anything set by a setter before this call is
     * overwritten.
     */
    private void init(int initVal) {
        this.initial = initVal;
        scaleNumbersDefault = initVal != 0;
        if (initVal == DIAGRAM_GEN_GAME) {
            showLastNumbers = 1;
        } else {
            showLastNumbers = 0;
        }
        allowBounds = initVal < 1;
        collectComment = initVal >= 2;
        collectMarking = initVal >= 1;
        allowHide = initVal >= 1;
        printGeneration = initVal >= 1;
    }

    public String getName() {
        // An index outside 0..2 throws here.
        return GENERATION_NAME[initial];
    }

    public int getInitialType() {
        return initial;
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy; every field is a primitive, so the clone is independent.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public boolean isCollectComment() {
        return collectComment;
    }

    public boolean isCollectMarking() {
        return collectMarking;
    }

    public boolean isAllowHide() {
        return allowHide;
    }

    public boolean isAllowBounds() {
        return allowBounds;
    }

    public boolean isPrintGeneration() {
        return printGeneration;
    }

    public boolean isScaleNumbersDefault() {
        return scaleNumbersDefault;
    }

    public void setScaleNumbersDefault(boolean scale) {
        scaleNumbersDefault = scale;
    }

    public int getScaleNumberModulus() {
        return scaleNumberModulus;
    }

    public void setScaleNumberModulus(int m) {
        scaleNumberModulus = m;
    }

    public int getShowLastNumbers() {
        return showLastNumbers;
    }

    public void setShowLastNumbers(int showLastNumbers) {
        this.showLastNumbers = showLastNumbers;
    }

    /**
     * Save all settings into storage.
     */
    public void saveElements(String prefix, SettingStorage prop) {
        prop.setInteger(prefix + ".type", initial);
        prop.setInteger(prefix + ".numberedstones", showLastNumbers);
    }

    /**
     * Load all settings from storage.
     */
    public void loadElements(String prefix, SettingStorage prop) {
        // A result of -1 means the type key was absent (or negative), in which case the current
        // preset is kept. init must run before showLastNumbers is read back, because init
        // overwrites it.
        int initVal = prop.getInteger(prefix + ".type", -1);
        if (initVal >= 0) {
            init(initVal);
        }
        showLastNumbers = prop.getInteger(prefix + ".numberedstones",
            showLastNumbers);
    }
}
