/*
 * Collects what is shown on one board point: at most one stone, label, markup symbol, dimming and
 * territory object, plus a generated label string and view attributes. addBoardObject sorts an
 * incoming object into its slot by type and replaces any earlier object of that kind. The query
 * methods decide what text or reference object the point displays. clearItem returns every field
 * to its initial state so that an item can be reused.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;

public final class BoardItemImpl implements BoardItem{

	/**
	 * Bit 0x01 marks dimmed and bit 0x02 marks viewed; new and cleared items start viewed but not
	 * dimmed.
	 */
	private short attributes = 0x02;   // 1 - dimmed, 2 - viewed
	private boolean viewStoneNumber = false;
	private BoardSetup stone = null;      // BLACK, WHITE;
	private BoardLabel label = null;      // The label to be shown
	private BoardMarkup symbol = null;       // The symbol to be shown
	private BoardDimming dimming = null;
	private BoardTerritory territory;
	private String autoLabel = null;
	
	/**
	 * Priority: a numbered stone, then a label that has text, then the generated label string;
	 * null when none of these applies.
	 */
	public Object getReferenceObject() {
		if(getStone()!=null && isViewStoneNumber())
			return getStone();
		if(getLabel() != null && getLabel().getLabel() != null)
			return getLabel();
		if(getAutoLabel() != null )
			return getAutoLabel();
		return null;
	}

	public void addBoardObject(BoardObject obj) {
		if(obj instanceof BoardSetup) {
			stone = (BoardSetup)obj;
			// A stone shows its number only when its cached number is above zero; setStone leaves
			// this flag unchanged.
			viewStoneNumber = stone.getCachedNumber()>0;
		}
		else if(obj instanceof BoardLabel) {
			label = (BoardLabel)obj;
		}
		else if(obj instanceof BoardMarkup) {
			symbol = (BoardMarkup)obj;
		}
		else if(obj instanceof BoardDimming) {
			dimming = (BoardDimming)obj;
		}
		else if(obj instanceof BoardTerritory) {
			territory = (BoardTerritory)obj;
		}
	}
	
	/**
	 * Compares by identity, so an equal but distinct object is not found.
	 */
	public boolean hasBoardObject(BoardObject obj) {
		return stone == obj || label == obj || symbol == obj || dimming == obj || territory == obj;
	}

	public void clearItem() {
		attributes = 0x02;
		viewStoneNumber = false;
		stone = null;
		label = null;
		symbol = null;
		dimming = null;
		territory = null;
		autoLabel = null;
		}

	/**
	 * Dimming, territory and the generated label do not count as content here. hasText differs: it
	 * counts the generated label and counts a stone only when it is numbered.
	 */
	public boolean hasContent() {
		return (stone != null || label != null || symbol != null );
	}

	public boolean hasText() {
		return (stone != null && viewStoneNumber ) || label != null || symbol != null || autoLabel != null;
	}
	public boolean isDimmed() {
		return (attributes & 0x01) != 0;
	}
	public boolean isViewed() {
		return (attributes & 0x02) != 0;
	}
	public short getAttributes() {
		return attributes;
	}
	public void setAttributes(short attributes) {
		this.attributes = attributes;
	}

	public boolean isViewStoneNumber() {
		return viewStoneNumber;
	}

	public void setViewStoneNumber(boolean viewStoneNumber) {
		this.viewStoneNumber = viewStoneNumber;
	}

	public BoardSetup getStone() {
		return stone;
	}

	public void setStone(BoardSetup stone) {
		this.stone = stone;
	}

	/**
	 * Returns 0 when the point has no stone.
	 */
	public int getStoneColor() {
		if(stone == null) return 0;
		return stone.getColor();
	}
	
	public BoardLabel getLabel() {
		return label;
	}

	public void setLabel(BoardLabel label) {
		this.label = label;
	}

	public BoardMarkup getSymbol() {
		return symbol;
	}

	public void setSymbol(BoardMarkup symbol) {
		this.symbol = symbol;
	}


	public BoardDimming getDimming() {
		return dimming;
	}

	public void setDimming(BoardDimming dimming) {
		this.dimming = dimming;
	}

	public BoardTerritory getTerritory() {
		return territory;
	}

	public void setTerritory(BoardTerritory territory) {
		this.territory = territory;
	}
	
	public String getAutoLabel() {
		return autoLabel;
	}


	public void setAutoLabel(String autoLabel) {
		this.autoLabel = autoLabel;
	}

	/**
	 * A missing or empty label text falls back to the generated label, which may itself be null.
	 */
	public String getLabelString() {
		String txt = label != null ? label.getLabel() : null;
		if(txt != null && txt.length() > 0)
			return txt;
		return autoLabel;
	}
}
