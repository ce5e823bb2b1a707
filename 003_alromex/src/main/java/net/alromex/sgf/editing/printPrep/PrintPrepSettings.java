/*
 * Exposes print-preparation options through getters only, so callers can read them here but not
 * change them. The options cover general flags and limits, titles for game and variation diagrams,
 * and area selection, where main and variation diagrams each get a DiagramArea choice plus a
 * separate BoardArea.
 */
package net.alromex.sgf.editing.printPrep;

import net.alromex.sgf.BoardArea;

public interface PrintPrepSettings {

    public boolean isAddGameDiagram();

    public boolean isAddVariationDiagram();

    public boolean isRecurseVariations();

    public OldDiagrams getOldDiagramHandling();

    public int getMoveLimit();

    public int getDiagramLimit();

    // ---- Game ----
    public boolean isUseDiagramStartNro();

    /**
     * Returns an array rather than a single int, so more than one start number can be supplied.
     */
    public int[] getDiagramStartNro();

    public boolean isAddGameTitle();

    public String getGameTitle();

    public boolean isAddGameRange();

    // ---- Variation ----
    public boolean isAddVariationTitle();

    public String getVariationTitle();

    public boolean isAddVariationRange();

    public boolean isVariationFrom1();

    public boolean isAddSetupDiagram();

    public GameType getGameType();

    public boolean isReplaceVariables();

    // ---- Area ----
    public DiagramArea getMainArea();

    public BoardArea rawFixedMainArea();

    public DiagramArea getVarArea();

    public BoardArea rawFixedVarArea();

    public String getGameExportName();

    public String getVariationExportName();

}
