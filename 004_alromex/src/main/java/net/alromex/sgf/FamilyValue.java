/*
 * Serves as the base for a node's value in one property family. It records the owning node and
 * warning flags, and it gives subclasses helpers to merge, clone and reparent the board-object
 * arrays they own. Subclasses apply and clear themselves on a Diagram and may swap colors when a
 * board transform inverts them. The text-map accessors here assert and return null unless a
 * subclass overrides them.
 */
package net.alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import net.alromex.sgf.board.BoardBase;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.TextSorter;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;

/**
 * Base class for all SGF property categories. Each FamilyValue represents a
 * self-contained property collection with cohesive semantic meaning: FIGURE,
 * MOVE, etc.
 * 
 */

public abstract class FamilyValue implements Serializable, Cloneable {

	private Node node;

	/**
	 * A bit set of the WARN_ constants stored in a byte; the constants 1, 2 and 4 are distinct
	 * bits.
	 */
	private byte warningTypes = 0;

	/**
	 * Constant representing no warning type
	 */
	public static final int WARN_NONE = 0;
	/**
	 * Warning type indicating move sequence problem
	 */
	public static final int WARN_ALTERNATION = 1;
	/**
	 * Warning type indicating moving on an occupied intersection
	 */
	public static final int WARN_MOVEPOS = 2;
	/**
	 * Warning type indicating the same board position having two overlapping
	 * marks
	 */
	public static final int WARN_MARKOVERLAPP = 4;

	/**
	 * Shared sorter whose readResolve hands back this static instance, so deserialized values keep
	 * using one object.
	 */
	protected static final TextSorter sorter = new TextSorter() {
		protected Object readResolve() {
			return FamilyValue.sorter;
		}
	};

	public abstract FamilyDef getFamily();

	public abstract void applyValue(Game g, Node node, Diagram d);

	public abstract void clearValue(Game g, Node node, Diagram d);

	public Node getNode() {
		return node;
	}

	void setNode(Node node) {
		this.node = node;
	}

	/**
	 * Asks the owning node, if there is one, to check its cache before the flags are read.
	 */
	public int getWarningType() {
		checkCache();
		return warningTypes;
	}

	public void setWarningType(int newWarningType) {
		warningTypes = (byte) newWarningType;
	}

	protected void checkCache() {
		if (node == null) {
			return;
		}
		node.checkCache();
	}

	/**
	 * Appends source objects whose position is not yet in target. Positions are collected from
	 * target before the loop, so two source objects sharing a new position are both added.
	 */
	protected <T extends BoardObject> void mergeAdd(
			BoardObjectArray<T> target, BoardObjectArray<T> source) {
		HashSet<BoardPosition> positions = new HashSet<>();
		for (int ct = 0; ct < target.size(); ct++) {
			positions.add(target.get(ct).getPosition());
		}
		for (int ct = 0; ct < source.size(); ct++) {
			T obj = source.get(ct);
			if (positions.contains(obj.getPosition())) {
				continue;
			}
			target.add(obj);
		}
	}

	/**
	 * Removes from target every object whose position does not occur in source; the remaining
	 * objects keep their order.
	 */
	protected <T extends BoardObject> void mergeRetain(
			BoardObjectArray<T> target, BoardObjectArray<T> source) {
		HashSet<BoardPosition> positions = new HashSet<>();
		for (int ct = 0; ct < source.size(); ct++) {
			positions.add(source.get(ct).getPosition());
		}
		ArrayList<BoardObject> remove = new ArrayList<>();
		for (int ct = 0; ct < target.size(); ct++) {
			BoardObject obj = target.get(ct);
			if (positions.contains(obj.getPosition())) {
				continue;
			}
			remove.add(obj);
		}
		target.removeAll(remove);
	}

	/**
	 * Moves ownership by detaching the old array from this value and attaching the new one, unless
	 * both are the same object.
	 */
	protected <T extends BoardObject> BoardObjectArray<T> replaceBoardObjectArray(
			BoardObjectArray<T> oldArray, BoardObjectArray<T> newArray) {
		if (oldArray == newArray) {
			return oldArray;
		}
		if (oldArray != null) {
			oldArray.setParent(null);
		}
		if (newArray != null) {
			newArray.setParent(this);
		}
		return newArray;
	}

	protected static <BBase extends BoardBase> ArrayList<BBase> cloneArray(
			ArrayList<BBase> val) {
		if (val == null) {
			return null;
		}
		ArrayList<BBase> v = new ArrayList<>(val.size());
		for (int ct = 0; ct < val.size(); ct++) {
			v.add((BBase) val.get(ct).clone());
		}
		return v;
	}

	/**
	 * The copied array gets this value as its parent.
	 */
	protected <T extends BoardObject> BoardObjectArray<T> cloneArray(
			BoardObjectArray<T> val) {
		if (val == null) {
			return null;
		}
		BoardObjectArray<T> boa = (BoardObjectArray<T>) val.clone();
		boa.setParent(this);
		return boa;
	}

	protected static TreeMap<String, String> cloneMap(TreeMap<String, String> val) {
		if (val == null) {
			return null;
		}
		// Keeps the source map's comparator so the key order stays the same.
		TreeMap<String, String> v = new TreeMap<>(val.comparator());
		v.putAll(val);
		return v;
	}

	public static String combineSGFString(Object obj) {
		if (!(obj instanceof String)) {
			return "";
		}
		return obj.toString();
	}

	static String getSGFResultString(Object arr) {
		if (!(arr instanceof String)) {
			return "?";
		}
		return (String) arr;
	}

	/**
	 * getNode returns null on the copy until setNode is called on it.
	 */
	public Object clone() {
		try {
			FamilyValue val = (FamilyValue) super.clone();
			val.node = null;
			return val;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public boolean isEmpty() {
		return false;
	}

	public SortedMap<String, String> getTextValues() {
		assert (false);
		return null;
	}

	public SortedMap<String, String> getLongValues() {
		assert (false);
		return null;
	}

	public void merge(FamilyValue val) {
	}

	/**
	 * Counts, and logs, the objects that lack either a family value or a node.
	 */
	protected int countUnownedObjects(Collection<BoardObject> col) {
		int cnt = 0;
		Iterator<BoardObject> iter = col.iterator();
		while (iter.hasNext()) {
			BoardObject bo = iter.next();
			if (bo.getFamilyValue() != null && bo.getNode() != null) {
				continue;
			}

			SGFUtil.printLog("problem with " + bo.toString());
			SGFUtil.printLog("problem with " + bo.getFamilyValue() + " "
					+ bo.getNode());
			cnt++;
		}
		return cnt;
	}

	public void swapColors() {
	}

	public void transformExtra(Game g, BoardTransform trans) {
		if (trans.invertColor) {
			swapColors();
		}
	}

	public boolean isTransformExtra() {
		return false;
	}

}
