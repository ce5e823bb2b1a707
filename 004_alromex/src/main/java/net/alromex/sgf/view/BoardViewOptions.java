package net.alromex.sgf.view;

/**
 * Options that effect the way a board layer is viewed
 */
public interface BoardViewOptions {
	/**
	 * This applies when non-visible moves are merged into a ko exception.
	 */
	boolean isCombineKo();			// In board exceptions combine non-visible moves to ko
	boolean isCoordinateJapanese();	// In coordinate display use Japanese.
}
