/*
 * Keeps a ParentArray of board objects whose family value tracks the array's parent: adding an
 * element sets its family value to the parent, removing clears it, and cloned elements start
 * detached. The checked hooks assert that an element is unowned before it is added and owned by
 * this parent before it is removed; the NoCheck variants skip those asserts.
 */
package net.alromex.sgf.property;

import java.util.Collection;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.util.ParentArray;

public class BoardObjectArray<T extends BoardObject>
        extends
        ParentArray<T> {

  public BoardObjectArray() {
    super();
  }
  
  public BoardObjectArray(Collection<T> c) {
    super(c);
  }
  
  @Override
  public void setParent(Object o) {
    super.setParent((FamilyValue) o);
  }
  
  @Override
  protected T cloneElement(T bobj) {
    if (bobj == null) {
      return null;
    }
    // The clone's family value is cleared so it can later be attached through setElementParent
    // without failing its assert.
    T cobj = (T) bobj.clone();
    cobj.setFamilyValue(null);
    return cobj;
  }

  @Override
  protected void resetElementParent(T bobj) {
    if (bobj == null) { // no reset necessary for nulls
      return;
    }
    assert (bobj.getFamilyValue() == getParent()) :
      "Should be " +bobj.getFamilyValue() + "==" + getParent(); 
    bobj.setFamilyValue(null);
  }
  
  @Override
  protected void setElementParent(T bobj) {
    if (bobj == null) { // skip nulls
      return;
    }
    assert bobj.getFamilyValue() == null;
    bobj.setFamilyValue((FamilyValue) getParent());
  }

  protected void resetElementParentNoCheck(T bobj) {
    if (bobj == null) { // no reset necessary for nulls
      return;
    }
    bobj.setFamilyValue(null);
  }
  
  protected void setElementParentNoCheck(T bobj) {
    if (bobj == null) { // skip nulls
      return;
    }
    bobj.setFamilyValue((FamilyValue) getParent());
  }

}
