package net.alromex.sgf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilyRoot;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.FamilyTime;
import net.alromex.sgf.property.FamilyUnknown;

/**
 * Class to create and maintain Property Objects.
 * This works by looking up the property name in an internal
 * Hashtable and returning a {@link GenericProperty}
 * object for that property.  The SGF specification describes
 * the set of valid properties, and the Hashtable contains the
 * appropriate entries.
 * In addition, if the property is not found, the routine will
 * create a default object for the property, and place it in the
 * dictionary.
 * <P>
 * All Property Types are managed by separate classes, and need to
 * be added to the {@code initProperty} method.
 * <P>
 * Property Objects are singleton.
 */
public class PropertyFactory {
	
	/** Stores the in-use Object model. */
	private static HashSet<FamilyDef> allFamily = null;
	
	/** Stores the lookup table for all SGF keys. */
	private static HashMap<String, GenericProperty> all;
	
	/** Stores the priority array for all SGF families. */
	private static FamilyDef[] priorityArray;

	/** Private Constructor.  This class shall not be instantiated.  Use static methods to interact. */
	private PropertyFactory() {
		// Empty
	}
	
	/**
	 * Initialize the factory.
	 */
	private static synchronized void init() {
		if (allFamily == null) {
			// allFamily is assigned before initProperty runs, because addProp calls init again on
			// the same thread. The non-null set stops that inner call from starting over, and the
			// held monitor is re-entrant. priorityArray stays null until every family is added.
			allFamily = new HashSet<FamilyDef>();
			all = initProperty();
			priorityArray = initPriority(allFamily);
		}
	}
	
	/**
	 * Add a {@code FamilyDef} that represent a Family of tags to the
	 * Hashtable.
	 * @param ht The Hashtable to add to.
	 * @param fam The Family of tags to add.
	 */
	public static void addProp(HashMap<String, GenericProperty> ht, FamilyDef fam) {
		init();
		if (!allFamily.contains(fam)) {
			// Set the priority of this object.
			// Priority is the current count.  This ensures that the objects
			// will be in zero order.
			fam.setPriority(allFamily.size());
			allFamily.add(fam);
		}
		final Iterator<String> keys = fam.getPropIterator();
		while (keys.hasNext()) {
			final String key = keys.next();
			GenericProperty prop = fam.getProperty(key);
			if (ht.containsKey(key)) {
				SGFUtil.printLog("Key " + key + " multiple definitions");
			}
			// On a duplicate key the later family's property replaces the earlier one, after the
			// message is logged.
			ht.put(key, prop);
		}
	}

	/**
	 * Initialize the property table.
	 * This is where all new property tables must be added.
	 * @return The HashTable of the known Properties.
	 */
	private static HashMap<String, GenericProperty> initProperty() {
		final HashMap<String, GenericProperty> prop = new HashMap<String, GenericProperty>();
		addProp(prop, FamilyRoot.getFamilyRoot());
		addProp(prop, FamilyFigure.getFamilyFigure());
		addProp(prop, FamilyInfo.getFamilyInfo());
		addProp(prop, FamilyMove.getFamilyMove());
		addProp(prop, FamilyTime.getFamilyTime());
		addProp(prop, FamilySetup.getFamilySetup());
		addProp(prop, FamilyMark.getFamilyMark());
		addProp(prop, FamilyTerritory.getFamilyTerritory());
		addProp(prop, FamilyComment.getFamilyComment());
		addProp(prop, FamilyUnknown.getFamilyUnknown());
		return prop;
	}
	
	/**
	 * Initialize the priority array from the Hashtable.
	 * @return The array sorted in Family order.
	 */
	private static FamilyDef[] initPriority(HashSet<FamilyDef> all) {
		final int s = all.size();
		FamilyDef[] priority = new FamilyDef[s];
		final Iterator<FamilyDef> iter = allFamily.iterator();
		while (iter.hasNext()) {
			FamilyDef f = iter.next();
			int pos = f.getPriority();
			// Priorities run 0 to size-1, so every slot is filled whatever order the HashSet
			// iterates in.
			priority[pos] = f;
		}
		return priority;
	}
	
	/**
	 * Return the current count of families.
	 * @return The number of known property families.
	 * @see #getFamilyPriority()
	 */
	public static int getFamilyCount() {
		return getFamilyPriority().length;
	}
	
	/**
	 * Return the Family types in Priority order.
	 * @return the FamilyDef array.
	 * @see GenericPropertyFamily#getPriority()
	 */
	public static FamilyDef[] getFamilyPriority() {
		init();
		return priorityArray;
	}
	
	/**
	 * Return a property Object for a string.  If the string 
	 * was not known, return a default Object for the property,
	 * and cache the result locally.
	 * @param SGFId The SGF tag value, or attribute if unknown.
	 * @return the Property object for the SGF Id.
	 */
	public static GenericProperty getProperty(String SGFId) {
		init();
		// Strip out all characters other than upper case letters.
		String id = SGFId;
		// Fast path: an id made only of A-Z is used as is. Otherwise only those letters are kept,
		// so "aBc" becomes "B".
		for (int ct = 0; ct < SGFId.length(); ct++) {
			char ch = SGFId.charAt(ct);
			if (ch < 'A' || ch > 'Z') {
				id = null;
				break;
			}
		}
		if (id == null) {
			// Gotta do work to scan out the bad characters.
			final StringBuilder sp = new StringBuilder();
			for (int ct = 0; ct < SGFId.length(); ct++) {
				char ch = SGFId.charAt(ct);
				if (ch >= 'A' && ch <= 'Z') {
					sp.append(ch);
				}
			}
			id = sp.toString();
		}
		GenericProperty prop = all.get(id);
		if (prop == null) {
			// Not in Hashtable.
			prop = FamilyUnknown.getFamilyUnknown().getProperty(id);
			// Unknown ids are cached, so the table grows with each distinct unknown id.
			all.put(id, prop);
		}
		return prop;
	}
	
}
