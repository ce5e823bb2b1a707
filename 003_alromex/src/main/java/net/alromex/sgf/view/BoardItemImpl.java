/*
 * Collects what is drawn at one board point: a stone, an explicit label, a markup symbol, dimming,
 * territory, an automatic label and a bit field of view attributes. addBoardObject sorts incoming
 * objects into these slots by type. The getters decide which text wins: a numbered stone, then an
 * explicit label, then the auto label. A one-character auto label that is a known symbol is drawn
 * as a symbol rather than as text, using BoardCharSequence. clone is Object's shallow copy, so
 * copies share the referenced board objects.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;

public final class BoardItemImpl implements BoardItem, Cloneable {

	// Bit 1: dimmed, bit 2: shown
	private short attributes = 2;
	private boolean viewStoneNumber = false;
	private BoardSetup stone;
	private BoardLabel label;
	private BoardMarkup symbol;
	private BoardDimming dimming;
	private BoardTerritory territory;
	private String autoLabel = null;

	@Override
	public Object getReferenceObject() {
		// The stone wins only when its number is shown; a label object without text is skipped in
		// favour of the auto label.
		if (this.getStone() != null && this.isViewStoneNumber()) {
			return this.getStone();
		} else if (this.getLabel() != null && this.getLabel().getLabel() != null) {
			return this.getLabel();
		} else if (this.getAutoLabel() != null) {
			return this.getAutoLabel();
		} else {
			return null;
		}
	}

	@Override
	public void addBoardObject(BoardObject obj) {
		if (obj instanceof BoardSetup) {
			this.stone = (BoardSetup) obj;
			// A stone whose cached number is 0 or less shows no number. An object of any other
			// type is ignored, and a second object of the same type replaces the first.
			this.viewStoneNumber = this.stone.getCachedNumber() > 0;
		} else if (obj instanceof BoardLabel) {
			this.label = (BoardLabel) obj;
		} else if (obj instanceof BoardMarkup) {
			this.symbol = (BoardMarkup) obj;
		} else if (obj instanceof BoardDimming) {
			this.dimming = (BoardDimming) obj;
		} else if (obj instanceof BoardTerritory) {
			this.territory = (BoardTerritory) obj;
		}
	}

	@Override
	public boolean hasBoardObject(BoardObject obj) {
		// Compares by identity, so an equal but different instance counts as absent.
		return this.stone == obj
				||
				this.label == obj
				||
				this.symbol == obj
				||
				this.dimming == obj
				||
				this.territory == obj;
	}

	@Override
	public void clearItem() {
		// Brings the item back to the same state as a new instance, so one item can be reused for
		// another point.
		this.attributes = 2;
		this.viewStoneNumber = false;
		this.stone = null;
		this.label = null;
		this.symbol = null;
		this.dimming = null;
		this.territory = null;
		this.autoLabel = null;
	}

	@Override
	public boolean hasContent() {
		// Dimming, territory and the auto label do not count as content here, unlike in hasText.
		return this.stone != null || this.label != null || this.symbol != null;
	}

	@Override
	public boolean hasText() {
		// A label object counts even when its text is null, unlike in getReferenceObject.
		return (this.stone != null && this.viewStoneNumber) || this.label != null || this.symbol != null
				|| this.autoLabel != null;
	}

	@Override
	public boolean isDimmed() {
		return (this.attributes & 1) != 0;
	}

	@Override
	public boolean isViewed() {
		return (this.attributes & 2) != 0;
	}

	@Override
	public short getAttributes() {
		return this.attributes;
	}

	@Override
	public void setAttributes(short attributes) {
		this.attributes = attributes;
	}

	@Override
	public boolean isViewStoneNumber() {
		return this.viewStoneNumber;
	}

	@Override
	public void setViewStoneNumber(boolean viewStoneNumber) {
		this.viewStoneNumber = viewStoneNumber;
	}

	@Override
	public BoardSetup getStone() {
		return this.stone;
	}

	@Override
	public void setStone(BoardSetup stone) {
		this.stone = stone;
	}

	@Override
	public int getStoneColor() {
		return (this.stone == null) ? 0 : this.stone.getColor();
	}

	@Override
	public BoardLabel getLabel() {
		return this.label;
	}

	@Override
	public void setLabel(BoardLabel label) {
		this.label = label;
	}

	@Override
	public BoardMarkup getSymbol() {
		return this.symbol;
	}

	@Override
	public void setSymbol(BoardMarkup symbol) {
		this.symbol = symbol;
	}

	@Override
	public BoardDimming getDimming() {
		return this.dimming;
	}

	@Override
	public void setDimming(BoardDimming dimming) {
		this.dimming = dimming;
	}

	@Override
	public BoardTerritory getTerritory() {
		return this.territory;
	}

	@Override
	public void setTerritory(BoardTerritory territory) {
		this.territory = territory;
	}

	@Override
	public String getAutoLabel() {
		return this.autoLabel;
	}

	@Override
	public void setAutoLabel(String autoLabel) {
		this.autoLabel = autoLabel;
	}

	@Override
	public String getLabelString() {
		String txt = (this.label != null) ? this.label.getLabel() : null;
		if (txt != null && txt.length() > 0)
			return txt;
		// A single-character auto label that maps to a symbol gives null text, because
		// getSymbolNro draws it instead; "△" maps to 3, for example.
		if (this.autoLabel != null && this.autoLabel.length() == 1
				&&
				BoardCharSequence.autoText2Symbol(this.autoLabel) > 0) {
			return null;
		}
		return this.autoLabel;
	}

	@Override
	public int getSymbolNro() {
		// An explicit markup symbol wins over any symbol derived from the auto label.
		if (this.symbol != null) {
			return this.symbol.getSymbol();
		} else {
			String lbl = this.getAutoLabel();
			if (lbl != null) {
				return BoardCharSequence.autoText2Symbol(lbl);
			}
		}
		return 0;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			// The class implements Cloneable, so Object.clone does not throw here.
			return null;
		}
	}
}
