/*
 * Defines the game-information property family as one shared instance and adjusts its text values
 * after reading. The constructor registers each property. The properties registered through
 * addPropDef are also recorded, by SGF id, in one of two static maps, and getNewValue adds those
 * maps as empty-string defaults to every new ValueInfo. After the superclass parse, parseSGF2Node
 * folds LT and LC into OT, and RD into DT, when the standard target is missing or empty.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.PropertyValue;

public class FamilyInfo extends FamilyDef
{
	/**
	 * Ids that get an empty-string default among the short text values of a new ValueInfo; only
	 * addPropDef fills this map and initLong.
	 */
	static TreeMap<String, String> initShort;
	static TreeMap<String, String> initLong;

	/**
	 * Initialized after the two map fields, which have no initializer and so are still null while
	 * this constructor runs; addPropDef therefore creates them on first use.
	 */
	static FamilyInfo info = new FamilyInfo();

	// Extra SGF element
	public static final String SGF_PASS_COUNT = "GWRIPC"; // Passed count

	public static final String SGF_LEVEL = "GWRIEL"; // Engine level

	public static final String SGF_GUID = "GWRIGI"; // Game ID

	public static final String SGF_CLIENT = "GWRICI"; // Client ID

	public static final String SGF_ENGINE_COLOR = "GWRIEC"; // Engine color

	/**
	 * Registers the property as addProp does, and also gives it a default entry in new values.
	 * Only properties added through this method get such a default. Bit 8 of the allowed-type mask
	 * for (1, 0) selects the long map; any other mask selects the short one.
	 */
	protected void addPropDef(GenericProperty prop)
	{
		addProp(prop);
		if (initLong == null) initLong = new TreeMap<String, String>();
		if (initShort == null) initShort = new TreeMap<String, String>();
		// Long text properties go to the long values, others to the short ones
		if ((prop.getAllowedTypes(1, 0) & 8) != 0)
		{
			initLong.put(prop.getSGFId(), "");
		} else
		{
			initShort.put(prop.getSGFId(), "");
		}
	}

	protected FamilyInfo()
	{
		addProp(new PropDef("AN*", "5A1", this, 1, 1, 4));
		addProp(new PropDef("CP*", "5A2", this, 1, 1, 4));
		addProp(new PropDef("SO*", this, 1, 1, 4));

		addProp(new PropDef("EV*", "0I1", this, 1, 1, 4));
		addPropDef(new PropDef("GN*", "0I2", this, 1, 1, 4, " "));
		addPropDef(new PropDef("DT*", "0I3", this, 1, 1, 4));

		addProp(new PropDef("GC*", "6", this, 1, 1, 8));

		addProp(new PropDef("ON*", this, 1, 1, 4));

		addProp(new PropDef("PC*", this, 1, 1, 4));

		addProp(new PropDef("RU*", this, 1, 1, 4));

		addProp(new PropDef("RO*", this, 1, 1, 4));

		addProp(new PropDef("US*", this, 1, 1, 4));

		addPropDef(new PropDef("KM*", "4G1", this, 1, 1, 4));
		addPropDef(new PropDef("HA*", "4G2", this, 1, 1, 4));
		addProp(new PropDef("TM*", "4G3", this, 1, 1, 4));

		addProp(new PropDef("OT*", "4G4", this, 1, 1, 4));

		addPropDef(new PropDef("RE*", "4G5", this, 1, 1, 4));

		addPropDef(new PropDef("PB*", "1B1", this, 1, 1, 4, " "));
		addPropDef(new PropDef("BR*", "1B2", this, 1, 1, 4));
		addProp(new PropDef("BT*", "2B1", this, 1, 1, 4));
		addPropDef(new PropDef("PW*", "1W1", this, 1, 1, 4, " "));
		addPropDef(new PropDef("WR*", "1W2", this, 1, 1, 4));
		addProp(new PropDef("WT*", "2W1", this, 1, 1, 4));

		addProp(new PropDef("LT*", this, 1, 1, 4));
		addProp(new PropDef("LC*", this, 1, 1, 4));
		addProp(new PropDef("RD*", this, 1, 1, 4));

		addProp(new PropDef(SGF_PASS_COUNT, this, 1, 1, 1));
		addProp(new PropDef(SGF_LEVEL, this, 1, 1, 4));
		addProp(new PropDef(SGF_GUID, this, 1, 1, 4));

		addProp(new PropDef(SGF_CLIENT, this, 1, 1, 4));

		addProp(new PropDef(SGF_ENGINE_COLOR, this, 1, 1, 4));
	}

	public static FamilyInfo getFamilyInfo()
	{
		return info;
	}

	public int getGroup()
	{
		return 16;
	}

	public FamilyValue parseSGF2Node(Game game, Node node, HashMap<GenericProperty, ArrayList<PropertyValue>> props)
	{
		FamilyValue value = super.parseSGF2Node(game, node, props);
		Map<String, String> tval = value.getTextValues();

		// Convert the non-standard LT/LC time properties into OT
		String lt = tval.get("LT");
		String lc = tval.get("LC");
		String ot = tval.get("OT");
		// Runs only when both LT and LC are present and OT is absent or empty; otherwise all three
		// stay untouched. Example: LT " 30" and LC "5 " trim to 30 and 5, and since 5 starts with
		// a digit, OT becomes "5x30 byo-yomi".
		if (lt != null && lc != null && (ot == null || ot.length() == 0))
		{
			lt = lt.trim();
			lc = lc.trim();
			tval.remove("LT");
			tval.remove("LC");
			if (lc.length() != 0 && Character.isDigit(lc.charAt(0)))
			{
				tval.put("OT", lc + "x" + lt + " byo-yomi");
			} else
			{
				// An empty LC, or one not starting with a digit, leaves only the trimmed LT text
				// as OT.
				tval.put("OT", lt);
			}
		}
		// Use RD as the date when DT is missing
		String rd = tval.get("RD");
		String dt = tval.get("DT");
		// RD is moved, not copied, and only when DT is absent or empty; if DT already has a value,
		// RD stays in place.
		if (rd != null && (dt == null || dt.length() == 0))
		{
			tval.remove("RD");
			tval.put("DT", rd);
		}

		return value;
	}

	public FamilyValue getNewValue()
	{
		// Each call builds a new ValueInfo and adds the static defaults into its own long and text
		// maps, so every value starts with the same empty entries.
		ValueInfo vinfo = new ValueInfo();
		vinfo.getLongValues().putAll(initLong);
		vinfo.getTextValues().putAll(initShort);
		return vinfo;
	}

}
