/*
 * Handles the move family: a B or W move plus one annotation code, held in a ValueMove.
 * parseSGF2Node reads a node's properties into that value, and parseNode2SGF writes it back,
 * mapping the annotation codes to BM, TE, DO and IT. The move is also exposed as the node's single
 * board object, which delete can remove but add never creates.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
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
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.BoardValue;
import net.alromex.sgf.parser.type.IntValue;

public class FamilyMove extends FamilyDef implements BoardObjectSource
{
	private static final FamilyMove move = new FamilyMove();

  @Override
  public Object getTreeMessage(FamilyValue val)
  {
    ValueMove value = (ValueMove) val;
    BoardMove m = value.getMove();
    return m;
  }

	protected FamilyMove()
	{
		// Standard Game Moves and Tools
		addProp(new PropDef("B", this, 0, 1, 48));
		addProp(new PropDef("W", this, 0, 1, 48));
		addProp(new PropDef("KO", this, 0, 1, 4));
		addProp(new PropDef("BM", this, 1, 1, 1));
		addProp(new PropDef("DO", this, 0, 0, 0));
		addProp(new PropDef("IT", this, 0, 0, 0));
		addProp(new PropDef("TE", this, 1, 1, 1));
	}

	public static FamilyMove getFamilyMove()
	{
		return move;
	}

	public int getGroup()
	{
		return 4;
	}

	/**
	 * A color of 0 writes no move; 1 writes B, and any other nonzero color writes W, with the move
	 * position as the value.
	 */
	public void parseNode2SGF(Game game, Node node, NodeDataContainer data)
	{
		ValueMove vc = (ValueMove) node.getFamilyValue(this);

		BoardMove m = vc.getMove();

		if (m != null)
		{
			int color = m.getColor();

			if (color != 0)
			{
				BoardValue mpos = new BoardValue(m.getPosition());
				PropertyValue val = PropertyValue.getPropertyValue(mpos);

				if (color == 1)
				{
					data.addProperty(getProperty("B"), val);
				} else
				{
					data.addProperty(getProperty("W"), val);
				}
			}
		}
		// Codes mirror parseSGF2Node: 1 and 2 write BM with 1 or 2, 3 and 4 write TE likewise, and
		// 5 and 6 write DO and IT with no value. Any other code writes nothing.
		switch (vc.getAnnotation())
		{
			case 1:
				data.addProperty(getProperty("BM"), new IntValue(1));
				break;

			case 2:
				data.addProperty(getProperty("BM"), new IntValue(2));
				break;
			case 3:
				data.addProperty(getProperty("TE"), new IntValue(1));
				break;
			case 4:
				data.addProperty(getProperty("TE"), new IntValue(2));
				break;
			case 5:
				data.addProperty(getProperty("DO"), (ElementaryValue) null);
				break;
			case 6:
				data.addProperty(getProperty("IT"), (ElementaryValue) null);
				break;
			default:
				break;
		}

	}

	public FamilyValue parseSGF2Node(Game game, Node node, HashMap<GenericProperty, ArrayList<PropertyValue>> props)
	{
		ValueMove vc = new ValueMove();

		for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent : props.entrySet())
		{
			GenericProperty p = ent.getKey();
			ArrayList<PropertyValue> pval = ent.getValue();

			String id = p.getSGFId();
			// Only the first value of each property is read.
			PropertyValue pv = pval.get(0);
			if (id.equals("B") || id.equals("W"))
			{
				BoardMove m = new BoardMove();

				if (id.equals("B"))
				{
					m.setColor(1);
				} else
				{
					m.setColor(2);
				}

				ElementaryValue val = pv.getValue1();

				// A missing or off-board value becomes the pass position, so an empty B value, for
				// example, is stored as a black pass.
				if (val != null && val.isBoard(game))
				{
					m.setPosition(BoardPosition.getPosition(val.getLocationX(), val.getLocationY()));
				} else
				{
					m.setPosition(BoardPosition.getPassPosition());
				}
				vc.setMove(m);
			} else if (id.equals("KO"))
			{
				// KO is accepted but leaves no trace in the value.
				continue;
			} else if (id.equals("BM") || id.equals("TE"))
			{
				// A value above 1 marks the emphasized form
				ElementaryValue val = pv.getValue1();
				// Example: a BM value of 2 gives annotation 2, and a value of 1 gives 1. The value
				// holds only one annotation, so when several of BM, TE, DO and IT appear, the one
				// processed last replaces the others.
				boolean em = (val != null && val.getInt() > 1);
				if (id.equals("BM"))
				{
					vc.setAnnotation(em ? 2 : 1);
				}

				if (id.equals("TE"))
				{
					vc.setAnnotation(em ? 4 : 3);
				}
			} else if (id.equals("DO") || id.equals("IT"))
			{

				if (id.equals("DO"))
				{
					vc.setAnnotation(5);
				}

				if (id.equals("IT"))
				{
					vc.setAnnotation(6);
				}
			}
		}
		return vc;
	}

	/**
	 * Clears the whole family value, annotation included, only when the node's move is among the
	 * targets, and in that case returns the old value. Otherwise it returns null and changes
	 * nothing.
	 */
	public FamilyValue deleteBoardObject(GameEditor game, Node node, Collection<? extends BoardObject> target)
	{
		ValueMove vc = (ValueMove) node.getFamilyValue(this);
		if (vc == null)
		{
			return null;
		}
		BoardMove m = vc.getMove();
		if (m != null && target.contains(m))
		{
			game.editProperty(node, this, null);
			return vc;
		}

		return null;
	}

	public FamilyValue addBoardObject(GameEditor game, Node node, Collection<? extends BoardObject> target)
	{
		// Moves are not added as board objects
		return null;
	}

	/**
	 * Adds the node's move to target when there is one; invisible is not touched.
	 */
	public void getBoardObjects(Game game, Node node, Collection<BoardObject> target, Collection<BoardObject> invisible)
	{
		ValueMove vc = (ValueMove) node.getFamilyValue(this);
		if (vc == null)
		{
			return;
		}
		BoardMove m = vc.getMove();
		if (m == null)
		{
			return;
		}
		if (target != null)
		{
			target.add(m);
		}
	}
}
