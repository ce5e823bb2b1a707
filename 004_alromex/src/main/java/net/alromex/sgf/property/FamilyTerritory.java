/*
 * Converts territory marks between SGF data and node values. parseSGF2Node turns the TB and TW
 * point lists into BoardTerritory objects with colours 1 and 2, dropping points that are off the
 * board. parseNode2SGF writes the ValueTerritory list back out under both ids. addBoardObject and
 * deleteBoardObject edit a node's list through a GameEditor and return a clone of the earlier
 * value. getBoardObjects passes the list to callers and never fills the invisible collection.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardObjectSource;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;

/**
 * SGF territory properties to show territory for scoring.
 *
 */
public class FamilyTerritory extends FamilyDef implements BoardObjectSource
{
	/**
	 * Single shared instance, held in setup and returned by getFamilyTerritory.
	 */
	static FamilyTerritory setup = new FamilyTerritory();

	protected FamilyTerritory()
    {
		addProp(new PropDef("TB+", this, 1, 2, 16)); 
		addProp(new PropDef("TW+", this, 1, 2, 16)); 
	}

	public static FamilyTerritory getFamilyTerritory()
	{
        return setup;
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
		// A node without a territory value writes no properties.
		ValueTerritory current = (ValueTerritory)node.getFamilyValue(this);
		if (current == null)
			return;
		List<BoardTerritory> terr = 
			current.getTerritory();
		// Both properties come from the same list; generateEList is told which id to build.
		data.addProperty(getProperty("TW"), generateEList(terr, "TW"));
		data.addProperty(getProperty("TB"), generateEList(terr, "TB"));
	}

	@SuppressWarnings("unchecked")
	public FamilyValue parseSGF2Node(Game game, Node node,
			HashMap<GenericProperty, ArrayList<PropertyValue>> props)
	{
		ValueTerritory current = new ValueTerritory();
		BoardObjectArray<BoardTerritory> territories = new BoardObjectArray<BoardTerritory>();
		for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> entry : props.entrySet()) {
			GenericProperty p = entry.getKey();
			ArrayList<PropertyValue> pval = entry.getValue();
			String id = p.getSGFId();
			if (id.equals("TW") || id.equals("TB")) {
				// Colour starts at 1 for TB and becomes 2 only for TW.
				int color = 1;
				if (id.equals("TW"))
					color = 2;
				ArrayList<BoardPosition> positions = parseEList(pval);
				for (int i = 0; i < positions.size(); i++) {
					BoardPosition pos = positions.get(i);
					// Points that fall outside the game's board are skipped.
					if (pos.isBoard(game)) {
						BoardTerritory t = new BoardTerritory();
						t.setPosition(pos);
						t.setColor(color);
						territories.add(t);
					}
				}
			}
		}
		// The list is stored even when no TB or TW was present, leaving an empty territory.
		current.setTerritory(territories);
		return current;
	}

	@SuppressWarnings("unchecked")
	public FamilyValue deleteBoardObject(GameEditor game,
			Node node, Collection<? extends BoardObject> target)
	{
		ValueTerritory current = (ValueTerritory)node.getFamilyValue(this);
		ValueTerritory previous = null;
		// The clone is taken before any change so the caller gets the value from before the edit.
		if (current != null)
			previous = (ValueTerritory)current.clone();
		BoardObjectArray<BoardTerritory> moves =
			null;
		if (current != null)
			moves = current.getTerritory();
		// With no list nothing can be removed, and current is returned unchanged.
		if (moves == null)
			return current;
		// Removal changes the node's own list in place; an emptied list removes the whole family
		// value through editProperty with null.
		moves.removeAll(target);
		if (moves.size() == 0) {
			//remove whole property.
			game.editProperty(node, this, null);
			return previous;
		}
		if (current != null)
			current.setTerritory(moves);
		return previous;
	}


	@SuppressWarnings("unchecked")
	public FamilyValue addBoardObject(GameEditor game,
			Node node, Collection<? extends BoardObject> target)
	{
		ValueTerritory current = (ValueTerritory)node.getFamilyValue(this);
		ValueTerritory previous = null;
		if (current != null)
			previous = (ValueTerritory)current.clone();
		BoardObjectArray<BoardTerritory> moves =
			null;
		if (current != null)
			moves = current.getTerritory();
		// Only BoardTerritory objects are added, and the value and list are created on the first
		// one only.
		for (BoardObject t : target) {
			if (t instanceof BoardTerritory) {
				if (moves == null) {
					if (current == null)
						current = new ValueTerritory();
					moves = new BoardObjectArray<BoardTerritory>();
					current.setTerritory(moves);
				}
				moves.add((BoardTerritory)t);
			}
		}
		// editProperty is called even when nothing was added.
		game.editProperty(node, this, current);
		return previous;
	}

	public void getBoardObjects(Game game, Node node,
			Collection<BoardObject> target, Collection<BoardObject> invisible)
	{
		ValueTerritory current = (ValueTerritory)node.getFamilyValue(this);
		if (current == null || current.getTerritory() == null)
			return;
		// Territory never goes to the invisible collection.
		if (target != null) {
			target.addAll(current.getTerritory());
		}
	}
}
