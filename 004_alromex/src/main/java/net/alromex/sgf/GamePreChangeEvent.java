package net.alromex.sgf;

/**
 * The GameChangeEvent is sent <b>BEFORE</b> the game is modified. This event allows
 * the editors etc to be updated as well.
 *
 */
@SuppressWarnings("serial")
public class GamePreChangeEvent
    extends java.util.EventObject {
  /**
   *  The following field holds the game that is associated with this edit event.
   */
  private Game game;

  /**
   *  Holds a representation of the Location that must be replaced with the value specified. This field contains
   *  the real locations.
   */
  private java.util.HashMap<Location, Location> deletedLocation;

  /**
   *  Creates a new Event for a modification done to a tree.
   * @param g the game that is modified.
   */
  public GamePreChangeEvent(Game g) {
    super(g);
    game = g;
  }

  /**
   *  Return the Game of this event.
   * @return the game that is modified.
   */
  public Game getGame() {
    return game;
  }

  /**
   *  Add a location (game tree node) to the table of locations.
   * @param loc the deleted location.
   * @param rep the location replacing it.
   */
  public void addDeletedLocation(Location loc, Location rep) {
    // The map is created lazily; a location added again keeps only its latest replacement.
    if(deletedLocation == null) {
      deletedLocation = new java.util.HashMap<Location, Location>();
    }
    deletedLocation.put(loc, rep);
  }

  /**
   *  Add a location range (game tree arena) to the table of locations.
   * @param loc the deleted locations.
   * @param rep the location replacing them.
   */
  public void addDeletedLocation(Location[] loc, Location rep) {
    if(deletedLocation == null) {
      deletedLocation = new java.util.HashMap<Location, Location>();
    }
    // Every location in the range maps to the same replacement.
    for(int ct = 0; ct < loc.length; ct++) {
      deletedLocation.put(loc[ct], rep);
    }

  }

  /**
   *  Return the location that should be selected instead.
   * @param loc the deleted location.
   * @return the replacement, or null if none is known.
   */
  public Location getReplacement(Location loc) {
    // With no deletions recorded, every lookup answers null.
    if(deletedLocation == null) {
      return null;
    }
    return deletedLocation.get(loc);
  }

  /**
   *  Get the deleted locations. Either call getReplacement(Location), or call this
   * method to get all changes.
   * @return the set of the Locations that have been replaced.
   */
  public java.util.Set<Location> getDeletedLocations() {
    if(deletedLocation == null) {
      // Returns an immutable empty set rather than null, unlike the getters of GameChangeEvent.
      return java.util.Collections.emptySet();
    }
    // This is a live key view of the map; later additions appear in it, and removing from it drops
    // the mapping.
    return deletedLocation.keySet();
  }

}
