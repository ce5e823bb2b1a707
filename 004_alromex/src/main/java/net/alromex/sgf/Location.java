package net.alromex.sgf;

/**
 * Implement a TreeNode wrapper for the tree for the associated tree view on the
 * game, indicatied in the game's main internal(!) view.
 * There is a one-to-many relationship between a location and the nodes that are part
 * of it, if there is more than one game.
 * <p>
 * Note: a game location is equivalent to an AttributeSet, in that they hold holds
 * game information  useful to the associated view; but in this case, they express
 * relationships between the widgets, instead of properties of the text.
 * 
 */
public abstract class Location implements java.io.Serializable {

  protected Location parent;

  protected ChildStore childStore;

  /**
   * -1 means no cached index; the value is not kept in step with childStore.
   */
  private int cachedIndex = -1;


  abstract Location getLocationCopy();

  public boolean isTreeGroupable() {
    return false;
  }

  protected void childModified() {
    // to be overridden by children who want to know, if this happens.
  }

  public boolean getAllowsChildren() {
    return true;
  }

  public Location getChildAt(int childIndex) {
    if(childStore == null) {
      throw new ArrayIndexOutOfBoundsException();
    } else {
      return childStore.get(childIndex);
    }
  }

  public int getChildCount() {
    if(childStore == null) {
      return 0;
    }
    return childStore.size();
  }

  /**
   * A leaf throws instead of returning -1, so callers must rule out leaves first.
   */
  public int getIndex(Location node) {
    if(childStore == null) {
      throw new ArrayIndexOutOfBoundsException();
    }
    return childStore.getIndex(node);
  }

  public Location getPrevious() {
    if(getParent() == null) {
      return null;
    }

    int pos = getParent().getIndex(this);
    if(pos > 0) {
      return getParent().getChildAt(pos - 1);
    } else {
      return null;
    }
  }

  public Location getPreviousInPath() {
    if(getParent() == null) {
      return null;
    }

    Location loc = getPrevious();
    if(loc != null) {
      return loc;
    } else {
      // At the first position, the step back goes up past the parent to the grandparent.
      return getGrandParent();
    }
  }


  public Location getNext() {
    if(getParent() == null) {
      return null;
    }

    int pos = getParent().getIndex(this);
    if(pos < getParent().getChildCount()-1) {
      return getParent().getChildAt(pos + 1);
    } else {
      return null;
    }
  }


  /**
   * @return the parent location, or null if none exists.
   */
  public Location getParent() {
    return parent;
  }

  /**
   * Retrieve the grand parent node. This method does not stop at a location that
   * has been declared variable, instead it just retrieves the parent of the parent node.
   *
   * @return null, if no parent of the parent node exists.
   */
  public Location getGrandParent() {
    if(parent != null) {
      return parent.getParent();
    } else {
      return null;
    }
  }

  public void insertAfter(Location child, Location newChild) {
    int pos = getIndex(child);
    // A missing child gives -1 from the store, which would insert at 0; this assumes the store
    // reports a miss that way.
    insertAt(pos + 1, newChild);
  }

  public Location remove(Location loc) {
    int pos = getIndex(loc);
    return removeAt(pos);
  }

  public void insertAt(int inx, Location newChild) {
    if(childStore == null) {
      childStore = new ChildStore();
    }
    childStore.insertAt(inx, newChild);
    childModified();
  }

  public Location removeAt(int inx) {
    Location c;

    if(childStore == null) {
      throw new ArrayIndexOutOfBoundsException();
    }

    childStore.removeAt(inx);
    // An empty store is set back to null, so isLeaf stays true exactly when there are no children.
    if(childStore.size() == 0) {
      childStore = null;
      c = getParent();
    } else {
      // Returns the sibling before the removed one, or the new first child when index 0 was
      // removed.
      c = childStore.get(Math.max(0, inx - 1));
    }

    childModified();
    return c;
  }

  public boolean isLeaf() {
    return (childStore == null);
  }

  public void setChilds(Location[] newChild) {
    // Has an effect only on a leaf; a location that already has children is left unchanged.
    if(childStore == null) {
      childStore = new ChildStore(newChild);
    }
  }

 
  void setParent(Game g, Location node) {
    // Game and parent are set together or cleared together; g itself is not stored.
    assert (g == null) == (node == null);

    parent = node;
  }

  /**
   * Retrieve the next Location in the tree keeping to the current tree view.
   * Note that this method can not find the 'last location' within a tree arena --
   * if loc is the last location in the Arena, then null is returned also if variation
   * nodes exist.
   *
   * @param loc the location of a node within the tree
   * @return the next node located on the tree behind loc, or null if loc is the last node.
   */
  public Location getNextChild(Location loc) {
    int inx = getIndex(loc);
    if((inx + 1) < getChildCount()) {
      return getChildAt(inx + 1);
    }
    return null;
  }

  public Location getPreviousChild(Location loc) {
    int inx = getIndex(loc);
    if(inx > 0) {
      return getChildAt(inx - 1);
    }

    return null;
  }

  public java.util.ArrayList<Location> getNodeRange(int start, int end) {
    java.util.ArrayList<Location> all = new java.util.ArrayList<Location>();
    for(int ct = start; ct < end; ct++) {
      all.add(getChildAt(ct));
    }

    return all;
  }

  /**
   * Retrieve a cached index in the game tree for this location.
   * <p/>
   * A caching mechanism to help finding the position of a fixed element in
   * the game tree from a variable location.
   *
   * @return the cached index, -1 if none has been set.
   */
  int getCachedIndex() {
    return cachedIndex;
  }

  /**
   * Set a cached index for this location.
   *
   * @param index the local index in arena.
   */
  void setCachedIndex(int index) {
    cachedIndex = index;
  }
}
