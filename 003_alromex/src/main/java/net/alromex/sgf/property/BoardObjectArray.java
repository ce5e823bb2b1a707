/*
 * Keeps a list of board objects in step with the family value that owns it: each element's family
 * value is set to the list's parent when attached and cleared when detached, and clones start
 * detached.
 */
package net.alromex.sgf.property;

import java.util.Collection;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.util.ParentArray;

public class BoardObjectArray<T extends BoardObject> extends ParentArray<T> {
	public BoardObjectArray() {
		super();
	}
	
	public BoardObjectArray(int size) {
		super(size);
	}
	
	public BoardObjectArray(Collection<T> c) {
		super(c);
	}
	
	@Override
	public void setParent(Object o) {
		// A parent that is not a FamilyValue fails here with a ClassCastException.
		super.setParent((FamilyValue)o);
	}
	
	@Override
	protected T cloneElement(T bobj) {
		if (bobj == null) return null;
		@SuppressWarnings("unchecked")
		T cobj = (T)bobj.clone();
		// The copy starts with no owner, so setElementParent's null check passes when it is
		// attached elsewhere.
		cobj.setFamilyValue(null);
		return cobj;
	}
	
	@Override
	protected void resetElementParent(T bobj) {
		if (bobj == null) return;
		assert bobj.getFamilyValue() == getParent():"Should be "+bobj.getFamilyValue()+"=="+getParent();
		bobj.setFamilyValue(null);
	}
	
	@Override
	protected void setElementParent(T bobj) {
		if (bobj == null) return;
		// An element must be detached first, so it has at most one owner.
		assert bobj.getFamilyValue() == null;
		bobj.setFamilyValue((FamilyValue)getParent());
	}
	
	/**
	 * Unlike the overrides above, these skip the ownership assertions.
	 */
	protected void resetElementParentNoCheck(T bobj) {
		if (bobj == null) return;
		bobj.setFamilyValue(null);
	}
	
	protected void setElementParentNoCheck(T bobj) {
		if (bobj == null) return;
		bobj.setFamilyValue((FamilyValue)getParent());
	}
}
