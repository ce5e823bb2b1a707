package net.alromex.sgf;

/**
 *  This Event class is passed into the GameChangeListener and indicates what areas of the game
 *  have been modified.
 *
 */
@SuppressWarnings("serial")
public class GameChangeEvent extends java.util.EventObject {

  /**
   * Kept separately from the inherited source so the typed getter needs no cast; both always refer
   * to the same game.
   */
  private Game game;

  /**
   * The three sets stay null until the first add, so an event that touches nothing allocates
   * nothing; callers must check for null.
   */
  private java.util.HashSet<Location> modifiedLoc;
  private java.util.HashSet<Node>     modifiedDiagram;
  private java.util.HashSet<Node>     modifiedGameinfo;

  /**
   * A true value asks listeners to redraw everything, whatever the location and node sets hold.
   */
  private boolean boardChanged = false;

  /**
   *  Indicate the change in the game's game tree.
   */
  private boolean treeDataChanged;

  /**
   *  Constructs a GameChangeEvent object.
   * @param g the Game represents the object on which the Event initially occurred
   */
  public GameChangeEvent(Game g) {
      super(g);
      game = g;
  }

  /**
   *  Return the Game of this event.
   * @return the Game to which the event refers.
   */
  public Game getGame() {
    return game;
  }

  /**
   *  Add a location modification.
   * @param loc Location in the game tree.
   */
  public void addModifiedLocation(Location loc) {
    // Created lazily; because it is a HashSet, adding the same location twice records it once.
    if(modifiedLoc == null) {
      modifiedLoc = new java.util.HashSet<Location>();
    }
    modifiedLoc.add(loc);
  }

  /**
   * Add a node to the diagram changes.
   * @param loc Location of the diagram to be repainted.
   */
  public void addModifiedDiagram(Node loc) {
    // Same lazy creation as the location set; duplicate nodes collapse to one entry.
    if(modifiedDiagram == null) {
      modifiedDiagram = new java.util.HashSet<Node>();
    }
    modifiedDiagram.add(loc);
  }

  /**
   * Add a node to the game information changes.
   * @param loc Node of the game where game filders (gameinfo) have been modified.
   */
  public void addModifiedGameinfo(Node loc) {
    if(modifiedGameinfo == null) {
      modifiedGameinfo = new java.util.HashSet<Node>();
    }
    modifiedGameinfo.add(loc);
  }

  /**
   *  Return a list of all modified locations.
   *  Note: This list is null, if no location has been added.
   * @return HashSet all Location that have been modifies by this event.
   */
  public java.util.HashSet<Location> getModifiedLocation() {
    // Returns the live set, not a copy, so listeners that modify it change what later listeners
    // see.
    return modifiedLoc;
  }

  /**
   *  Return a list of all modified diagrams.
   *  Note: This list is null, if no diagram has been added.
   * @return the HashSet of modified diagram nodes.
   */
  public java.util.HashSet<Node> getModifiedDiagram() {
    return modifiedDiagram;
  }

  /**
   * Return a list of all nodes whose game information has been changed.
   *  Note: This list is null, if no node has been added.
   * @return the list of nodes that are associated with a change in game information.
   */
  public java.util.HashSet<Node> getModifiedGameinfo() {
    return modifiedGameinfo;
  }

  /**
   * Indicate that the entire board has changed (and all if its view).
   * @return true, if the entire board has changed.
   */
  public boolean isBoardChanged() {
    return boardChanged;
  }

  /**
   * Set up what the change in board is.
   * @param boardChanged true, if the entire board has changed.
   */
  public void setBoardChanged(boolean boardChanged) {
    this.boardChanged = boardChanged;
  }

  /**
   * Indicate not only a change to a property, comment etc, but a change in the game tree
   * hierarchy.
   * @return true, if the game data has been changed i.e., game structure has been changed.
   */
  public boolean isTreeDataChanged() {
    return treeDataChanged;
  }

  /**
   * Set up for a change in the game data.
   *
   * @param treeChanged true, if the hierarchy of the game has changed.
   */
  public void setTreeDataChanged(boolean treeChanged) {
    treeDataChanged = treeChanged;
  }
}
