package net.alromex.sgf;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.view.BoardTransform;

/**
 *  Edit a game tree. Any change that may be performed through some editing operation
 *  go through this class.
 * <p/>
 * The implementation is split into public interface methods that are used to edit the
 * tree, and provide a location that can be used later on to start modifications of the
 * associated properties or move other nodes around.
 */
public abstract class GameEditor {

  /**
   *  Holds the state of the editor.
   */
  protected int state = 0;

  /**
   *  Return the game that this editor is associated to.
   * @return the game that is manipulated by this editor.
   */
  public abstract Game getGame();

  /**
   *  Start an editing session.
   */
  public abstract void startEdit();

  /**
   *  Check in the rest of the editing methods to see if the editor has been invoked.
   */
  public abstract void verifyEditingOngoing();

  /**
   *  Complete the editing operations.
   */
  public abstract void commit();

  /**
   * Create an editor on this game. This constructor launches the edit session (startEdit()).
   */
  protected GameEditor() {
    // Runs before any subclass constructor body, so a startEdit override sees the subclass fields
    // still unset.
    startEdit();
  }

  /**
   *  Perform a property modification.
   * @param node the node whose property is modified.
   * @param prop the property family of the property.
   * @param value the new property value.
   */
  public abstract void editProperty(Node node, GenericPropertyFamily prop, FamilyValue value);

  /**
   * Perform a property modification for a generugic property.
   * @param node         the node from which a property should be added
   * @param value        the new property.
   */
  public abstract void editProperty(Node node, FamilyValue value);

  /**
   * Designate whether it is necessary for the editor to be notified before
   * the editing takes place.
   * @param node         the node to be changed.
   */
  public abstract void editPropertyEditStart(Node node);

  /**
   * Edit a generic property after showing a standard property dialog.
   * The node to be modified must be setup properly for the property to
   * be edited.
   * @param node  The object that is to have the property changed.
   * @param value The property value to be changed.
   * @return the Location that indicates where to place the cursor in the
   * main view.
   */
  public abstract Location editPropertyChange(Node node, FamilyValue value);

  /**
   * Removes all properties from a node.
   * @param node the Node that is to be changed.
   * @return the Location that indicates where to place the cursor in the
   * main view.
   */
  public abstract Location editClearContent(Node node);

  /**
   *  Standard method to remove a property.
   * @param node The object that is to have the property deleted.
   * @param prop The property family object that is to be deleted.
   * @return return the Location that indicates where to place the cursor in the
   * main view.
   */
  public abstract Location editDeleteProperty(Node node, GenericPropertyFamily prop);

  /**
   *  Generic method to change properties to whatever the value is.
   * @param node The Node that is to have the property changed.
   * @param prop the ValueLiteral with the Family that is to be changed.
   * @return the Location that indicates where the cursor should be placed in the
   * main view.
   */
  public abstract Location editModifyProperty(Node node, FamilyValue prop);

  /**
   * Add an object from the board to some kind of container. This can either be done
   * as appended operation to some property or as a  substitution of the property.
   * @param node       the node that is to be changed.
   * @param boardObjects the objects to be added.
   * @param append the flag to indicate whether the previous data should be there.
   * @return Location to be used to set the cursor in the main view.
   */
  public abstract Location editAddBoardObject(Node node, java.util.Collection<? extends BoardObject>
      boardObjects, boolean append);

  /**
   * Add objects from the board to some kind of container, appending them to the
   * existing data.
   * @param node the node that is to be changed.
   * @param boardObjects the objects to be added.
   * @return Location to be used to set the cursor in the main view.
   */
  public Location editAddBoardObject(Node node, java.util.Collection<? extends BoardObject> boardObjects) {
    // The two-argument form always appends and never replaces existing property data.
    return editAddBoardObject(node, boardObjects, true);
  }

  /**
   * Delete an object from the board. The object list must be of the same type.
   * @param boardObjects list of all objects that are to be removed.
   * @return Location to be used to place the cursor in the main view.
   */
  public abstract Location editDeleteBoardObject(java.util.Collection<? extends BoardObject>
      boardObjects);

  /**
   * Move an object from one property container to another. The transformer identifies
   * the transformation for the content to be moved.
   * @param from        the identification of the container.
   * @param boardObjects list of objects that are to be moved.
   * @param transfomer  BoardTransform that is used to modify the object.
   */
  public abstract void editMoveBoardObject(java.util.Collection<Node> from,
                       java.util.Collection<? extends BoardObject> boardObjects,
                       BoardTransform transfomer);

  /**
   * Create a new moves sequence at the position node.
   * @param oldNode    identifies the location where a new move sequence is added
   * @param newPosition is first move exacted in the new move sequence.
   * @param after boolean the flag to indicate whether the 'newNode' is added before or after the 'node.
   * @return Node where the first generateMove of the newNode is located
   */
  public abstract Node editAddVariation(Node oldNode, Location newPosition, boolean after);

  /**
   * Add a node to the tree with an optional target Location.
   * @param oldNode The Node directly before or after the new node. If equal to <i>null</i> the editor implementation
   *       is free to select any position/node.
   * @param newNode the Node that contains all properties etc. of the node to be added i.e., information such as the
   *       new move, comment etc.
   * @param after boolean the flag to indicate whether the 'newNode' is added before or after the 'node.
   * @return the Node where the new node has been added, can occur e.g., when a temp node has to be created or the node
   *       selected in the outline is different from the one that is needed for adding the entry.
   */
  public abstract Node editAddNode(Node oldNode, Node newNode, boolean after);


  /**
   * Delete a single node from the tree, do nothing if the node is the root node.
   * @param node      the node that is to be deleted.
   * @return the 'original' node id the editor has not to perform an operation. Otherwise it will the deleted
   * node and the last subnode of the deleted node.
   */
  public abstract Location editDeleteNode(Node node);

  /**
   * Add a node to the tree with an optional target Location.
   * @param node The Node directly before the new node. If equal to <i>null</i> the editor implementation
   *       is free to select any position/node.
   * @param newNode the Node that contains all properties etc. of the node to be added i.e., information such as the
   *       new move, comment etc.
   * @return the Node where the new node has been added, can occur e.g., when a temp node has to be created or the node
   *       selected in the outline is different from the one that is needed for adding the entry.
   */
  public Node editAddNode(Node node, Node newNode) {
    // The two-argument form always inserts after the given node.
    return editAddNode(node, newNode, true);
  }

  /**
   * Add a node to the tree with an optional target Location.
   * @param node The Node directly after the new node. This must be a valid node..
   * @param newNode the Node that contains all properties etc. of the node to be added i.e., information such as the
   *       new move, comment etc.
   * @return the Node where the new node has been added, can occur e.g., when a temp node has to be created or the node
   *       selected in the outline is different from the one that is needed for adding the entry.
   */
  public Node editAddNodeBefore(Node node, Node newNode) {
    return editAddNode(node, newNode, false);
  }

  /**
   * Add a single node holding the move behind the given node.
   * @param node    identifies the node behind which the generateMove should be added.
   * @param newPosition the move of the new node.
   * @return the node of the added generateMove, or something prior to it (e.g., a new node) if more than one element has to be added.
   */
  public Node editAddMove(Node node, ValueMove newPosition) {
    // Wraps the move in a fresh node; the returned node can differ from it when the editor has to
    // add more than one node.
    Node newNode = new Node(newPosition);
    return editAddNode(node, newNode);
  }

  /**
   * Move a sequence of nodes from one location to another. The last indices are all exclusive
   * i.e., if you move a whole Variation, set start = 0 and end = source.length.
   *
   * @param source the source node that contains a sequence of node that can be moved.
   * @param startIndex    the first index that is to be moved.
   * @param endIndex      index that lists the last element + 1 that is to be moved.
   * @param dest          the destination position behind the element into which the
   *                      sequence of moved objects should be 'pasted'.
   * @param destIndex     position within the destination behind which the 'end' node should be inserted.
   * @param copy          true, if the nodes should be copied to the point (cf. copy and pase in text apps).
   * @return the locations where the moved tree fragments have been placed into the game.
   */
  public abstract Location[] editMoveTree(Location source, int startIndex, int endIndex,
                                          Location dest, int destIndex, boolean copy);


  /**
   * Move a variation to be a new the main variation of this arena.
   *
   * @param arenaStart the node that holds the variations.
   * @param arenaSize  the index of the variation that is to be replaced.
   * @param end        the index of the variation that is to become the main one.
   * @return the new Locations in the arena.
   */
  public abstract Location[] editMainVariation(Node arenaStart, int arenaSize, int end);


  /**
   * Move a variation out of the existing game tree to become a game of its own right.
   * <p/>
   * This operation just moves the current variation out, i.e., it keeps the variation
   * in a new tree.
   *
   * @param startNode Node defining the arena of the variation that is to be moved.
   * @return the node the variation hung from, in this game's tree.
   */
  public abstract Location[] editMoveToGame(Node startNode);

  /**
   *  Delete a series of nodes, from start to end.
   * @param parent the parent object that holds the node to be deleted.
   * @param start  the index of the first node to be removed.
   * @param end the index after the last node to be removed.
   * @return the variation that contains the next variation after the one that has been deleted.
   */
  public abstract Location editDeleteTree(Location parent,
                                          int start, int end);

  /**
   *  Paste from a String. Users will most likely prefer to use the {@link #editPasteSGF(Node, java.io.Reader)} method.
   * @param parent the variation into which the sgf is inserted.
   * @param insertPos the index at which the sgf should be inserted.
   * @param sgf The source of the data. This reader must provide SGF data.
   * @param select boolean true, if the inserted data should be hold 'highlighted'.
   * @return the new location of the tree fragment.
   */
  public abstract Location editPasteSGF(Variation parent, int insertPos,
                                        java.io.Reader sgf, boolean select);

  /**
   *  Delete a node and all of its children.
   * @param loc the location that is to be deleted.
   * @return the variation that contains the next variation after the one that has been deleted,
   * or null if loc is the root node.
   */
  public Location editDeleteLocation(Location loc) {
    // Parent and index are looked up before the root check, so the root must still have a parent
    // with a child store, or this throws first.
    Location parent = loc.getParent();
    int inx = parent.getIndex(loc);
    // The root is never deleted; null tells the caller nothing happened.
    if (loc == getGame().getRootNode()) {
      return null;
    }
    // Deletes the one child at inx, because the end index is exclusive; for example inx 3 gives
    // the range 3 to 4.
    return editDeleteTree(parent, inx, inx + 1);
  }

  /******************************************************************************************************************
   ** Concatenation support.
   ******************************************************************************************************************/

  /**
   *  Paste sgf data behind the given node.
   * @param topNode the node behind which the SGF data is pasted.
   * @param sgf     the data thats to be pasted in.
   * @return the new location of the tree fragment.
   */
  public Location editPasteSGF(Node topNode, java.io.Reader sgf) {
    Variation parent = topNode.getParentVariation();
    // Inserts directly after topNode: a node at index 2 places the pasted data at index 3.
    int insertPos = parent.getIndex(topNode) + 1;
    return editPasteSGF(parent, insertPos, sgf, true);
  }

  /**
   *  Reorder a node to appear as different variation.
   * @param parent the node holding the continuations.
   * @param fromVar the continuation that is moved.
   * @param toVar the target position of the continuation.
   * @return the new locations of the moved continuation.
   */
  public Location[] editReorderContinuation(Node parent, int fromVar, int toVar) {
    Location[] newLoc;
    // Continuation 0 is the main line and is handled by a main-variation swap; the others sit in
    // the arena at index continuation - 1.
    if ((toVar == 0) || (fromVar == 0)) {
      if (toVar == 0) {
        newLoc = editMainVariation(parent, 0, fromVar - 1);
      } else {
        newLoc = editMainVariation(parent, toVar - 1, 0);
      }
    } else {
      // Moves the single variation at fromVar - 1 (the end index is exclusive) to toVar - 1 within
      // the same node, with the copy flag set.
      newLoc = editMoveTree(parent, fromVar - 1, fromVar, parent, toVar-1,true);
    }
    return newLoc;
  }
}
