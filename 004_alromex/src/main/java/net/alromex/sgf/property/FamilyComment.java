/*
 * Defines the comment property family and converts between SGF properties and a ValueComment. On
 * reading, the superclass builds the value, then TC text is merged into C, and the evaluation and
 * private position flags are copied into their own fields. On writing, V and the private flags are
 * appended from those fields after the superclass output. One shared instance is reached through
 * getFamilyComment.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.HashMap;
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

public class FamilyComment extends FamilyDef {

  static FamilyComment comment = new FamilyComment();
  
  static final String REF_EQUAL_PRIVAT = "GWRIREF";
  static final String NODE_LOCALIZATION_ID = "GWRILID";
  static final String NODE_EXCEPTION_TEXT = "GWRIMEX"; 
  
  protected FamilyComment() {
    // comment properties
    addProp(new PropDef("C *+",this,1,1,8,   " "));
    addProp(new PropDef("N *",this,1,1,4,    " "));
    addProp(new PropDef("V",this,1,1,2,  "0"));    // evaluation
    addProp(new PropDef(REF_EQUAL_PRIVAT,this,1,1,1,  "0"));
    addProp(new PropDef(NODE_LOCALIZATION_ID,this,1,1,4,  ""));
    addProp(new PropDef(NODE_EXCEPTION_TEXT,this,1,1,4,  ""));
    addProp(new PropDef("TC+",this,1,1,8,    " "));
  }
  
  @Override
  public Object getTreeMessage(FamilyValue val) {
    // Only a node name is used as the tree message; a value without a name yields null.
    ValueComment value = (ValueComment) val;
    if (value.getNodeName() != null) { 
      return value.getNodeName();
    }
    return null;
  }
  
  public static FamilyComment getFamilyComment() {
    return comment;
  }

  @Override
  public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
    
    ValueComment vc = (ValueComment) node.getFamilyValue(this);
    super.parseNode2SGF(game,node,data);

    // V is written only when an evaluation is set, and the stored Double is wrapped as a
    // real-number value.
    Double valc = vc.getValue();
    if (valc != null) {
      PropertyValue val =
        PropertyValue.getPropertyValue(new FloatValue(valc.doubleValue()));
      data.addProperty(getProperty("V"),val);
    }
    
    int pflag = vc.getPositionFlags();
    // Zero flags are not written, so reading back such a file leaves the flags at whatever a fresh
    // ValueComment holds.
    if (pflag != 0) {
      PropertyValue val = PropertyValue.getPropertyValue(
          new IntValue(pflag) );
      data.addProperty(getProperty(REF_EQUAL_PRIVAT),val);
    }
    
  }
  /**
   * Parses the comment family properties; TC text is appended to the
   * comment text.
   */
  @Override
  public FamilyValue parseSGF2Node(Game game,Node node,
                                   HashMap<GenericProperty,ArrayList<PropertyValue>> props) {
  
    ValueComment vc =  (ValueComment) super.parseSGF2Node(game,node,props);
                                                          
    String c = vc.getLongValues().get("C");
    String tc = vc.getLongValues().get("TC");
    // TC is removed from the long values whether or not it has text, so it is never written back
    // on its own; its text survives only inside C.
    vc.getLongValues().remove("TC");
    if ((tc != null) && (tc.length() > 0)) {
      if ((c == null) || (c.length() == 0)) {
        c = tc;
      } else {
        // Example: C " nice " and TC "move" become "nice\nmove"; both parts are trimmed only when
        // both are non-empty, otherwise TC replaces the empty C as is.
        c = c.trim()+"\n"+tc.trim();
      }
      vc.getLongValues().put("C",c);
    }
  
    for (Map.Entry<GenericProperty,ArrayList<PropertyValue>> ent : props.entrySet()) {
      GenericProperty p = ent.getKey();
      String id = p.getSGFId();
      ArrayList<PropertyValue> pval = ent.getValue();
      // Only the first value of V and of the private flags property is read; any further values
      // are ignored.
      if (id.equals("V")) {
        vc.setValue(Double.valueOf(pval.get(0).getValue1().
            getFloat()));
      } else if (id.equals(REF_EQUAL_PRIVAT)) {
        vc.setPositionFlags(
            pval.get(0).getValue1().
            getInt());
      } else if (id.equals("HO")) {
        ;
      }
    }
    
    return vc;
  }

  @Override
  public FamilyValue getNewValue() {
    return new ValueComment();
  }
  
}
