package net.alromex.sgf;

/**
 * This class implements an internal Sequence view on the nodes, that hides the internal layout of the game tree and
 * allows for linear traversal.
 * <p/>
 * Every second entry of the path is a variation whose nodes are part of the sequence.
 *
 */
class LinearSequence extends java.util.AbstractList<Node> {

  /**
   * path alternates between entries that contribute nodes (even indexes) and entries that act as a
   * link (odd indexes). lengths is filled only at even indexes, so odd entries count as zero.
   */
  protected int size;
  protected Location[] path;
  protected int[] lengths;

  LinearSequence(Location[] locations, Node endNode) {
    path = locations;
    lengths = new int[path.length];

    // Each parent before the last contributes its children up to and including the next path
    // entry. The last one contributes up to endNode, or all its children when endNode is null or
    // not found.
    for(int ct = 0; ct < path.length; ct += 2) {
      Location par = path[ct];
      int endIndex = par.getChildCount() - 1;
      if(ct < (path.length - 2)) {
        endIndex = par.getIndex(path[ct + 1]);
      } else if(endNode != null) {
        int tmp = par.getIndex(endNode);
        if(tmp >= 0) {
          endIndex = tmp;
        }
      }

      // An index of k means k + 1 nodes; for example, stopping at index 2 adds 3 nodes.
      size += (endIndex + 1);
      lengths[ct] += (endIndex + 1);
    }
  }


  /**
   *
   * @param index the position in the line.
   * @return the Nth node in the line.
   */
  public Node get(int index) {
    if((index >= size) || (index < 0)) {
      throw new IndexOutOfBoundsException(index + " not in range 0..." + size);
    }

    // Walks every entry, but odd entries have a length of zero, so they only ever fall through.
    for(int ct = 0; ct < path.length; ct++) {
      Location loc = path[ct];

      if(index < lengths[ct]) {
        return (Node) loc.getChildAt(index);
      }
      index -= lengths[ct];
    }
    // Unreachable while size equals the sum of lengths.
    throw new IndexOutOfBoundsException();
  }

  public int size() {
    return size;
  }

  public boolean contains(Object obj) {
    if(!(obj instanceof Node)) {
      return false;
    }

    return contains((Node) obj);
  }

  public boolean contains(Node n) {
    Variation v = n.getParentVariation();
    for(int ct = 0; ct < path.length; ct += 2) {
      if(path[ct] == v) {
        // A node in a listed variation counts only if it lies before that variation's cutoff.
        return (v.getIndex(n) < lengths[ct]);
      }
    }

    return false;
  }

  public int indexOf(Object obj) {
    if(!(obj instanceof Node)) {
      return -1;
    }

    return indexOf((Node) obj);
  }

  public int indexOf(Node n) {
    Variation v = n.getParentVariation();
    for(int ct = 0; ct < path.length; ct += 2) {
      if(path[ct] == v) {
        int inx = v.getIndex(n);
        if(inx >= lengths[ct]) {
          return -1;
        }

        // Adds the lengths of earlier even entries to turn a local index into a sequence index,
        // for example 3 + 5 = 8.
        for(int cc = ct - 2; cc >= 0; cc -= 2) {
          inx += lengths[cc];
        }

        return inx;
      }
    }

    return -1;

  }
}
