/*
 * Converts Go setup properties between SGF data and node values. parseSGF2Node turns the AB, AW
 * and AE point lists into BoardSetup objects with colours 1, 2 and 0, and reads PL as the colour
 * to play. parseNode2SGF writes the same ValueSetup back out. addBoardObject and deleteBoardObject
 * change a node's setup list through a GameEditor and return a copy of the value as it was before
 * the edit. getBoardObjects hands the list to callers.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.ColorValue;

/**
 * Objects in a position.
 *
 */
public class FamilySetup extends FamilyDef implements BoardObjectSource
{
	/**
	 * Single shared instance, returned by getFamilySetup.
	 */
	static FamilySetup setup = new FamilySetup();

	protected FamilySetup()
    {
		addProp(new PropDef("AB+", this, 1, 2,
            16)); //set black
		addProp(new PropDef("AE+", this, 1, 2,
            16)); //clear
		addProp(new PropDef("AW+", this, 1, 2,
            16)); //set white
		addProp(new PropDef("PL", this, 1, 1,
            64));
	}

	public static FamilySetup getFamilySetup()
	{
        return setup;
    }
    
	@Override
	public int getGroup() {
		return 2;
	}
	
	@Override
	public Object getTreeMessage(FamilyValue val) {
		// Colour 1 gives the black message and 2 the white one; any other value, including 0 when
		// no PL was read, gives no tree message.
		ValueSetup value = (ValueSetup)val;
		int color = value.getNextToPlay();
		if (color == 1)
			return "Black to play";
		else if (color == 2)
			return "White to play";
		else
			return null;
	}
	
	/**
	 * Format the setup moves for one node as SGF Properties.
	 */
	public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
		// A node without a setup value adds no properties at all.
		ValueSetup current = (ValueSetup)node.getFamilyValue(this);
		if (current == null)
			return;
		BoardObjectArray<BoardSetup> move = 
			current.getMove();
		// All three lists are built from the same move array; only the property id passed to
		// generateList differs.
		PropertyValue[] ab = generateList(move, "AB");
		PropertyValue[] aw = generateList(move, "AW");
		PropertyValue[] ae = generateList(move, "AE");
		data.addProperty(getProperty("AB"), ab);
		data.addProperty(getProperty("AW"), aw);
		data.addProperty(getProperty("AE"), ae);
		//PL is only written when a color to play is set.
		if (current.getNextToPlay() != 0) {
		    ElementaryValue val = new ColorValue(current.getNextToPlay());
            data.addProperty(getProperty("PL"), PropertyValue.getPropertyValue(val));
		}
	}

	/**
	 * Read setup moves for one node from SGF properties.
	 */
	public FamilyValue parseSGF2Node(Game game, Node node,
			HashMap<GenericProperty, ArrayList<PropertyValue>> props)
	{
		// Every property of the node is gathered into this one fresh value.
		ValueSetup current = new ValueSetup();
		BoardObjectArray<BoardSetup> moves = new BoardObjectArray<BoardSetup>();
		for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> entry : props.entrySet()) {
			GenericProperty p = entry.getKey();
			ArrayList<PropertyValue> pval = entry.getValue();
			String id = p.getSGFId();
			if (id.equals("AB") || id.equals("AW") || id.equals("AE")) {
				// AE keeps colour 0, which getBoardObjects later reports as invisible.
				int color = 0;
				if (id.equals("AB"))
					color = 1;
				else if (id.equals("AW"))
					color = 2;
				ArrayList<BoardPosition> positions = parseEList(pval);
				for (int i = 0; i < positions.size(); i++) {
					BoardPosition pos = positions.get(i);
					// Points outside the game's board are dropped without any warning.
					if (pos.isBoard(game)) {
						BoardSetup move = new BoardSetup();
						move.setColor(color);
						move.setPosition(pos);
						moves.add(move);
					}
				}
			} else if (id.equals("PL")) {
				// Only the first value of PL is read; any further values are ignored.
				int color = pval.get(0).getValue1().getColor();
				current.setNextColor(color);
			}
		}
		// The list is stored even when empty, so a node with only PL still gets an empty move
		// list.
		current.setMove(moves);
		return current;
	}

	/**
	 * Remove specified moves from this family.
	 */
	@SuppressWarnings("unchecked")
	public FamilyValue deleteBoardObject(GameEditor game,
			Node node, Collection<? extends BoardObject> target)
	{
		ValueSetup current = (ValueSetup)node.getFamilyValue(this);
		// previous is a clone taken before any change, so the caller receives the state from
		// before the edit.
		ValueSetup previous = null;
		if (current != null)
			previous = (ValueSetup)current.clone();
		BoardObjectArray<BoardSetup> moves =
			null;
		if (current != null)
			moves = current.getMove();
		// With no list there is nothing to remove, and current (null or without moves) is returned
		// unchanged.
		if (moves == null)
			return current;
		// removeAll changes the node's own list in place, so the removal takes effect even on the
		// path that never calls editProperty.
		moves.removeAll(target);
		// An emptied list drops the whole family value from the node, rather than keeping an empty
		// setup.
		if (moves.size() == 0) {
			//remove whole property.
			game.editProperty(node, this, null);
			return previous;
		}
		if (current != null)
			current.setMove(moves);
		return previous;
	}


	/**
	 * Add moves to this family.
	 */
	@SuppressWarnings("unchecked")
	public FamilyValue addBoardObject(GameEditor game,
			Node node, Collection<? extends BoardObject> target)
	{
		ValueSetup current = (ValueSetup)node.getFamilyValue(this);
		ValueSetup previous = null;
		if (current != null)
			previous = (ValueSetup)current.clone();
		BoardObjectArray<BoardSetup> moves =
			null;
		if (current != null)
			moves = current.getMove();
		// Only BoardSetup entries are taken and anything else in target is skipped; the value and
		// list are created on the first match only.
		for (BoardObject t : target) {
			if (t instanceof BoardSetup) {
				if (moves == null) {
					if (current == null)
						current = new ValueSetup();
					moves = new BoardObjectArray<BoardSetup>();
					current.setMove(moves);
				}
				moves.add((BoardSetup)t);
			}
		}
		// editProperty runs even when target held no BoardSetup, storing current as it stands.
		game.editProperty(node, this, current);
		return previous;
	}

	/**
	 *   Get setup moves associate with this family.
	 */
	public void getBoardObjects(Game game, Node node,
			Collection<BoardObject> target, Collection<BoardObject> invisible)
	{
		ValueSetup current = (ValueSetup)node.getFamilyValue(this);
		if (current == null || current.getMove() == null)
			return;
		List<BoardSetup> all = current.getMove();
		if (all != null)
		{
			// Every entry goes to target, while colour 0 (clear) entries also go to invisible, so
			// those appear in both collections.
			if (target != null)
				target.addAll(all);
			if (invisible != null)
			{
				Iterator<BoardSetup> iter = all.iterator();
				while (iter.hasNext())
				{
					BoardSetup bs = iter.next();
					if (bs.getColor() == 0)
						invisible.add(bs);
				}
			}
		}
	}
}
