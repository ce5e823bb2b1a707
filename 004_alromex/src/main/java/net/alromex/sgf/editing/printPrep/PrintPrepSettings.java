/*
 * Options that PrintPreparation reads. Most come in pairs, one used at depth zero for the main
 * line and one for variations: the diagram flag, the area, the title, the move range and the
 * export name. Diagram start numbers apply only to the main line.
 */
package net.alromex.sgf.editing.printPrep;

public interface PrintPrepSettings {

	public boolean isAddGameDiagram();
	public boolean isAddVariationDiagram();
	public boolean isRecurseVariations();
	public OldDiagrams getOldDiagramHandling();
	public int getMoveLimit();
	public int getDiagramLimit();
	public boolean isUseDiagramStartNro();
	public int[] getDiagramStartNro();

	public boolean isAddGameTitle();
	public String getGameTitle();
	public boolean isAddGameRange();
	public boolean isAddVariationTitle();
	public String getVariationTitle();
	public boolean isAddVariationRange();
	public boolean isVariationFrom1();
	public boolean isAddSetupDiagram();
	public GameType getGameType();
	public boolean isReplaceVariables();
	public DiagramArea getMainArea();
	public DiagramArea getVarArea();
	public String getGameExportName();
	public String getVariationExportName();
	
}
