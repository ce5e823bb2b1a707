/*
 * Converts the four SGF timing properties BL, WL, OB and OW between parsed node data and a
 * ValueTime held on a node. parseSGF2Node walks the parsed property map and fills a new ValueTime,
 * reading BL and WL as floats and OB and OW as integers; it ignores any other id. parseNode2SGF
 * goes the other way and writes only the fields that are non-null. One shared instance is built
 * when the class loads and is returned by getFamilyTime.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.FloatValue;
import net.alromex.sgf.parser.type.IntValue;

public class FamilyTime  extends FamilyDef {
	
	/**
	 * Created once in the static block below; every caller of getFamilyTime gets this same object.
	 */
	static FamilyTime time;
	
	static {
		time=new FamilyTime();
	}
	protected FamilyTime() {

		addProp(new PropDef("BL", "bt1", this, 1, 1, 2));
		addProp(new PropDef("WL", "wt1", this, 1, 1, 2));
		addProp(new PropDef("OB", "bt2", this, 1, 1, 1));
		addProp(new PropDef("OW", "bt2", this, 1, 1, 1));
	}

	/**
	 * 
	 * @return FamilyTime object
	 */
	public static FamilyTime getFamilyTime() {
		return time;
	}

	public void parseNode2SGF(Game game, Node node,
			NodeDataContainer data) {
		
		// The cast expects the node's value for this family to be a ValueTime, which is what
		// parseSGF2Node produces; any other type throws ClassCastException.
		ValueTime vc=(ValueTime)node.getFamilyValue(this);
		Double d;
		// A null field means the property was absent, so no property is written for it.
		d=vc.getBlackLeft();
		if (d!=null) {
			data.addProperty(getProperty("BL"), 
					PropertyValue.getPropertyValue(new FloatValue(d.doubleValue())));
		}
		d=vc.getWhiteLeft();
		if (d!=null) {
			data.addProperty(getProperty("WL"), 
					PropertyValue.getPropertyValue(new FloatValue(d.doubleValue())));
		}
		Integer v=vc.getBlackPeriod();
		if (v!=null) {
			data.addProperty(getProperty("OB"), 
					PropertyValue.getPropertyValue(new IntValue(v.intValue())));
		}
		v=vc.getWhitePeriod();
		if (v!=null) {
			data.addProperty(getProperty("OW"), 
					PropertyValue.getPropertyValue(new IntValue(v.intValue())));
		}

	}

	public FamilyValue parseSGF2Node(Game game,
			Node node,HashMap<GenericProperty,ArrayList<PropertyValue>> props) {
		double tleft;

		ValueTime vc=new ValueTime();
		
		Iterator<Map.Entry<GenericProperty, ArrayList<PropertyValue>>>it=props.entrySet().iterator();
		Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent;
		while(it.hasNext()) {
			ent=it.next();
			GenericProperty p=ent.getKey();
			ArrayList<PropertyValue> pval=ent.getValue();
			String id=p.getSGFId();
			// Only the first value of each property is read, and later values are ignored; an
			// empty list throws IndexOutOfBoundsException.
			PropertyValue pv=pval.get(0);

			// Example: BL[120.5] sets black's time left to 120.5, and OB[3] sets black's remaining
			// periods to 3.
			if (id.equals("BL")||id.equals("WL")) {
				tleft=pv.getValue1().getFloat();
				if (id.equals("BL")) vc.setBlackLeft(new Double(tleft));
				else vc.setWhiteLeft(new Double(tleft));
			} else if (id.equals("OB")||id.equals("OW")) {
				int periodleft=pv.getValue1().getInt();
				if (id.equals("OB")) vc.setBlackPeriod(periodleft);
				else vc.setWhitePeriod(periodleft);
			}
		}
		return vc;
	}
}
