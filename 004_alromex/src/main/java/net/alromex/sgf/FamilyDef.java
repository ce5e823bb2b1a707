/*
 * Defines a group of SGF properties, keyed by SGF id, and converts between a node's FamilyValue
 * and raw property values. Reading goes through parseSGF2Node, which folds single-valued text
 * properties into the value's text maps. Writing goes through parseNode2SGF, which turns those
 * maps back into string properties through addMap. generateList and generateEList encode board
 * objects as point lists, and generateEList also compresses them into rectangles; parseEList
 * expands such lists back into positions.
 */
package net.alromex.sgf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.BoardValue;
import net.alromex.sgf.parser.type.StringValue;
import net.alromex.sgf.property.ValueTextBase;

/**
 * SGF Data Family Definition
 */

public class FamilyDef implements GenericPropertyFamily {

	private final HashMap<String, GenericProperty> propertyTable = new HashMap<>();

	private int priority = 0;

	/**
	 * Adds one string property to data for each map entry and looks each key up in propertyTable.
	 * A property that needs at least one value but has a null or empty string gets its default
	 * value instead, and it is skipped when there is no default.
	 */
	protected void addMap(SortedMap<String, String> map, NodeDataContainer data) {
		if (map == null) {
			return;
		}
		for (Iterator<Map.Entry<String, String>> iter = map.entrySet()
				.iterator(); iter.hasNext();) {
			Map.Entry<String, String> e = iter.next();
			String prop = e.getKey();
			GenericProperty pdef = getProperty(prop);
			String sval = e.getValue();
			if (pdef.getMinValueCount() > 0
					&& (sval == null || sval.equals(""))) {
				sval = pdef.getDefaultValue();
				if (sval == null) {
					continue;
				}
			}
			StringValue val = new StringValue(sval);
			data.addProperty(getProperty(prop),
					PropertyValue.getPropertyValue(val));
		}
	}

	/**
	 * Joins two optional strings with a space. When only one is non-null it is returned as is, and
	 * when both are null the result is null.
	 */
	protected static String merge(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return null;
		}
		if (s1 != null && s2 == null) {
			return s1;
		}
		if (s1 == null && s2 != null) {
			return s2;
		}

		return s1 + " " + s2;
	}

	protected static String first(String s1, String s2) {
		if (s1 != null) {
			return s1;
		}
		return s2;
	}

	protected static Object first(Object s1, Object s2) {
		if (s1 != null) {
			return s1;
		}
		return s2;
	}

	public Object getTreeMessage(FamilyValue val) {
		return null;
	}

	public void addProp(GenericProperty prop) {
		propertyTable.put(prop.getSGFId(), prop);
	}

	/**
	 * Emits one single-point value per board object. When key is non-null, only objects whose
	 * includeThis accepts it are kept. A null board gives an empty array.
	 */
	public PropertyValue[] generateList(List<? extends BoardObject> board,
			String key) {
		ArrayList<PropertyValue> arr = new ArrayList<>();
		if (board == null) {
			return new PropertyValue[0];
		}
		for (int i = 0; i < board.size(); i++) {
			BoardObject obj = board.get(i);
			if (key == null || obj.includeThis(key)) {
				arr.add(PropertyValue.getPropertyValue(new BoardValue(obj
						.getPosition())));
			}
		}
		return arr.toArray(new PropertyValue[arr.size()]);
	}

	/**
	 * Orders positions row by row, by y first and then by x, so positions next to each other along
	 * a row come out adjacent.
	 */
	private static Comparator<BoardPosition> positionComparatorY = new Comparator<BoardPosition>() {
		public int compare(BoardPosition bp1, BoardPosition bp2) {
			if (bp1.getY() != bp2.getY()) {
				if (bp1.getY() > bp2.getY()) {
					return 1;
				} else {
					return -1;
				}
			}
			if (bp1.getX() == bp2.getX()) {
				return 0;
			} else if (bp1.getX() > bp2.getX()) {
				return 1;
			} else {
				return -1;
			}
		}
	};

	/**
	 * Orders [start, end] row runs by their start position, x first and then y, so runs starting
	 * in the same column come out in row order.
	 */
	private final static Comparator<BoardPosition[]> positionComparatorArr = new Comparator<BoardPosition[]>() {
		public int compare(BoardPosition[] pair1, BoardPosition[] pair2) {
			BoardPosition bp1 = pair1[0];
			BoardPosition bp2 = pair2[0];
			if (bp1.getX() != bp2.getX()) {
				if (bp1.getX() > bp2.getX()) {
					return 1;
				} else {
					return -1;
				}
			}
			if (bp1.getY() == bp2.getY()) {
				return 0;
			} else if (bp1.getY() > bp2.getY()) {
				return 1;
			} else {
				return -1;
			}
		}
	};

	/**
	 * Compresses the selected positions into rectangles. First, the row-ordered positions are
	 * grouped into horizontal runs; then runs that share both start and end column in consecutive
	 * rows are merged. For example, (1,1),(2,1),(1,2),(2,2) give the runs (1,1)-(2,1) and
	 * (1,2)-(2,2), which merge into the single range (1,1)-(2,2).
	 */
	public PropertyValue[] generateEList(List<? extends BoardObject> board,
			String key) {
		SortedSet<BoardPosition> set = new TreeSet<>(positionComparatorY);

		if (board == null) {
			return new PropertyValue[0];
		}
		for (int i = 0; i < board.size(); i++) {
			BoardObject obj = board.get(i);
			if (key == null || obj.includeThis(key)) {
				set.add(obj.getPosition());
			}
		}
		SortedSet<BoardPosition[]> line = new TreeSet<>(positionComparatorArr);
		{
			BoardPosition start = null;
			BoardPosition end = null;
			Iterator<BoardPosition> iter = set.iterator();
			while (iter.hasNext()) {
				BoardPosition pos = iter.next();
				if (start == null) {
					start = pos;
					end = pos;
					continue;
				}
				// A position extends the current run only if it is in the same row and directly
				// right of the run's end.
				if (pos.getY() == end.getY() && pos.getX() == end.getX() + 1) {
					end = pos;
					continue;
				}
				line.add(new BoardPosition[] { start, end });
				start = pos;
				end = pos;
				continue;
			}

			// Closes the final run, which the loop never adds itself.
			if (start != null) {
				line.add(new BoardPosition[] { start, end });
			}
		}

		ArrayList<PropertyValue> arr = new ArrayList<>();
		BoardPosition[] startLine = null;
		BoardPosition[] endLine = null;
		Iterator<BoardPosition[]> lineIter = line.iterator();
		while (lineIter.hasNext()) {
			BoardPosition[] linePair = lineIter.next();
			if (startLine == null) {
				startLine = linePair;
				endLine = linePair;
				continue;
			}
			if (endLine[0].getX() == linePair[0].getX()
					&& endLine[1].getX() == linePair[1].getX()
					&& endLine[0].getY() + 1 == linePair[0].getY()) {
				endLine = linePair;
				continue;
			}
			// A rectangle whose first corner is the same object as its last corner is written as
			// one point; otherwise it is written as a two-value range.
			if (startLine[0] == endLine[1]) {
				arr.add(PropertyValue.getPropertyValue(new BoardValue(
						startLine[0])));
			} else {
				arr.add(PropertyValue
						.getPropertyValue(new BoardValue(startLine[0]),
								new BoardValue(endLine[1])));
			}
			startLine = linePair;
			endLine = linePair;
		}

		// Flushes the rectangle that is still open when the loop ends.
		if (startLine != null) {
			if (startLine[0] == endLine[1]) {
				arr.add(PropertyValue.getPropertyValue(new BoardValue(
						startLine[0])));
			} else {
				arr.add(PropertyValue
						.getPropertyValue(new BoardValue(startLine[0]),
								new BoardValue(endLine[1])));
			}
		}
		return arr.toArray(new PropertyValue[arr.size()]);
	}

	public int getGroup() {
		return 1;
	}

	public int getPriority() {
		return priority;
	}

	public Iterator<String> getPropIterator() {
		return propertyTable.keySet().iterator();
	}

	public GenericProperty getProperty(String id) {
		return propertyTable.get(id);
	}

	public int getTreeMessagePriority(FamilyValue val) {
		return 1;
	}

	public boolean treeDataChanges() {
		return false;
	}

	/**
	 * Expands each two-value range into every position between its corners inclusive, and each
	 * single value into one position; values with no elements are ignored. The HashSet removes
	 * duplicates, so the order of the returned list is not defined.
	 */
	public ArrayList<BoardPosition> parseEList(ArrayList<PropertyValue> pval) {
		HashSet<BoardPosition> v = new HashSet<>(4);
		for (PropertyValue propValue : pval) {
			ElementaryValue val = propValue.getValue1();
			if (propValue.getValueCount() > 1) {
				ElementaryValue endVal = propValue.getValue2();
				for (int x = val.getLocationX(); x <= endVal.getLocationX(); x++) {
					for (int y = val.getLocationY(); y <= endVal
							.getLocationY(); y++) {
						v.add(BoardPosition.getPosition(x, y));
					}
				}
			} else if (propValue.getValueCount() == 1) {
				v.add(BoardPosition.getPosition(val.getLocationX(),
						val.getLocationY()));
			}
		}
		ArrayList<BoardPosition> arr = new ArrayList<>();
		arr.addAll(v);
		return arr;
	}

	/**
	 * Writes both the text map and the long-text map of this family's value on the node back out
	 * as string properties.
	 */
	public void parseNode2SGF(Game g, Node node, NodeDataContainer data) {
		FamilyValue vc = node.getFamilyValue(this);
		addMap(vc.getTextValues(), data);
		addMap(vc.getLongValues(), data);
	}

	/**
	 * Builds a fresh value from getNewValue. Only if it is a ValueTextBase does this fill its
	 * maps, and only from properties that take fewer than two values and whose getAllowedTypes(1,
	 * 0) result shares a bit with 0xc.
	 */
	public FamilyValue parseSGF2Node(Game g, Node node,
			HashMap<GenericProperty, ArrayList<PropertyValue>> props) {

		FamilyValue vc = getNewValue();
		if (vc instanceof ValueTextBase) {
			SortedMap<String, String> mapAll = vc.getTextValues();
			SortedMap<String, String> mapLong = vc.getLongValues();
			assert (mapAll != null);

			for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> entry : props
					.entrySet()) {
				GenericProperty p = entry.getKey();
				if (p.getMaxValueCount() < 2
						&& (p.getAllowedTypes(1, 0) & 0xc) != 0) {
					String id = p.getSGFId();
					ArrayList<PropertyValue> pval = entry.getValue();

					String str = "";
					boolean longVal = false;
					// Trimmed values are joined with spaces, or with newlines once any value has
					// type 8 and a long-text map exists; in that case the whole string goes to
					// mapLong. For example, " a" and "b " give "a b".
					for (PropertyValue pval1 : pval) {
						if (pval1.getValueCount() > 0) {
							ElementaryValue val = pval1.getValue1();
							longVal |= val.isType(8)
									&& (mapLong != null);
							if (str.length() == 0) {
								str = val.getString().trim();
							} else if (longVal) {
								str = str + "\n" + val.getString().trim();
							} else {
								str = str + " " + val.getString().trim();
							}
						}
					}
					if (longVal) {
						mapLong.put(id, str);
					} else {
						mapAll.put(id, str);
					}
				}
			}
		}
		return vc;
	}

	public void postReadProcess(Game g, FamilyValue val) {
	}

	public void setPriority(int nro) {
		this.priority = nro;
	}

	public FamilyValue getNewValue() {
		return null;
	}

	public void getAllBoardObjects(Game game, Node node,
			Collection<BoardObject> target) {
		// Collects objects only when the concrete family also implements BoardObjectSource;
		// otherwise target is left unchanged.
		if (this instanceof BoardObjectSource) {
			((BoardObjectSource) this)
					.getBoardObjects(game, node, target, null);
		}
	}

}
