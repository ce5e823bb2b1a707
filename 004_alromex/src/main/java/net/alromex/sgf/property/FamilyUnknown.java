/*
 * Holds definitions for property ids that no other family claims. getProperty returns an existing
 * definition, or else creates, registers and returns a new Unknown for that id, so later lookups
 * of the same id reuse it.
 */
package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.GenericProperty;

public class FamilyUnknown  extends FamilyDef {
	
	static FamilyUnknown unknown;
	
	static {
		unknown=new FamilyUnknown();
	}
	protected FamilyUnknown() {
	}

	/**
	 * 
	 * @return FamilyUnknown object
	 */
	public static FamilyUnknown getFamilyUnknown() {
		return unknown;
	}

	public GenericProperty getProperty(String key) {
		GenericProperty prop=super.getProperty(key);
		if (prop!=null) return prop;
		
		// Not known property.Create definition now:		
		prop=new Unknown(key);
		// Registering the definition here makes the next super.getProperty call for this key find
		// it.
		addProp(prop);
		return prop;
	}
	public FamilyValue getNewValue() {
		return new ValueUnknown();
	}	
}
