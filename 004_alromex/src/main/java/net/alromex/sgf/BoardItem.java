package net.alromex.sgf;

import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;

/**
 * The content of one board point of a diagram: stone, label, symbol, dimming, territory and
 * the automatic label.
 */
public interface BoardItem {

	/** Returns the object that gives the text of this point, or null. */
	public Object getReferenceObject();

	/** Stores the object in the slot of its kind. */
	public void addBoardObject(BoardObject obj);

	/** Checks whether the object is held by this point. */
	public boolean hasBoardObject(BoardObject obj);

	/** Clears all content and attributes. */
	public void clearItem();

	/** Checks whether a stone, label or symbol is here. */
	public boolean hasContent();

	/** Checks whether some text is drawn here. */
	public boolean hasText();

	/** Checks whether this point is dimmed. */
	public boolean isDimmed();

	/** Checks whether this point is shown. */
	public boolean isViewed();

	/** Returns the attribute bits: 1 dimmed, 2 shown. */
	public short getAttributes();

	/** Sets the attribute bits. */
	public void setAttributes(short attributes);

	/** Checks whether the number of the stone is shown. */
	public boolean isViewStoneNumber();

	/** Sets whether the number of the stone is shown. */
	public void setViewStoneNumber(boolean viewStoneNumber);

	/** Returns the stone, or null. */
	public BoardSetup getStone();

	/** Sets the stone. */
	public void setStone(BoardSetup stone);

	/** Returns the colour of the stone, 0 without stone. */
	public int getStoneColor();

	/** Returns the label, or null. */
	public BoardLabel getLabel();

	/** Sets the label. */
	public void setLabel(BoardLabel label);

	/** Returns the symbol, or null. */
	public BoardMarkup getSymbol();

	/** Sets the symbol. */
	public void setSymbol(BoardMarkup symbol);

	/** Returns the dimming, or null. */
	public BoardDimming getDimming();

	/** Sets the dimming. */
	public void setDimming(BoardDimming dimming);

	/** Returns the territory, or null. */
	public BoardTerritory getTerritory();

	/** Sets the territory. */
	public void setTerritory(BoardTerritory territory);

	/** Returns the automatic label, or null. */
	public String getAutoLabel();

	/** Sets the automatic label. */
	public void setAutoLabel(String autoLabel);

	/** Returns the text to draw here, or null. */
	public String getLabelString();

	/** Returns the number of the symbol to draw here, 0 for none. */
	public int getSymbolNro();
}
