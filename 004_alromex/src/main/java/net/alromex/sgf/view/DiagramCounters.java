/*
 * Adds the number of the current file to the per-file diagram counters when a run covers several
 * files.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.SGFFile;

public class DiagramCounters extends DiagramFileCounters {
	private SGFFile currentFile;
	private int fileNro;
	private boolean combineCounts;

	public DiagramCounters() {
		fileNro = 0;
	}
	public void setCounters(DiagramFileCounters dfc) {
		gameNro = dfc.getGameNro();
		mainStart = dfc.getMainStart();
		varStart = dfc.getVarStart();		
	}
	/**
	 * The first file keeps number 0, and each later call adds one until resetAll.
	 */
	public void startFile(SGFFile f) {
		super.resetAll();
		if(currentFile != null)
			fileNro++;
		currentFile = f;
	}
	@Override
	public void resetAll() {
		super.resetAll();
		fileNro = 0;
		currentFile = null;
	}
	public boolean isCombineCounts() {
		return combineCounts;
	}
	public void setCombineCounts(boolean combineCounts) {
		this.combineCounts = combineCounts;
	}
	public int getFileNro() {
		return fileNro;
	}
	
}
