package net.alromex.sgf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;

import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilyRoot;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.FamilyUnknown;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.property.ValueTime;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.Diagram;

/**
 * Class to represent the information in an SGF Node.
 */
public final class Node extends Location {
  
	/**
	 * Internal storage for properties.
	 * Due to the wide variance in the number of data values in a Node,
	 * we have a data mechanism that is memory efficient.
	 * There are 3 cases: No values, 1 value, or multiple values.
	 * <OL>
	 * <LI>nodeValue == null, there are no values in this Node.</LI>
	 * <LI>nodeValue instanceof FamilyValue, there is a single value in this Node.</LI>
	 * <LI>nodeValue instanceof FamilyValue[],
	 *     there are multiple values in the array for this Node.</LI>
	 * </OL>
	 */
	private Object nodeValue = null;
	
	/** The total number of node Types. */
	static int nodeTypes = PropertyFactory.getFamilyCount();
	
	/**
	 * clonedData is indexed by family priority, with length nodeTypes and nulls for absent
	 * families.
	 */
	public static class NodeDataCopy {
		FamilyValue[] clonedData;
	}

	/**
	 * Walks families in priority order. hasNext advances pos past empty slots, so calling it
	 * repeatedly is harmless.
	 */
	class ValueIterator implements Iterator<FamilyValue> {
		int pos = 0;

		public boolean hasNext() {
			while (pos < nodeTypes) {
				if (getValue(pos) != null) {
					return true;
				}
				pos++;
			}
			return false;
		}

		public FamilyValue next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			// pos already points at a non-null value, because hasNext stopped on it.
			final FamilyValue val = getValue(pos);
			pos++;
			return val;
		}

		public void remove() {
			throw new UnsupportedOperationException("Remove not supported.");
		}

	}

	/** Base constructor. */
	public Node() {
	}

	/**
	 * Constructor with an initial value.
	 * 
	 * Creates the Node and puts the value in the appropriate place for the
	 * Family of the value.
	 * 
	 * @param value
	 *            The initialized value for this Node.
	 */
	public Node(FamilyValue value) {
		// A null value leaves an empty node. On an empty node the group check always passes, so
		// the value is always stored.
		if (value != null) {
			setFamilyValue(value.getFamily(), value);
		}
	}

	/**
	 * Constructor to load a Node based on data from a previous Node.
	 * 
	 * @param data
	 *            Data copied from a previous Node.
	 * @see #getDataClone()
	 */
	public Node(NodeDataCopy data) {
		setData(data);
	}

	/**
	 * Return an iterator for the FamilyValues of this Node.
	 * <P>
	 * The iterator will return {@link FamilyValue} objects.
	 * <P>
	 * Remove is not supported.
	 * 
	 * @return The iterator.
	 */
	public Iterator<FamilyValue> valueIterator() {
		return new ValueIterator();
	}

	/**
	 * Merge the contents of this Node with another node.
	 * 
	 * @param n
	 *            The other node.
	 * @see FamilyValue#merge(FamilyValue)
	 */
	public void merge(Node n) {
		for (int ct = 0; ct < nodeTypes; ct++) {
			final FamilyValue nVal = n.getValue(ct);
			FamilyValue val = getValue(ct);
			if (nVal != null) {
				if (val == null) {
					// Clone the value and add it to this Node.
					setValue(ct, (FamilyValue) nVal.clone());
				} else {
					val.merge(nVal);
				}
			}
		}
	}
	
	/** Return the set of all possible continuations from this node.
	 * @return the LinkedHashSet.
	 */
	public LinkedHashSet<Node> getContinuations() {
		// Insertion order puts the next node first, followed by each branch's first node in branch
		// order. The extra capacity slot is for the next node.
		final LinkedHashSet<Node> res = new LinkedHashSet<Node>(getChildCount() + 1);
		final Node nxt = (Node) getNext();
		if (nxt != null) {
			res.add(nxt);
		}
		for (int ct = 0; ct < getChildCount(); ct++) {
			res.add(getVariationAt(ct).getNodeAt(0));
		}
		return res;
	}

	/**
	 * Return all the next moves from this point.
	 * Searches forward from this node in its variation, and into every
	 * branch on the way, until a node with a move is found.
	 * A node with setup data ends the search of that line.
	 * 
	 * @param cont The list to add the Nodes and moves to.
	 * @see #getContinuations()
	 */
	public void getNextMoves(Map<Node, BoardMove> cont) {
		final Variation var = getParentVariation();
		// Search forward till we find a marker for the next move.
		for (int pos = var.getIndex(this); pos < var.getChildCount(); pos++) {
			final Node n = var.getNodeAt(pos);
			// Only nodes with a move value return a BoardMove.
			final BoardMove bm = n.getBoardMove();
			if (bm != null) {
				// Found a good move.  Add it and return.
				cont.put(n, bm);
				return;
			}
			// Can't do anything with setup change at this point.
			if (n.getValueSetup() != null) {
				return;
			}
			// Try all variations at this node for a move.
			for (int ct = 0; ct < n.getChildCount(); ct++) {
				n.getVariationAt(ct).getNodeAt(0).getNextMoves(cont);
			}
		}
	}

	/**
	 * Return all the next moves from this point.
	 * Starts the search at the next node and at the first node of each branch.
	 * 
	 * @param cont The list to add the Nodes and moves to.
	 * @see #getNextMoves(Map)
	 */
	public void getContinuationMoves(Map<Node, BoardMove> cont) {
		final Node nxt = (Node) getNext();
		if (nxt != null) {
			nxt.getNextMoves(cont);
		}
		for (int ct = 0; ct < getChildCount(); ct++) {
			getVariationAt(ct).getNodeAt(0).getNextMoves(cont);
		}
	}

	/**
	 * Apply this node to a position.
	 * <P>
	 * @param g The current game.
	 * @param d Diagram used for display and modification.
	 * @param mods If present (not null) contains a list of {@link FamilyValue}
	 *  objects to override for this application.
	 *  Only one {@link FamilyValue} is used per type.
	 */
	public void applyNode(Game g, Diagram d, Map<GenericPropertyFamily, FamilyValue> mods) {
		// Loop over all elements in forward order.
		FamilyDef[] fam = PropertyFactory.getFamilyPriority();
		for (int ct = 0; ct < nodeTypes; ct++) {
			// See if we have an override for this value.
			FamilyValue v = getValue(ct);
			// Uses containsKey, so a key mapped to null hides this node's own value for that
			// family.
			if (mods != null && mods.containsKey(fam[ct])) {
				v = mods.get(fam[ct]);
			}
			if (v != null) {
				v.applyValue(g, this, d);
			}
		}
	}

	/**
	 * Remove this node from a position.
	 * <P>
	 * @param g The current game.
	 * @param d Diagram used for display and modification.
	 * @see #applyNode
	 */
	public void clearNode(Game g, Diagram d) {
		// Loop over all elements in forward order.
		for (int ct = 0; ct < nodeTypes; ct++) {
			final FamilyValue val = getValue(ct);
			if (val != null) {
				val.clearValue(g, this, d);
			}
		}
	}

	/**
	 * Override method for getChildCount.
	 * It will operate on the node or on the branches of the previous node.
	 * @param sib The target of the call.
	 * @return The number of children for the node.
	 * @see Variation#getChildCount
	 * @see #getChildCount()
	 */
	public int getChildCount(boolean sib) {
		if (sib) {
			return getSiblingCount();
		}
		return getChildCount();
	}
	
	/**
	 * Override method for getChildAt.
	 * It will operate on the node or on the branches of the previous node.
	 * @param sib The target of the call.
	 * @param inx The index requested.
	 * @return The child at the specified position.
	 * @see Variation#getChildAt
	 */
	public Variation getChildAt(boolean sib, int inx) {
		if (sib) {
			return getSiblingAt(inx);
		}
		return (Variation) getChildAt(inx);
	}
	
	/**
	 * Gets the Sibling count for this Node.
	 * Returns 0 if there is no previous node.
	 * @return the number of branches off the parent.
	 */
	public int getSiblingCount() {
		final Node n = (Node) getPrevious();
		if (n == null) {
			return 0;
		}
		return n.getChildCount();
	}
	
	/**
	 * Gets the branch of the parent at Index.
	 * @param inx Index to get.
	 * @return A Variation object.
	 */
	public Variation getSiblingAt(int inx) {
		final Node n = (Node) getPrevious();
		// Needs a previous node. getSiblingCount returns 0 in that case, so bounding inx by it
		// avoids the call.
		return (Variation) n.getChildAt(inx);
	}
	
	/**
	 * Generate the raw data for a game header.
	 *
	 * @param g the current game.
	 * @param data The output object.
	 */
	public void generateRootRawData(Game g, NodeDataContainer data) {
		FamilyRoot.getFamilyRoot().parseNode2SGF(g, this, data);
	}
	
	/**
	 * Generate the data from a Node.
	 * @param g the Game.
	 * @param root Output root specific data.
	 * @return The generated data.
	 */
	private NodeDataContainer generateNodeData(Game g, boolean root) {
		NodeDataContainer data = new NodeDataContainer(0);
		if (root) {
			this.generateRootRawData(g, data);
		}
		// Root data goes in first, then families from the highest priority index down to 0.
		for (int ct = nodeTypes - 1; ct >= 0; ct--) {
			final FamilyValue val = getValue(ct);
			if (val != null) {
				val.getFamily().parseNode2SGF(g, this, data);
			}
		}
		return data;
	}
	
	/**
	 * Generate the SGF data from a Node.
	 * @param g the Game.
	 * @param root Output root specific data.
	 * @return The generated data.
	 */
	public NodeDataContainer generateRawData(Game g, boolean root) {
		return this.generateNodeData(g, root);
	}
	
	/**
	 * Return the Value of this Node for the FamilyDef type.
	 * @param fam We want this Node type.
	 * @return The subclass that manages this Family type.
	 */
	public FamilyValue getFamilyValue(GenericPropertyFamily fam) {
		return getValue(fam);
	}

	/**
	 * Gets the comment data for this Node.
	 * @return The comment, maybe {@code null}.
	 */
	public ValueComment getValueComment() {
		return (ValueComment) getValue(FamilyComment.getFamilyComment());
	}

	/**
	 * Gets the Information data for this Node.
	 * @return The information object, maybe {@code null}.  Calls the
	 * {@link #getValue(GenericPropertyFamily)} method.
	 */
	public ValueInfo getValueInfo() {
		return (ValueInfo) getValue(FamilyInfo.getFamilyInfo());
	}

	/**
	 * Gets the Move data for this Node.
	 * @return The Move object, maybe {@code null}.  Calls the
	 * {@link #getValue(GenericPropertyFamily)} method.
	 */
	public ValueMove getValueMove() {
		return (ValueMove) getValue(FamilyMove.getFamilyMove());
	}

	/**
	 * Gets the setup data for this Node.
	 * @return The setup object, maybe {@code null}.  Calls the
	 * {@link #getValue(GenericPropertyFamily)} method.
	 */
	public ValueSetup getValueSetup() {
		return (ValueSetup) getValue(FamilySetup.getFamilySetup());
	}

	/**
	 * Gets the Board Mark data for this Node.
	 * @return The Board Mark object, maybe {@code null}.  Calls the
	 * {@link #getValue(GenericPropertyFamily)} method.
	 */
	public ValueMark getValueMark() {
		return (ValueMark) getValue(FamilyMark.getFamilyMark());
	}

	/**
	 * Gets the Figure data for this Node.
	 * @return The Figure object, maybe {@code null}.  Calls the
	 * {@link #getValue(GenericPropertyFamily)} method.
	 */
	public ValueFigure getValueFigure() {
		return (ValueFigure) getValue(FamilyFigure.getFamilyFigure());
	}

	/**
	 * Gets the territory definition data for this Node.
	 * @return The territory definition object, maybe {@code null}.  Calls the
	 * {@link #getValue(GenericPropertyFamily)} method.
	 */
	public ValueTerritory getValueTerritory() {
		return (ValueTerritory) getValue(FamilyTerritory.getFamilyTerritory());
	}

	/**
	 * Gets the Unknown data for this Node.
	 * @return The unknown object, maybe {@code null}.  Calls the
	 * {@link #getValue(GenericPropertyFamily)} method.
	 */
	public ValueUnknown getValueUnknown() {
		return (ValueUnknown) getValue(FamilyUnknown.getFamilyUnknown());
	}

	/**
	 * Returns a {@link BoardMove} associated with this node.
	 * Returns null if there is no move.
	 * @return a BoardMove.
	 */
	public BoardMove getBoardMove() {
		final ValueMove vm = getValueMove();
		if (vm == null) {
			return null;
		}
		return vm.getMove();
	}
	
	/**
	 * Gets the comment data for this Node as a String.
	 * @return The comment, maybe {@code null}.  Calls the
	 * {@link #getValueComment} method.
	 */
	public String getComment() {
		final ValueComment c = getValueComment();
		if (c == null) {
			return null;
		}
		return c.getComment();
	}

	/**
	 * Gets the Parent Node of the Parent Variation.
	 * Returns null if the call does not have a tree above it.
	 * @return A Node object.
	 */
	public Node getGrandParentNode() {
		final Variation v = getParentVariation();
		if (v == null) {
			return null;
		}
		return v.getParentNode();
	}
	
	/**
	 * Gets the Parent Variation of this Node.
	 * Returns null if not in a Variation.
	 * @return A Variation object.
	 */
	public Variation getParentVariation() {
		return (Variation) getParent();
	}

	/**
	 * Asks the parent variation, if any, to update its cached values.
	 * 
	 * @see Variation#updateCached()
	 */
	public void checkCache() {
		final Variation var = getParentVariation();
		if (var == null) {
			return;
		}
		var.updateCached();
	}
	
	/**
	 * Generates the warning type for the tree display.
	 * Checks all property families for warning conditions.
	 *
	 * @return The binary ored warning value used by the tree renderer.
	 */
	public int warningLevel() {
		int level = 0;
		for (int ct = 0; ct < nodeTypes; ct++) {
			FamilyValue val = getValue(ct);
			if (val != null) {
				// ORs each family's warning bits, so a bit from any family survives.
				level |= val.getWarningType();
			}
		}
		return level;
	}
	
	/**
	 * Checks to see if this Node can be rolled into the parent
	 * referance, rather than being drawn on its own.
	 * A Node is eligible to be merged if:
	 * 1/ All non-empty FamilyValues are moves, time or unknown values.
	 * 2/ A move in this Node is not a pass.
	 * @return If we can merge this Node into the parent.
	 * 
	 */	
    public boolean isTreeGroupable() {
    	boolean moveOk = true;
		for (int ct = 0; ct < nodeTypes; ct++) {
			FamilyValue val = getValue(ct);
			if (val instanceof ValueMove) {
				ValueMove move = (ValueMove) val;
				final BoardMove bm = move.getMove();
				// Only a pass blocks grouping here. A move value with no BoardMove is accepted,
				// and the loop continues so other families can still return false.
				if (bm != null && bm.getPosition().isPass()) {
					moveOk = false;
				}
			} else if (val instanceof ValueUnknown
					|| val instanceof ValueTime) {
				// Can be ignored.
			} else if (val != null && !val.isEmpty()) {
				return false;
			}
		}
		return moveOk;
    }

	/**
	 * Reads all values in node to determine if one of the nodes
	 * has been selected as the canonical representation of this data.
	 * <P>
	 * The rendition wins if:<OL><LI>It has the highest priority.</LI></OL>
	 * <P>
	 * The code will return the value of the highest priority item
	 * that is a String.
	 * If there is a tie the first Family in priority order wins.
	 * @return The tree rendered message, if any for this node setup.
	 * @see GenericPropertyFamily#getTreeMessagePriority(FamilyValue)
	 */
	public String getTreeText() {
		final FamilyDef[] fam = PropertyFactory.getFamilyPriority();
		String msg = "";
		int pri = 0;
		for (int ct = 0; ct < fam.length; ct++) {
			FamilyValue val = getValue(ct);
			if (val != null) {
				final GenericPropertyFamily f = (GenericPropertyFamily) fam[ct];
				final int p = f.getTreeMessagePriority(val);
				// Priority must be strictly greater, so a family needs priority above 0 to supply
				// text, and on a tie the earlier family wins. Returns an empty string when nothing
				// qualifies.
				if (p > pri) {
					final Object m = f.getTreeMessage(val);
					if (m != null && m instanceof String) {
						msg = (String) m;
						pri = p;
					}
				}
			}
		}
		return msg;
	}

	/**
	 * Gets the branch at Index.
	 * @param Index Index how this branch is attached to the root.
	 * @return A Variation object.
	 */
	public Variation getVariationAt(int Index) {
		return (Variation) getChildAt(Index);
	}

	/**
	 * Determines if we can add this Family to the active Node.
	 * <P>
	 * The direction for this is:<UL>
	 * <LI>Figure out what groups the node is meant to be in from existing types.</LI>
	 * <LI>If it is NO_GROUP always add.</LI>
	 * <LI>Verify that no HIGH_GROUP type is being used.  Would imply two different values.</LI>
	 * <LI>Verify that no LOW_GROUP type is being used.  Would imply two different values.</LI>
	 * </UL>
	 * @param fam The Family we want to add to the Node.
	 * @return True the Family can be added.
	 * @see GenericPropertyFamily#getGroup()
	 */
	public boolean isAddFamilyAllowed(GenericPropertyFamily fam) {
		// Keeps only bits 0x2 and 0x4 of the group. A result of 0 has no conflicts, so it is
		// always allowed. Example: new grp 4 against an existing family with group 2 fails the
		// first test. New grp 4 against existing group 8 passes the first test (8 & 6 = 0) but
		// fails the second (8 & 0xc = 8, not 4).
		final int grp = fam.getGroup() & 6;
		if (grp == 0) {
			return true;
		}
		final int families = PropertyFactory.getFamilyCount();
		final FamilyDef[] FamilyOrder = PropertyFactory.getFamilyPriority();
		for (int ct = 0; ct < families; ct++) {
			if (getValue(ct) != null) {
				int thisGroup = FamilyOrder[ct].getGroup();
				int oldGrp = thisGroup & 6;
				// Continue, since NO_GROUP is allowed.
				if ((oldGrp != 0) && (oldGrp != grp)) {
					return false;
				}
				oldGrp = thisGroup & 0xc;
				if ((oldGrp != 0) && (oldGrp != grp)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Parse the raw SGF data into the node.
	 * @param g Game to parse data into.
	 * @param data The raw SGF data.
	 * @param root If the root property family should be parsed.
	 */
	public void parseRawData(Game g,
			NodeDataContainer data,
			boolean root) {
		FamilyDef[] FamilyOrder = PropertyFactory.getFamilyPriority();
		// Clears the node first so values from an earlier parse do not survive. The parse bypasses
		// isAddFamilyAllowed.
		clearData();
		HashMap<GenericPropertyFamily, HashMap<GenericProperty, ArrayList<PropertyValue>>> allFamilies = data.getFamilies();
		for (int ct = nodeTypes-1; ct >= 0; ct--) {
			HashMap<GenericProperty, ArrayList<PropertyValue>> gp = allFamilies.get(FamilyOrder[ct]);
			if (gp != null) {
				setValue(ct, FamilyOrder[ct].parseSGF2Node(g, this, gp));
			}
		}
		// Perform post read operations on those elements that need it.
		for (int ct = nodeTypes-1; ct >= 0; ct--) {
			FamilyValue val = getValue(ct);
			if (val != null) {
				val.getFamily().postReadProcess(g, val);
			}
		}
		// Clear unused properties.
		for (int ct = nodeTypes-1; ct >= 0; ct--) {
			final FamilyValue val = getValue(ct);
			if (val != null && val.isEmpty()) {
				setValue(ct, null);
			}
		}
	}
	
	/**
	 * Add a FamilyValue to this node.
	 * An existing value of the Family is always replaced.
	 * Otherwise, the value is only added if the Family is allowed.
	 * @param fam the FamilyDef value.
	 * @param value The value.
	 * @see #isAddFamilyAllowed(GenericPropertyFamily)
	 * @see #setValue(int, FamilyValue)
	 */
	void setFamilyValue(GenericPropertyFamily fam, FamilyValue value) {
		final int inx = fam.getPriority();
		FamilyValue val = getValue(inx);
		// Replacing an existing value skips the group check. Passing a null value clears that
		// family.
		if (val != null || isAddFamilyAllowed(fam)) {
			setValue(inx, value);
		}
	}
	
	/**
	 * Clears the contents of this node.
	 */
	void editClearFamilyValues() {
		clearData();
	}
	
	/**
	 * Check to see if the FamilyValue for this node is NULL.
	 * @return If the node has no FamilyValue(s) attached.
	 */
	public boolean isEmpty() {
		for (int ct = 0; ct < nodeTypes; ct++) {
			if (getValue(ct) != null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns all the {@link BoardObject}(s) associated with this point in the tree.
	 * This includes all {@link BoardObject} attached to the node.
	 * @param game The underlying game to interrogate.
	 * @param target Where the {@link BoardObject}(s) that are visible should be placed.
	 * @param invisible Where the {@link BoardObject}(s) that are invisible should be placed.
	 * @see BoardObjectSource
	 */
	public void getBoardObjects(Game game, Collection<BoardObject> target, ArrayList<BoardObject> invisible) {
		for (int ct = 0; ct < nodeTypes; ct++) {
			final FamilyValue val = getValue(ct);
			if (val != null) {
				final FamilyDef fam = val.getFamily();
				if (fam instanceof BoardObjectSource) {
					BoardObjectSource bos = (BoardObjectSource) fam;
					bos.getBoardObjects(game, this, target, invisible);
				}
			}
		}
	}

	/**
	 * Returns all the static {@link BoardObject}(s) associated with this point in the tree.
	 * This includes all {@link BoardObject}(s) attached to the node.
	 * @param game The underlying game to interrogate.
	 * @param target Where the {@link BoardObject}(s) are placed.
	 */
	public void getAllBoardObjects(Game game, Collection<BoardObject> target) {
		for (int ct = 0; ct < nodeTypes; ct++) {
			final FamilyValue val = getValue(ct);
			if (val != null) {
				final FamilyDef fam = val.getFamily();
				fam.getAllBoardObjects(game, this, target);
			}
		}
	}

	/**
	 * Standard method to wrap this object around a child.
	 * See {@link Location#getLocationCopy()}.
	 * @return The Location of the child.
	 */
	Location getLocationCopy() {
		final Node n = new Node();
		// The copy carries cloned data only, never this node's tree links.
		n.setData(this.getDataClone());
		return n;
	}
	
	/**
	 * The string returned from the method is the results of an SGF write on the node data.
	 * Does not include links to other nodes.
	 * Uses the {@link NodeDataContainer#toString()} method.
	 * @return A String representing the data stored in this Node.
	 */
	public String toString() {
		// Passes a null Game, so the families' output here must not depend on a game.
		final NodeDataContainer ndc = generateNodeData(null, false);
		return ndc.toString();
	}
	
	/**
	 * Return a clone of the internal data for transport to other nodes.
	 * Modification of this Node after calling this method is not reflected in the
	 * returned copy.
	 * Uses the {@link FamilyValue#clone()} method to do the copy.
	 * @return the clone of the data from this Node.
	 */
	public NodeDataCopy getDataClone() {
		final NodeDataCopy data = new NodeDataCopy();
		data.clonedData = new FamilyValue[nodeTypes];
		for (int ct = 0; ct < nodeTypes; ct++) {
			final FamilyValue val = getValue(ct);
			if (val != null) {
				data.clonedData[ct] = (FamilyValue) val.clone();
			}
		}
		return data;
	}
	
	/**
	 * Update the Node from a previous source.
	 * The code will clear values not in the target source.
	 * @param data The data from a previous {@code Node#getDataClone()} call.
	 * @see #getDataClone()
	 */
	public void setData(NodeDataCopy data) {
		for (int ct = 0; ct < nodeTypes; ct++) {
			// Each value is cloned again, so one NodeDataCopy can be applied to several nodes
			// without sharing values. clonedData must have at least nodeTypes entries.
			if (data.clonedData[ct] != null) {
				setValue(ct, (FamilyValue) data.clonedData[ct].clone());
			} else {
				setValue(ct, null);
			}
		}
	}
	
	/**
	 * Return the current FamilyValue(s) in the Node as an array.
	 * If no Values are present in the node return null.
	 * @return The FamilyValue[] of internal values.
	 */
	public FamilyValue[] getValues() {
		if (nodeValue == null) {
			return null;
		}
		if (nodeValue instanceof FamilyValue) {
			// Returns a new array on each call, and null rather than an empty array when there are
			// no values.
			return new FamilyValue[]{(FamilyValue) nodeValue};
		}
		int values = 0;
		for (int ct = 0; ct < nodeTypes; ct++) {
			if (getValue(ct) != null) {
				values++;
			}
		}
		FamilyValue val[] = new FamilyValue[values];
		values = 0;
		for (int ct = 0; ct < nodeTypes; ct++) {
			FamilyValue v = getValue(ct);
			if (v != null) {
				val[values++] = v;
			}
		}
		return val;
	}
	
	/**
	 * Minor optimization to return the count of the FamilyValue(s) in this node.
	 * @return The count of FamilyValue(s) for this node.
	 */
	public int getValueCount() {
		if (nodeValue == null) {
			return 0;
		}
		if (nodeValue instanceof FamilyValue) {
			return 1;
		}
		int values = 0;
		for (int ct = 0; ct < nodeTypes; ct++) {
			if (getValue(ct) != null) {
				values++;
			}
		}
		return values;
	}
	
	/**
	 * Returns the value for the Family at index.
	 * @param inx The index ({@link GenericPropertyFamily#getPriority()}) of the Family type.
	 * @return The FamilyValue, if any.
	 */
	private FamilyValue getValue(int inx) {
		if (nodeValue == null) {
			return null;
		}
		if (nodeValue instanceof FamilyValue) {
			FamilyValue fv = (FamilyValue) nodeValue;
			if (fv.getFamily().getPriority() == inx) {
				return fv;
			}
			return null;
		}
		// Array slots are indexed by family priority. In single-value form, the stored value's own
		// priority decides whether inx matches it.
		return ((FamilyValue[]) nodeValue)[inx];
	}
	
	/**
	 * Returns the value for the Family at index.
	 * @param f The Family type.
	 * @return The FamilyValue, if any.
	 * @see #getValue(int)
	 */
	private FamilyValue getValue(GenericPropertyFamily f) {
		return getValue(f.getPriority());
	}
	
	/**
	 * Sets the value for the Family at index.
	 * @param inx The index ({@link GenericPropertyFamily#getPriority()}) of the Family type.
	 * @param value The FamilyValue.
	 */
	private void setValue(int inx, FamilyValue value) {
		// Keeps nodeValue in its compact form: null when no value is present, a bare FamilyValue
		// when one is, and an array indexed by family priority when two or more are. The array
		// form always holds at least two entries, because clearing down to one collapses it back
		// to the bare value. The node back-reference is moved from the old value to the new one
		// before storage changes.
		final FamilyValue oldVal = getValue(inx);
		if (oldVal == null && value == null) {
			// Not changing anything.
			return;
		}
		// Handle node association.
		if (oldVal != null) {
			// Clear the old node reference.
			oldVal.setNode(null);
		}
		if (value != null) {
			// Set our reference.
			value.setNode(this);
		}
		// Handle basic operations.
		if (nodeValue == null) {
			nodeValue = value;
			// New value.  No other ones are checked for duplicates.
			return;
		}
		if (nodeValue instanceof FamilyValue) {
			// A non-null oldVal in single-value form means inx is the stored value's own priority,
			// so this either replaces it or leaves the node empty.
			if (oldVal != null) {
				// Replacing or clearing the single value.
				nodeValue = value;
				return;
			}
			if (value == null) {
				// Clearing when one thing is there gets handled above.
				return;
			}
			// Adding new value.  Create an array if new value differs.
			FamilyValue v = (FamilyValue) nodeValue;
			// Sized nodeTypes so any family's priority is a valid index. Example: the existing
			// value has priority 3 and the new one priority 8, giving two filled slots.
			FamilyValue values[] = new FamilyValue[nodeTypes];
			values[v.getFamily().getPriority()] = v;
			values[inx] = value;
			nodeValue = values;
			return;
		}
		// Here we have have an array.
		FamilyValue nv[] = (FamilyValue[]) nodeValue;
		nv[inx] = value;
		if (value == null) {
			// Clearing the value.  Check for one left.
			int vInx = -1;
			for (int ct = 0; ct < nv.length; ct++) {
				if (nv[ct] != null) {
					if (vInx >= 0) {
						// Found two.
						return;
					}
					vInx = ct;
				}
			}
			// No values left.
			assert (vInx >= 0);
			// Replace our single item.
			nodeValue = nv[vInx];
		}
	}
	
	/**
	 * Clear the internal values for this node.
	 * Does not affect the link associations for this node.
	 */
	private void clearData() {
		for (int ct = 0; ct < nodeTypes; ct++) {
			setValue(ct, null);
		}
	}
	
}
