/*
 * Handles node markup: labels, shape marks and dimmed points, held in a ValueMark with three
 * lists. parseSGF2Node turns a node's property values into BoardLabel, BoardMarkup and
 * BoardDimming objects, dropping off-board points, and parseNode2SGF writes them back out.
 * postReadProcess can then drop a circle on the node's own move. As a BoardObjectSource, the add,
 * delete and get methods let an editor change or list these objects, and each edit returns a clone
 * of the previous value.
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
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.BoardValue;
import net.alromex.sgf.parser.type.StringValue;

public class FamilyMark extends FamilyDef implements BoardObjectSource
{
	static FamilyMark setup = new FamilyMark();

	protected FamilyMark()
	{
		// Markup and labels
		addProp(new PropDef("LB+", this, 1, 2, 16, 4));
		addProp(new PropDef("AR+", this, 2, 2, 16));
		addProp(new PropDef("LN+", this, 1, 2, 16));

		addProp(new PropDef("DD+", this, 1, 2, 16));

		addProp(new PropDef("CR+", this, 1, 2, 16));

		addProp(new PropDef("MA+", this, 1, 2, 16));

		addProp(new PropDef("SQ+", this, 1, 2, 16));

		addProp(new PropDef("TR+", this, 1, 2, 16));

		addProp(new PropDef("SL+", this, 1, 2, 16));

		addProp(new PropDef("M +", this, 1, 2, 16));
		addProp(new PropDef("L +", this, 1, 1, 16));
	}

	public static FamilyMark getFamilyMark()
	{
		return setup;
	}

	/**
	 * Does nothing when the node has no markup value. L is written from the label list before LB,
	 * and LB gets one value per label whose includeThis accepts LB, pairing its position with its
	 * text.
	 */
	public void parseNode2SGF(Game game, Node node, NodeDataContainer data)
	{

		ValueMark vc = (ValueMark) node.getFamilyValue(this);

		if (vc == null)
		{
			return;
		}

		List<BoardLabel> label = vc.getLabel();

		data.addProperty(getProperty("L"), generateList(label, "L"));
		if (label != null)
		{
			for (int ct = 0; ct < label.size(); ct++)
			{
				BoardLabel l = label.get(ct);
				if (l.includeThis("LB"))
				{
					PropertyValue val = PropertyValue.getPropertyValue(new BoardValue(l.getPosition()), new StringValue(
							l.getLabel()));

					data.addProperty(getProperty("LB"), val);

				}
			}
		}
		// Each markup id is handed the same full markup list along with its own id, while the
		// dimming list goes through generateEList for DD.
		List<BoardMarkup> mark = vc.getMarkup();
		data.addProperty(getProperty("M"), generateList(mark, "M"));
		data.addProperty(getProperty("CR"), generateList(mark, "CR"));
		data.addProperty(getProperty("MA"), generateList(mark, "MA"));

		data.addProperty(getProperty("SQ"), generateList(mark, "SQ"));
		data.addProperty(getProperty("TR"), generateList(mark, "TR"));
		data.addProperty(getProperty("SL"), generateList(mark, "SL"));

		List<BoardDimming> dimm = vc.getDimming();
		data.addProperty(getProperty("DD"), generateEList(dimm, "DD"));
	}

	/**
	 * Builds the three lists across all properties of the node, so marks from several ids merge
	 * into one markup list; an id not handled by the branches below adds nothing.
	 */
	public FamilyValue parseSGF2Node(Game game, Node node, HashMap<GenericProperty, ArrayList<PropertyValue>> props)
	{

		ValueMark vc = new ValueMark();

		BoardObjectArray<BoardMarkup> vm = new BoardObjectArray<BoardMarkup>();
		BoardObjectArray<BoardLabel> vl = new BoardObjectArray<BoardLabel>();
		BoardObjectArray<BoardDimming> vd = new BoardObjectArray<BoardDimming>();

		for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent : props.entrySet())
		{
			GenericProperty p = ent.getKey();
			ArrayList<PropertyValue> pval = ent.getValue();

			String id = p.getSGFId();

			// LB and L both yield labels. Only a value with a second part sets the label text, so
			// a bare point gives a label with no text set. A point must pass both the value's
			// isBoard check and the position's.
			if (id.equals("LB") || id.equals("L"))
			{
				for (PropertyValue pval1 : pval)
				{
					ElementaryValue val = pval1.getValue1();
					if (val.isBoard(game))
					{
						int x = val.getLocationX();
						int y = val.getLocationY();
						BoardPosition pos = BoardPosition.getPosition(x, y);
						if (pos.isBoard(game))
						{
							BoardLabel m = new BoardLabel(pos);
							if (pval1.getValueCount() > 1)
							{
								m.setLabel(pval1.getValue2().getString());
							}
							vl.add(m);
						}
					}
				}
			} else if (id.equals("CR") || id.equals("MA") || id.equals("SQ") || id.equals("TR") || id.equals("SL")
					|| id.equals("M"))
			{
				// Symbol codes are MA 1, CR 2, TR 3, SQ 4, SL 5 and M 6; postReadProcess relies on
				// CR being 2. Example: CR[aa][bb] gives two markups with symbol 2, provided both
				// points lie on the board.
				int symbol = 0;
				if (id.equals("MA"))
				{
					symbol = 1;
				} else if (id.equals("CR"))
				{
					symbol = 2;
				} else if (id.equals("TR"))
				{
					symbol = 3;
				} else if (id.equals("SQ"))
				{
					symbol = 4;
				} else if (id.equals("SL"))
				{
					symbol = 5;
				} else if (id.equals("M"))
				{
					symbol = 6;
				}

				ArrayList<BoardPosition> vp = parseEList(pval);

				for (int cp = 0; cp < vp.size(); cp++)
				{
					BoardPosition pos = vp.get(cp);

					if (pos.isBoard(game))
					{
						BoardMarkup m = new BoardMarkup();
						m.setPosition(pos);
						m.setSymbol(symbol);
						vm.add(m);
					}
				}

			} else if (id.equals("DD"))
			{

				ArrayList<BoardPosition> vp = parseEList(pval);

				for (int cp = 0; cp < vp.size(); cp++)
				{
					BoardPosition pos = vp.get(cp);

					if (pos.isBoard(game))
					{
						BoardDimming m = new BoardDimming();
						m.setPosition(pos);
						vd.add(m);
					}
				}
			}
		}
		vc.setMarkup(vm);
		vc.setLabel(vl);
		vc.setDimming(vd);
		return vc;
	}

	/**
	 * Runs only when the read config asks to ignore such circles. It stops early if the node has
	 * no move value, no markup, no move, or a move whose position is not on the board, such as a
	 * pass.
	 */
	public void postReadProcess(Game g, FamilyValue val)
	{
		if (!g.getReadConfig().getIgnoreCGobanCircleNow())
		{
			return;
		}

		ValueMark vc = (ValueMark) val;

		Node n = val.getNode();
		ValueMove m = (ValueMove) n.getFamilyValue(FamilyMove.getFamilyMove());

		if (m == null)
		{
			return;
		}

		List<BoardMarkup> vm = vc.getMarkup();

		if (vm == null || vm.isEmpty())
		{
			return;
		}

		BoardMove bm = m.getMove();

		if (bm == null)
		{
			return;
		}

		BoardPosition pos = bm.getPosition();

		if (!pos.isBoard())
		{
			return;
		}

		// Remove the circle marking the current move
		for (Iterator<BoardMarkup> iter = vm.iterator(); iter.hasNext();)
		{
			BoardMarkup bmu = iter.next();
			if (bmu.getSymbol() == 2 && bmu.getPosition().equals(pos))
			{
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Returns a clone of the value as it was before the change, or null if the node had none.
	 * Targets are removed from the existing lists in place. When all three lists end up null or
	 * empty, the family value is cleared through editProperty; this also happens when there was no
	 * value at all.
	 */
	public FamilyValue deleteBoardObject(GameEditor game, Node node, Collection<? extends BoardObject> target)
	{
		ValueMark vc = (ValueMark) node.getFamilyValue(this);
		ValueMark vo = null;

		if (vc != null)
		{
			vo = (ValueMark) vc.clone();
		}

		List<BoardMarkup> vm = null;
		List<BoardLabel> vl = null;
		List<BoardDimming> vd = null;
		if (vc != null)
		{
			vm = vc.getMarkup();
			vl = vc.getLabel();
			vd = vc.getDimming();
		}

		if (vm != null)
		{
			vm.removeAll(target);
		}

		if (vl != null)
		{
			vl.removeAll(target);
		}

		if (vd != null)
		{
			vd.removeAll(target);
		}

		if ((vm == null || vm.isEmpty()) && (vl == null || vl.isEmpty()) && (vd == null || vd.isEmpty()))
		{
			game.editProperty(node, this, null);
		}

		return vo;
	}

	/**
	 * Returns a clone of the prior value, or null. A missing ValueMark or list is created only
	 * when an object of its type arrives, and objects of other types are skipped. editProperty is
	 * always called, with null if no value existed and nothing was added.
	 */
	public FamilyValue addBoardObject(GameEditor game, Node node, Collection<? extends BoardObject> target)
	{
		ValueMark vc = (ValueMark) node.getFamilyValue(this);
		ValueMark vo = null;

		if (vc != null)
		{
			vo = (ValueMark) vc.clone();
		}

		BoardObjectArray<BoardMarkup> vm = null;
		BoardObjectArray<BoardLabel> vl = null;
		BoardObjectArray<BoardDimming> vd = null;

		if (vc != null)
		{
			vm = vc.getMarkup();
			vl = vc.getLabel();
			vd = vc.getDimming();
		}

		for (BoardObject t : target)
		{
			if (t instanceof BoardMarkup)
			{
				if (vm == null)
				{
					if (vc == null)
					{
						vc = new ValueMark();
					}

					vm = new BoardObjectArray<BoardMarkup>();
					vc.setMarkup(vm);
				}
				vm.add((BoardMarkup) t);

			} else if (t instanceof BoardLabel)
			{
				if (vl == null)
				{
					if (vc == null)
					{
						vc = new ValueMark();
					}
					vl = new BoardObjectArray<BoardLabel>();
					vc.setLabel(vl);
				}
				vl.add((BoardLabel) t);
			} else if (t instanceof BoardDimming)
			{
				if (vd == null)
				{
					if (vc == null)
					{
						vc = new ValueMark();
					}
					vd = new BoardObjectArray<BoardDimming>();
					vc.setDimming(vd);
				}
				vd.add((BoardDimming) t);
			}
		}

		game.editProperty(node, this, vc);

		return vo;
	}

	/**
	 * Adds every markup, label and dimming object to target when target is not null; nothing is
	 * added to invisible.
	 */
	public void getBoardObjects(Game game, Node node, Collection<BoardObject> target, Collection<BoardObject> invisible)
	{
		ValueMark vc = (ValueMark) node.getFamilyValue(this);
		if (vc == null)
		{
			return;
		}
		if (target != null)
		{
			if (vc.getMarkup() != null)
			{
				target.addAll(vc.getMarkup());
			}
			if (vc.getLabel() != null)
			{
				target.addAll(vc.getLabel());
			}
			if (vc.getDimming() != null)
			{
				target.addAll(vc.getDimming());
			}
		}
	}

}
